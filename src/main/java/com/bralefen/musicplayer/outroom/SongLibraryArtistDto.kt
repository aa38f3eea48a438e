/*
 * Gson-mapped artist from API JSON; @Keep preserves it under shrinking, and missing fields stay
 * null.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SongLibraryArtistDto(
    @SerializedName("artist_id")
    val artistId: String? = null,
    @SerializedName("artist_name")
    val artistName: String? = null
)
