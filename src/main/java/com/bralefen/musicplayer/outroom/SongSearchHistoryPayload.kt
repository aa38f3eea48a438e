/*
 * Gson-mapped search history keeping separate song and artist keyword lists. sanitized() builds a
 * cleaned copy, while valuesFor and withValues read or replace the list chosen by dimension.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SongSearchHistoryPayload(
    @SerializedName("version")
    val version: Int = 1,
    @SerializedName("song")
    val song: List<String> = emptyList(),
    @SerializedName("artist")
    val artist: List<String> = emptyList()
) {
    /**
     * Resets version to 1 and cleans both lists through normalizedHistory, so [" a", "a", ""]
     * becomes ["a"].
     */
    fun sanitized(): SongSearchHistoryPayload {
        return copy(
            version = 1,
            song = song.normalizedHistory(),
            artist = artist.normalizedHistory()
        )
    }

    fun valuesFor(dimension: SongSearchDimension): List<String> {
        return when (dimension) {
            SongSearchDimension.SONG -> song
            SongSearchDimension.ARTIST -> artist
        }
    }

    /**
     * Stores values exactly as given, so the lists are not normalized here.
     */
    fun withValues(
        dimension: SongSearchDimension,
        values: List<String>
    ): SongSearchHistoryPayload {
        return when (dimension) {
            SongSearchDimension.SONG -> copy(song = values)
            SongSearchDimension.ARTIST -> copy(artist = values)
        }
    }
}
