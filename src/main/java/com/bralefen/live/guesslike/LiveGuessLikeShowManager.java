package com.bralefen.live.guesslike;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Whether the room's "guess you like" entry may show for a channel: once a day per channel and
 * user, recorded when it is shown.
 */
public class LiveGuessLikeShowManager {
    public static final LiveGuessLikeShowManager INSTANCE = new LiveGuessLikeShowManager();

    private static String key(String channel, String uid) {
        return "guess_like_shown_" + channel + "_" + uid;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public boolean canShow(String channel, String uid) {
        if (TextUtils.isEmpty(channel)) {
            return true;
        }
        SharedPreferences preferences = PreferenceManagerLite.getPreferences(AppEnvLite.getContext());
        return !TextUtils.equals(today(), preferences.getString(key(channel, uid), null));
    }

    public void recordShow(String channel, String uid) {
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        PreferenceManagerLite.getPreferences(AppEnvLite.getContext()).edit().putString(key(channel, uid), today()).apply();
    }
}
