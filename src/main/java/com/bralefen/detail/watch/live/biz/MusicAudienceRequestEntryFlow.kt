/*
 * Presents fixed-lyrics runtime states as a flow of their entry states. Each collection subscribes
 * to the source anew and delegates the mapping to the entry collector.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MusicAudienceRequestEntryFlow(
    private val source: Flow<MusicFixedLyricsRuntimeState>
) : Flow<MusicAudienceRequestEntryState> {
    override suspend fun collect(collector: FlowCollector<MusicAudienceRequestEntryState>) {
        source.collect(MusicAudienceRequestEntryCollector(collector))
    }
}
