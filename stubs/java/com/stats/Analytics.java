// Stand-in for the analytics SDK's readable entry class (no registry serves it); the same SDK's
// obfuscated entry class is com.c.a. onEvent records an event in the log for the current user,
// setUserId names that user. Nothing is sent anywhere.
package com.stats;

import android.content.Context;

public final class Analytics {

    private Analytics() {
    }

    public static void onEvent(Context context, String eventId) {
        com.c.a.e(context, eventId);
    }

    public static void setUserId(Context context, String userId) {
        com.c.a.a(context, userId);
    }
}
