package com.bralefen.deeplink;

import android.content.res.Resources;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceManager;

/**
 * Deep-link state of the app: the link that brought the user in (its source, the label of the
 * button that goes back and the url it goes back to), the switches of the back button, and the
 * unit helper that the fans-group views use.
 */
public class BaseDeepLinkManager {

    public static String source;
    public static String buttonName;
    public static String deepLinkUrl;

    /** dp in pixels of the device's screen, rounded to the nearest pixel. */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The back button switch; off unless the app's config turns it on. */
    public static boolean isEnabled() {
        return PreferenceManager.getBoolean("deeplink_back_enabled", false);
    }

    /** Whether the back button is blocked on every screen; off unless the app's config blocks it. */
    public static boolean isBackViewBlocked() {
        return PreferenceManager.getBoolean("deeplink_back_view_blocked", false);
    }

    public static boolean hasDeepLink() {
        return !TextUtils.isEmpty(deepLinkUrl);
    }

    /** A source names itself, so its button carries the label it gave. */
    public static boolean isCustomSource(String source) {
        return !TextUtils.isEmpty(source);
    }

    public static void clear() {
        source = null;
        buttonName = null;
        deepLinkUrl = null;
    }
}
