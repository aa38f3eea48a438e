/*
 * Handles the confirmed removal of a song from the playlist. On success it records and marks the
 * removal, closes the dialog, shows a toast and reloads the playlist tab. A false result or a
 * thrown error reopens the dialog for the same song, so the user can retry, and shows a failure
 * toast.
 */
package com.bralefen.musicplayer.outroom

import kotlinx.coroutines.flow.update

internal suspend fun SongLibraryViewModel.onConfirmRemoveFromPlaylistClick(dialogState: SongRemoveDialogUiState) {
    val song = dialogState.song
    runSuspendCatching {
        removeSongFromPlaylist(song)
    }.onSuccess { removed ->
        if (removed) {
            recordPlaylistRemoved(song.songId)
            markSongRemoved(song.songId)
            _uiState.update { it.copy(removeDialogState = null) }
            emitToast("《${song.title}》已从歌单移除")
            // Reloads the playlist tab so the list reflects the removal.
            loadMore(SongLibraryMainTab.PLAYLIST)
        } else {
            // Reopen the dialog so the user can retry
            _uiState.update { it.copy(removeDialogState = SongRemoveDialogUiState(song)) }
            emitToast("移除歌单失败")
        }
    }.onFailure { throwable ->
        _uiState.update { it.copy(removeDialogState = SongRemoveDialogUiState(song)) }
        // The toast uses a message built from the error, with the generic removal-failure text as
        // the fallback.
        emitToast(
            throwable.toUserMessage(
                fallbackMessage = "移除歌单失败",
                operation = "remove_from_playlist"
            )
        )
    }
}

private suspend fun SongLibraryViewModel.removeSongFromPlaylist(song: SongLibrarySongUiModel): Boolean =
    dataSource.removeFromOrderableList(song.songId)
