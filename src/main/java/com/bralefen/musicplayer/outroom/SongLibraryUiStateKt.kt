/*
 * Constants and extension helpers for song library state: a playing check and a millisecond
 * duration formatter.
 */
@file:JvmName("SongLibraryUiStateKt")

package com.bralefen.musicplayer.outroom

const val SINGER_LIBRARY_CATEGORY = "歌手"

const val PREVIEW_LIMIT_MS = 30_000L

private const val EMPTY_PREVIEW_TIME_TEXT = "00:00"

fun SongPreviewPlayerUiState.isPlayingSong(
    songId: String
): Boolean {
    // A blank id is always false, even when activeSongId is blank too.
    return songId.isNotBlank() && activeSongId == songId && isPlaying
}

// Formats milliseconds as m:ss, treating negative values as zero.
fun Long.toDurationText(): String {
    // Integer division drops partial seconds: 65_999 ms becomes 65 s, printed as 1:05.
    val totalSeconds = (coerceAtLeast(0L)) / 1000L
    val minutes = totalSeconds / 60L
    val seconds = totalSeconds % 60L
    return "$minutes:${seconds.toString().padStart(2, '0')}"
}
