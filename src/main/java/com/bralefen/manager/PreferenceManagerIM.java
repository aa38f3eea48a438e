package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralefen.base.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings of the private messages, kept in their own shared preferences ("im_settings"): the
 * open conversation, the recent-contact limit the server sends, the exposed-contact marks, the
 * safety notice shown once a day per contact, and the switches of the chat screen.
 */
public class PreferenceManagerIM {

    static final String FILE = "im_settings";
    static final int DEFAULT_RECENT_CONTACT_LIMIT = 500;

    private static SharedPreferences prefs() {
        return BaseApplication.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The uid of the conversation on screen (so its messages are not counted as unread). */
    public static void setChattingUid(String uid) {
        prefs().edit().putString("chatting_uid", uid).apply();
    }

    public static void setCurrentChatUid(String uid) {
        setChattingUid(uid);
    }

    /** How many recent contacts are kept (the server's maxRecentlyContactSize, 500 by default). */
    public static void setMaxRecentlyContactSize(int size) {
        prefs().edit().putInt("max_recently_contact_size", size).apply();
    }

    public static int getRecentlyContactLimit() {
        return prefs().getInt("max_recently_contact_size", DEFAULT_RECENT_CONTACT_LIMIT);
    }

    public static boolean isImGiftEnabled() {
        return prefs().getBoolean("im_gift_enabled", true);
    }

    public static boolean isExposedEnabled() {
        return prefs().getBoolean("exposed_enabled", true);
    }

    public static boolean isExposureTipEnabled() {
        return prefs().getBoolean("exposure_tip_enabled", true);
    }

    /** The first exposed contact's uid is kept once. */
    public static boolean isExposedUidSaved() {
        return !TextUtils.isEmpty(prefs().getString("exposed_uid", null));
    }

    public static void saveExposedUid(String uid) {
        prefs().edit().putString("exposed_uid", uid).apply();
    }

    /**
     * Whether a message gets the safety notice: never for official accounts or empty messages, and
     * for any other contact only on the first message of each day (the day is recorded).
     */
    public static boolean shouldShowNotice(String content, boolean official, String contactUid, long date) {
        if (official || TextUtils.isEmpty(content) || TextUtils.isEmpty(contactUid)) {
            return false;
        }
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(date));
        String key = "notice_day_" + contactUid;
        if (day.equals(prefs().getString(key, null))) {
            return false;
        }
        prefs().edit().putString(key, day).apply();
        return true;
    }

    /** The text of the safety notice ("" until the server sends one). */
    public static String getNoticeText() {
        return prefs().getString("notice_text", "");
    }

    /** Counts the voice messages received. */
    public static void onVoiceMessageReceived() {
        prefs().edit().putInt("voice_message_count", prefs().getInt("voice_message_count", 0) + 1).apply();
    }

    public static boolean isNobleInvisibleNotShowAgain() {
        return prefs().getBoolean("noble_invisible_not_show_again", false);
    }

    public static void setNobleInvisibleNotShowAgain(boolean notAgain) {
        prefs().edit().putBoolean("noble_invisible_not_show_again", notAgain).apply();
    }
}
