/*
 * Settings handed to native init: model root, GPU and thread use, window and hit counts, a
 * threshold, and a delay in milliseconds.
 */
package com.CybeNix.entry.inference;

import androidx.annotation.Keep;

@Keep
public class HJInferencePoseOption {
    public String danceModelRoot = "";
    public boolean danceUseGPU = false;
    public int danceThreadNum = 1;
    public int danceWindowCount = 8;
    public int danceHitCount = 8;
    public float danceThreshold = 0.7f;
    public long danceExitConfirmMs = 4000;
}
