/*
 * Whenever the lyrics display state switches to FIXED mode, cancels the music widget's active drag
 * and restores it; every other mode is ignored.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.musicplayer.viewmodel.MusicLyricsDisplayMode
import com.bralefen.musicplayer.viewmodel.MusicLyricsDisplayState

import kotlinx.coroutines.flow.FlowCollector

internal class LyricsDisplayCollector(private val fragment: MusicFragment) : FlowCollector<MusicLyricsDisplayState> {
    override suspend fun emit(value: MusicLyricsDisplayState) {
        if (value.mode == MusicLyricsDisplayMode.FIXED) {
            fragment.musicWidgetView?.cancelActiveDragAndRestore()
        }
    }
}
