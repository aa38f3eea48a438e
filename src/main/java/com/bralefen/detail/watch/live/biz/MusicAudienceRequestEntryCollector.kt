/*
 * Emits only the entry state of each fixed-lyrics runtime state downstream, one emission per
 * upstream value, with no filtering.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import kotlinx.coroutines.flow.FlowCollector

class MusicAudienceRequestEntryCollector(
    private val collector: FlowCollector<MusicAudienceRequestEntryState>
) : FlowCollector<MusicFixedLyricsRuntimeState> {
    override suspend fun emit(value: MusicFixedLyricsRuntimeState) {
        collector.emit(value.entryState)
    }
}
