/*
 * On each play-list emission, refreshes the music view and logs and publishes whether the widget
 * should be open. When there is no list, it resets playback and pushes an empty-song snapshot that
 * keeps the current playing flag.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.musicplayer.api.MusicPlayStateSnapshot
import com.bralefen.musicplayer.bean.PlayListBean

import kotlinx.coroutines.flow.FlowCollector

internal class PlayListCollector(private val fragment: MusicFragment) : FlowCollector<PlayListBean?> {
    override suspend fun emit(value: PlayListBean?) {
        fragment.refreshMusicIfRNReady()
        // A null bean, a null list and an empty list all count as having no play list.
        val hasPlayList = value?.play_list?.isEmpty() == false
        fragment.logUiFlow("songPlayListFlow.collect() open_widget_status", "isOpen : ${hasPlayList}")
        fragment.viewModel.updateOpenWidget(hasPlayList)
        if (!hasPlayList) {
            fragment.viewModel.resetPlaybackState()
            val emptySnapshot = MusicPlayStateSnapshot(
                "",
                "",
                fragment.viewModel.isPlaying.value,
                0,
                0
            )
            fragment.syncPlayStateIfRNReady(emptySnapshot)
        }
    }
}
