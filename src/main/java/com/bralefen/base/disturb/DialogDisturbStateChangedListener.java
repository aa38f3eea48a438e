package com.bralefen.base.disturb;

/**
 * Hears DialogDisturbWatcher's do-not-disturb scenes: the scene id (22 for the H5 scenes as a
 * whole) and whether it is now active.
 */
public interface DialogDisturbStateChangedListener {
    void onDisturbStateChanged(int disturb, boolean state);
}
