// Stand-in for part of the Leap SDK (is.leap.android, not served): one HTTP request over HttpURLConnection, answered through HttpCb on the executor's thread.
package is.leap.android.core.networking;

import is.leap.android.core.LeapLogger;

import org.json.JSONArray;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class Http {
    private Http() {
    }

    public interface HttpCb {
        void onResponse(Request request, Response response);

        void onFailure(Request request, Response response, Exception e);
    }

    public static final class Response {
        public int status;
    }

    public static final class Request {
        private final String method;
        private final Map<String, String> headers = new HashMap<>();
        private String url;
        private boolean log;
        private Object body;

        public Request(String method) {
            this.method = method;
        }

        public Request url(String url) {
            this.url = url;
            return this;
        }

        public Request enableLog(boolean log) {
            this.log = log;
            return this;
        }

        /** A collection is sent as a JSON array, anything else as its text. */
        public Request body(Object body) {
            this.body = body instanceof Collection ? new JSONArray((Collection<?>) body) : body;
            return this;
        }

        public Request header(Map<String, String> headers) {
            if (headers != null) this.headers.putAll(headers);
            return this;
        }

        public void execute(ThreadExecutor executor, HttpCb callback) {
            executor.execute(() -> run(callback));
        }

        private void run(HttpCb callback) {
            Response response = new Response();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                for (Map.Entry<String, String> header : headers.entrySet()) connection.setRequestProperty(header.getKey(), header.getValue());
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                response.status = connection.getResponseCode();
            } catch (IOException e) {
                if (log) LeapLogger.log(method + " " + url + " failed: " + e);
                callback.onFailure(this, response, e);
                return;
            } finally {
                if (connection != null) connection.disconnect();
            }
            if (log) LeapLogger.log(method + " " + url + ": " + response.status);
            callback.onResponse(this, response);
        }
    }
}
