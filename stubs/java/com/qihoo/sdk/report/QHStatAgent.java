// Stand-in for the analytics agent of the analytics SDK (com.qihoo.sdk.report, served by no
// registry): events, pages, pushes and the app's resume/pause are written to the log with their
// attributes; nothing is sent anywhere. getM2 gives the device id the SDK would report: here a
// digest of the device's Android id.
package com.qihoo.sdk.report;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

public final class QHStatAgent {
    private static final String TAG = "QHStatAgent";

    /** How urgently an event is uploaded. */
    public enum DataUploadLevel {
        L5, L9
    }

    /** Which share of the users an event is sampled from. */
    public enum SamplingPlan {
        A
    }

    private QHStatAgent() {
    }

    public static void onEvent(Context context, String eventId, int count) {
        Log.d(TAG, "event " + eventId + " count " + count);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes, int count) {
        Log.d(TAG, "event " + eventId + " " + attributes + " count " + count);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes, int count,
                               DataUploadLevel level, SamplingPlan plan) {
        Log.d(TAG, "event " + eventId + " " + attributes + " count " + count + " " + level + " " + plan);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes, int count,
                               DataUploadLevel level, SamplingPlan plan, String appKey, AbTestTag abTestTag) {
        Log.d(TAG, "event " + eventId + " " + attributes + " count " + count + " " + level + " " + plan
                + " app " + appKey + " group " + abTestTag);
    }

    public static void onPageStart(Context context, String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onPushEvent(Context context, String message, int action) {
        Log.d(TAG, "push " + message + " action " + action);
    }

    public static void onPushEvent(Context context, String message, int action, String extra) {
        Log.d(TAG, "push " + message + " action " + action + " " + extra);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context);
    }

    /** MD5 of the Android id in hex; "" when the device gives none. */
    public static String getM2(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
