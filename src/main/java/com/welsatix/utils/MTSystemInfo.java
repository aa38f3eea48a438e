package com.welsatix.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.welsatix.base.MTJSONUtils;

/**
 * Device facts that the engine's startup reads: the screen resolution in pixels, the density and
 * the device model. getInstance reads them once from the context's display.
 */
public class MTSystemInfo {
    private static final String TAG = "MTSystemInfo";
    private static MTSystemInfo sInstance;

    public MTSize resolution = new MTSize(0, 0);
    public float density;
    public String model = "";
    public int sdk;

    public static synchronized MTSystemInfo getInstance(Context context) {
        if (sInstance == null && context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            MTSystemInfo info = new MTSystemInfo();
            info.resolution.set(new MTSize(dm.widthPixels, dm.heightPixels));
            info.density = dm.density;
            info.model = Build.MODEL == null ? "" : Build.MODEL;
            info.sdk = Build.VERSION.SDK_INT;
            sInstance = info;
        }
        return sInstance;
    }

    /** Copies the other's values (the resolution by value). */
    public void set(MTSystemInfo other) {
        if (other == null) {
            return;
        }
        resolution.set(other.resolution);
        density = other.density;
        model = other.model;
        sdk = other.sdk;
    }

    /** Null for null info or when serialization fails (logged). */
    public static String serialInfo(MTSystemInfo info) {
        if (info == null) {
            return null;
        }
        try {
            return MTJSONUtils.toJson(info);
        } catch (Exception e) {
            MTLog.e(TAG, "serialInfo failed");
            return null;
        }
    }
}
