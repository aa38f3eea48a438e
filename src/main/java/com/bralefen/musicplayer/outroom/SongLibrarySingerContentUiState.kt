/*
 * Loading flags plus a singer list; the defaults give an empty, not-yet-loaded state.
 */
package com.bralefen.musicplayer.outroom

data class SongLibrarySingerContentUiState(
    val isLoading: Boolean = false,
    val isLoaded: Boolean = false,
    val singers: List<SongLibrarySingerUiModel> = emptyList()
)
