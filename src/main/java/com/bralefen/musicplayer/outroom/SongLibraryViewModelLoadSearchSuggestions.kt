/*
 * Requests suggestions for the key's normalized keyword and dimension. Unlike searches, no scene
 * id is sent.
 */
package com.bralefen.musicplayer.outroom

private suspend fun SongLibraryViewModel.loadSearchSuggestions(
    requestKey: SongSearchRequestKey,
): List<String> = dataSource.searchSuggest(
    keyword = requestKey.normalizedKeyword,
    dimension = requestKey.dimension,
)
