package com.bralefen.video_render.gift;

import android.content.Context;

import com.bribenor.Video2BaseSurface;

/**
 * Stand-in for the render engine's H.264 gift video surface (its decoder is not in the build): it
 * decodes nothing, so every init answers -1 and the gift renderer moves on to its next item.
 */
public class H264VideoBaseSurface extends Video2BaseSurface {

    public H264VideoBaseSurface(Context context, int decodeOption) {
    }

    /** Plays the video file path repeats times; -1: no decoder. */
    public int initWithFile(String path, int repeats, Video2BaseSurfaceListener listener) {
        return -1;
    }

    /** Plays the gift video of folder dir repeats times; -1: no decoder. */
    public int initWithDir(String dir, int repeats, Video2BaseSurfaceListener listener) {
        return -1;
    }
}
