// Stand-in for AndBase's AbHttpUtil (the AndBase library is not available here): posts the form
// on a worker thread and reports to the listener on the main thread.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbHttpUtil {
    /** AndBase's status code for a request that got no answer. */
    private static final int CONNECT_FAILURE_CODE = 600;
    private static AbHttpUtil instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored in this stub, unlike AndBase, whose instance is built with it.
     */
    public static synchronized AbHttpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new AbHttpUtil();
        }
        return instance;
    }

    public void post(final String url, final AbRequestParams params, final AbStringHttpResponseListener listener) {
        handler.post(listener::onStart);
        executor.execute(() -> {
            int code = CONNECT_FAILURE_CODE;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(params.toString().getBytes(StandardCharsets.UTF_8));
                }
                code = conn.getResponseCode();
                boolean ok = code == HttpURLConnection.HTTP_OK;
                final String content = read(ok ? conn.getInputStream() : conn.getErrorStream());
                final int status = code;
                if (ok) {
                    handler.post(() -> listener.onSuccess(status, content));
                } else {
                    handler.post(() -> listener.onFailure(status, content, new IOException("HTTP " + status)));
                }
            } catch (final IOException e) {
                final int status = code;
                handler.post(() -> listener.onFailure(status, e.getMessage(), e));
            }
            handler.post(listener::onFinish);
        });
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
