/*
 * Holds whether to save and a position action; defaults mean no save and NONE.
 */
package com.bralefen.musicplayer.view

internal data class MusicWidgetTouchResult(
    val shouldSave: Boolean = false,
    val positionAction: MusicWidgetPositionAction = MusicWidgetPositionAction.NONE
)
