package com.bralefen.video_render.plugin;

/**
 * Handed to a render item to hear about its face effects; the camera item keeps none.
 */
public interface UseFaceUListener {
}
