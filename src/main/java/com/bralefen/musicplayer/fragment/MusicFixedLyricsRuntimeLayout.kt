/*
 * Bundles a version number, the fixed-lyrics bounds and a Double scale into one value.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.musicplayer.api.MusicFixedLyricsBounds

data class MusicFixedLyricsRuntimeLayout(
    val version: Long,
    val bounds: MusicFixedLyricsBounds,
    val scale: Double
)
