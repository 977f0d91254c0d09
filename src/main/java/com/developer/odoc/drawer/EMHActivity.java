/*
 * Opens a web page in a WebView and hands it the user's details and an access token once the page
 * has loaded. It reads name, age, gender and id from the launching Intent, then asks AppController
 * for an access token. If that token equals Constants.updateToken, it first requests a fresh
 * token. Both paths build the same JSON object, log it without the token, install a WebViewClient
 * that calls the page function token(...) with that JSON after each load under the base address,
 * and only then load the page. If the token request fails or errors, the user is logged out.
 */
package com.developer.odoc.drawer;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.R;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.newflow.utility.ChromeClient;

import java.util.HashMap;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONObject;

public class EMHActivity extends AppCompatActivity {

    private static final String TAG = "EMHActivity";

    /**
     * These key names become property names in the JSON object passed to the page.
     */
    private static final String DATA_BASE_URL = "baseUrl";

    private static final String DATA_TOKEN = "token";
    public static final String DATA_NAME = "name";
    public static final String DATA_AGE = "age";
    public static final String DATA_GENDER = "gender";
    public static final String DATA_USER_TYPE = "type";
    public static final String DATA_ID = "id";

    /**
     * Name of the page-side function that receives the init JSON; its value is the same string as
     * DATA_TOKEN.
     */
    private static final String JS_FUNCTION_INIT = "token";

    /**
     * Filled in onCreate from the Intent and read later inside the token callbacks.
     */
    String name;
    String age;
    String gender;
    String token;
    String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emh);

        final WebView wvEHR = (WebView) findViewById(R.id.wvEMH);
        wvEHR.getSettings().setJavaScriptEnabled(true);
        wvEHR.getSettings().setDomStorageEnabled(true);

        // Lets the page call Android.pageClosed() to finish this activity.
        wvEHR.addJavascriptInterface(new JSInterface(), "Android");

        wvEHR.setWebChromeClient(new ChromeClient(EMHActivity.this));

        Intent mIntent = getIntent();
        // A missing name, age or gender becomes N/A; id is taken as is and may be null.
        name = checkEmpty(mIntent.getStringExtra(DATA_NAME));
        age = checkEmpty(mIntent.getStringExtra(DATA_AGE));
        gender = checkEmpty(mIntent.getStringExtra(DATA_GENDER));
        id = mIntent.getStringExtra(DATA_ID);

        // One-element array so the anonymous callbacks can assign the JSON object, since a local
        // variable used inside them must be effectively final.
        final JSONObject[] jsonObject = new JSONObject[1];

        // Nothing is loaded into the WebView until this request succeeds; on failure or error the
        // user is logged out and the WebView stays empty.
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String token) {

                // When the returned token equals Constants.updateToken, updateAccessToken is
                // called and the token it returns is the one sent to the page.
                if (token.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String token) {
                            Map<String, String> map = new HashMap<>();
                            map.put(DATA_NAME, name);
                            map.put(DATA_AGE, age);
                            map.put(DATA_GENDER, gender);
                            map.put(DATA_USER_TYPE, Constants.USER_TYPE);
                            map.put(DATA_ID, id);
                            // The base address given to the page is the same prefix that
                            // onPageFinished checks below.
                            map.put(DATA_BASE_URL, "https://api.example/gen2/");
                            map.put(DATA_TOKEN, token);
                            jsonObject[0] = new JSONObject(map);

                            // Log the init data without the access token
                            Map<String, String> logMap = new HashMap<>(map);
                            // The token is removed from a copy, so map itself is left unchanged.
                            logMap.remove(DATA_TOKEN);
                            Log.debug(TAG, new JSONObject(logMap).toString());
                            // The client is installed before loadUrl, so the first onPageFinished
                            // for the page already sees it.
                            wvEHR.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    if (url != null && url.startsWith("https://api.example/gen2/")) {
                                        // Builds a call such as token({...}) from the JSON text
                                        // and runs it in the page, ignoring any value it returns.
                                        view.evaluateJavascript(JS_FUNCTION_INIT + "(" + jsonObject[0].toString() + ")", null);
                                    }
                                }
                            });
                            wvEHR.loadUrl("https://api.example/gen2/emh");
                        }
                    });
                } else {
                    // Same setup as the refresh path, but it uses the token returned by the first
                    // request.
                    Map<String, String> map = new HashMap<>();
                    map.put(DATA_NAME, name);
                    map.put(DATA_AGE, age);
                    map.put(DATA_GENDER, gender);
                    map.put(DATA_USER_TYPE, Constants.USER_TYPE);
                    map.put(DATA_ID, id);
                    map.put(DATA_BASE_URL, "https://api.example/gen2/");
                    map.put(DATA_TOKEN, token);
                    jsonObject[0] = new JSONObject(map);

                    // Log the init data without the access token
                    Map<String, String> logMap = new HashMap<>(map);
                    logMap.remove(DATA_TOKEN);
                    Log.debug(TAG, new JSONObject(logMap).toString());
                    wvEHR.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            if (url != null && url.startsWith("https://api.example/gen2/")) {
                                view.evaluateJavascript(JS_FUNCTION_INIT + "(" + jsonObject[0].toString() + ")", null);
                            }
                        }
                    });
                    wvEHR.loadUrl("https://api.example/gen2/emh");
                }
            }

            @Override
            public void onFail(String error) {
                AppController.getInstance().logoutUser();
            }

            @Override
            public void onError(Exception throwable) {
                AppController.getInstance().logoutUser();
            }
        });

    }

    /**
     * Turns a null extra into the text N/A; an empty string is kept as it is.
     */
    private String checkEmpty(String value) {
        return (value == null) ? "N/A" : value;
    }

    /**
     * Gives page scripts a way to close this screen through the Android object.
     */
    private class JSInterface {
        @JavascriptInterface
        public void pageClosed() {
            finish();
        }

    }
}
