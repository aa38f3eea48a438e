package com.bralefen.base;

import android.util.DisplayMetrics;

import com.bralefen.env.AppEnvLite;

/** Sizes of the current display, in pixels. */
public class HJCommonUtils {

    private static DisplayMetrics metrics() {
        return AppEnvLite.getContext().getResources().getDisplayMetrics();
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * The height of the current display in pixels: the measure that half-screen pages multiply by
     * their height ratio.
     */
    public static float getCurrentDensity() {
        return metrics().heightPixels;
    }
}
