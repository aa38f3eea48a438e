/*
 * Sends a history change to the store as a record or clear for its dimension, returning whatever
 * list that store call returns.
 */
package com.bralefen.musicplayer.outroom

private suspend fun SongLibraryViewModel.applyHistoryMutation(
    mutation: SearchHistoryMutation,
): List<String> = when (mutation) {
    is SearchHistoryMutation.Record -> searchHistoryStore.record(mutation.dimension, mutation.value)
    is SearchHistoryMutation.Clear -> searchHistoryStore.clear(mutation.dimension)
}
