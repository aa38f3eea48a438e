package com.lorriro.utils;

import com.welsatix.utils.MTUtils;

/** The media layer's name for the engine layer's string check (MTUtils.isValidString). */
public final class SLUtils {

    private SLUtils() {
    }

    /** True for a non-null, non-empty string. */
    public static boolean isValidString(String s) {
        return MTUtils.isValidString(s);
    }
}
