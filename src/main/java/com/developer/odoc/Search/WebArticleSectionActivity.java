/*
 * onCreate reads the section URL from the launching intent and loads it in a WebView with
 * JavaScript turned on. The toolbar up arrow and the system back key both end in onBackPressed.
 * That method pops the WebView's own history first and closes the activity only when there is
 * nothing left to go back to.
 */
package com.developer.odoc.Search;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one health article section, the page at the "SectionUrl" extra, in a WebView. Links open
 * in the same view and back walks its history before closing the screen.
 */
public class WebArticleSectionActivity extends AppCompatActivity {

    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_article_section);
        ButterKnife.bind(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, a WebView passes link taps to an outside browser. A plain
        // WebViewClient keeps them in this view, which gives canGoBack a history to walk.
        webView.setWebViewClient(new WebViewClient());
        String sectionUrl = getIntent().getStringExtra(Constants.sectionUrl);
        // With no extra, the view stays blank instead of being asked to load a null URL.
        if (sectionUrl != null) {
            webView.loadUrl(sectionUrl);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that this screen's text views get the app's
        // custom fonts.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
