package com.bralefen.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates and durations. Instants are epoch milliseconds; durations are seconds. Patterns are
 * SimpleDateFormat patterns in the device's time zone unless one is given.
 */
public class TimeUtils {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** Today as the number yyyyMMdd (20261215). */
    public static long getToday() {
        return Long.parseLong(format(System.currentTimeMillis(), "yyyyMMdd"));
    }

    public static String format(long millis, String pattern) {
        return format(millis, pattern, TimeZone.getDefault());
    }

    public static String format(long millis, String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(zone);
        return format.format(new Date(millis));
    }

    public static String formatTime(long millis, String pattern) {
        return format(millis, pattern);
    }

    public static String formatTime(long millis, String pattern, TimeZone zone) {
        return format(millis, pattern, zone);
    }

    /**
     * How long before now (both in milliseconds) a moment was: "刚刚" within a minute, then
     * minutes, hours and days ago, and the month and day after a week.
     */
    public static String formatTime(long millis, long now) {
        long gap = Math.max(0, now - millis);
        long minutes = gap / 60_000L;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        long hours = minutes / 60;
        if (hours < 24) return hours + "小时前";
        long days = hours / 24;
        if (days < 7) return days + "天前";
        return formatDate(millis);
    }

    /**
     * A push's time as formatTime shows it; times below 10^10 are seconds (as the pushes carry
     * them) and are turned into milliseconds first.
     */
    public static String formatShowTime(long time) {
        return formatTime(toMillis(time), System.currentTimeMillis());
    }

    /** A push's time in milliseconds; times below 10^10 are seconds. */
    public static long toMillis(long time) {
        return time < 9999999999L ? time * 1000L : time;
    }

    /** A conversation's time as the conversation list shows it. */
    public static String formatChatTime(long time) {
        return com.qihoo.qchatkit.utils.DateUtils.getConverstaionListTime(time);
    }

    public static String formatDate(long millis, String pattern) {
        return format(millis, pattern);
    }

    /**
     * A server time text ("yyyy-MM-dd HH:mm:ss", as a fans group's expire_time comes) in pattern;
     * the text as it is when it does not parse.
     */
    public static String formatDate(String text, String pattern) {
        long millis = parseTime(text);
        return millis == 0 ? text : format(millis, pattern);
    }

    /** Month and day, "12月15". */
    public static String formatDate(long millis) {
        return format(millis, "M月d");
    }

    /** The instant the text gives in pattern; 0 when it does not parse. */
    public static long parseTime(String text, String pattern) {
        if (text == null) {
            return 0;
        }
        try {
            Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
            return date == null ? 0 : date.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" text as an instant; 0 when it does not parse. */
    public static long parseTime(String text) {
        return parseTime(text, DEFAULT_PATTERN);
    }

    /** The instant of a date text, as text (what callers parse as a number); "0" when it does not parse. */
    public static String dateToMillis(String text, String pattern) {
        return String.valueOf(parseTime(text, pattern));
    }

    public static boolean isToday(long millis) {
        return format(millis, "yyyyMMdd").equals(format(System.currentTimeMillis(), "yyyyMMdd"));
    }

    /** Whether the instant lies less than days days before now. */
    public static boolean isWithinDays(long millis, int days) {
        return System.currentTimeMillis() - millis < days * DAY_MS;
    }

    /** Midnight at the start of the date's day. */
    public static Date getDayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Seconds as "mm:ss", or "HH:mm:ss" from an hour on; negative counts as 0. */
    public static String formatDuration(long seconds) {
        long s = Math.max(0, seconds);
        if (s >= 3600) {
            return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * A countdown's time left as formatDuration lays it out; isSecond tells that the time is in
     * seconds (the anchor wishes count leftTime down once a second), else it is in milliseconds as
     * the other formatTime forms take it.
     */
    public static String formatTime(long time, boolean isSecond) {
        return formatDuration(isSecond ? time : time / 1000);
    }

    /** Seconds laid out by a pattern of HH, mm and ss. */
    public static String formatDuration(long seconds, String pattern) {
        long s = Math.max(0, seconds);
        return pattern.replace("HH", String.format(Locale.US, "%02d", s / 3600))
                .replace("mm", String.format(Locale.US, "%02d", (s % 3600) / 60))
                .replace("ss", String.format(Locale.US, "%02d", s % 60));
    }

    public static String getMMSSDurationByInt(int seconds) {
        int s = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /**
     * A message's time as text (epoch seconds or milliseconds, or "yyyy-MM-dd HH:mm:ss") in the
     * given pattern; "" when it cannot be read.
     */
    public static String format(String time, String pattern) {
        if (time == null || time.trim().isEmpty()) {
            return "";
        }
        String text = time.trim();
        try {
            long value = Long.parseLong(text);
            return format(value < 100000000000L ? value * 1000L : value, pattern);
        } catch (NumberFormatException e) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(text);
                return date == null ? "" : format(date.getTime(), pattern);
            } catch (ParseException pe) {
                return "";
            }
        }
    }
}
