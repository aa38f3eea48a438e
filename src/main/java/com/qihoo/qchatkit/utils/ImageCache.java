package com.qihoo.qchatkit.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/** The chat's decoded big pictures by file path, the most recent within an eighth of the heap. */
public class ImageCache {

    private static final ImageCache INSTANCE = new ImageCache();

    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static ImageCache getInstance() {
        return INSTANCE;
    }

    public Bitmap get(String path) {
        return path == null ? null : cache.get(path);
    }

    public void put(String path, Bitmap bitmap) {
        if (path != null && bitmap != null) {
            cache.put(path, bitmap);
        }
    }
}
