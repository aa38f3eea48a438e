/*
 * Plain settings for video enhancement: strengths, edge boost and on/off switches, all defaulting
 * to full or enabled except the boost.
 */
package com.CybeNix.entry.player;

import androidx.annotation.Keep;

/**
 * Keeps the class and its fields from being removed or renamed by code shrinking.
 */
@Keep
public class HJVideoEnhanceOption {
    /** 去噪强度（0~1） */
    public float denoiseStrength = 1.0f;
    /** 额外锐化强度（0~1），默认 1 */
    public float sharpness = 1.0f;
    /** 是否启用附加锐化，默认开启 */
    public boolean enableExtraSharpen = true;
    /** 边缘增益(0~1)，默认 0.55 */
    public float extraSharpenBoost = 0.55f;
    public float match = 1.0f;

    /** 是否启用去噪 */
    public boolean enableDenoise = true;
    /** SR 开关 */
    public boolean enableSR = true;
}
