/*
 * Combines an entry state and a lyrics viewport, either possibly null, into the pair shape the
 * fixed-lyrics layout collector receives.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState

internal class ObserveFixedLyricsPair {
    suspend operator fun invoke(
        state: MusicAudienceRequestEntryState?,
        layout: FixedLyricsViewport?
    ): Pair<MusicAudienceRequestEntryState?, FixedLyricsViewport?> = state to layout
}
