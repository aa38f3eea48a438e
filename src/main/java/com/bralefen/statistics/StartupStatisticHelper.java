/*
 * Times app startup from markStartTime to reportStartupTime with SystemClock.elapsedRealtime and
 * sends the elapsed milliseconds, plus the activities recorded in between, as one
 * EventAgentWrapper event; all state is static and shared.
 */
package com.bralefen.statistics;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;

public class StartupStatisticHelper {

    private static long startTime = -1, unsetTime = -1;
    private static String activityNames = "";

    public static void reset() {
        startTime = unsetTime;
        activityNames = "";
    }

    public static void recordActivity(Activity activity) {
        // Until markStartTime runs, startTime equals unsetTime and activities are not collected.
        if (startTime == unsetTime) {
            return;
        }
        // Names are joined with no separator.
        activityNames += activity.getLocalClassName();
    }

    public static void reportStartupTime(Context context, boolean isMainActAlive) {
        if (isMainActAlive && startTime != unsetTime) {
            long timecost = SystemClock.elapsedRealtime() - startTime;
            // Only times under 60000 ms are sent; a 75000 ms start sends nothing.
            if (timecost < 1000 * 60) {
                HashMap<String, String> datas = new HashMap<>();
                datas.put("timecost", String.valueOf(timecost));
                datas.put("activities", activityNames);
                EventAgentWrapper.onEvent(context, "time_cost_of_startup", datas);
            }
        }
        // The state is cleared even when nothing was sent.
        startTime = unsetTime;
        activityNames = "";
    }

    public static void markStartTime() {
        startTime = SystemClock.elapsedRealtime();
    }
}
