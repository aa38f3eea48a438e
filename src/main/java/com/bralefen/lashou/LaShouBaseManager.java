package com.bralefen.lashou;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bralefen.lashou.model.list.EquipmentProperty;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The equipment pictures (avatar borders, medals) and properties (effects) that the app holds, by
 * equipment id. Nothing in the tree downloads equipment yet, so none is known and each lookup
 * answers null.
 */
public class LaShouBaseManager {

    private static final LaShouBaseManager INSTANCE = new LaShouBaseManager();

    private final Map<String, Bitmap> borders = new ConcurrentHashMap<>();
    private final Map<String, Bitmap> medals = new ConcurrentHashMap<>();
    private final Map<String, EquipmentProperty> properties = new ConcurrentHashMap<>();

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

    /** The property (effects) of the equipment id, or null. */
    public EquipmentProperty getEquipmentProperty(String id) {
        return TextUtils.isEmpty(id) ? null : properties.get(id);
    }
}
