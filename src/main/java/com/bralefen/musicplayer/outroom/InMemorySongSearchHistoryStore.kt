/*
 * Holds search history per dimension in a plain map, newest first, deduplicated and capped at ten,
 * with no locking or persistence.
 */
package com.bralefen.musicplayer.outroom

class InMemorySongSearchHistoryStore : SongSearchHistoryStore {
    private val values = mutableMapOf<SongSearchDimension, List<String>>()

    override suspend fun read(dimension: SongSearchDimension): List<String> =
        values[dimension].orEmpty()

    override suspend fun record(dimension: SongSearchDimension, value: String): List<String> {
        val normalized = value.trim()
        if (normalized.isEmpty()) return read(dimension)
        val nextValues = buildList {
            add(normalized)
            values[dimension].orEmpty()
                .filterNot { it == normalized }
                .take(9)
                .forEach(::add)
        }
        values[dimension] = nextValues
        return nextValues
    }

    override suspend fun clear(dimension: SongSearchDimension): List<String> {
        val cleared = emptyList<String>()
        values[dimension] = cleared
        return cleared
    }
}
