// Stand-in for the HttpAgent library (not served by the registry): only the members the app calls. The
// request runs off the main thread; the callback is called on the main thread.
package com.studioidan.httpagent;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpAgent {
    private final String url;

    private HttpAgent(String url) {
        this.url = url;
    }

    public static HttpAgent get(String url) {
        return new HttpAgent(url);
    }

    public void goJsonArray(JsonArrayCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                JSONArray array = new JSONArray(fetch());
                mainHandler.post(() -> callback.deliver(true, array, null));
            } catch (Exception e) {
                mainHandler.post(() -> callback.deliver(false, null, e.toString()));
            }
        }).start();
    }

    private String fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new Exception("HTTP " + status + " for " + url);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            return body.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
