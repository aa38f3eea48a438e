package com.qihoo.videocloud.resolution;

import android.content.Context;

/**
 * Stand-in for the SDK's playback monitor, which counts stalls and events to decide when an
 * adaptive player should switch resolution. The SDK's rule is not in the build: the events are
 * counted, and no switch is asked for.
 */
public class QHVCPlayMonitor {
    private int eventCount;

    public void stat(int event, int value1, int value2, String[] extra) {
        eventCount++;
    }

    public void stat(int event, int value1, int value2, float value) {
        eventCount++;
    }

    public boolean needSwitchResolution(Context context, boolean adapt, boolean strict) {
        return false;
    }

    public void resetStat() {
        eventCount = 0;
    }
}
