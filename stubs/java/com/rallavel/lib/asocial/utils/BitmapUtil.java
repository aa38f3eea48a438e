// Stand-in for the social library's picture loader: fetches a network picture on a worker thread
// and hands the decoded bitmap (null when it can't be had) to the listener on the main thread.
package com.rallavel.lib.asocial.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

public class BitmapUtil {

    public interface BitmapListener {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private static final BitmapUtil INSTANCE = new BitmapUtil();

    public static BitmapUtil getInstance() {
        return INSTANCE;
    }

    public void loadBitmap(final String url, final BitmapListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception ignored) {
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBitmapLoaded(result);
                        }
                    }
                });
            }
        }, "share-bitmap").start();
    }
}
