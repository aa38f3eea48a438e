/*
 * One session event: a type code, the session id, boundary and confirmed timestamps, and a reason
 * code.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJSingingSessionEvent {
    public static final int NONE = 0;
    public static final int STARTED = 0;
    public static final int ENDED = 1;
    public static final int HOLD_EXPIRED = 1;
    public static final int OBSERVATION_LOST = 2;
    public static final int END_OF_STREAM = 3;

    public int type;
    public long sessionId;
    public long boundaryTimestampMs;
    public long confirmedTimestampMs;
    public int reason;
}
