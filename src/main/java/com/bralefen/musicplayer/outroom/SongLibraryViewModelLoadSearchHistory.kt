/*
 * Reads the stored search history for one search dimension from the history store.
 */
package com.bralefen.musicplayer.outroom

private suspend fun SongLibraryViewModel.loadSearchHistory(dimension: SongSearchDimension) =
    searchHistoryStore.read(dimension)
