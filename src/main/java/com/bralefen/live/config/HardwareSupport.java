package com.bralefen.live.config;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.bralefen.env.AppEnvLite;

/**
 * What the device's graphics can do for the live room: the live GL pipeline (effects drawn on the
 * video) needs OpenGL ES 3.0, and face-U gift effects run on that pipeline.
 */
public class HardwareSupport {

    private static final int GLES_30 = 0x30000;

    /** Whether the device offers OpenGL ES 3.0 or newer. */
    public static boolean supportsLiveGL() {
        ActivityManager am = (ActivityManager) AppEnvLite.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= GLES_30;
    }

    /** Whether face-U gift effects can be drawn on this device. */
    public static boolean useFaceU() {
        return supportsLiveGL();
    }
}
