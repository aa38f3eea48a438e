package com.bralefen.detail.refactor;

/**
 * Told when a room leaves (false) or enters (true) a special display mode of the watch screen.
 */
public interface ModeListener {
    void onModeChanged(boolean enter);
}
