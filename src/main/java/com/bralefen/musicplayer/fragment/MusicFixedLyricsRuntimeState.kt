/*
 * Combines an audience-request entry state with an optional runtime layout; by default it holds a
 * fresh entry state and no layout.
 */
package com.bralefen.musicplayer.fragment

import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState

data class MusicFixedLyricsRuntimeState(
    val entryState: MusicAudienceRequestEntryState = MusicAudienceRequestEntryState(),
    val runtimeLayout: MusicFixedLyricsRuntimeLayout? = null
)
