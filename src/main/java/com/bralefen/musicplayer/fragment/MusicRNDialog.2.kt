package com.bralefen.musicplayer.fragment

import com.bralefen.musicplayer.api.MusicAudienceRequestContext
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.api.MusicVoiceSeat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow

/**
 * In Proom mode, keeps only the seats whose uid belongs to a request target with a valid orderable flag.
 */
internal fun filterOrderableVoiceSeats(
    voiceSeats: List<MusicVoiceSeat>,
    entryState: MusicAudienceRequestEntryState,
    isProom: Boolean,
): List<MusicVoiceSeat> {
    // Outside Proom mode every seat passes through unchanged, including seats with an empty uid.
    if (!isProom) return voiceSeats
    // Targets with an empty uid are skipped, so an empty seat uid can never match.
    val orderableUids = entryState.targets
        .asSequence()
        .filter { it.uid.isNotEmpty() && it.hasValidOrderable == 1 }
        .mapTo(linkedSetOf()) { it.uid }
    return voiceSeats.filter { seat ->
        seat.uid.isNotEmpty() && orderableUids.contains(seat.uid)
    }
}

/**
 * Filters each context as it is emitted, reading the entry state at that moment, so a change to
 * the entry state alone emits nothing new.
 */
internal fun Flow<MusicAudienceRequestContext>.filterOrderableVoiceSeatsAtEmission(
    entryStateFlow: StateFlow<MusicAudienceRequestEntryState>,
    isProom: Boolean,
): Flow<MusicAudienceRequestContext> = object : Flow<MusicAudienceRequestContext> {
    override suspend fun collect(
        collector: FlowCollector<MusicAudienceRequestContext>,
    ) {
        this@filterOrderableVoiceSeatsAtEmission.collect(
            OrderableVoiceSeatsCollector(
                collector = collector,
                entryStateFlow = entryStateFlow,
                isProom = isProom,
            ),
        )
    }
}
