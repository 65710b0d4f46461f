/*
 * Loads a picture from a URL on a new background thread and hands it, with the caller's id and
 * URL, to a callback on the main thread. loadDrawable starts the thread, loadImageFromUrl does the
 * blocking fetch, and the shared main-looper handler delivers the result.
 */
package com.ralreno.core.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches pictures from the network off the calling thread; the callback runs on the main thread.
 */
public class AsyncImageLoader {

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, int id, String imageUrl);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void loadDrawable(final String imageUrl, final int id, final ImageCallback callback) {
        // Each call starts its own thread, and none is reused, so ten calls at once mean ten
        // parallel connections.
        new Thread() {
            public void run() {
                final Drawable d = loadImageFromUrl(imageUrl);
                handler.post(new Runnable() {
                    public void run() {
                        // d is null when the fetch or decoding failed, and the callback still
                        // runs, so it must accept null.
                        callback.imageLoaded(d, id, imageUrl);
                    }
                });
            }
        }.start();
    }

    private static Drawable loadImageFromUrl(String imageUrl) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            try {
                return Drawable.createFromStream(in, imageUrl);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, including a 30 s time-out, is logged and becomes null instead of an
            // exception.
            Log.e(Constants.LOG_TAG, e.getMessage(), e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
