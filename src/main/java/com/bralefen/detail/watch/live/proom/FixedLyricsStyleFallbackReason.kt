/*
 * Each fallback reason carries a short string in logValue, separate from its enum name.
 */
package com.bralefen.detail.watch.live.proom

internal enum class FixedLyricsStyleFallbackReason(val logValue: String) {
    NON_OBJECT("nonObject"),
    INVALID_VALUE("invalidValue")
}
