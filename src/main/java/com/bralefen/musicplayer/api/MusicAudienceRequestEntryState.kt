/*
 * Holds an immutable snapshot of scene and live ids, player visibility, request targets, a version
 * number and optional fixed-lyrics layout and bounds.
 */
package com.bralefen.musicplayer.api

data class MusicAudienceRequestEntryState @JvmOverloads constructor(
    val sceneType: String = "",
    val sceneId: String = "",
    val liveId: String = "",
    val playerVisible: Int = 0,
    val targets: List<MusicAudienceRequestTarget> = emptyList(),
    val version: Long = 0L,
    val playerVisibility: MusicPlayerVisibility = MusicPlayerVisibility.UNSPECIFIED,
    val fixedLyricsLayoutSpec: MusicFixedLyricsLayoutSpec? = null,
    val fixedLyricsBounds: MusicFixedLyricsBounds? = null,
) {
    /**
     * True only when playerVisible is exactly 1, so the default 0 gives false.
     */
    val isVisible: Boolean
        get() = playerVisible == 1
}
