package com.bralefen.imchat.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.app.NotificationManagerCompat;

/**
 * Sizes and switches of the private-chat screens.
 */
public class ImChatUitl {

    /**
     * dp to whole pixels with the screen's density, rounded.
     */
    public static int dip2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * dp to whole pixels with the context's density, rounded.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /**
     * Whether the user allows the app's notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Whether private chat is switched on in the room pages: the IM messenger setting
     * (PreferenceManagerLite's "setting_im_messenger", which the IM messenger cloud switch sets),
     * off until set.
     */
    public static boolean isEnabled(Context context) {
        return com.bralefen.manager.PreferenceManagerLite.isSettingImMessenger();
    }
}
