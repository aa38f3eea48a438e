/*
 * On a false emission, logs that the widget closed, stops playback and resets the view model's
 * playback state; true emissions do nothing.
 */
package com.bralefen.musicplayer.fragment

import kotlinx.coroutines.flow.FlowCollector

internal class VisibilityCollector(private val fragment: MusicFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (!value) {
            fragment.logUiFlow("open_widget_closed", "trigger=flow")
            fragment.stopMusicPlayback()
            fragment.viewModel.resetPlaybackState()
        }
    }
}
