package com.bralefen.statistics;

/** Settings of the statistics agent that EventAgentWrapper reports through. */
public final class Statistics {

    private Statistics() {
    }

    /** The app key the statistics agent files events under (no real key in this build). */
    public static final String APP_KEY = "YOUR_STAT_APP_KEY";

    /** The device the statistics agent reports for (the activation report sends it). */
    public static String deviceInfo = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
}
