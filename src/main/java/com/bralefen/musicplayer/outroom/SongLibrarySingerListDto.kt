/*
 * Gson-mapped page of singer records holding an offset, a more flag and a list that stays null
 * when absent.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SongLibrarySingerListDto(
    @SerializedName("offset")
    val offset: Int = 0,
    @SerializedName("more")
    val more: Boolean = false,
    @SerializedName("list")
    val list: List<SongLibrarySingerDto>? = null
)
