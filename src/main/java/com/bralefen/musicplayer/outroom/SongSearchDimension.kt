/*
 * Search dimensions, each pairing an API value with a display label.
 */
package com.bralefen.musicplayer.outroom

enum class SongSearchDimension(
    val apiValue: String,
    val label: String
) {
    SONG(
        apiValue = "song",
        label = "歌名"
    ),
    ARTIST(
        apiValue = "artist",
        label = "歌手"
    );

    companion object {
        /**
         * Only a category equal to ARTIST's label selects ARTIST; null or anything else falls back
         * to SONG.
         */
        fun defaultForCategory(category: String?): SongSearchDimension {
            return when (category) {
                "歌手" -> ARTIST
                else -> SONG
            }
        }
    }
}
