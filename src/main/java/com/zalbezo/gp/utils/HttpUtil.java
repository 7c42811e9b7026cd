/*
 * Sends a form-encoded POST through one shared OkHttpClient and moves every result onto the main
 * thread through a Handler, so callbacks may touch views. Network errors and non-2xx status codes
 * both arrive as onFailure, and only a 2xx status reaches onSuccess with the body text.
 */
package com.zalbezo.gp.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POST on okhttp3; the callback runs on the main thread (its request id is always 0, which no caller reads).
 */
public class HttpUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(String url, Map<String, String> params, final HttpCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A null value is sent as an empty string, since the form builder does not accept
            // null.
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        Request request = new Request.Builder().url(url).post(form.build()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(call, e, 0);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                final int code = response.code();
                // The body is read and the response closed on the network thread, before posting,
                // because a closed response can no longer be read on the main thread.
                final String body = response.body() == null ? "" : response.body().string();
                response.close();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // For example 204 goes to onSuccess with the body text, and 404 to
                        // onFailure with an IOException reading "HTTP 404".
                        if (code >= 200 && code < 300) {
                            callback.onSuccess(body, 0);
                        } else {
                            callback.onFailure(call, new IOException("HTTP " + code), 0);
                        }
                    }
                });
            }
        });
    }
}
