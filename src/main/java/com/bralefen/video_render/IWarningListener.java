package com.bralefen.video_render;

/**
 * Told of a player error of the render item playing the stream sn.
 */
public interface IWarningListener {
    void onPlayerError(String sn, int code, long param);
}
