package com.bralefen.knightgroup;

import com.bralefen.base.BaseApplication;
import com.bralefen.statistics.EventAgentWrapper;

/**
 * Reports knight-group events by name.
 */
public class KnightGroupStatistics {
    public static final KnightGroupStatistics INSTANCE = new KnightGroupStatistics();

    public void report(String event) {
        EventAgentWrapper.onEvent(BaseApplication.getContext(), event);
    }
}
