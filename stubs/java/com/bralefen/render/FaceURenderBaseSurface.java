package com.bralefen.render;

import com.bribenor.FaceUBaseSurface;

/**
 * Stand-in for the render engine's face-sticker gift surface (its face effect player is not in the
 * build): it plays no sticker, so init answers -1 and the gift renderer moves on to its next item.
 */
public class FaceURenderBaseSurface extends FaceUBaseSurface {

    /** Plays the sticker of folder path repeats times; -1: no face effect player. */
    public int init(String path, int repeats, FaceUBaseSurfaceListener listener, boolean loop, boolean useFaceInfo, boolean frontCamera) {
        return -1;
    }
}
