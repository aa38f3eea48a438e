/*
 * Suspending history store keyed by search dimension; read, record and clear each return a keyword
 * list.
 */
package com.bralefen.musicplayer.outroom

interface SongSearchHistoryStore {
    suspend fun read(dimension: SongSearchDimension): List<String>
    suspend fun record(dimension: SongSearchDimension, value: String): List<String>
    suspend fun clear(dimension: SongSearchDimension): List<String>
}
