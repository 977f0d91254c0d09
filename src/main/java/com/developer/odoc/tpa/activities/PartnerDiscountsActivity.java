/*
 * Shows the partner loyalty benefits web page inside a WebView, with a back button and a
 * customer-care shortcut. The page can close this screen itself by calling pageClosed on the
 * JavaScript object bound under the name Android.
 */
package com.developer.odoc.tpa.activities;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.developer.odoc.R;
import com.developer.odoc.newflow.utility.ChromeClient;
import com.developer.odoc.utils.CommonFunctions;

public class PartnerDiscountsActivity extends BaseActivity implements View.OnClickListener {
    private static final String PARTNER_DISCOUNT_URL = "https://www.health-app.example/loyalty-program-benefits/";

    private LinearLayout backButtonLayout;
    private TextView help;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_discounts);

        backButtonLayout = findViewById(R.id.btn_back);
        help = findViewById(R.id.help);

        backButtonLayout.setOnClickListener(this);
        help.setOnClickListener(this);

        WebView myWebView = findViewById(R.id.partner_discounts);
        // JavaScript must be on for the page to reach the Android object bound below.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.loadUrl(PARTNER_DISCOUNT_URL);
        myWebView.addJavascriptInterface(new JSInterface(), "Android");
        myWebView.setWebChromeClient(new ChromeClient(this));
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });

        // debug
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            // Remote inspection of this WebView from desktop Chrome is turned on only for
            // debuggable builds.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.help:
                CommonFunctions.customerCare(this, false);
                break;
        }
    }

    private class JSInterface {
        JSInterface() {
        }

        @JavascriptInterface
        public void pageClosed() {
            finish();
        }
    }
}
