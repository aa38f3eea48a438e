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

    /** An event with a value (the value is logged beside the event's name). */
    public static void onEvent(Context context, String eventId, String value) {
        com.c.a.e(context, eventId + ":" + value);
    }

    public static void setUserId(Context context, String userId) {
        com.c.a.a(context, userId);
    }
}
