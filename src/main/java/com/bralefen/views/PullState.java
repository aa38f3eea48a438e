package com.bralefen.views;

/** Which way PullScrollView's content is being pulled, if at all. */
public enum PullState {
    NORMAL,
    UP,
    DOWN
}
