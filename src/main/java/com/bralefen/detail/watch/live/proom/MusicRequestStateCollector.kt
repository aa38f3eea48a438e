package com.bralefen.detail.watch.live.proom

import com.bralefen.musicplayer.api.MusicRequestState
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.FlowCollector

internal class MusicRequestStateCollector<in T>(private val collector: FlowCollector<@JvmSuppressWildcards MusicRequestState?>) : FlowCollector<SyncValue?> {

    override suspend fun emit(value: SyncValue?) {
        // A null input goes straight to toMusicRequestState, which decides what is emitted.
        collector.emit(toMusicRequestState(value))
    }

}
