/*
 * Sends this module's HTTP requests to the call server, whose base URL is read from CallKit's
 * serverEndpoint on every request. It makes three requests: a GET that fetches an access token for
 * a room, a fire-and-forget POST of a call event, and a GET that asks whether a call was canceled.
 * Each method builds its own OkHttpClient with 120-second timeouts and connection retry, and sets
 * the Authorization, Content-Type and Accept headers. It enqueues the call through
 * FirebasePerfOkHttpClient, so each result arrives later on OkHttp's callback thread and never on
 * the caller's thread.
 */
package life.odoc.callkit;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import life.odoc.callkit.model.DocCancelled;
import life.odoc.logger.Log;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CallKitRepository {
    /**
     * Tag used by this class's logging and by the default onFail and onError handlers of Callback.
     */
    public static final String TAG = "CallKit:CallKitRepository";

    private static final String ACCEPT_HEADER_KEY = "Accept";
    private static final String AUTHORIZATION = "Authorization";
    private static final String CONTENT_TYPE_HEADER_KEY = "Content-Type";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static final String ACCEPT_HEADER_VALUE = "application/json";
    public static final String CONTENT_TYPE_HEADER_VALUE = "application/json";
    /**
     * Applied the same way to the connect, read and write timeouts of every client built here.
     */
    private static final int HTTP_TIMEOUT = 120; // in sec

    /**
     * Created lazily on the first getInstance call and then shared.
     */
    private static CallKitRepository instance = null;
    /**
     * The TypeToken keeps the generic type at runtime so Gson can deserialize straight into
     * DocCancelled.
     */
    private static final Type DOC_CANCELLED_DATA_TYPE = new TypeToken<DocCancelled>() {
    }.getType();

    /**
     * Result handler for checkCallCancelled; onFail and onError have default bodies that only log,
     * so an implementer must supply just onSuccess.
     */
    public interface Callback<T> {
        void onSuccess(T result);

        default void onFail(String message) {
            Log.error(TAG, message);
        }

        default void onError(Exception ex) {
            Log.error(TAG, ex.getMessage(), ex);
        }
    }

    public static CallKitRepository getInstance() {
        if (instance == null) {
            instance = new CallKitRepository();
        }
        return instance;
    }

    public String getEndpoint() {
        // The endpoint is joined to the Config paths with no separator, so it must end with a
        // slash for the path to come out right.
        return CallKit.getInstance().serverEndpoint;
    }

    public void obtainTwillioToken(String room, String name, String token, String baseUrl, CallKit.Callback<String, Throwable> callback) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        // '#' in ROOM_URL is replaced by baseUrl, so baseUrl "patient" gives endpoint +
        // "api/v1/patient/twilio/token?room=R&identity=N", with room and name appended exactly as
        // given.
        String url = getEndpoint() + Config.ROOM_URL.replace("#", baseUrl) + "?room=" + room + "&identity=" + name;
        Request request = new Request.Builder()
                .addHeader(AUTHORIZATION, token)
                .addHeader(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_HEADER_VALUE)
                .addHeader(ACCEPT_HEADER_KEY, ACCEPT_HEADER_VALUE)
                .url(url)
                .build();
        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                // Any status code is parsed the same way; when the body is null, neither
                // onComplete nor onError is called.
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // getString throws JSONException when access_token is missing or null,
                        // which sends the error to the callback's onError.
                        String twilioToken = jsonObject.getString("access_token");
                        Log.debug(TAG, "Retrieved access token");
                        callback.onComplete(twilioToken);
                    } catch (IOException | NullPointerException | JSONException e) {
                        Log.debug(TAG, "Failed to extract twilio token ", e);
                        callback.onError(e);
                    }
                }
            }
        });
    }

    /**
     * Posts params as a JSON body to the call-events path; the outcome is only logged and nothing
     * is reported back to the caller.
     */
    public void sendEvent(JSONObject params, String token) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        // The request body is the JSONObject serialized as text under the UTF-8 JSON media type.
        RequestBody body = RequestBody.create(JSON, params.toString());
        String url = getEndpoint() + Config.CALL_EVENT_URL;
        Request request = new Request.Builder()
                .addHeader(AUTHORIZATION, token)
                .addHeader(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_HEADER_VALUE)
                .addHeader(ACCEPT_HEADER_KEY, ACCEPT_HEADER_VALUE)
                .url(url)
                .post(body)
                .build();

        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.debug(TAG,  e.toString());

            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                if (response.body() != null) {
                    try {
                        Log.debug(TAG, "Success" + response.toString());
                    } catch (Exception e) {
                        Log.debug(TAG, "Failed" + e.toString());
                    }
                }
            }
        });

    }

    public void checkCallCancelled(String callSid, String token, Callback<DocCancelled> cancelledCallback) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        // With callSid "CA1" this becomes endpoint + "api/v1/callevents/doc_canceled/CA1".
        String url = getEndpoint() + Config.CALL_EVENT_URL + "/doc_canceled/" + callSid;
        Request request = new Request.Builder()
                .addHeader(AUTHORIZATION, token)
                .addHeader(CONTENT_TYPE_HEADER_KEY, CONTENT_TYPE_HEADER_VALUE)
                .addHeader(ACCEPT_HEADER_KEY, ACCEPT_HEADER_VALUE)
                .url(url)
                .build();
        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new okhttp3.Callback() {

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // A network failure reaches the caller through onFail as a string, not through
                // onError.
                cancelledCallback.onFail(e.toString());
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                if (response.body() != null) {
                    try {
                        String jsonData = response.body().string();
                        // Parsing into a JSONObject first rejects any body that is not a JSON
                        // object: the JSONException is caught below and reported through onFail.
                        JSONObject Jobject = new JSONObject(jsonData);
                        DocCancelled data = new Gson().fromJson(Jobject.toString(), DOC_CANCELLED_DATA_TYPE);
                        cancelledCallback.onSuccess(data);

                    } catch (Exception e) {
                        e.printStackTrace();
                        cancelledCallback.onFail(e.toString());
                    }
                }
            }
        });

    }
}
