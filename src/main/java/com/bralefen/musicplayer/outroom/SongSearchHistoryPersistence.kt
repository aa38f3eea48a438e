/*
 * Raw string storage for serialized history; write reports success as a Boolean.
 */
package com.bralefen.musicplayer.outroom

interface SongSearchHistoryPersistence {
    fun read(): String
    fun write(value: String): Boolean
}
