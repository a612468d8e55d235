/*
 * Fetches a picture over HTTP on a new background thread, decodes it with BitmapFactory, and posts
 * the bitmap to the main looper to be set on the ImageView. An empty URL or a null view is dropped
 * before any thread starts. download turns every error into null, and a null bitmap ends the work
 * before the main thread is touched.
 */
package com.solnelio.gamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image off the main thread and shows it in the view; a failed download leaves the
 * view as it was.
 */
public class ImageDownloaderTask {

    /**
     * Built on the main looper so posted work runs on the UI thread, where views may be changed.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void load(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url) || imageView == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                // decodeStream also returns null for data it cannot decode as an image, so such a
                // response leaves the view unchanged too.
                if (bitmap == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }, "nq-image").start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both waits are capped at 10 seconds, so a stalled server ends up in the catch
            // instead of holding the thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e("image download error: " + url + " " + e);
            return null;
        } finally {
            // Runs on success and failure alike, after the stream has been closed.
            if (connection != null) connection.disconnect();
        }
    }
}
