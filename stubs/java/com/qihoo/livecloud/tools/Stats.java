package com.qihoo.livecloud.tools;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the live-cloud SDK's quality statistics (the SDK is not served by any registry).
 * Sessions are kept by their id with the values they were started with and the parameters added
 * later; every event is written to the SDK's log ({@link Logger}, tag {@code Stats}). Nothing is sent
 * anywhere: the notify addresses that callers set are only kept, and no native library is loaded.
 */
public class Stats {
    private static final String TAG = "Stats";

    private static final Map<String, Map<String, String>> sSessions = new ConcurrentHashMap<>();
    private static final Map<String, String> sNotifyUrls = new ConcurrentHashMap<>();

    /** The application's context (the one Android created for this process), or null before it exists. */
    public static Context getContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getBid() {
        return "";
    }

    public static String getak() {
        return "";
    }

    public static String getsk() {
        return "";
    }

    public static void coreOpenUdxLib(String path) {
        Logger.i(TAG, "udx transport not available (stand-in), path=" + path);
    }

    public static void coreOpenLuaLib(String path) {
        Logger.i(TAG, "lua scripting not available (stand-in), path=" + path);
    }

    public static void test_setNotifyUrl(String qosUrl, String feedbackUrl, String micUrl, String extraUrl) {
        put(sNotifyUrls, "qos", qosUrl);
        put(sNotifyUrls, "fb", feedbackUrl);
        put(sNotifyUrls, "mic", micUrl);
        put(sNotifyUrls, "extra", extraUrl);
    }

    public static void sessionStart(String sid, String uid, String cid, String net, String sn, Map<String, String> ext) {
        if (sid == null) return;
        Map<String, String> s = new ConcurrentHashMap<>();
        put(s, "uid", uid);
        put(s, "cid", cid);
        put(s, "net", net);
        put(s, "sn", sn);
        put(s, "state", "started");
        if (ext != null) {
            for (Map.Entry<String, String> e : ext.entrySet()) put(s, e.getKey(), e.getValue());
        }
        sSessions.put(sid, s);
        Logger.i(TAG, "sessionStart sid=" + sid + " " + s);
    }

    public static void sessionStop(String sid) {
        sessionStop(sid, null);
    }

    public static void sessionStop(String sid, Map<String, String> info) {
        Map<String, String> s = session(sid);
        if (s == null) return;
        if (info != null) {
            for (Map.Entry<String, String> e : info.entrySet()) put(s, e.getKey(), e.getValue());
        }
        s.put("state", "stopped");
        Logger.i(TAG, "sessionStop sid=" + sid);
    }

    public static void sessionDestroy(String sid) {
        if (sid != null && sSessions.remove(sid) != null) {
            Logger.i(TAG, "sessionDestroy sid=" + sid);
        }
    }

    public static void pubOpen(String sid) {
        set(sid, "pub", "open");
    }

    public static void pubDestroy(String sid) {
        set(sid, "pub", "destroyed");
    }

    public static void userBackground(String sid) {
        set(sid, "user", "background");
    }

    public static void userForeground(String sid) {
        set(sid, "user", "foreground");
    }

    public static void setEncodeContext(String sid, String context) {
        set(sid, "encode_context", context);
    }

    public static void setPublishStatsInfo(String sid, String info) {
        set(sid, "publish_info", info);
    }

    public static void setTrans264(String sid, int enabled) {
        set(sid, "trans264", String.valueOf(enabled));
    }

    public static void notifyAddExtParams(String sid, Map<String, String> params) {
        Map<String, String> s = session(sid);
        if (s == null || params == null) return;
        for (Map.Entry<String, String> e : params.entrySet()) put(s, e.getKey(), e.getValue());
    }

    public static void notifyCommonStat(String sid, String name, int code, int err, Map<String, String> values) {
        Logger.i(TAG, "stat sid=" + sid + " name=" + name + " code=" + code + " err=" + err + " " + values);
    }

    public static void notifyCommonStat(String sid, String name, int code, int err, String values) {
        Logger.i(TAG, "stat sid=" + sid + " name=" + name + " code=" + code + " err=" + err + " " + values);
    }

    public static void notifyWithJniOrAndroid(String uid, String type, String name, String code, int err, Map<String, String> values) {
        Logger.i(TAG, "stat uid=" + uid + " " + type + "/" + name + " code=" + code + " err=" + err + " " + values);
    }

    private static Map<String, String> session(String sid) {
        return sid == null ? null : sSessions.get(sid);
    }

    private static void set(String sid, String key, String value) {
        Map<String, String> s = session(sid);
        if (s != null) put(s, key, value);
        Logger.i(TAG, key + "=" + value + " sid=" + sid);
    }

    private static void put(Map<String, String> m, String k, String v) {
        if (k != null && v != null) m.put(k, v);
    }
}
