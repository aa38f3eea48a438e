/*
 * A song-mapping function object whose every call goes to applyPlaylistSongOverrides on the
 * wrapped view model.
 */
package com.bralefen.musicplayer.outroom

private class SongLibraryViewModelResponseSongsMapper(
    private val receiver: SongLibraryViewModel,
) : (SongLibrarySongUiModel) -> SongLibrarySongUiModel by receiver::applyPlaylistSongOverrides
