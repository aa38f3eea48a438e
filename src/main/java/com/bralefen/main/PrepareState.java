package com.bralefen.main;

/** Written for the build: where the old go-live panel (PrepareMainFragmentOld) stands: preparing, ready to start, or its settings failed to load. */
enum PrepareState {
    INIT, READY, ERROR
}
