/*
 * Sends each playing-as-me change to the fragment's sync as a snapshot that sets only that flag
 * and leaves its other fields at their defaults.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.musicplayer.api.MusicPlayStateSnapshot

import kotlinx.coroutines.flow.FlowCollector

internal class PlayingAsMeCollector(private val fragment: MusicFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val snapshot = MusicPlayStateSnapshot(playingAsMe = value)
        fragment.syncPlayStateIfRNReady(snapshot)
    }
}
