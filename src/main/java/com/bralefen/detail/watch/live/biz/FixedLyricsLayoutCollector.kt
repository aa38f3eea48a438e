/*
 * Forwards each pair of request-entry state and lyrics viewport to the fragment's fixed-lyrics
 * runtime update.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import kotlinx.coroutines.flow.FlowCollector

internal class FixedLyricsLayoutCollector(
    private val fragment: LiveBizFragment
) : FlowCollector<Pair<MusicAudienceRequestEntryState?, FixedLyricsViewport?>> {
    override suspend fun emit(value: Pair<MusicAudienceRequestEntryState?, FixedLyricsViewport?>) {
        val (state, layout) = value
        // A null state returns early, so no update runs; a null layout is passed through
        // unchanged.
        fragment.updateFixedLyricsRuntime(state ?: return, layout)
    }
}
