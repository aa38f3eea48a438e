package com.bralefen.apmlibrary;

import com.engine.logfile.LogManagerLite;

import java.util.Arrays;
import java.util.Map;

/**
 * The app's telemetry reports (events, metrics, load times). No reporting service is part of this
 * build, so each report is written as one line to the file log, "report NAME [values...]", where
 * it can be read and uploaded with the logs.
 */
public class ReportManager {

    private static final String TAG = "ReportManager";

    private static volatile String watchPageVersion = "";

    private static void write(String name, Object... values) {
        String suffix = watchPageVersion.isEmpty() ? "" : " watchPage=" + watchPageVersion;
        LogManagerLite.getInstance().log(TAG, "report " + name + " " + Arrays.deepToString(values) + suffix);
    }

    public static void report(String name) {
        write(name);
    }

    public static void report(String name, Map<String, ?> params) {
        write(name, params);
    }

    public static void report(String name, Object extra, Object metric) {
        write(name, extra, metric);
    }

    public static void report(String name, Object params, Object extend, Object metric) {
        write(name, params, extend, metric);
    }

    /** A resource bundle step: its key and version, the server environment, outcome and message. */
    public static void report(String key, String version, String env, boolean success, String message) {
        write("bundle", key, version, env, success, message);
    }

    public static void reportEvent(String name, Map<String, ?> params) {
        write(name, params);
    }

    public static void reportEvent(String name, Object extra, Object metric) {
        write(name, extra, metric);
    }

    public static void reportEvent(String name, Object params, Object extend, Object metric) {
        write(name, params, extend, metric);
    }

    public static void reportMetrics(String name, Object params, Object metric) {
        write(name, params, metric);
    }

    public static void reportAudit(String channel, String type) {
        write("audit", channel, type);
    }

    public static void reportCustomLayoutStart(boolean linkMode, Object roomId) {
        write("custom_layout_start", linkMode, roomId);
    }

    public static void reportCustomLayoutEnd(boolean linkMode, Object roomId) {
        write("custom_layout_end", linkMode, roomId);
    }

    public static void reportJoinChannel(Object channel) {
        write("join_channel", channel);
    }

    public static void reportLeaveChannel(Object channel) {
        write("leave_channel", channel);
    }

    public static void reportLoadTooLong(Number cost, String pageName, String env, boolean firstLoad) {
        write("rn_load_too_long", cost, pageName, env, firstLoad);
    }

    public static void reportPageNotExist(String pageName, String env) {
        write("rn_page_not_exist", pageName, env);
    }

    public static void reportRNLoadTimeCost(Number cost, String pageName, String rnVersion, boolean fabricEnabled) {
        write("rn_load_time", cost, pageName, rnVersion, fabricEnabled);
    }

    public static void reportRNPageNotExist(String pageName, String rnVersion) {
        write("rn_page_not_exist", pageName, rnVersion);
    }

    public static void reportRequestResult(String result, String host, boolean success, String urls, boolean reset,
                                           boolean changed) {
        write("request_result", result, host, success, urls, reset, changed);
    }

    public static void reportSessionFirstLoad(Number cost, Number sessionCount) {
        write("session_first_load", cost, sessionCount);
    }

    public static void reportSessionLoadFreq(Number loadCount, Object freq, Number time) {
        write("session_load_freq", loadCount, freq, time);
    }

    public static void reportSessionLoadTooLong(Number cost, Number sessionCount, boolean firstLoad) {
        write("session_load_too_long", cost, sessionCount, firstLoad);
    }

    /** Added to every later report line. */
    public static void setWatchPageVersion(String version) {
        watchPageVersion = version == null ? "" : version;
    }

    /** A room's custom (dynamic) layout starts showing; linkMode when the room is on a link. */
    public static void reportCustomLayoutStart(boolean linkMode, String roomId) {
        write("custom_layout_start", linkMode, roomId);
    }

    public static void reportCustomLayoutEnd(boolean linkMode, String roomId) {
        write("custom_layout_end", linkMode, roomId);
    }
}
