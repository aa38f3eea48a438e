package com.bralefen.detail.refactor;

/** Told each time a link view has drawn a new frame of its stream. */
public interface OnLinkUpdateFrameListener {
    void onUpdateFrame();
}
