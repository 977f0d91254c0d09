/*
 * onCreate builds the promotion screen. It binds the toolbar views with ButterKnife, colours the
 * header, tints the back arrow white and sets the title from the intent. It then loads the page
 * URL into a WebView whose plain client keeps link taps inside it. The back arrow only calls
 * onBackPressed, so it closes the screen rather than walking the page's history.
 */
package com.developer.odoc.drawer;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.ODocUIActivity;
import com.developer.odoc.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Details of a promotion: a header with the "Title" extra and the promotion's page from the
 * Constants.url extra.
 */
public class PomoDeailActivity extends ODocUIActivity {

    @BindView(R.id.iv_home_back)
    ImageView iv_home_back;
    @BindView(R.id.fl_toolbar)
    FrameLayout fl_toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_detail);
        // bind must run after setContentView, because ButterKnife looks the annotated ids up in
        // the inflated layout; before this call the fields are null.
        ButterKnife.bind(this);

        fl_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.notification_header_color));
        iv_home_back.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite));
        TextView title = findViewById(R.id.tv_title);
        title.setText(getIntent().getStringExtra(Constants.title));

        String url = getIntent().getStringExtra(Constants.url);
        // With no URL extra the WebView stays empty. The title is set either way, and a missing
        // title extra gives null text, which a TextView shows as empty.
        if (url != null) {
            WebView webView = findViewById(R.id.advancedWebView);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @OnClick(R.id.iv_home_back)
    public void onBack() {
        onBackPressed();
    }
}
