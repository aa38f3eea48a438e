/*
 * Immutable snapshot of a song search screen's state; the defaults describe an inactive search
 * showing history, with empty input, no suggestions and empty results.
 */
package com.bralefen.musicplayer.outroom

data class SongSearchUiState(
    val isActive: Boolean = false,
    val input: String = "",
    val dimension: SongSearchDimension = SongSearchDimension.SONG,
    val stage: SongSearchStage = SongSearchStage.HISTORY,
    val history: List<String> = emptyList(),
    val suggestions: List<String> = emptyList(),
    val isSuggestLoading: Boolean = false,
    val resultContent: SongLibraryTabContentUiState = SongLibraryTabContentUiState(
        emptyMessage = "没有找到相关歌曲"
    )
)
