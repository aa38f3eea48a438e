package com.bralefen.cloudcontrol;

import android.os.Build;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

import org.json.JSONArray;

/**
 * Device-model lists sent by the cloud control: a list is a JSON array or a comma, semicolon or
 * "|" separated text of models, and a device is in it when its model (Build.MODEL, case
 * ignored) is one of them. The lists that the app asks about later are kept in the preferences.
 */
public class BlackWhiteList {

    private static final String PBR_BLACK = "black_list_support_pbr";
    private static final String CAMERA_PLUGIN_BLACK = "black_list_support_camera_plugin";
    private static final String NOT_USE_HW_BLACK = "not_use_hw_black_list_config";
    private static final String SIZE_CHANGE_WHITE = "livevideo_size_change_white_list";
    private static final String ENCODE_720_BLACK = "livevideo_encode_720_black_list";
    private static final String ENCODE_H265_WHITE = "livevideo_encode_h265_white_list";
    private static final String ENCODE_H265_BLACK = "livevideo_encode_h265_black_list";
    private static final String LOW_VERSION_WHITE = "lowversion_white";
    private static final String IOS_PLAY_ERROR = "localvideo_ios_play_error_list";
    private static final String EAR_FEEDBACK_WHITE = "white_list_ear_feed_back";
    private static final String CUSTOM_NOTIFICATION_BLACK = "black_list_not_use_custom_notification";
    private static final String NOT_SET_PREVIEW_TEXTURE_WHITE = "white_list_not_set_preview_texture";

    /** Whether this device's model is in the list. */
    public static boolean isInList(String list) {
        if (TextUtils.isEmpty(list)) {
            return false;
        }
        String model = Build.MODEL == null ? "" : Build.MODEL.trim();
        if (model.isEmpty()) {
            return false;
        }
        String[] items;
        String text = list.trim();
        if (text.startsWith("[")) {
            try {
                JSONArray array = new JSONArray(text);
                items = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    items[i] = array.optString(i);
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            items = text.split("[,;|]");
        }
        for (String item : items) {
            if (item != null && model.equalsIgnoreCase(item.trim())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInStoredList(String key) {
        return isInList(PreferenceManagerLite.getStringPref(key));
    }

    /** Devices whose custom notification layout is black-listed get the system style. */
    public static boolean isSystemStyleEnabled() {
        return isInStoredList(CUSTOM_NOTIFICATION_BLACK);
    }

    /** Devices on this list keep the preview texture when the camera stops. */
    public static boolean isWhiteListNotSetPreviewTexture() {
        return isInStoredList(NOT_SET_PREVIEW_TEXTURE_WHITE);
    }

    public static void setPbrBlackList(String list) {
        PreferenceManagerLite.putStringPref(PBR_BLACK, list);
    }

    public static void setCameraPluginBlackList(String list) {
        PreferenceManagerLite.putStringPref(CAMERA_PLUGIN_BLACK, list);
    }

    public static void setNotUseHwBlackList(String list) {
        PreferenceManagerLite.putStringPref(NOT_USE_HW_BLACK, list);
    }

    public static void setSizeChangeWhiteList(String list) {
        PreferenceManagerLite.putStringPref(SIZE_CHANGE_WHITE, list);
    }

    public static void setEncode720BlackList(String list) {
        PreferenceManagerLite.putStringPref(ENCODE_720_BLACK, list);
    }

    public static void setEncodeH265WhiteList(String list) {
        PreferenceManagerLite.putStringPref(ENCODE_H265_WHITE, list);
    }

    public static void setEncodeH265BlackList(String list) {
        PreferenceManagerLite.putStringPref(ENCODE_H265_BLACK, list);
    }

    public static void setLowVersionWhiteList(String list) {
        PreferenceManagerLite.putStringPref(LOW_VERSION_WHITE, list);
    }

    public static void setIosPlayErrorList(String list) {
        PreferenceManagerLite.putStringPref(IOS_PLAY_ERROR, list);
    }

    public static void setEarFeedBackWhiteList(String list) {
        PreferenceManagerLite.putStringPref(EAR_FEEDBACK_WHITE, list);
    }

    public static void setCustomNotificationBlackList(String list) {
        PreferenceManagerLite.putStringPref(CUSTOM_NOTIFICATION_BLACK, list);
    }
}
