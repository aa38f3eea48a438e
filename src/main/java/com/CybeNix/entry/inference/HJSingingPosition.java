/*
 * Per-position record of state, timing, an optional probability and its source frame, carried in
 * HJSingingResult.positions.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJSingingPosition {
    public int state;
    public long timestampMs;
    public int reason;
    public float probability;
    public boolean hasProbability;
    public boolean reused;
    public long sourceFrameId;
    public long sourceTimestampMs;
}
