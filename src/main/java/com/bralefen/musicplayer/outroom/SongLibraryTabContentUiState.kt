/*
 * Holds one library tab's songs, paging position and separate error messages for the first load
 * and for loading more.
 */
package com.bralefen.musicplayer.outroom

/**
 * emptyMessage has no default, so every construction must supply it.
 */
data class SongLibraryTabContentUiState(
    val songs: List<SongLibrarySongUiModel> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isLoaded: Boolean = false,
    val hasMore: Boolean = false,
    val offset: Int = 0,
    val total: Int = 0,
    val errorMessage: String? = null,
    val loadMoreErrorMessage: String? = null,
    val emptyMessage: String
)
