/*
 * Helpers for the song library: a result wrapper for suspend calls that lets cancellation through,
 * transitions of tab content state, search history ordering, and the end time of a preview clip.
 */
package com.bralefen.musicplayer.outroom

import java.util.concurrent.CancellationException
import kotlin.math.min

/**
 * Any other throwable becomes a failure Result, but CancellationException is rethrown so a
 * cancelled coroutine still stops instead of being reported as a load error.
 */
internal suspend fun <T> runSuspendCatching(block: suspend () -> T): Result<T> {
    return try {
        Result.success(block())
    } catch (error: CancellationException) {
        throw error
    } catch (error: Throwable) {
        Result.failure(error)
    }
}

/**
 * Clears songs, offset and error and marks loading, ready for a fresh first-page request; other
 * fields keep their values through copy.
 */
internal fun SongLibraryTabContentUiState.resetForFirstPage(): SongLibraryTabContentUiState {
    return copy(
        songs = emptyList(),
        isLoading = true,
        isLoaded = false,
        offset = 0,
        errorMessage = null,
    )
}

/**
 * Ends loading with no songs and no error, so the tab shows an empty library rather than a
 * failure.
 */
internal fun SongLibraryTabContentUiState.toEmptyLibraryResult(): SongLibraryTabContentUiState {
    return copy(
        songs = emptyList(),
        isLoading = false,
        isLoaded = true,
        offset = 0,
        errorMessage = null,
    )
}

/**
 * Ends loading with no songs and no error, so an empty search shows as a finished result.
 */
internal fun SongLibraryTabContentUiState.toEmptySearchResult(): SongLibraryTabContentUiState {
    return copy(
        songs = emptyList(),
        isLoading = false,
        isLoaded = true,
        offset = 0,
        errorMessage = null,
    )
}

/**
 * Appends a fixed suffix to the song title.
 */
internal fun SongLibrarySongUiModel.auditionTitle(): String {
    return "$title（试听中）"
}

/**
 * Total entries kept, counting the new keyword.
 */
private const val SONG_SEARCH_HISTORY_LIMIT = 10

// Puts the new keyword first, followed by the trimmed, non-empty older entries without duplicates of it.
internal fun List<String>.recordSearchHistory(value: String): List<String> {
    return buildList {
        // The new value is added as given, untrimmed; with history ["a", " b ", ""] and value "c"
        // the result is ["c", "a", "b"].
        add(value)
        this@recordSearchHistory
            .asSequence()
            .map(String::trim)
            .filter(String::isNotEmpty)
            .filterNot { keyword -> keyword == value }
            .take(SONG_SEARCH_HISTORY_LIMIT - 1)
            .forEach(::add)
    }
}

// Audition stops at 30 seconds, or earlier when the song is shorter.
internal fun previewEndPositionMs(state: SongPreviewPlayerUiState): Long {
    val durationMs = state.durationMs
    // A duration of zero or below is treated as unknown and falls back to the cap; 12_000 gives
    // 12_000, 0 gives 30_000.
    return if (durationMs > 0L) {
        min(state.durationMs, 30_000L)
    } else {
        30_000L
    }
}

/**
 * Same rule as the state overload, applied to the song model's duration.
 */
internal fun previewEndPositionMs(model: SongLibrarySongUiModel): Long {
    val durationMs = model.durationMs
    return if (durationMs > 0L) {
        min(model.durationMs, 30_000L)
    } else {
        30_000L
    }
}
