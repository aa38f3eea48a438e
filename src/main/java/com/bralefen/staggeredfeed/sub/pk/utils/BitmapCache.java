package com.bralefen.staggeredfeed.sub.pk.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps loaded from a URL, kept by that URL for the next row that shows the same picture
 * (getInstance() is the one cache).
 */
public class BitmapCache {

    private static final BitmapCache INSTANCE = new BitmapCache();

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 16, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }

    public Bitmap get(String url) {
        return url == null ? null : cache.get(url);
    }
}
