/*
 * Runs HTTP requests on a new thread per call and hands the UTF-8 body to a single listener
 * through the app's main-thread handler. request does the blocking work: it sets the method and
 * 15-second timeouts, writes an optional JSON body, and reads the error stream for a status of 400
 * or above, or the normal stream otherwise. The listener is read only when the posted task runs,
 * so one set after sendRequest but before the answer still gets it. An IOException is only logged.
 */
package com.renberen.time_of_israel.util;

import android.util.Log;

import com.renberen.time_of_israel.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request off the main thread. Its answer's body, an error status's included, is handed to
 * the listener on the main thread; a request that gets no answer hands over nothing.
 */
public class Api {
    private static final String TAG = "Api";

    public interface OnNetworkResponse {
        void onResponse(String body);
    }

    /**
     * One listener per Api object. A later set replaces it, and while it is null, answers are
     * dropped.
     */
    private OnNetworkResponse listener;

    public void sendRequest(String url) {
        sendRequest(url, "GET", null);
    }

    /**
     * A null jsonBody sends no body and no Content-Type header. Each call starts its own thread,
     * so answers to several calls can arrive in any order.
     */
    public void sendRequest(String url, String method, String jsonBody) {
        new Thread(() -> {
            try {
                String body = request(url, method, jsonBody);
                App.getInstance().getHandler().post(() -> {
                    if (listener != null) {
                        listener.onResponse(body);
                    }
                });
            } catch (IOException e) {
                Log.e(TAG, method + " " + url + " failed", e);
            }
        }).start();
    }

    public void setOnNetworkResponse(OnNetworkResponse listener) {
        this.listener = listener;
    }

    private static String request(String url, String method, String jsonBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (jsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(jsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reading getErrorStream for 4xx and 5xx replies gives the caller the server's error
            // text, such as a message in a 401 reply; getInputStream throws for those statuses.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getErrorStream can return null when the reply has no body, and the result is then an
            // empty string.
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            return body.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
