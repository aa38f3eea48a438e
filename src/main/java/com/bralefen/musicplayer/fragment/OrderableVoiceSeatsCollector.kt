/*
 * Wraps a downstream collector so each emitted audience request context is passed on with its
 * voice seats replaced by the result of filterOrderableVoiceSeats.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.musicplayer.api.MusicAudienceRequestContext
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

internal class OrderableVoiceSeatsCollector(
    private val collector: FlowCollector<MusicAudienceRequestContext>,
    private val entryStateFlow: StateFlow<MusicAudienceRequestEntryState>,
    private val isProom: Boolean,
) : FlowCollector<MusicAudienceRequestContext> {
    override suspend fun emit(value: MusicAudienceRequestContext) {
        collector.emit(
            value.copy(
                voiceSeats = filterOrderableVoiceSeats(
                    voiceSeats = value.voiceSeats,
                    entryState = entryStateFlow.value,
                    isProom = isProom,
                ),
            ),
        )
    }
}
