/*
 * Session snapshot inside HJSingingResult with id, latest state, observation flag, events and
 * per-position states.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJSingingSessionResult {
    public static final int IDLE = 0;
    public static final int ACTIVE = 1;

    public long sessionId;
    public int latestState;
    public boolean observationAvailable;
    /**
     * events starts empty but positionStates starts null, so readers must null-check
     * positionStates.
     */
    public HJSingingSessionEvent[] events = new HJSingingSessionEvent[0];
    public int[] positionStates;
}
