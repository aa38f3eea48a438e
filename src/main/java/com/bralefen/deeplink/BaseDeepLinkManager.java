package com.bralefen.deeplink;

import android.content.res.Resources;

/**
 * Deep-link state of the app; here only the unit helper that the fans-group views use.
 */
public class BaseDeepLinkManager {

    /** dp in pixels of the device's screen, rounded to the nearest pixel. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
