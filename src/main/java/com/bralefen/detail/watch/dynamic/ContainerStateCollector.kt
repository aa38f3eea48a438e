/*
 * Maps each container state to media and audio actions on the fragment. Visible, previewing and
 * peeking all attach media through attachMediaOnce; only visible also starts audio, and hide
 * removes the media fragments and stops audio.
 */
package com.bralefen.detail.watch.dynamic

import com.bralefen.detail.watch.live.LiveWatchContainerState

class ContainerStateCollector(private val fragment: NewDynamicDetailFragment) {
    suspend fun onContainerState(state: LiveWatchContainerState) {
        when (state) {
            LiveWatchContainerState.VISIBLE -> {
                fragment.attachMediaOnce()
                // Audio starts only when it is not already playing, so repeated VISIBLE states do
                // not restart it; mute is applied before play so playback begins with the
                // fragment's muted setting.
                if (!fragment.getAudioPlayer().isPlaying()) {
                    fragment.getAudioPlayer().setMute(fragment.musicMuted)
                    fragment.getAudioPlayer().play(fragment.pageSource)
                }
            }
            LiveWatchContainerState.PREVIEWING,
            LiveWatchContainerState.PEEKING -> {
                fragment.attachMediaOnce()
            }
            LiveWatchContainerState.HIDE -> {
                fragment.removeMediaFragments()
                fragment.getAudioPlayer().stop()
            }
        }
    }
}
