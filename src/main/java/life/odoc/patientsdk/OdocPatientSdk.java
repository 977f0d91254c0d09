/*
 * Process-wide holder of the patient details, app id, JSON payload and mode, which show passes as
 * Intent extras to oDocSirawataActivity. init must run before getInstance, which throws otherwise,
 * and each init replaces the instance along with its fields. attachListener installs the
 * activity's static callback, which turns each web event JSON into a Bundle of strings. It also
 * keeps any "token" value as the auth token sent by the next show.
 */
package life.odoc.patientsdk;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OdocPatientSdk {

    /**
     * Bundle key under which the activity passes the raw event JSON string.
     */
    public static final String EVENT = "event" ;
    /**
     * Null until init.
     */
    private static OdocPatientSdk instance ;

    private Application appContext;
    private String phoneNumber;
    private String lastName;
    private String firstName;
    private String authToken;
    private String appId ;
    private String jsonData ;
    private String mode ;

    public static class Events{
        public static final String EVENT_AUTH_TOKEN_UPDATED = "authTokenUpdated";
        public static final String EVENT_NAME = "eventName";
    }

    public static class Mode{
        public static final String DEVELOPMENT = "dev";
        public static final String PRODUCTION = "live";
        private Mode(){}

        /**
         * Class-retained marker for setSdkMode's parameter; nothing in this code checks it at
         * runtime.
         */
        @Retention(RetentionPolicy.CLASS)
        public @interface SdkMode{}
    }

    public static class Param{
        /**
         * Key in the event JSON whose value replaces authToken.
         */
        public static final String AUTH_TOKEN = "token";

        private Param() {

        }
    }

    private OdocPatientSdk(Application app){
        this.appContext = app;
        // Production is the default until setSdkMode changes it.
        this.mode = OdocPatientSdk.Mode.PRODUCTION;
    }

    //Add Init from the app
    public static void init(Application app){
        instance = new OdocPatientSdk(app);
    }

    //Instance Fetch to use it from android code
    public static OdocPatientSdk getInstance(){
        if(instance == null){
            throw new IllegalStateException("OdocPatientSdk not initialized");
        }
        return instance;
    }

    //Listener to get SDK updates from activity
    public void attachListener(Callback<Bundle> callback){
        // The activity keeps a single static callback, so only the listener from the most recent
        // attachListener receives events.
        oDocSirawataActivity.callback = new Callback<Bundle>() {
            @Override
            public void onUpdate(Bundle eventData) {
                String jsonString = eventData.getString(EVENT) ;
                Bundle eventDataTemp = new Bundle();
                JSONObject jsonObject;
                try {
                    // A malformed event string throws JSONException, which is caught; the callback
                    // is still called with whatever keys were copied before the failure, possibly
                    // none.
                    jsonObject = new JSONObject(jsonString);
                    Iterator<String> itr = jsonObject.keys() ;
                    String key ;
                    while (itr.hasNext()){
                        key = itr.next() ;
                        // getString turns non-string values into text, so a nested object arrives
                        // as its JSON string.
                        String value = jsonObject.getString(key);
                        eventDataTemp.putString(key,value);
                        if(key.equals(Param.AUTH_TOKEN)){
                            // Keep the latest auth token
                            authToken = value;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on the thread that called backToDevice, which for a JavaScript bridge call
                // is not the main thread.
                callback.onUpdate(eventDataTemp);
            }
        };
    }

    //Create Intent and Call the Activity
    public void show(){
        // appId is the only required field; other fields may be null, and the activity turns null
        // extras into empty strings.
        if(appId ==null || appId.isEmpty()){
            throw new IllegalStateException("AppId is Mandatory");
        }
        Intent intent = new Intent(appContext, oDocSirawataActivity.class);
        intent.putExtra(oDocSirawataActivity.DATA_PHONE_NUMBER,phoneNumber);
        intent.putExtra(oDocSirawataActivity.DATA_FIRST_NAME,firstName);
        intent.putExtra(oDocSirawataActivity.DATA_LAST_NAME,lastName);
        intent.putExtra(oDocSirawataActivity.DATA_AUTH_TAKEN, authToken);
        intent.putExtra(oDocSirawataActivity.DATA_APP_ID,appId);
        intent.putExtra(oDocSirawataActivity.DATA_JSON_DATA,jsonData);
        intent.putExtra(oDocSirawataActivity.DATA_PRODUCTION_MODE,mode);
        // Needed because the activity is started from the Application context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);


    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getSdkMode() {
        return mode;
    }

    /**
     * Expected to be Mode.DEVELOPMENT or Mode.PRODUCTION; the activity loads the production
     * address for any value other than DEVELOPMENT.
     */
    public void setSdkMode(@OdocPatientSdk.Mode.SdkMode String mode) {
        this.mode = mode;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public interface Callback<T>{
        void onUpdate(T t);
    }



}
