/*
 * Caches the current user's daily heart count in preferences and fetches it from the server. The
 * cached value is stored as the day value from TimeUtils.getToday, a dash, then the count. Its key
 * is built from a prefix and the user id, so each user has one entry that counts only on the day
 * it was saved. requestHeartCount asks the server through BarNetManager.getBarOptions, then saves
 * and reports a valid count. It falls back to the cached or default count when the request fails
 * or the data is missing.
 */
package com.bralefen.bar.manager;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.TimeUtils;

import org.json.JSONObject;

/**
 * 用来记录心动数值
 */
public class BarHeartManager {

    private static final String PREF_KEY_PREFIX = "bar_today_heart_";
    /**
     * Returned when there is no saved entry or the saved day is not today.
     */
    private static final int DEFAULT_HEART = 60;

    /**
     * 保存今日的心动体力
     */
    public static void saveTodayHeart(int heart) {
        PreferenceCacheManagerLite.setString(PREF_KEY_PREFIX + UserUtils.getUserId(), TimeUtils.getToday() + "-" + heart);
    }

    public static int getTodayHeart() {
        int heart = DEFAULT_HEART;
        String value = PreferenceCacheManagerLite.getString(PREF_KEY_PREFIX + UserUtils.getUserId(), "");
        if (!TextUtils.isEmpty(value)) {
            // For a saved value "D-35", dates[0] is "D" and dates[1] is "35"; when D matches today
            // the result is 35, and a count that does not parse gives 0.
            String[] dates = value.split("-");
            long toDay = TimeUtils.getToday();
            if (TextUtils.equals(dates[0], String.valueOf(toDay))) {
                return NumberUtils.parseIntOr(dates[1], 0);
            }
        }
        return heart;
    }

    public static void requestHeartCount(final GetHeartCountListener listener) {
        BarNetManager.getBarOptions(new JsonRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int error_no, String error_message, JSONObject jsonObject) {
                if (listener != null) {
                    // A network failure reports the cached or default count together with the
                    // server's error_message.
                    listener.onHeartCountFailed(getTodayHeart(), error_message);
                }
            }

            @Override
            public void onResponse(JSONObject info) {
                if (info != null) {
                    JSONObject data = info.optJSONObject("data");
                    if (data != null) {
                        // -1 marks a missing field; any count of 0 or more is accepted, saved and
                        // reported.
                        int heart_num = data.optInt("heart_num", -1);
                        if (heart_num > -1) {
                            BarHeartManager.saveTodayHeart(heart_num);
                            if (listener != null) {
                                listener.onHeartCountLoaded(heart_num);
                            }
                            return;
                        }
                    }
                }
                if (listener != null) {
                    // Reached when info, data or a valid heart_num is missing; the listener gets
                    // the cached or default count with an empty message.
                    listener.onHeartCountFailed(getTodayHeart(), "");
                }
            }
        });
    }


    public interface GetHeartCountListener {
        void onHeartCountLoaded(int totle);

        void onHeartCountFailed(int heartCount, String msg);
    }
}
