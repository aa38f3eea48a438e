/*
 * Records a field name together with the fallback reason attached to it.
 */
package com.bralefen.detail.watch.live.proom

internal data class FixedLyricsStyleFallback(
    val field: String,
    val reason: FixedLyricsStyleFallbackReason
)
