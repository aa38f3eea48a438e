/*
 * Adapts a set into a callback that records each reported style fallback.
 */
package com.bralefen.detail.watch.live.proom

internal class MusicAudienceFallbackCollector(private val set: LinkedHashSet<FixedLyricsStyleFallback>) : (FixedLyricsStyleFallback) -> Unit {

    override fun invoke(fallback: FixedLyricsStyleFallback) {
        // The LinkedHashSet keeps the order of first reports and drops repeats that are equal.
        set.add(fallback)
    }

}
