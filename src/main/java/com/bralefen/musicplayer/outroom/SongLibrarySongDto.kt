/*
 * Gson reads one song record of the song library into this class, binding each property to the
 * snake_case JSON key in its SerializedName, with artist and lyric entries nested as lists.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor, and keys absent from
 * the JSON keep null, zero or false.
 */
@Keep
data class SongLibrarySongDto(
    @SerializedName("song_id")
    val songId: String? = null,
    @SerializedName("song_name")
    val songName: String? = null,
    @SerializedName("main_artist_id")
    val mainArtistId: String? = null,
    @SerializedName("main_artist_name")
    val mainArtistName: String? = null,
    @SerializedName("duration")
    val duration: Int = 0,
    @SerializedName("cover_url")
    val coverUrl: String? = null,
    @SerializedName("file_type")
    val fileType: String? = null,
    @SerializedName("category")
    val category: String? = null,
    @SerializedName("artist_list")
    val artists: List<SongLibraryArtistDto>? = null,
    @SerializedName("lrc_list")
    val lyrics: List<SongLibraryLyricDto>? = null,
    @SerializedName("favorited")
    val favorited: Boolean = false,
    @SerializedName("requested")
    val requested: Boolean = false,
    @SerializedName("orderable")
    val orderable: Boolean = false,
    @SerializedName("in_orderable_song_list")
    val inOrderableSongList: Boolean = false
)
