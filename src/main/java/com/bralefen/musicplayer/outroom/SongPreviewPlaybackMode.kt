/*
 * Playback variants a preview candidate can carry: direct original, either side of a dual-track
 * source, or legacy default.
 */
package com.bralefen.musicplayer.outroom

enum class SongPreviewPlaybackMode {
    DIRECT_ORIGINAL,
    DUAL_ORIGINAL,
    DUAL_ACCOMPANIMENT,
    LEGACY_DEFAULT,
}
