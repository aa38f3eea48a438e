package com.bralefen.fansgroup.view;

import android.graphics.Color;
import android.os.SystemClock;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;

/**
 * The server's time as the joined-groups list last gave it (the answer's time, in seconds), moved on
 * by the time passed since; a membership's expiry ("yyyy-MM-dd HH:mm:ss") is told against it: ended,
 * ending within seven days (in red), or its date.
 */
public final class FansGroupServerTimestamp {

    /** Gets the text and colour of a membership's expiry. */
    public interface CallBack {
        void setStatusText(String text, int color);
    }

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static long serverMillis;
    private static long elapsedAtServerTime;

    private FansGroupServerTimestamp() {
    }

    public static synchronized void setServerTime(long seconds) {
        serverMillis = seconds * 1000;
        elapsedAtServerTime = SystemClock.elapsedRealtime();
    }

    /** Now by the server's clock; this device's clock while the server has given no time. */
    public static synchronized long now() {
        if (serverMillis <= 0) {
            return System.currentTimeMillis();
        }
        return serverMillis + SystemClock.elapsedRealtime() - elapsedAtServerTime;
    }

    public static void getExpireStatus(String expireTime, CallBack callBack) {
        long expire = TimeUtils.parseTime(expireTime);
        if (callBack == null || expire == 0) {
            return;
        }
        long left = expire - now();
        if (left <= 0) {
            callBack.setStatusText(StringUtils.getString(R.string.fansgroup_joined_status_inactive), Color.parseColor("#FF0000"));
        } else if (left <= 7 * DAY) {
            int days = (int) ((left + DAY - 1) / DAY);
            callBack.setStatusText(StringUtils.getString(R.string.fansgroup_expire_in_days, days), Color.parseColor("#FF5A5A"));
        } else {
            callBack.setStatusText(StringUtils.getString(R.string.fansgroup_expire_on,
                    TimeUtils.format(expire, "yyyy-MM-dd")), Color.parseColor("#999999"));
        }
    }
}
