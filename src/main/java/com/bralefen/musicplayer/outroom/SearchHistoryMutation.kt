/*
 * Describes one change to search history for a single search dimension: recording a value or
 * clearing that dimension's history.
 */
package com.bralefen.musicplayer.outroom

internal sealed interface SearchHistoryMutation {
    val dimension: SongSearchDimension

    data class Record(
        override val dimension: SongSearchDimension,
        val value: String,
    ) : SearchHistoryMutation

    data class Clear(
        override val dimension: SongSearchDimension,
    ) : SearchHistoryMutation
}
