package com.bralefen.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bralefen.env.AppEnvLite;

/**
 * Facts about the device: its model, pixel sizes, and whether it is a low-end device on which the
 * app leaves animations out.
 */
public class DeviceUtils {

    public static final String MODEL = Build.MODEL == null ? "" : Build.MODEL;

    /** Devices with less memory than this count as low-end. */
    static final long LOW_END_MEMORY = 2L * 1024 * 1024 * 1024;

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** A device the system calls low-RAM, or one with less than 2 GB of memory. */
    public static boolean isLowEndDevice() {
        Context context = AppEnvLite.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        if (am.isLowRamDevice()) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem > 0 && info.totalMem < LOW_END_MEMORY;
    }

    /** Animations are off in the system settings, or the device is low-end. */
    public static boolean isAnimationDisabled() {
        Context context = AppEnvLite.getContext();
        if (context != null) {
            float scale = Settings.Global.getFloat(context.getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
            if (scale == 0f) {
                return true;
            }
        }
        return isLowEndDevice();
    }

    public static boolean shouldSkipAnimation() {
        return isAnimationDisabled();
    }

    /** Low-end devices get no over-scroll effect. */
    public static boolean needDisableOverScroll() {
        return isLowEndDevice();
    }

    /** The devices for which per-device switches apply: low-end ones. */
    public static boolean isTargetDevice() {
        return isLowEndDevice();
    }
}
