package com.bralefen.base.disturb;

/** Hears whether DialogDisturbWatcher's dialog do-not-disturb state as a whole is on. */
public interface DisturbWatcherStateChangedListener {
    void onWatcherStateChanged(boolean disturbed);
}
