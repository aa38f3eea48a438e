package com.bralefen.lashou;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The equipment pictures (avatar borders, medals) that the app holds, by equipment id. Nothing in
 * the tree downloads equipment yet, so no picture is known and each lookup answers null.
 */
public class LaShouBaseManager {

    private static final LaShouBaseManager INSTANCE = new LaShouBaseManager();

    private final Map<String, Bitmap> borders = new ConcurrentHashMap<>();
    private final Map<String, Bitmap> medals = new ConcurrentHashMap<>();

    public static LaShouBaseManager getInstance() {
        return INSTANCE;
    }

    /** The border picture of the id, or null. */
    public Bitmap getBorderBitmap(String id) {
        return TextUtils.isEmpty(id) ? null : borders.get(id);
    }

    /** The medal picture of the id, or null. */
    public Bitmap getMedalBitmap(String id) {
        return TextUtils.isEmpty(id) ? null : medals.get(id);
    }
}
