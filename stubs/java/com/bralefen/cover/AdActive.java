// Stand-in for the ad-attribution activation report (an ad service, not rebuilt): it keeps the
// last device info it is handed and sends nothing.
package com.bralefen.cover;

import android.content.Context;

public class AdActive {
    private static String lastDeviceInfo;

    public static void reportActive(Context context, String deviceInfo) {
        lastDeviceInfo = deviceInfo;
    }
}
