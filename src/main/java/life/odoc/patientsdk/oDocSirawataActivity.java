/*
 * Hosts a WebView that loads the production or development portal address according to the mode.
 * After each page finishes on the start address's origin, it injects a token(...) call carrying
 * the launch extras and stored delivery metadata as JSON. It exposes a "mobile" JavaScript bridge
 * whose methods act only while trustedPage is true: close the screen, forward events to the static
 * callback, open the dialer, open links, and record prescription or lab requests per patient id in
 * SharedPreferences. That stored map is read back on the next launch and passed to the page as
 * requestedReports.
 */
package life.odoc.patientsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class oDocSirawataActivity extends AppCompatActivity {

    /**
     * Set through OdocPatientSdk.attachListener and read into a local before the null check in
     * backToDevice.
     */
    public static OdocPatientSdk.Callback<Bundle> callback;
    private WebView webView;
    /**
     * Written by the WebViewClient on navigation and read by bridge methods on another thread,
     * hence volatile; it is true only while the current URL matches the start URL's scheme, host
     * and port.
     */
    private volatile boolean trustedPage;
    /**
     * Preferences key for a JSON map from patient id to "prescription-lab" flags, for example
     * "true-false".
     */
    private static String DELIVERY_REQUESTED_META_DATA = "odoc_delivery_requested_meta_data";
    private static String TOKEN = "token";
    /**
     * Name of the page function that the injected script calls.
     */
    private final static String JS_FUNCTION_INIT = "token";
    private static final String PUBLIC_URL_DEV = "https://dev.gen2.health-portal.example/di";
    private static final String PUBLIC_URL = "https://gen2.health-portal.example/di";
    public  static final String PREFS_NAME = "oDocTemporyData";
    private final static String WEBVIEW_SDK_FALLBACK_URL = "javascript:";
    private static final String TAG = "oDocSirawataActivity";
    public static final String DATA_PHONE_NUMBER = "phoneNumber";
    public static final String DATA_FIRST_NAME = "firstName";
    public static final String DATA_LAST_NAME = "lastName";
    public static final String DATA_AUTH_TAKEN = "authToken";
    public static final String DATA_APP_ID = "appId";
    public static final String DATA_PRODUCTION_MODE = "productionMode";
    public static final String DATA_JSON_DATA = "jsonData";
    public static final String DATA_REQUESTED_REPORTS = "requestedReports";
    /**
     * Default string that marks "nothing stored yet" in preferences.
     */
    public static final String SHARED_PREFERENCES_DEF_VALUE = "Undefined";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odoc_sirawata);
        Intent intent = getIntent();
        // checkEmpty turns missing extras into "", so the JSON never holds nulls and
        // sdkMode.equals below cannot fail on null.
        String phoneNumber =  checkEmpty(intent.getStringExtra(DATA_PHONE_NUMBER));
        String firstName =  checkEmpty(intent.getStringExtra(DATA_FIRST_NAME));
        String lastName = checkEmpty(intent.getStringExtra(DATA_LAST_NAME));
        String authToken = checkEmpty(intent.getStringExtra(DATA_AUTH_TAKEN));
        String appId = checkEmpty(intent.getStringExtra(DATA_APP_ID));
        String sdkMode =  checkEmpty(intent.getStringExtra(DATA_PRODUCTION_MODE));
        String jsonData =  checkEmpty(intent.getStringExtra(DATA_JSON_DATA));
        String requestedReports = getOdocDeliveryRequestedMetaData();
        webView = findViewById(R.id.wvEMH);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        String url = PUBLIC_URL;
        // Any other mode, including "", loads the production address.
        if (sdkMode.equals(OdocPatientSdk.Mode.DEVELOPMENT)) {
            url = PUBLIC_URL_DEV;
        }
        webView.loadUrl(url);
        // Origin reference for the isSameOrigin checks.
        final Uri startUri = Uri.parse(url);
        webView.addJavascriptInterface(new JSInterface(), "mobile");
        final HashMap<String, String> map = new HashMap<>();
        map.put(DATA_PHONE_NUMBER, phoneNumber);
        map.put(DATA_FIRST_NAME, firstName);
        map.put(DATA_LAST_NAME, lastName);
        map.put(DATA_AUTH_TAKEN, authToken);
        map.put(DATA_APP_ID, appId);
        map.put(DATA_REQUESTED_REPORTS, requestedReports);
        map.put(DATA_JSON_DATA, jsonData);
        map.put(DATA_PRODUCTION_MODE, sdkMode);
        JSONObject obj = new JSONObject(map);
        Log.d(TAG, "Init data keys: " + obj.names());
        // Builds a call of the form token({...}) whose argument holds all eight keys.
        final String script = JS_FUNCTION_INIT + "(" + obj.toString() + ")";
        // Force links and redirects to open in the WebView instead of in a browser

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recomputed when navigation starts, so bridge calls made while another origin
                // loads are rejected.
                trustedPage = url != null && isSameOrigin(startUri, Uri.parse(url));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Checked again on finish, so after a redirect the final URL decides; the script
                // with user data runs only on a same-origin page.
                trustedPage = url != null && isSameOrigin(startUri, Uri.parse(url));
                if (trustedPage) {
                    view.evaluateJavascript(script, null);
                }
            }
        });

        // Web contents debugging is enabled only when the app is built debuggable.
        if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Returns "" when nothing has been stored, otherwise the stored JSON text.
     */
    private String getOdocDeliveryRequestedMetaData() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String odocDeliveryMapString = sharedPreferences.getString(DELIVERY_REQUESTED_META_DATA, SHARED_PREFERENCES_DEF_VALUE);
        if (odocDeliveryMapString.equals(SHARED_PREFERENCES_DEF_VALUE)) {
            return "";
        }
        return odocDeliveryMapString;
    }

    /**
     * Compares scheme and host ignoring case, and compares ports exactly. getPort returns -1 when
     * no port is given, so an https URL with an explicit :443 does not match a start URL with no
     * port; the path is ignored.
     */
    private static boolean isSameOrigin(Uri expected, Uri actual) {
        String scheme = actual.getScheme();
        String host = actual.getHost();
        return scheme != null && host != null
                && scheme.equalsIgnoreCase(expected.getScheme())
                && host.equalsIgnoreCase(expected.getHost())
                && actual.getPort() == expected.getPort();
    }

    /**
     * Maps null to ""; other strings are returned unchanged.
     */
    private String checkEmpty(String string){
        if(string == null){
            return "";
        } else{
            return string;
        }
    }

    /**
     * Bridge methods run on the WebView's JavaScript thread, not the main thread; each of them
     * returns early when the page is not trusted.
     */
    private class JSInterface {
        Context mContext;

        JSInterface() {

        }
        JSInterface(Context c) {
            mContext = c;
        }


        @JavascriptInterface
        public void pageClosed() {
            if (!trustedPage) return;
            finish();
        }


        @JavascriptInterface
        public void sendObject(String json) {
        }

        @JavascriptInterface
        public void backToDevice(String eventData) {
            if (!trustedPage) return;
            Log.d("DataFromWeb", "Event received from web") ;
            Bundle data = new Bundle();
            // Uses the same "event" key that the attachListener wrapper reads the JSON from.
            data.putString("event",eventData);
            OdocPatientSdk.Callback<Bundle> listener = callback;
            if (listener != null) {
                listener.onUpdate(data);
            }
        }

        @JavascriptInterface
        public void addPrescriptionMetaData(String patientID) {
            if (!trustedPage) return;
            boolean labRequested = false;
            boolean prescriptionRequested = true;
            updateBookingObject(patientID, prescriptionRequested, labRequested);
        }

        @JavascriptInterface
        public void addLabMetaData(String patientID) {
            if (!trustedPage) return;
            boolean labRequested = true;
            boolean prescriptionRequested = false;
            updateBookingObject(patientID, prescriptionRequested, labRequested);
        }

        @JavascriptInterface
        public void callCustomerCare(String number) {
            if (!trustedPage) return;
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        }

        @JavascriptInterface
        public void openExternalLink(String link) {
            if (!trustedPage) return;
            // The link is parsed exactly as the page sends it and opened in whatever browsable app
            // handles it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(browserIntent);
        }

        /**
         * Merges the request into the stored map with OR. For example, a stored "false-true" for
         * the id plus a prescription request gives "true-true", and an id not yet stored gets
         * "true-false" or "false-true". If parsing fails, only the entries copied so far are kept,
         * and the rewritten JSON replaces the stored data.
         */
        private void updateBookingObject(String keyOdocId, boolean isPrescriptionRequested, boolean isLabRequested) {
            SharedPreferences sharedPreferences = (SharedPreferences) oDocSirawataActivity.this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            HashMap<String, String> map = new HashMap<String, String>();

            String metaDataJsonString = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(DELIVERY_REQUESTED_META_DATA, SHARED_PREFERENCES_DEF_VALUE);
            if (!metaDataJsonString.equals(SHARED_PREFERENCES_DEF_VALUE)) {
                //there are stored values from past
                try {
                    JSONObject obj = new JSONObject(metaDataJsonString);
                    Iterator iterator = obj.keys();
                    String key = null;
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        // Expects string values; a non-string value throws ClassCastException,
                        // which the catch below absorbs.
                        map.put(key, (String) obj.get(key));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (map.containsKey(keyOdocId)) {
                    // The value is stored as "prescription-lab"; index 0 of the split is the
                    // prescription flag and index 1 is the lab flag.
                    String value = map.get(keyOdocId);
                    //[prescription, labtest]-[boolean,boolean]

                    boolean previousPrescription = Boolean.parseBoolean(value.split("-")[0]);
                    boolean previousLabTest = Boolean.parseBoolean(value.split("-")[1]);

                    // Map.replace exists only from API 24; on older versions put has the same
                    // effect because the key is known to be present.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        map.replace(keyOdocId, (previousPrescription || isPrescriptionRequested) + "-" + (previousLabTest || isLabRequested));
                    } else {
                        map.put(keyOdocId, (previousPrescription || isPrescriptionRequested) + "-" + (previousLabTest || isLabRequested));
                    }
                } else {
                    map.put(keyOdocId, isPrescriptionRequested + "-" + isLabRequested);
                }

            } else {
                map.put(keyOdocId, isPrescriptionRequested + "-" + isLabRequested);
            }
            JSONObject obj = new JSONObject(map);
            editor.putString(DELIVERY_REQUESTED_META_DATA, obj.toString());
            // apply writes to disk asynchronously, but the next getString in this process already
            // sees the new value.
            editor.apply();
        }
    }
}
