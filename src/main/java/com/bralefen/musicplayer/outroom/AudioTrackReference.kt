/*
 * Pairs a media3 track group with the index of one track inside it.
 */
package com.bralefen.musicplayer.outroom

import androidx.media3.common.Tracks

internal data class AudioTrackReference(
    val group: Tracks.Group,
    val trackIndex: Int
)
