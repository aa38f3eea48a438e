package com.bralefen.video_render;

/**
 * The cloud player's extra control parameters: QhvcSdkHelper loads them from the "cloud player
 * setting" preferences, CloudPlayerParamDialog edits them, and a player given a stream applies
 * EXTRA_CONTROL when USE_EXTRA is on.
 */
public class CloudPlayerRender {
    public static volatile boolean USE_EXTRA = false;
    public static volatile String EXTRA_CONTROL = "";
}
