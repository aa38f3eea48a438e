/*
 * Result record handed to SingingResultCallback, grouping window counters, a summary, per-position
 * entries, session data, coverage and timing figures.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJSingingResult {

    public static final int EVENT_END_OF_STREAM = 9;

    public long window;
    public long generation;
    public int event;
    public HJSingingSummary summary;
    public String modelversion = "";
    public int uniqueFrames;
    public long lastWindow;
    public long windowDurationMs = 400;
    public float visualCoverage;
    public float audioCoverage;
    public double queueMs;
    public double inferenceMs;
    public String message = "";
    /**
     * Starts as an empty array, not null, so it can be iterated even when nothing fills it.
     */
    public HJSingingPosition[] positions = new HJSingingPosition[0];
    public HJSingingSessionResult session;
}
