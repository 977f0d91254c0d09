/*
 * Shows the fixed page at ENDPOINT in a WebView with JavaScript and DOM storage enabled, and lets
 * the back key step back through that page's history before it closes the screen.
 */
package com.developer.odoc.drawer;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.developer.odoc.R;
import com.developer.odoc.newflow.utility.ChromeClient;

public class ConditionsActivity extends AppCompatActivity {

    private static final String ENDPOINT = "https://api.example/gen2//nhs/";
    private WebView wvConditions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditions);

        wvConditions = (WebView) findViewById(R.id.wvConditions);
        wvConditions.getSettings().setJavaScriptEnabled(true);
        wvConditions.getSettings().setDomStorageEnabled(true);
        wvConditions.loadUrl(ENDPOINT);

        wvConditions.setWebChromeClient(new ChromeClient(ConditionsActivity.this));
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening
        // another app.
        wvConditions.setWebViewClient(new WebViewClient());
    }

    /**
     * Back returns to the previous page while the WebView has history; only when none is left does
     * it finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (wvConditions.canGoBack()) {
            wvConditions.goBack();
        } else {
            finish();
        }
    }
}
