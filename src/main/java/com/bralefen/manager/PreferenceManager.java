package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.base.BaseApplication;

/**
 * The app's settings, kept in the default shared preferences of the package
 * ("PACKAGE_preferences", the store PreferenceManagerLite also uses). Typed getters return the
 * given default when a key is missing; writes are applied at once in memory and saved in the
 * background. Named accessors below are the settings that screens keep.
 */
public class PreferenceManager {

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return getDefaultSharedPreferences(BaseApplication.getContext());
    }

    // ---- typed values ----

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /** Marks the key as done (true). */
    public static void setFlag(String key) {
        putBoolean(key, true);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static void setFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    /** The text under key ("" when missing). */
    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setString(String key, String value) {
        putString(key, value);
    }

    public static String u(String key) {
        return getString(key);
    }

    public static void c(String key, String value) {
        putString(key, value);
    }

    // ---- named settings ----

    /** The tip text of the "more" popup for this kind ("" until the server sends one). */
    /**
     * The safety tip shown at the top of a room's chat: the text that cloud control last stored
     * under its key "str_live_safe_tip_config".
     */
    public static String getSafeTip() {
        return getString("str_live_safe_tip_config");
    }

    public static String getMoreTips(String kind) {
        return getString("more_tips_" + kind);
    }

    public static void setShowMoreTips(boolean show) {
        putBoolean("show_more_tips", show);
    }

    public static boolean isFeipingOn() {
        return getBoolean("feiping_on", false);
    }

    public static void setFeipingOn(boolean on) {
        putBoolean("feiping_on", on);
    }

    public static boolean isFrontCamera() {
        return getBoolean("front_camera", true);
    }

    public static void setFrontCamera(boolean front) {
        putBoolean("front_camera", front);
    }

    public static boolean isGuessLikeShown() {
        return getBoolean("guess_like_shown", false);
    }

    public static void setGuessLikeShown(boolean shown) {
        putBoolean("guess_like_shown", shown);
    }

    public static boolean isGuessShown() {
        return getBoolean("guess_shown", false);
    }

    public static void setGuessShown(boolean shown) {
        putBoolean("guess_shown", shown);
    }

    public static boolean isLinkTipEnabled() {
        return getBoolean("link_tip_enabled", true);
    }

    public static void setLinkTipEnabled(boolean enabled) {
        putBoolean("link_tip_enabled", enabled);
    }

    public static boolean isPrepareLiveTipEnabled() {
        return getBoolean("prepare_live_tip_enabled", true);
    }

    public static void setPrepareLiveTipEnabled(boolean enabled) {
        putBoolean("prepare_live_tip_enabled", enabled);
    }

    public static boolean isShowPrepareLiveTip() {
        return getBoolean("show_prepare_live_tip", true);
    }

    public static void setShowPrepareLiveTip(boolean show) {
        putBoolean("show_prepare_live_tip", show);
    }

    public static boolean isFirstVisitMyTask() {
        return getBoolean("first_visit_my_task", true);
    }

    public static void setFirstVisitMyTask(boolean first) {
        putBoolean("first_visit_my_task", first);
    }

    public static boolean isNotShowAgainChecked() {
        return getBoolean("fast_gift_not_show_again", false);
    }

    public static void setNotShowAgain(boolean checked) {
        putBoolean("fast_gift_not_show_again", checked);
    }

    /** Remembers that sending this gift in this amount was confirmed. */
    public static void saveGiftConfirm(String giftId, int amount) {
        putBoolean("gift_confirm_" + giftId + "_" + amount, true);
    }

    public static boolean isGiftConfirmed(String giftId, int amount) {
        return getBoolean("gift_confirm_" + giftId + "_" + amount, false);
    }

    public static String getPendingAtText() {
        return getString("pending_at_text");
    }

    public static void setPendingAtText(String text) {
        putString("pending_at_text", text);
    }

    /** When the start-live reminder was last shown (0 = never). */
    public static long getStartLiveRemindTime() {
        return prefs().getLong("start_live_remind_time", 0L);
    }

    public static void saveStartLiveRemindTime() {
        prefs().edit().putLong("start_live_remind_time", System.currentTimeMillis()).apply();
    }

    public static boolean hasClickedAddPreset() {
        return getBoolean("add_preset_clicked", false);
    }

    public static void markAddPresetClicked() {
        putBoolean("add_preset_clicked", true);
    }

    public static int getTaskTotalNum(String uid) {
        return getInt("task_total_num_" + uid, 0);
    }

    public static void setTaskTotalNum(String uid, int total) {
        prefs().edit().putInt("task_total_num_" + uid, total).apply();
    }
}
