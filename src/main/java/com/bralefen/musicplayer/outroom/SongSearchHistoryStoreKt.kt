/*
 * Shared history helpers that log failures and normalize keyword lists.
 */
package com.bralefen.musicplayer.outroom

import com.engine.logfile.logError

internal fun logHistoryFailure(action: String) {
    logError(
        "SongSearchHistoryStore",
        "action=$action",
        IllegalStateException("Song search history operation failed")
    )
}

/**
 * Null becomes empty. Entries are trimmed, blanks are dropped, only first occurrences are kept,
 * and at most ten remain.
 */
internal fun List<String>?.normalizedHistory(): List<String> {
    return orEmpty().asSequence()
        .map(String::trim)
        .filter { it.isNotEmpty() }
        .distinct()
        .take(10)
        .toList()
}
