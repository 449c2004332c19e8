package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for NoHttp's request queue: each request runs on its own background thread and the
 * listener hears the outcome on the main looper. Any HTTP answer is a success; an I/O failure is
 * reported with response code -1.
 */
public class RequestQueue {

    private static final AtomicInteger pending = new AtomicInteger();

    /** Requests sent and not yet answered on the main looper; the host waits for zero. */
    public static int pendingCount() {
        return pending.get();
    }

    @SuppressWarnings("unchecked")
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        pending.incrementAndGet();
        main.post(() -> listener.onStart(what));
        new Thread(() -> {
            int code;
            String body;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(10000);
                connection.setRequestMethod(request.method.name());
                if (request.method == RequestMethod.POST) {
                    byte[] data = request.jsonBody == null ? new byte[0] : request.jsonBody.getBytes(StandardCharsets.UTF_8);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(data);
                    }
                }
                code = connection.getResponseCode();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                body = in == null ? "" : readAll(in);
                connection.disconnect();
            } catch (IOException e) {
                code = -1;
                body = e.toString();
            }
            // The body is always the raw text cast to T, so only T of String gives a correct
            // result here, while NoHttp parses the body per request type.
            final Response<T> response = new Response<>(code, (T) body);
            final boolean answered = code != -1;
            main.post(() -> {
                try {
                    if (answered) {
                        listener.onSucceed(what, response);
                    } else {
                        listener.onFailed(what, response);
                    }
                    listener.onFinish(what);
                } finally {
                    // The pending count, which pendingCount reports, exists only in this stub and
                    // has no NoHttp counterpart.
                    pending.decrementAndGet();
                }
            });
        }, "NoHttp-" + what).start();
    }

    /** Each request's thread ends with its request, so this queue keeps no worker to stop. */
    public void stop() {
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
