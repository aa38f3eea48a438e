package com.bralefen.comm.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the message and live-preview screens. Days are written yyyy-MM-dd (the form of
 * daily counter keys and of the live-preview day picker); times are in milliseconds, local zone.
 */
public class TimeUtil {

    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private TimeUtil() {
    }

    /** Today as yyyy-MM-dd. */
    public static String getTodayDate() {
        return formatDay(System.currentTimeMillis());
    }

    /** The day of the given time as yyyy-MM-dd. */
    public static String formatDay(long timeMillis) {
        return new SimpleDateFormat(DAY_PATTERN, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** Hour of day (0-23) of the given time. */
    public static int getHour(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /** Minute (0-59) of the given time. */
    public static int getMinute(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.MINUTE);
    }

    /** The default start of a planned live: the next whole hour from now. */
    public static Long getDefaultTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        return calendar.getTimeInMillis();
    }
}
