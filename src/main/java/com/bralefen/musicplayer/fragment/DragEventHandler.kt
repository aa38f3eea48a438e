/*
 * Adapts the fragment into a plain function, so that widget drag events are forwarded to
 * handleMusicWidgetDragEvent.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.musicplayer.view.MusicWidgetDragEvent

internal class DragEventHandler(private val fragment: MusicFragment) : (MusicWidgetDragEvent) -> Unit {
    override fun invoke(event: MusicWidgetDragEvent) {
        fragment.handleMusicWidgetDragEvent(event)
    }
}
