package com.bralefen.main.message.sayhello;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;

/**
 * The greetings ("say hello") other users sent: how many there are, how many are unread and when
 * the latest came, kept per user in preferences.
 */
public class PushSayHelloManager {

    private static final PushSayHelloManager INSTANCE = new PushSayHelloManager();

    public static PushSayHelloManager getInstance() {
        return INSTANCE;
    }

    private static String key(String name) {
        return "sayhello_" + name + UserUtilsLite.getUserId();
    }

    public long getTotalCount() {
        return PreferenceManagerLite.getLongPref(key("total"), 0L);
    }

    public long getUnreadCount() {
        return PreferenceManagerLite.getLongPref(key("unread"), 0L);
    }

    /** Time of the latest greeting in milliseconds, 0 when there is none. */
    public long getLatestTime() {
        return PreferenceManagerLite.getLongPref(key("latest"), 0L);
    }

    /** All greetings are read now. */
    public void clear() {
        PreferenceManagerLite.putLongPref(key("unread"), 0L);
    }

    /**
     * Drops the greetings older than the given time (in seconds); the counts only tell totals, so
     * they go when the latest greeting is older.
     */
    public void clearBefore(long seconds) {
        if (getLatestTime() < seconds * 1000L) {
            PreferenceManagerLite.putLongPref(key("total"), 0L);
            PreferenceManagerLite.putLongPref(key("unread"), 0L);
            PreferenceManagerLite.putLongPref(key("latest"), 0L);
        }
    }
}
