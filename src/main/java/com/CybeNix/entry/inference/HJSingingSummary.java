/*
 * Window-level summary inside HJSingingResult; state starts at 2 unless set otherwise.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJSingingSummary {
    public int state = 2;
    public float probability;
    public boolean hasProbability;
    public int validCount;
    public long startTimestampMs;
}
