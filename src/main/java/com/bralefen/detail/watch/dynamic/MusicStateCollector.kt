/*
 * Records each non-null music URL as the fragment's pageSource. Only while the container state is
 * VISIBLE does it also resume the audio player on that source and reapply the fragment's mute
 * flag.
 */
package com.bralefen.detail.watch.dynamic

import com.bralefen.detail.watch.live.LiveWatchContainerState
import kotlinx.coroutines.flow.FlowCollector

internal class MusicStateCollector(
    private val fragment: NewDynamicDetailFragment
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value == null) {
            return
        }
        // pageSource is updated before the visibility check, so it holds the latest URL even when
        // playback is not resumed.
        fragment.pageSource = value

        val containerState = fragment.viewModel.containerState.value
        val isMusicMuted = fragment.musicMuted

        // message is built but not logged
        StringBuilder().append("musicState: ").append(value).append(" ,  containerState: ").append(containerState)
            .append(" , musicMute: ").append(isMusicMuted)

        if (fragment.viewModel.containerState.value == LiveWatchContainerState.VISIBLE) {
            fragment.getAudioPlayer().resume(fragment.pageSource)
            // Mute is applied after each resume, using the musicMuted value read at that moment.
            fragment.getAudioPlayer().setMute(fragment.musicMuted)
        }
    }
}
