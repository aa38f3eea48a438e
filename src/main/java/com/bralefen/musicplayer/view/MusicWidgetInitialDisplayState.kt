/*
 * These are the possible outcomes of the initial display decision; only Restore carries data, the
 * saved position to apply.
 */
package com.bralefen.musicplayer.view

internal sealed interface MusicWidgetInitialDisplayState {
    data object WaitingForRole : MusicWidgetInitialDisplayState

    data class Restore(
        val position: MusicWidgetPosition
    ) : MusicWidgetInitialDisplayState

    data object ShowDefault : MusicWidgetInitialDisplayState

    data object Displayed : MusicWidgetInitialDisplayState
}
