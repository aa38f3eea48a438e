/*
 * Renders one fallback as "field:reason" text for log output.
 */
package com.bralefen.detail.watch.live.proom

internal val MusicAudienceFallbackFormatter: (FixedLyricsStyleFallback) -> CharSequence = {
    "${it.field}:${it.reason.logValue}"
}
