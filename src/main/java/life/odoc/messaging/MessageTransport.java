/*
 * Client side of a messaging HTTP service: each call builds a JSON body, POSTs it to the
 * registered base URL plus a route path, and reports the outcome asynchronously to a Listener.
 * register(url, routeMap) must run before any request, since the URL and route table start null.
 * Requests go through OkHttp's enqueue wrapped by Firebase Performance, so listeners run on
 * OkHttp's callback threads, and each response is closed in a finally block after its listener
 * returns. Message bodies come from Moshi, while the poll, ack and setup bodies are assembled by
 * hand with escapeJson.
 */
package life.odoc.messaging;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import life.odoc.logger.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.Okio;

public class MessageTransport {

    /**
     * Route keys look up paths in routeMap; they are not paths themselves.
     */
    public static final String ROUTE_SEND = "SEND";

    public static final String ROUTE_ACK = "ACK";

    public static final String ROUTE_POLL = "POLL";

    public static final String ROUTE_LONG_POLL = "LONG_POLL";

    public static final String ROUTE_SETUP = "SETUP";

    private static final String TAG = "MessageTransport";

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private OkHttpClient client;

    private String url;

    private final Moshi moshi = new Moshi.Builder().build();

    private final JsonAdapter<Message> messageJsonAdapter = moshi.adapter(Message.class);
    private final JsonAdapter<PollResponse> pollResponseJsonAdapter = moshi.adapter(PollResponse.class);

    private Map<String, String> routeMap;

    /**
     * Single-method callback; depending on the request, a Boolean result can be true, false or
     * null, as noted at each call.
     */
    public static interface Listener<T> {
        public void onComplete(T result);
    }

    public MessageTransport(OkHttpClient client) {
        this.client = client;
    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        // String.valueOf turns a null value into the text null, so a null id is sent as the string
        // "null".
        String text = String.valueOf(value);
        StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Rebuilds the route table from defaults on every call, so a later call drops earlier
     * overrides. Only SEND, POLL, LONG_POLL and ACK can be overridden; SETUP always maps to
     * /setup.
     */
    void register(String url, Map<String, String> routeMap) {
        this.url = url;
        this.routeMap = new HashMap<>();
        this.routeMap.put(ROUTE_SEND, "/send");
        this.routeMap.put(ROUTE_POLL, "/poll");
        this.routeMap.put(ROUTE_ACK, "/ack");
        this.routeMap.put(ROUTE_SETUP, "/setup");
        this.routeMap.put(ROUTE_LONG_POLL, "/longpoll");

        //Override with the map sent by the user
        if(routeMap != null) {
            if(routeMap.containsKey(ROUTE_SEND)) {
                this.routeMap.put(ROUTE_SEND, routeMap.get(ROUTE_SEND));
            }
            if(routeMap.containsKey(ROUTE_POLL)) {
                this.routeMap.put(ROUTE_POLL, routeMap.get(ROUTE_POLL));
            }
            if(routeMap.containsKey(ROUTE_LONG_POLL)) {
                this.routeMap.put(ROUTE_LONG_POLL, routeMap.get(ROUTE_LONG_POLL));
            }
            if(routeMap.containsKey(ROUTE_ACK)) {
                this.routeMap.put(ROUTE_ACK, routeMap.get(ROUTE_ACK));
            }
        }
    }

    void sendMessage(Message message, Listener<Boolean> listener) {

        // The Moshi JSON of the message is wrapped under a message key, as in { "message" :
        // {"UUID":...}}.
        StringBuffer builder = new StringBuffer();
        builder.append("{ \"message\" : ");
        builder.append(messageJsonAdapter.toJson(message));
        builder.append("}");

        // Base URL and route path are joined with no separator added, so a base ending in /api and
        // the default route give /api/send.
        Request request = new Request.Builder()
                .url(url + routeMap.get(ROUTE_SEND))
                .method("POST", RequestBody.create(MEDIA_TYPE, builder.toString()))
                .build();

        Log.debug(TAG,
                "Connection pool size " +
                        client.connectionPool().connectionCount());

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {

            // Network failure reports false here, whereas the ack and setup calls report null on
            // failure.
            public void onFailure(Call call, IOException e) {
                listener.onComplete(false);
                Log.error(getClass().getName(), "Request failed", e);
            }

            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any non-2xx status reports false; the response body is never read.
                    if(!response.isSuccessful()) {
                        listener.onComplete(false);
                    }else {
                        listener.onComplete(true);
                    }
                } finally {
                    response.close();
                }
            }
        });

    }

    void getMessages(String userId, Listener<PollResponse> listener) {

        // Body is {"userID": "<escaped id>"}, posted to the LONG_POLL route.
        StringBuffer builder = new StringBuffer();
        builder.append("{ \"userID\": \"");
        builder.append(escapeJson(userId));
        builder.append("\"}");

        Request request = new Request.Builder()
                .method("POST", RequestBody.create(MEDIA_TYPE, builder.toString()))
                .url(url + routeMap.get(ROUTE_LONG_POLL)).build();

        Log.debug(TAG, "Connection pool size " + client.connectionPool().connectionCount());

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The listener gets null on network failure, on a non-2xx status and on an
                // unreadable body alike, so callers cannot tell these apart.
                listener.onComplete(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if(response.isSuccessful()) {
                        // When the source is present, a parse failure still yields null through
                        // readPollResponse.
                        if(response.body().source() != null) {
                            PollResponse result = readPollResponse(response, "poll");
                            listener.onComplete(result);
                        }else {
                            listener.onComplete(null);
                        }
                    }else {
                        listener.onComplete(null);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    void ackMessage(String userId, Message message, Listener<Boolean> listener) {

        // Body carries both the user id and the message UUID, each escaped, as in { "userID": "u1"
        // , "UUID" : "m1"}.
        StringBuffer builder = new StringBuffer();
        builder.append("{ \"userID\": \"");
        builder.append(escapeJson(userId));
        builder.append("\"");
        builder.append(" , \"UUID\" : \"");
        builder.append(escapeJson(message.getUUID()));
        builder.append("\"}");

        Request request = new Request.Builder()
                .method("POST", RequestBody.create(MEDIA_TYPE, builder.toString()))
                .url(url + routeMap.get(ROUTE_ACK)).build();

        Log.debug(TAG, "Sending ACK for " + userId + " : " + message.getUUID());
        Log.debug(TAG, "Connection pool size " + client.connectionPool().connectionCount());

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure gives null, distinct from the false sent for an unsuccessful
                // status.
                listener.onComplete(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if(response.isSuccessful()) {
                        // A 2xx response counts as success without the body being parsed.
                        if(response.body().source() != null) {
                            listener.onComplete(true);
                        }else {
                            listener.onComplete(false);
                        }
                    }else {
                        listener.onComplete(false);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    void register(String userId, String deviceToken, Listener<Boolean> listener) {
        // The user id appears twice, at the top level and inside data, together with a fixed
        // deviceType of android and the escaped device token.
        StringBuffer builder = new StringBuffer();
        builder.append("{\n");
        builder.append("    \"userID\": \"").append(escapeJson(userId)).append("\",\n");
        builder.append("    \"data\": {\n");
        builder.append("        \"userID\": \"").append(escapeJson(userId)).append("\",\n");
        builder.append("        \"deviceType\": \"android\",\n");
        builder.append("        \"deviceToken\": \"").append(escapeJson(deviceToken)).append("\"\n");
        builder.append("    }\n");
        builder.append("}\n");

        Request request = new Request.Builder()
                .url(url + routeMap.get(ROUTE_SETUP))
                .method("POST", RequestBody.create(MEDIA_TYPE, builder.toString()))
                .build();

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure gives null rather than false.
                listener.onComplete(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if(response.isSuccessful()) {
                        if(response.body().source() != null) {
                            // Success requires the body to parse as a PollResponse; a 2xx reply
                            // that fails to parse reports false.
                            PollResponse result = readPollResponse(response, "setup");
                            if(result != null) {
                                Log.debug(MessageTransport.class.getName(), "Got poll response " + result.toString());
                                listener.onComplete(true);
                            }else {
                                listener.onComplete(false);
                            }
                        }else {
                            listener.onComplete(false);
                        }
                    }else {
                        listener.onComplete(false);
                    }
                } finally {
                    response.close();
                }
            }
        });

    }

    /** The body's poll response, or null when it cannot be read. */
    private PollResponse readPollResponse(Response response, String what) {
        try {
            // Moshi returns null for a literal JSON null body, which reaches callers the same way
            // as a read error.
            return pollResponseJsonAdapter.fromJson(response.body().source());
        } catch (IOException | JsonDataException e) {
            // Only I/O and JSON-shape errors land here; other runtime exceptions propagate into
            // the OkHttp callback.
            Log.error(TAG, "Could not read " + what + " response", e);
            return null;
        }
    }

    /**
     * Reads the whole response body as UTF-8, logs it under the OkHttp tag, and returns a rebuilt
     * response carrying that text, since the original source cannot be read twice.
     */
    private class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();

            Buffer requestBuffer = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(requestBuffer);
            }

            Response response = chain.proceed(request);
            long t2 = System.nanoTime();

            final MediaType mediaType = response.body().contentType();
            final String content = Okio.buffer( response.body().source()).readUtf8();

            Log.debug("OkHttp", content);
            ResponseBody body = ResponseBody.create( mediaType, content );
            // The header is dropped so the replacement body, already plain text, is not treated as
            // encoded.
            return response.newBuilder().removeHeader("Content-Encoding").body(body).build();
        }
    }

    /**
     * Serialises a value with the given Moshi adapter into an in-memory buffer and wraps the bytes
     * as a JSON request body.
     */
    private static class MoshiRequestBodyConverter<T> {

        private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

        private final JsonAdapter<T> adapter;

        MoshiRequestBodyConverter(JsonAdapter<T> adapter) {
            this.adapter = adapter;
        }

        public RequestBody convert(T value) throws IOException {
            Buffer buffer = new Buffer();
            JsonWriter writer = JsonWriter.of(buffer);
            adapter.toJson(writer, value);
            return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
        }
    }
}
