package com.bralefen.views;

/** Where a ScrollerRelativeLayout scroll is heading: up, down, or at rest. */
public enum ScrollState {
    RESET,
    UP,
    DOWN
}
