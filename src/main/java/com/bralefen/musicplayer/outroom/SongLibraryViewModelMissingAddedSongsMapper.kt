/*
 * Calling an instance runs the view model's applyPlaylistSongOverrides on the given song model.
 */
package com.bralefen.musicplayer.outroom

private class SongLibraryViewModelMissingAddedSongsMapper(
    private val receiver: SongLibraryViewModel,
) : (SongLibrarySongUiModel) -> SongLibrarySongUiModel by receiver::applyPlaylistSongOverrides
