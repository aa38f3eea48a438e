/*
 * Media3 helpers for preview playback: finding an audio track by its position among all audio
 * tracks, and building a clipping configuration that ends an item at a given time.
 */
package com.bralefen.musicplayer.outroom

import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Tracks

// Counts audio tracks across all groups and returns the one at the given position.
internal fun Tracks.audioTrackAtOrdinal(targetOrdinal: Int): AudioTrackReference? {
    // The ordinal counts only audio tracks; with groups [video(1), audio(2), audio(1)], ordinal 2
    // is track 0 of the second audio group.
    var ordinal = 0
    groups.forEach { group ->
        if (group.type != C.TRACK_TYPE_AUDIO) {
            return@forEach
        }
        for (trackIndex in 0 until group.length) {
            if (ordinal == targetOrdinal) {
                return AudioTrackReference(group, trackIndex)
            }
            ordinal++
        }
    }
    // Null when there are fewer audio tracks than the ordinal needs.
    return null
}

/**
 * Only the end is set, so the item keeps its default start position.
 */
fun previewClippingConfiguration(endPositionMs: Long): MediaItem.ClippingConfiguration {
    return MediaItem.ClippingConfiguration.Builder()
        .setEndPositionMs(endPositionMs)
        .build()
}

private const val ORIGINAL_AUDIO_TRACK_ORDINAL = 1
private const val ACCOMPANIMENT_AUDIO_TRACK_ORDINAL = 0
