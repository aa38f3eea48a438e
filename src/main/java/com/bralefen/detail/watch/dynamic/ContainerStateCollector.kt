package com.bralefen.detail.watch.dynamic

import com.bralefen.detail.watch.live.LiveWatchContainerState

class ContainerStateCollector(private val fragment: NewDynamicDetailFragment) {
    suspend fun onContainerState(state: LiveWatchContainerState) {
        when (state) {
            LiveWatchContainerState.VISIBLE -> {
                fragment.refreshMedia()
                // Checking isPlaying keeps a repeated VISIBLE from restarting audio already
                // playing.
                if (!fragment.audioPlayer.isPlaying()) {
                    fragment.audioPlayer.setSource(fragment.pageSource)
                    fragment.audioPlayer.play(fragment.isMusicMuted)
                }
            }
            // Previewing or peeking refreshes media but never starts audio.
            LiveWatchContainerState.PREVIEWING,
            LiveWatchContainerState.PEEKING -> {
                fragment.refreshMedia()
            }
            LiveWatchContainerState.HIDE -> {
                // Hiding drops media and stops audio.
                fragment.removeMedia()
                fragment.audioPlayer.stop()
            }
        }
    }
}
