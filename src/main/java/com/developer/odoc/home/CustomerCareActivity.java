/*
 * Customer support screen: it renders a linked sub-header, lets the user dial the support hotline,
 * and posts a typed message to the patient support endpoint. onCreate wires every listener. Typing
 * toggles the send button's background through changeButtonBackground, and a send click with
 * connectivity and non-blank text calls sendFeedBack. sendFeedBack first asks AppController for an
 * access token and refreshes it when the marker value comes back. It then builds the same JSON
 * request on either path, reports the outcome with a toast, and clears the input on any server
 * reply.
 */
package com.developer.odoc.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.developer.odoc.AppController;
import com.developer.odoc.Config.Constants;
import com.developer.odoc.Config.ODocConfig;
import com.developer.odoc.Config.WebService;
import com.developer.odoc.R;
import com.developer.odoc.newflow.repositories.Repository;
import com.developer.odoc.utils.CommonFunctions;

import java.util.HashMap;
import java.util.Map;

import life.odoc.logger.Log;

import org.json.JSONObject;

public class CustomerCareActivity extends AppCompatActivity {
    private static final String TAG = "CustomerCareActivity";

    // UI references
    private ImageButton backButton;
    private Button callButton;
    private EditText messageInput;
    private Button sendButton;
    private TextView reachOutInformation;

    /**
     * SDK level captured once per instance; changeButtonBackground compares it against JELLY_BEAN
     * to choose between setBackgroundDrawable and setBackground.
     */
    private final int sdk = android.os.Build.VERSION.SDK_INT;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState The Activity's previously frozen state, if there was one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, otherwise they return null
        // and the listener setup that follows throws.
        setContentView(R.layout.activity_customer_care);

        backButton = findViewById(R.id.ib_back);
        callButton = findViewById(R.id.call_support_button);
        messageInput = findViewById(R.id.customer_support_edit_text);
        sendButton = findViewById(R.id.sendButton);
        reachOutInformation = findViewById(R.id.sub_header_text);

        // Set text with hyperlink
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and above the overload taking flags is used with legacy mode; older
            // devices only have the single-argument fromHtml.
            reachOutInformation.setText(Html.fromHtml(getString(R.string.activity_customer_care_sub_header_text),
                                                      Html.FROM_HTML_MODE_LEGACY));
        } else {
            reachOutInformation.setText(Html.fromHtml(getString(R.string.activity_customer_care_sub_header_text)));
        }
        // Without LinkMovementMethod the anchors parsed from the string resource render styled but
        // do not respond to taps.
        reachOutInformation.setMovementMethod(LinkMovementMethod.getInstance());

        // ------------------------------------------------ SIMPLE ONCLICKLISTENERS ----------------------------------------------------
        backButton.setOnClickListener(view -> onBackPressed());
        callButton.setOnClickListener(view -> {
            // A literal "Not Available" number disables dialing and shows a toast instead. Any
            // other value is prefixed with tel: and handed to ACTION_DIAL, which opens the dialer
            // prefilled without placing the call.
            if (ODocConfig.ODOC_SUPPORT_PHONE_NUMBER.equals("Not Available")) {
                Toast.makeText(CustomerCareActivity.this, getString(R.string.hotline_not_available_msg), Toast.LENGTH_SHORT).show();
            } else {
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:" + ODocConfig.ODOC_SUPPORT_PHONE_NUMBER));
                startActivity(phoneIntent);
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The trimmed text of the whole field, not the changed range, decides the
                // background. For example "  " trims to length 0 and keeps the inactive drawable,
                // while " hi" trims to "hi" and switches to the active one.
                String messageContent = messageInput.getText().toString().trim();
                if (messageContent.length() > 0) {
                    changeButtonBackground(R.drawable.customer_support_button_background_active);
                } else {
                    changeButtonBackground(R.drawable.customer_support_button_background);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        sendButton.setOnClickListener(view -> {
            // With no connection the click does nothing at all. With a connection, text that is
            // blank after trimming shows the error toast, and anything else is sent trimmed.
            if (CommonFunctions.isInternetAvailable(CustomerCareActivity.this)) {
                if (messageInput.getText().toString().trim().length() == 0) {
                    Toast.makeText(CustomerCareActivity.this, R.string.error_feedback, Toast.LENGTH_SHORT).show();
                } else {
                    CustomerCareActivity.this.sendFeedBack(messageInput.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Swaps the send button's background to the given drawable resource id, using
     * setBackgroundDrawable below JELLY_BEAN, where setBackground does not exist.
     */
    private void changeButtonBackground(int drawable) {

        // Change button background based on sdk version
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            CustomerCareActivity.this.sendButton.setBackgroundDrawable(
                    ContextCompat.getDrawable(CustomerCareActivity.this, drawable));
        } else {
            sendButton.setBackground(ContextCompat.getDrawable(CustomerCareActivity.this, drawable));
        }
    }

    /**
     * Function to send data to server.
     **/
    private void sendFeedBack(final String feedback) {

        // The token arrives asynchronously and the request is only built inside this callback, so
        // nothing is sent if onFail or onError fires; both just log.
        AppController.getInstance().getAccessToken(new Repository.Callback<String>() {
            @Override
            public void onSuccess(String data) {

                final String oauthToken = data;

                // Constants.updateToken is a marker meaning the stored token must be refreshed. In
                // that case updateAccessToken supplies a fresh token, arriving as data, which is
                // used instead of oauthToken for this request.
                if (oauthToken.equals(Constants.updateToken)) {
                    AppController.getInstance().updateAccessToken(new Repository.Callback<String>() {
                        @Override
                        public void onSuccess(String data) {

                            try {
                                // Request body is {"isArray": false, "data": {"body": feedback}},
                                // sent with JSON Content-Type and Accept headers to PATIENT_URL()
                                // plus the SupportRequest path.
                                String url = ODocConfig.PATIENT_URL() + ODocConfig.SupportRequest;
                                Map<String, String> params = new HashMap<>();
                                params.put("Content-Type", "application/json");
                                params.put("Accept", "application/json");
                                JSONObject send_params = new JSONObject();
                                send_params.put("body", feedback);
                                JSONObject params1 = new JSONObject();
                                params1.put("isArray", false);
                                params1.put("data", send_params);


                                // The refreshed token from updateAccessToken's onSuccess, not the
                                // marker held in oauthToken, authorizes this call.
                                new WebService(data, url, params1, false, params, CustomerCareActivity.this).getData(1, new WebService.OnResult() {
                                    @Override
                                    public void OnSuccess(JSONObject data) {

                                        try {
                                            // The reply's data field is itself a JSON string, and
                                            // success means its body echoes the sent feedback,
                                            // compared case-insensitively. Either way the input is
                                            // cleared, but a parse failure only logs and leaves
                                            // the text in place.
                                            JSONObject product_detail_obj = new JSONObject(data.getString("data"));
                                            if (product_detail_obj.getString("body").equalsIgnoreCase(feedback)) {
                                                Toast.makeText(CustomerCareActivity.this, R.string.message_feedback, Toast.LENGTH_SHORT).show();
                                                messageInput.setText("");
                                            } else {
                                                Toast.makeText(CustomerCareActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                                messageInput.setText("");
                                            }

                                        } catch (Exception e) {
                                            Log.debug(TAG, "Failed to send feedback", e);
                                        }

                                    }

                                    @Override
                                    public void OnFail(String error) {
                                        // Any transport or server failure shows the generic error
                                        // toast and discards the typed message.
                                        Toast.makeText(CustomerCareActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                        messageInput.setText("");
                                    }
                                });

                            } catch (Exception e) {
                                Log.debug(TAG, "Failed to send feedback", e);
                            }
                        }

                    });
                } else {
                    // The token was usable as returned, so the same request is built directly with
                    // oauthToken.
                    try {
                        String url = ODocConfig.PATIENT_URL() + ODocConfig.SupportRequest;
                        Map<String, String> params = new HashMap<>();
                        params.put("Content-Type", "application/json");
                        params.put("Accept", "application/json");
                        JSONObject send_params = new JSONObject();
                        send_params.put("body", feedback);
                        JSONObject params1 = new JSONObject();
                        params1.put("isArray", false);
                        params1.put("data", send_params);


                        new WebService(oauthToken, url, params1, false, params, CustomerCareActivity.this).getData(1, new WebService.OnResult() {
                            @Override
                            public void OnSuccess(JSONObject data) {

                                try {
                                    // Same echo check as the refresh path: a matching body gives
                                    // the thank-you toast and a mismatch gives the server-error
                                    // toast.
                                    JSONObject product_detail_obj = new JSONObject(data.getString("data"));
                                    if (product_detail_obj.getString("body").equalsIgnoreCase(feedback)) {
                                        Toast.makeText(CustomerCareActivity.this, R.string.message_feedback, Toast.LENGTH_SHORT).show();
                                        messageInput.setText("");
                                    } else {
                                        Toast.makeText(CustomerCareActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                        messageInput.setText("");
                                    }

                                } catch (Exception e) {
                                    Log.debug(TAG, "Failed to send feedback", e);
                                }

                            }

                            @Override
                            public void OnFail(String error) {
                                Toast.makeText(CustomerCareActivity.this, R.string.msg_server_error, Toast.LENGTH_SHORT).show();
                                messageInput.setText("");
                            }
                        });

                    } catch (Exception e) {
                        // JSONObject.put can throw JSONException; it is caught here and only
                        // logged, so the user sees no response.
                        Log.debug(TAG, "Failed to send feedback", e);
                    }
                }



            }

            @Override
            public void onFail(String message) {
                // Token lookup failures are only logged; the screen shows nothing and keeps the
                // typed message.
                Log.debug(TAG, message);
            }

            @Override
            public void onError(Exception exception) {
                Log.debug(TAG, exception.toString());
            }
        });
    }
}
