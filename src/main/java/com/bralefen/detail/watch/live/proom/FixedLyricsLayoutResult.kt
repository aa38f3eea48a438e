/*
 * Result of computeLayout: either the computed bounds together with the scale, or the single
 * reason the layout was rejected.
 */
package com.bralefen.detail.watch.live.proom

import com.bralefen.musicplayer.api.MusicFixedLyricsBounds

internal sealed interface FixedLyricsLayoutResult {
    data class Valid(
        val bounds: MusicFixedLyricsBounds,
        val scale: Double
    ) : FixedLyricsLayoutResult

    data class Invalid(val reason: FixedLyricsLayoutInvalidReason) : FixedLyricsLayoutResult
}
