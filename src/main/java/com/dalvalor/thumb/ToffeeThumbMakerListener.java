package com.dalvalor.thumb;

/**
 * Hears each thumbnail a ToffeeThumbMaker writes (its file name in the output folder), then the end.
 * onFrameReady is the same call under the finger effect panel's name.
 */
public interface ToffeeThumbMakerListener {
    default void onThumbCreated(String thumbPath) {
    }

    default void onFrameReady(String frameName) {
        onThumbCreated(frameName);
    }

    void onFinished(boolean success);
}
