// Stand-in for AndBase's image loader (com.ab.image.AbImageLoader, not available here): downloads
// and decodes an image on a worker thread and calls back on the main thread.
package com.ab.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbImageLoader {
    private static AbImageLoader instance;
    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized AbImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AbImageLoader();
        }
        return instance;
    }

    /**
     * onEmpty for an empty url; otherwise onLoading, then onSuccess with the decoded image or
     * onError. The callers' width and height (0 or -1) keep the image's own size.
     */
    public void download(final ImageView view, final String url, int width, int height, final OnImageListener listener) {
        if (TextUtils.isEmpty(url)) {
            listener.onEmpty(view);
            return;
        }
        listener.onLoading(view);
        // There is no image cache here, so each call downloads and decodes again. AndBase's loader
        // serves repeated urls from its cache.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onError(view);
                        } else {
                            listener.onSuccess(view, result);
                        }
                    }
                });
            }
        });
    }

    public interface OnImageListener {
        void onEmpty(ImageView view);

        void onLoading(ImageView view);

        void onError(ImageView view);

        void onSuccess(ImageView view, Bitmap bitmap);
    }
}
