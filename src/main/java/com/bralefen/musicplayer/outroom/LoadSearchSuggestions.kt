/*
 * Loads search suggestions for one request after an optional debounce, and writes them into the
 * search state only while that request is still current. The request key and generation are
 * checked twice: once before the data source call, so stale work is skipped, and again inside each
 * state update, so a result that arrives after a newer request has started is dropped. On failure,
 * the error is logged and the suggestions are cleared. Both outcomes clear isSuggestLoading.
 */
package com.bralefen.musicplayer.outroom

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun SongLibraryViewModel.loadSearchSuggestions(
    debounceMillis: Long,
    requestKey: SongSearchRequestKey,
    requestGeneration: Long
) {
    // A zero or negative debounce means the call is made right away.
    if (debounceMillis > 0) delay(debounceMillis)
    // An early return leaves isSuggestLoading unchanged, because the newer request owns that flag.
    if (!isCurrentSearchRequest(requestKey, requestGeneration, _uiState.value)) return
    runSuspendCatching { dataSource.searchSuggest(requestKey.normalizedKeyword, requestKey.dimension) }
        .onSuccess { songs ->
            _uiState.update { snapshot ->
                // Results of a superseded search request are dropped
                if (isCurrentSearchRequest(requestKey, requestGeneration, snapshot)) {
                    snapshot.copy(
                        searchState = snapshot.searchState.copy(
                            suggestions = songs,
                            isSuggestLoading = false
                        )
                    )
                } else {
                    snapshot
                }
            }
        }
        .onFailure { throwable ->
            logFailure(throwable, "search_suggest")
            // Failure clears old suggestions instead of keeping them on screen.
            _uiState.update { snapshot ->
                if (isCurrentSearchRequest(requestKey, requestGeneration, snapshot)) {
                    snapshot.copy(
                        searchState = snapshot.searchState.copy(
                            suggestions = emptyList(),
                            isSuggestLoading = false
                        )
                    )
                } else {
                    snapshot
                }
            }
        }
}
