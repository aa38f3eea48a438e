package com.bralefen.gift.anim;

/** Told when a playing gift animation reaches the moment to capture a screenshot of it. */
public interface AnimCaptureCallback {

    void onCapture();

    /** The same moment as the gift layer's renderer names it. */
    default void onCaptureTime() {
        onCapture();
    }
}
