/*
 * Shows a web page whose address arrives in the launching Intent under LINK_URL, in a WebView with
 * JavaScript and DOM storage turned on. The page can close the screen by calling
 * Android.pageClosed(). Any download the page starts is handed to another app through an
 * ACTION_VIEW Intent instead of being saved here.
 */
package com.developer.odoc.drawer;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.developer.odoc.R;
import com.developer.odoc.newflow.utility.ChromeClient;

public class AdsWebViewActivity extends AppCompatActivity {

    /**
     * Intent extra key callers use to pass the page address; it is read once, in onCreate.
     */
    public static final String LINK_URL = "linkUrl";
    private static final String TAG = "AdsWebViewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emh);

        Intent mIntent = getIntent();


        WebView wvEMH = (WebView) findViewById(R.id.wvEMH);
        wvEMH.getSettings().setJavaScriptEnabled(true);
        wvEMH.getSettings().setDomStorageEnabled(true);
        wvEMH.loadUrl(mIntent.getStringExtra(LINK_URL));

        // Exposes JSInterface to page scripts as the global object named Android, so a page can
        // call Android.pageClosed().
        wvEMH.addJavascriptInterface(new JSInterface(), "Android");

        wvEMH.setWebChromeClient(new ChromeClient(AdsWebViewActivity.this));
        // Both overloads are handled, the older one taking a String and the newer one taking a
        // WebResourceRequest, so followed links load inside this same WebView on either kind of
        // platform callback.
        wvEMH.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return false;
            }
        });
        wvEMH.setDownloadListener(new MyDownLoadListener());

        // Remote debugging of page contents is enabled only when the FLAG_DEBUGGABLE bit is set in
        // the application info, so release builds keep it off.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Called from page scripts through the Android object; its only work is to finish this
     * activity.
     */
    private class JSInterface {
        @JavascriptInterface
        public void pageClosed() {
            finish();
        }

    }

    /**
     * Does not download anything itself: it passes the file address to whichever app handles
     * ACTION_VIEW for it, ignores a null address, and leaves the other parameters unused.
     */
    public class MyDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {

            if (url != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
    }
}
