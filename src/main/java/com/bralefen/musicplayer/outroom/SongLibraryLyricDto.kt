/*
 * Holds a lyric's type and URL, both nullable, which Gson fills from JSON.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SongLibraryLyricDto(
    @SerializedName("type") val type: String? = null,
    @SerializedName("url") val url: String? = null
)
