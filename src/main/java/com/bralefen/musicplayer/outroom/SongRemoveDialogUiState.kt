/*
 * UI state for a song removal dialog; isConfirming starts false.
 */
package com.bralefen.musicplayer.outroom

data class SongRemoveDialogUiState(
    val song: SongLibrarySongUiModel,
    val isConfirming: Boolean = false
)
