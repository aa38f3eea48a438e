/*
 * Kinds of preview media: MP3 original, MKV dual-track, or unknown.
 */
package com.bralefen.musicplayer.outroom

internal enum class PreviewMediaKind {
    MP3_ORIGINAL,
    MKV_DUAL,
    UNKNOWN
}
