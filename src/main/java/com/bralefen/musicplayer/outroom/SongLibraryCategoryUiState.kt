/*
 * Category list state with loading and loaded flags and the current selection; it starts empty,
 * unloaded and unselected.
 */
package com.bralefen.musicplayer.outroom

data class SongLibraryCategoryUiState(
    val isLoading: Boolean = false,
    val isLoaded: Boolean = false,
    val items: List<SongLibraryCategoryUiModel> = emptyList(),
    val selectedCategory: SongLibraryCategoryUiModel? = null
)
