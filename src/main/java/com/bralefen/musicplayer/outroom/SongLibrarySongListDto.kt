/*
 * Gson reads one page of songs: total count, offset, item count, a more flag and the song list.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Missing keys fall back to zero, false and a null list.
 */
@Keep
data class SongLibrarySongListDto(
    @SerializedName("total")
    val total: Int = 0,
    @SerializedName("offset")
    val offset: Int = 0,
    @SerializedName("num")
    val num: Int = 0,
    @SerializedName("more")
    val more: Boolean = false,
    @SerializedName("list")
    val list: List<SongLibrarySongDto>? = null
)
