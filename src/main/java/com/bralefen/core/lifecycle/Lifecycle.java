package com.bralefen.core.lifecycle;

/**
 * A part that lives as long as the application or until it is destroyed: onDestroy releases it,
 * releaseContext drops the context it holds.
 */
public interface Lifecycle {
    void onDestroy();

    boolean isDestroyed();

    void releaseContext();
}
