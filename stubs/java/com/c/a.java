// Stand-in for the analytics SDK whose obfuscated entry class the login screens call (no registry
// serves it): a(context, userId) names the signed-in user, e(context, eventId) records an event in
// the log. Nothing is sent anywhere.
package com.c;

import android.content.Context;
import android.util.Log;

public final class a {
    private static final String TAG = "analytics";
    private static volatile String userId;

    private a() {
    }

    /** Sets the user that later events belong to. */
    public static void a(Context context, String user) {
        userId = user;
        Log.d(TAG, "user " + user);
    }

    /** Records one event with a value for the current user. */
    public static void a(Context context, String eventId, String value) {
        Log.d(TAG, "event " + eventId + " value " + value + " user " + userId);
    }

    /** Records one event for the current user. */
    public static void e(Context context, String eventId) {
        Log.d(TAG, "event " + eventId + " user " + userId);
    }
}
