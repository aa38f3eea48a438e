/*
 * Names how lyrics may scroll: no scroll, a snap, or animated.
 */
package com.bralefen.musicplayer.view

internal enum class LyricScrollAction {
    NONE,
    SNAP,
    ANIMATE,
}
