package com.qihoo.qchatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the group chat, in milliseconds: the stamp above a message, the time of a
 * conversation in the list, and whether two messages are far enough apart to show a new stamp.
 */
public class DateUtils {

    /** Messages further apart than this get a new time stamp. */
    private static final long SHOW_INTERVAL = 5 * 60 * 1000L;

    /**
     * "HH:mm" for today, "昨天 HH:mm" for yesterday, "MM-dd HH:mm" within this year and
     * "yyyy-MM-dd HH:mm" before.
     */
    public static String getTimestampString(long time) {
        switch (dayDistance(time)) {
            case 0:
                return format("HH:mm", time);
            case 1:
                return "昨天 " + format("HH:mm", time);
            default:
                return format(isThisYear(time) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", time);
        }
    }

    /** "HH:mm" for today, "昨天" for yesterday, "MM-dd" within this year and "yyyy-MM-dd" before. */
    public static String getConverstaionListTime(long time) {
        switch (dayDistance(time)) {
            case 0:
                return format("HH:mm", time);
            case 1:
                return "昨天";
            default:
                return format(isThisYear(time) ? "MM-dd" : "yyyy-MM-dd", time);
        }
    }

    /** True when the two times lie strictly more than five minutes apart, in either order. */
    public static boolean isShowEnough(long time, long previousTime) {
        return Math.abs(time - previousTime) > SHOW_INTERVAL;
    }

    /** Whole calendar days from time to today (0 today, 1 yesterday); negative for future days. */
    private static int dayDistance(long time) {
        Calendar day = startOfDay(time);
        Calendar today = startOfDay(System.currentTimeMillis());
        long diff = today.getTimeInMillis() - day.getTimeInMillis();
        return (int) Math.round(diff / (24d * 60 * 60 * 1000));
    }

    private static boolean isThisYear(long time) {
        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) == thisYear;
    }

    private static Calendar startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
