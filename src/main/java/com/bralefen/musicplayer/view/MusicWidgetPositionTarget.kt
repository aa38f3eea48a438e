/*
 * Where to move the widget: the default spot or a saved position.
 */
package com.bralefen.musicplayer.view

internal sealed interface MusicWidgetPositionTarget {
    data object Default : MusicWidgetPositionTarget

    data class Saved(
        val position: MusicWidgetPosition
    ) : MusicWidgetPositionTarget
}
