/*
 * Reads and writes app settings through the SharedPreferences returned by getPreferences, which is
 * built from AppEnvLite's context on every call, and wraps many keys in named getters and setters.
 * Integer, float and long values are written as strings, and their readers parse that string first
 * and fall back to the typed getter, so both storage forms read back. Some keys get the current
 * user id appended, so each signed-in user keeps a separate value. The security phone and the
 * operator are also held in static fields, and the hardware-decode choice is computed once and
 * cached until setPlayerHardDecode clears it.
 */
package com.bralefen.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class PreferenceManagerLite {

    /**
     * Last non-empty values passed to setSecurityPhone and setOperator. Their getters return these
     * whenever the stored string is empty, including when getPreferences yields null.
     */
    private static String securityPhone = null;
    private static String operator = null;
    /**
     * Key names shared by the security-phone, pre-login time, pre-login state and operator
     * accessors further down.
     */
    private static String securityPhoneKey = "mobile_cert_security_phone_num";
    private static String preLoginTimeKey = "mobile_cert_pre_login_time";
    private static String preLoginStateKey = "mobile_cert_pre_login_state";
    private static String operatorKey = "mobile_cert_operator";

    /**
     * Every accessor in this class calls this with AppEnvLite.getContext(). A null context gives
     * null, which each caller turns into a skipped write or its default value.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        // The store comes from HJMMKVManager, which is passed default_preferences and the package
        // name with _preferences appended.
        return HJMMKVManager.getPreferences(context, "default_preferences", context.getPackageName() + "_preferences");
    }

    public static void putBooleanPref(String key, boolean value) {
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit() is the synchronous write of the SharedPreferences contract, and its boolean
        // result is ignored here. putStringPrefAsync is the only writer in this class that uses
        // apply().
        editor.commit();
    }

    // Numbers are stored as strings; the typed value is written only if that fails.
    public static void putIntPref(String key, int value) {
        // Paired with getIntPref: 42 is written as the string "42", and getIntPref parses it back
        // to 42.
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString(key, String.valueOf(value));
        } catch (Exception e) {
            // Reached only if putString throws. The value then goes in as a typed int, which
            // getIntPref reads through its getInt fallback.
            editor.putInt(key, value);
        }
        editor.commit();
    }

    /**
     * Same scheme as putIntPref: 0.5f is stored as "0.5", and getFloatPref parses it back.
     */
    public static void putFloatPref(String key, float value) {
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString(key, String.valueOf(value));
        } catch (Exception e) {
            editor.putFloat(key, value);
        }
        editor.commit();
    }

    /**
     * Same scheme as putIntPref. getLongPref reads the string back with Long.valueOf.
     */
    public static void putLongPref(String key, long value) {
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString(key, String.valueOf(value));
        } catch (Exception e) {
            editor.putLong(key, value);
        }
        editor.commit();
    }

    public static void putStringPref(String key, String value) {
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Same write as putStringPref, but apply() returns before the value reaches disk.
     * setChildModePwd is the caller in this class.
     */
    public static void putStringPrefAsync(String key, String value) {
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Any exception, such as a key that holds a non-boolean value, gives defValue instead of
     * propagating.
     */
    public static boolean getBooleanPref(String key, boolean defValue) {
        try {
            SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
            if (preferences == null) {
                return defValue;
            }
            return preferences.getBoolean(key, defValue);
        } catch (Exception e) {
            return defValue;
        }
    }

    // Values are normally stored as strings; a typed value is read as a fallback.
    public static float getFloatPref(String key, float defValue) {
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences == null) {
            return defValue;
        }
        String v = null;
        try {
            // With standard SharedPreferences, getString throws when the key holds a typed value
            // rather than a string, as after the putFloat fallback. The catch then retries with
            // getFloat.
            v = preferences.getString(key, null);
        } catch (Exception e) {
            try {
                return preferences.getFloat(key, defValue);
            } catch (Exception ex) {
            }
            return defValue;
        }
        if (v == null) {
            return defValue;
        }
        try {
            // A stored "0.5" gives 0.5f. Text that is not a number, such as "abc", drops through
            // to defValue.
            return Float.valueOf(v).floatValue();
        } catch (NumberFormatException e) {
        }
        return defValue;
    }

    /**
     * Resolves like getFloatPref: a missing key or a null store gives defValue, and "42" gives 42.
     * "3.5" fails Integer.valueOf and also gives defValue, while a typed int left by the putInt
     * fallback is read through getInt.
     */
    public static int getIntPref(String key, int defValue) {
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences == null) {
            return defValue;
        }
        String v = null;
        try {
            v = preferences.getString(key, null);
        } catch (Exception e) {
            try {
                return preferences.getInt(key, defValue);
            } catch (Exception ex) {
            }
            return defValue;
        }
        if (v == null) {
            return defValue;
        }
        try {
            return Integer.valueOf(v).intValue();
        } catch (NumberFormatException e) {
        }
        return defValue;
    }

    /**
     * Same resolution as getIntPref, except that a failed parse prints its stack trace before
     * defValue is returned. For example, "12.0" fails Long.valueOf and gives defValue.
     */
    public static long getLongPref(String key, long defValue) {
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences == null) {
            return defValue;
        }
        String v = null;
        try {
            v = preferences.getString(key, null);
        } catch (Exception e) {
            return preferences.getLong(key, defValue);
        }
        if (v == null) {
            return defValue;
        }
        try {
            return Long.valueOf(v).longValue();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * Returns "" both when the key is absent and when no store is available, so callers cannot
     * tell these cases from a stored empty string. getStringPrefWithDefault lets the caller pick
     * that fallback.
     */
    public static String getStringPref(String key) {
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences == null) {
            return "";
        }
        return preferences.getString(key, "");
    }

    /** Same as getStringPref. */
    public static String getString(String key) {
        return getStringPref(key);
    }

    /** Same as getStringPrefWithDefault. */
    public static String getString(String key, String defValue) {
        return getStringPrefWithDefault(key, defValue);
    }

    /** Same as putStringPref. */
    public static void setString(String key, String value) {
        putStringPref(key, value);
    }

    /** Same as removePref. */
    public static void remove(String key) {
        removePref(key);
    }

    /**
     * getOperator passes null as defValue so that an absent key can be told apart from a stored
     * value.
     */
    public static String getStringPrefWithDefault(String key, String defValue) {
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences == null) {
            return defValue;
        }
        return preferences.getString(key, defValue);
    }

    /**
     * With no store available this returns false, the same answer as for an absent key.
     */
    public static boolean containsPref(String key) {
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences != null) {
            return preferences.contains(key);
        }
        return false;
    }

    /**
     * Removes the key and commits at once. Does nothing when no store is available.
     */
    public static void removePref(String key) {
        SharedPreferences preferences = getPreferences(AppEnvLite.getContext());
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * The key is the user id plus _1 or _0 for the up flag; for user id u7 with up true it is
     * last_sticker_cache_u7_1. The getter and the remover build the same key, so all three must
     * change together.
     */
    public static void setLastStickerCache(boolean up, String cacheId) {
        putStringPref("last_sticker_cache_" + UserUtilsLite.getUserId() + "_" + (up ? "1" : "0"), cacheId);
    }

    public static String getLastStickerCache(boolean up) {
        return getStringPref("last_sticker_cache_" + UserUtilsLite.getUserId() + "_" + (up ? "1" : "0"));
    }

    public static void removeLastStickerCache(boolean up) {
        removePref("last_sticker_cache_" + UserUtilsLite.getUserId() + "_" + (up ? "1" : "0"));
    }

    /** Whether child mode is on for the current user (its enable flag). */
    public static boolean isChildModeOn() {
        // The flag is stored under child_mode_enable_ plus the user id, so the answer changes
        // whenever the signed-in user changes.
        return getBooleanPref(getChildModeEnableKey(), false);
    }

    /** Same as getIntPref. */
    public static int getInt(String key, int defValue) {
        return getIntPref(key, defValue);
    }

    /** Same as getStringPrefWithDefault. */
    public static String getStringWithDefault(String key, String defValue) {
        return getStringPrefWithDefault(key, defValue);
    }

    public static void setChildModeEnabled(boolean enabled) {
        putBooleanPref(getChildModeEnableKey(), enabled);
    }

    /** Whether the user picked a city (AllCityActivity) rather than taking the located one. */
    public static void setCitySelected(boolean selected) {
        putBooleanPref("city_selected", selected);
    }

    /** Whether a dynamic's detail page hides its more button (a switch of its own name, off by default). */
    public static boolean isMoreMenuHidden() {
        return getBooleanPref("more_menu_hidden", false);
    }

    public static boolean isRoomLayoutPadMode() {
        return getBooleanPref("room_layout_padmode", false);
    }

    public static void setRoomLayoutPadMode(boolean enable) {
        putBooleanPref("room_layout_padmode", enable);
    }

    public static void setRomoteMagicLightStatus(boolean enable) {
        putBooleanPref("romote_magiclight_status", enable);
    }

    public static boolean isRomoteMagicLightStatus() {
        return getBooleanPref("romote_magiclight_status", false);
    }

    /** The fill light's strength, from 0 to 1 (0 until one is stored). */
    public static float getBuguangValue() {
        return getFloatPref("buguang_value", 0f);
    }

    /** Whether the fill light is on (off until stored). */
    public static boolean isBuguangOpen() {
        return getBooleanPref("buguang_open", false);
    }

    public static void setMagcilightSelectIndex(int index) {
        putIntPref("magcilight_select_index", index);
    }

    /**
     * Returns -1 until an index has been stored.
     */
    public static int getMagcilightSelectIndex() {
        return getIntPref("magcilight_select_index", -1);
    }

    public static void setRomoteDanceEffectStatus(boolean enable) {
        putBooleanPref("romote_danceeffect_status", enable);
    }

    public static boolean isRomoteDanceEffectStatus() {
        return getBooleanPref("romote_danceeffect_status", false);
    }

    public static void setByteEffectShowTipsNew(boolean isShow) {
        putBooleanPref("byteeffect_show_tips_new", isShow);
    }

    public static boolean isByteEffectShowTipsNew() {
        // Defaults to true until a value is written.
        return getBooleanPref("byteeffect_show_tips_new", true);
    }

    /**
     * True only when the current user's enable flag is set and a non-empty password is also
     * stored. A password left in place after the flag is cleared gives false.
     */
    public static boolean hasChildModePassword() {
        return getBooleanPref(getChildModeEnableKey(), false) && !TextUtils.isEmpty(getChildModePwd());
    }

    public static void setChildModePwd(String pwd) {
        // Written with apply() through putStringPrefAsync, unlike the other child-mode setters,
        // which commit.
        putStringPrefAsync(getChildModePwdKey(), pwd);
    }

    public static void setChildModeDisplay(String display) {
        putStringPref("ChildModeDisplay", display);
    }

    public static String getChildModeDisplay() {
        return getStringPref("ChildModeDisplay");
    }

    public static String getChildModePwd() {
        return getStringPref(getChildModePwdKey());
    }

    /**
     * Makes three separate committed writes, and the minute goes through putIntPref, so it is
     * stored as a string. These lock keys carry no user id, unlike the enable flag and the
     * password.
     */
    public static void setChildModeLock(int ChildModeLockMinute, String ChildModeLockStart, String ChildModeLockEnd) {
        putIntPref("ChildModeLockMinute", ChildModeLockMinute);
        putStringPref("ChildModeLockStart", ChildModeLockStart);
        putStringPref("ChildModeLockEnd", ChildModeLockEnd);
    }

    public static int getChildModeLockMinute(int defValue) {
        return getIntPref("ChildModeLockMinute", defValue);
    }

    public static String getChildModeLockStart() {
        return getStringPref("ChildModeLockStart");
    }

    public static String getChildModeLockEnd() {
        return getStringPref("ChildModeLockEnd");
    }

    public static void setChildModeDelayTimeContent(String content) {
        putStringPref("child_mode_delay_time_content", content);
    }

    public static String getChildModeDelayTimeContent() {
        return getStringPref("child_mode_delay_time_content");
    }

    public static void setChildModeLockTimeContent(String content) {
        putStringPref("child_mode_lock_time_content", content);
    }

    public static String getChildModeLockTimeContent() {
        return getStringPref("child_mode_lock_time_content");
    }

    /**
     * If the user id is empty, the key becomes the bare prefix child_mode_enable_. The password
     * key below behaves the same way.
     */
    private static String getChildModeEnableKey() {
        return "child_mode_enable_" + UserUtilsLite.getUserId();
    }

    private static String getChildModePwdKey() {
        return "child_mode_pwd_" + UserUtilsLite.getUserId();
    }

    /**
     * The key is the prefix, then the user id, then today's date in yyyy-MM-dd form, joined with
     * no separator. Each calendar day therefore starts a fresh counter at the default 0.
     */
    public static int getPlayInListGuideShow() {
        return getIntPref("play_in_list_guide_show_" + UserUtilsLite.getUserId() + TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"), 0);
    }

    public static void setPlayInListGuideShow(int value) {
        // The key is built from the clock at call time, so a write just after midnight goes to the
        // new day's key.
        putIntPref("play_in_list_guide_show_" + UserUtilsLite.getUserId() + TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd"), value);
    }

    public static void removeProomLinkId() {
        removePref("proom_linkid");
    }

    public static void setProomLinkId(String linkid) {
        putStringPref("proom_linkid", linkid);
    }

    public static String getProomLinkId() {
        return getStringPref("proom_linkid");
    }

    public static void setGroupChatDiceShowed() {
        putBooleanPref("showed_group_chat_dice_shake", true);
    }

    public static boolean isGroupChatDiceShakeShown() {
        return getBooleanPref("showed_group_chat_dice_shake", false);
    }

    public static void setUidRegisterInspectionSwitch(boolean isOpen) {
        putBooleanPref("uid_register_inspection_switch", isOpen);
    }

    public static boolean isUidRegisterInspectionSwitch() {
        return getBooleanPref("uid_register_inspection_switch", false);
    }

    public static void setGroupChatNewFeatureTipShown() {
        putBooleanPref("showed_group_chat_new_feature_tip", true);
    }

    public static boolean isGroupChatNewFeatureTipShown() {
        return getBooleanPref("showed_group_chat_new_feature_tip", false);
    }

    public static void setSettingImMessenger(boolean settingImMessenger) {
        putBooleanPref("setting_im_messenger", settingImMessenger);
    }

    public static boolean isSettingImMessenger() {
        return getBooleanPref("setting_im_messenger", false);
    }

    public static void setBandstandVoiceConfig(int voiceConfig) {
        putIntPref("bandstand_voice_config", voiceConfig);
    }

    /**
     * Returns -1 until a config has been stored.
     */
    public static int getBandstandVoiceConfig() {
        return getIntPref("bandstand_voice_config", -1);
    }

    /**
     * The static cache only takes non-empty values, while the store takes anything. After
     * setSecurityPhone("A") and then setSecurityPhone(""), the store holds "" but getSecurityPhone
     * still returns "A".
     */
    public static void setSecurityPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            securityPhone = phone;
        }
        putStringPref(securityPhoneKey, phone);
    }

    /**
     * A non-empty stored value wins. Otherwise the cached value is returned, which is null if no
     * non-empty phone has been set in this process.
     */
    public static String getSecurityPhone() {
        String value = getStringPref(securityPhoneKey);
        return TextUtils.isEmpty(value) ? securityPhone : value;
    }

    public static void setOperator(String operators) {
        if (!TextUtils.isEmpty(operators)) {
            operator = operators;
        }
        putStringPref(operatorKey, operators);
    }

    /**
     * Removes only the stored key and leaves the static operator field as it is. getOperator then
     * returns the last non-empty value set in this process.
     */
    public static void removeOperator() {
        removePref(operatorKey);
    }

    public static String getOperator() {
        // Reads with a null default, and both null and "" fall back to the cached operator.
        String value = getStringPrefWithDefault(operatorKey, null);
        return TextUtils.isEmpty(value) ? operator : value;
    }

    public static void setPreLoginTime(long timeMills) {
        putLongPref(preLoginTimeKey, timeMills);
    }

    /**
     * Returns 0 until a time has been stored. setPreLoginTime stores the time as a string through
     * putLongPref.
     */
    public static long getPreLoginTime() {
        return getLongPref(preLoginTimeKey, 0);
    }

    public static void setPreLoginState(boolean isStart) {
        putBooleanPref(preLoginStateKey, isStart);
    }

    public static boolean getPreLoginState() {
        return getBooleanPref(preLoginStateKey, false);
    }

    public static void setAuthenticationsPublicRoom(boolean authenticationsPublicRoom) {
        putBooleanPref("authentications_public_room", authenticationsPublicRoom);
    }

    public static boolean isAuthenticationsPublicRoom() {
        return getBooleanPref("authentications_public_room", false);
    }

    /** Whether chat rows in a party room show the make-friend verify icon; off until set. */
    public static boolean isShowMakeFriendVerifyIcon() {
        return getBooleanPref("show_make_friend_verify_icon", false);
    }

    public static void setAuthenticationsShowRoom(boolean authenticationsShowRoom) {
        putBooleanPref("authentications_show_room", authenticationsShowRoom);
    }

    public static boolean isAuthenticationsShowRoom() {
        return getBooleanPref("authentications_show_room", false);
    }

    public static void setGlideCloudConfig(String json) {
        putStringPref("glide_cloud_config", json);
    }

    public static String getGlideCloudConfig() {
        return getStringPref("glide_cloud_config");
    }

    public static void setSkinConfig(String json) {
        putStringPref("skin_config", json);
    }

    public static String getSkinConfig() {
        return getStringPref("skin_config");
    }

    public static void setSkinConfigEffective(boolean is_effective) {
        putBooleanPref("skin_config_is_effective", is_effective);
    }

    public static boolean isSkinConfigEffective() {
        return getBooleanPref("skin_config_is_effective", false);
    }

    public static void setSkinConfigFolderPath(String path) {
        putStringPref("skin_config_folder_path", path);
    }

    public static String getSkinConfigFolderPath() {
        return getStringPref("skin_config_folder_path");
    }
    public static void setSkinConfigColorsJson(String json) {
        putStringPref("skin_config_colors_json", json);
    }

    public static String getSkinConfigColorsJson() {
        return getStringPref("skin_config_colors_json");
    }

    public static void setAppFirstStartDone() {
        // Writes false, the opposite of isAppFirstStart's default of true, so isAppFirstStart
        // reports true until this has run once.
        putBooleanPref("app_first_start", false);
    }

    public static boolean isAppFirstStart() {
        return getBooleanPref("app_first_start", true);
    }

    public static void setAppFirstStartTime(long first_start_time) {
        putLongPref("app_first_start_time", first_start_time);
    }

    public static long getAppFirstStartTime() {
        // Returns -1 until a start time has been stored.
        return getLongPref("app_first_start_time", -1);
    }

    public static void setLast7DaysConsumeUser(boolean isLast7DaysConsumer) {
        putBooleanPref("last7DaysConsumeUser", isLast7DaysConsumer);
    }

    public static boolean isLast7DaysConsumeUser() {
        return getBooleanPref("last7DaysConsumeUser", false);
    }

    public static String getChatgptResConfig() {
        return getStringPref("chatgpt_res_config");
    }

    public static void setChatgptResConfigNeedProcess(String json) {
        putStringPref("chatgpt_res_config_need_process", json);
    }

    public static String getChatgptResConfigNeedProcess() {
        return getStringPref("chatgpt_res_config_need_process");
    }

    public static void setChatgptResConfigFolderPath(String path) {
        putStringPref("chatgpt_res_config_folder_path", path);
    }

    public static void setWorldRedpacketSkinConfig(String json) {
        putStringPref("world_redpacket_skin_config", json);
    }

    public static void setWorldRedpacketSkinConfigNeedProcess(String json) {
        putStringPref("world_redpacket_skin_config_need_process", json);
    }

    public static String getWorldRedpacketSkinConfig() {
        return getStringPref("world_redpacket_skin_config");
    }

    public static String getWorldRedpacketSkinConfigNeedProcess() {
        return getStringPref("world_redpacket_skin_config_need_process");
    }

    public static String getLivingEffectsConfiguration() {
        return getStringPref("living_effects_configuration");
    }

    public static void setUserRemarkGuide(boolean isRemarkGuide) {
        putBooleanPref("user_remark_guide", isRemarkGuide);
    }

    public static boolean isUserRemarkGuide() {
        return getBooleanPref("user_remark_guide", false);
    }

    public static void setUserRemarkMap(String userRemarkMapJson) {
        // Both null and empty input are stored as "" under a per-user key, and getUserRemarkMap
        // treats "" as no map.
        putStringPref("user_remark_map_" + UserUtilsLite.getUserId(), TextUtils.isEmpty(userRemarkMapJson) ? "" : userRemarkMapJson);
    }

    /**
     * Returns a fresh HashMap on every call, so edits to the result are never written back. The
     * map is empty when there is no user id or no stored JSON. Entries come from parsing the JSON
     * into a raw Map, so value types are whatever JSONUtils produces.
     */
    public static Map<String, String> getUserRemarkMap() {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
            return map;
        }
        String userRemarkMapJson = getStringPref("user_remark_map_" + UserUtilsLite.getUserId());
        if (!TextUtils.isEmpty(userRemarkMapJson)) {
            map.putAll(JSONUtils.fromJson(Map.class, userRemarkMapJson));
        }
        return map;
    }

    public static void setUserKnightEverydaySignin(String datalist) {
        putStringPref("user_knight_everyday_signin_" + UserUtilsLite.getUserId(), TextUtils.isEmpty(datalist) ? "" : datalist);
    }

    public static String getUserKnightEverydaySignin() {
        return getStringPref("user_knight_everyday_signin_" + UserUtilsLite.getUserId());
    }

    public static void setJsbridgeCloseLiveSwitch(boolean isOpenSwitch) {
        putBooleanPref("jsbridge_close_live_switch", isOpenSwitch);
    }

    public static boolean isJsbridgeCloseLiveSwitch() {
        return getBooleanPref("jsbridge_close_live_switch", false);
    }

    public static void setJsbridgeCloseLiveReturnTimeout(int timeout) {
        putIntPref("jsbridge_close_live_return_time_out", timeout);
    }

    public static int getJsbridgeCloseLiveReturnTimeout() {
        // Returns 500 until a timeout has been stored. The host variant below uses the same
        // default.
        return getIntPref("jsbridge_close_live_return_time_out", 500);
    }

    public static void setJsbridgeCloseLiveHostSwitch(boolean isOpenSwitch) {
        putBooleanPref("jsbridge_close_live_host_switch", isOpenSwitch);
    }

    public static boolean isJsbridgeCloseLiveHostSwitch() {
        return getBooleanPref("jsbridge_close_live_host_switch", false);
    }

    public static void setJsbridgeCloseLiveHostReturnTimeout(int timeout) {
        putIntPref("jsbridge_close_live_host_return_time_out", timeout);
    }

    public static int getJsbridgeCloseLiveHostReturnTimeout() {
        return getIntPref("jsbridge_close_live_host_return_time_out", 500);
    }

    public static void setAgoraGameGuideTipsLimit(int value) {
        putIntPref("agora_game_guide_tips_limit", value);
    }

    public static int getAgoraGameGuideTipsLimit() {
        return getIntPref("agora_game_guide_tips_limit", 0);
    }

    public static void setAgoraGameGuideTipsEndTime(long endTime) {
        putLongPref("agora_game_guide_tips_endtime", endTime);
    }

    public static long getAgoraGameGuideTipsEndTime() {
        return getLongPref("agora_game_guide_tips_endtime", 0);
    }

    /**
     * Stores caller-formatted strings under per-user keys, with null and empty input both becoming
     * "". The last-open-time setter works the same way.
     */
    public static void setSystemNotificationCheckStartTime(String datetime) {
        putStringPref("system_notification_check_start_time_" + UserUtilsLite.getUserId(), TextUtils.isEmpty(datetime) ? "" : datetime);
    }

    public static String getSystemNotificationCheckStartTime() {
        return getStringPref("system_notification_check_start_time_" + UserUtilsLite.getUserId());
    }

    public static void setSystemNotificationLastOpenTime(String datetime) {
        putStringPref("system_notification_last_open_time_" + UserUtilsLite.getUserId(), TextUtils.isEmpty(datetime) ? "" : datetime);
    }

    public static String getSystemNotificationLastOpenTime() {
        return getStringPref("system_notification_last_open_time_" + UserUtilsLite.getUserId());
    }

    public static int getDefaultEntryLimit() {
        // A constant; no preference is read.
        return 8;
    }

    public static void clearFirstLaunchNoVersion() {
        putBooleanPref("first_launch_no_version", false);
    }

    public static void setPrivatePolicyAgreementVersion(long version) {
        PreferenceManagerLite.putLongPref("private_policy_key_agreement_version", version);
    }

    public static long getPrivatePolicyAgreementVersion() {
        // Returns 1 until an agreement version has been stored. The version is kept as a string
        // through putLongPref.
        return PreferenceManagerLite.getLongPref("private_policy_key_agreement_version", 1);
    }

    public static boolean isFeatureDisabled() {
        // A constant false; no preference backs it.
        return false;
    }

    public static final void setUseGpsCity(boolean bool) {
        putBooleanPref("key_use_gps_city", bool);
    }

    public static final boolean isUseGpsCity() {
        // Defaults to true, so this reports true until false is written.
        return getBooleanPref("key_use_gps_city", true);
    }

    public static final void setEverShowRecommendFocus(boolean bool) {
        putBooleanPref("key_is_ever_show_recommend_focus", bool);
    }

    public static final boolean isEverShowRecommendFocus() {
        return getBooleanPref("key_is_ever_show_recommend_focus", false);
    }

    public static final void setClickedAndSelectedCity(boolean bool) {
        putBooleanPref("key_is_clicked_and_selected_city", bool);
    }

    public static final void setAutoLocateCityFirst(boolean bool) {
        putBooleanPref("key_is_firt_auto_locate_city", bool);
    }

    public static final void setLastAutoLocationCity(String autoCity) {
        putStringPref("key_last_auto_location_city", autoCity);
    }

    /**
     * Chooses the hard-decode default per device. Huawei boards reported as kirin970 or kirin980
     * give true, and API 28 and above give true. API 26 to 27 read live_player_hard_decode_8, and
     * older versions read live_player_hard_decode_7, both defaulting to true. For example, a
     * non-Huawei device on API 27 returns the stored _8 flag.
     */
    private static boolean computeHardDecodeDefault() {
        // Apply huawei special
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            // Huawei devices with any other board fall through to the SDK checks.
            String boardPlatform = Utils.getBoardPlatform();
            if (TextUtils.equals(boardPlatform, "kirin970") || TextUtils.equals(boardPlatform, "kirin980")) {
                return true;
            }
        }
        if (Build.VERSION.SDK_INT > 27) {
            return true;
        } else if (Build.VERSION.SDK_INT >= 26) {
            return PreferenceManagerLite.getBooleanPref("live_player_hard_decode_8", true);
        } else {
            return PreferenceManagerLite.getBooleanPref("live_player_hard_decode_7", true);
        }
    }

    /**
     * Clears the cached result so that the next isHardDecodeEnabled call recomputes it from the
     * value written here.
     */
    public static void setPlayerHardDecode(boolean useHardDecode) {
        hardDecodeChecked = false;
        putBooleanPref("PlayerHardDecode", useHardDecode);
    }

    /**
     * A stored PlayerHardDecode choice overrides the device default, although the device default
     * is still computed first on each call.
     */
    private static boolean isPlayerHardDecodeDefault() {
        boolean value = computeHardDecodeDefault();
        return PreferenceManagerLite.getBooleanPref("PlayerHardDecode", value);
    }

    /**
     * Cache for isHardDecodeEnabled. hardDecodeChecked is false until the first computation and
     * again after each setPlayerHardDecode.
     */
    private static boolean hardDecodeEnabled;
    private static boolean hardDecodeChecked;

    /**
     * Computes once and then returns the cached result. Changes to the device-default keys are not
     * seen until setPlayerHardDecode runs or the process restarts.
     */
    public static boolean isHardDecodeEnabled() {
        if (!hardDecodeChecked) {
            hardDecodeEnabled = isPlayerHardDecodeDefault();
            hardDecodeChecked = true;
        }
        return hardDecodeEnabled;
    }

    public static boolean isMediapipe3dFaceuEnabled() {
        // Always false below API 28 (Android P). Otherwise true only when the stored
        // mediapipe_3dfaceu value parses to exactly 1, with 0 as the default.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        return PreferenceManagerLite.getIntPref("mediapipe_3dfaceu", 0) == 1;
    }
}
