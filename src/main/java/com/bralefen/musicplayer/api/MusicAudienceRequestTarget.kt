/*
 * Pairs a uid with an Int flag, which default to an empty string and 0.
 */
package com.bralefen.musicplayer.api

data class MusicAudienceRequestTarget(
    val uid: String = "",
    val hasValidOrderable: Int = 0,
)
