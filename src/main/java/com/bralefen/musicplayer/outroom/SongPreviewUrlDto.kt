/*
 * Gson-mapped song preview payload pairing a song id with its play URL and play info; every field
 * may be null.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SongPreviewUrlDto(
    @SerializedName("song_id")
    val songId: String? = null,
    @SerializedName("play_url")
    val playUrl: String? = null,
    @SerializedName("play_info")
    val playInfo: SongPreviewPlayInfoDto? = null
)
