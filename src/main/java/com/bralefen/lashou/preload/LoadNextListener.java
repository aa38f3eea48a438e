package com.bralefen.lashou.preload;

/** Told when one download of a queue is over (done or failed), so that the next one can start. */
public interface LoadNextListener {
    void loadNext();
}
