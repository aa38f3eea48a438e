/*
 * Gson model for a suggestion response; an absent "list" key leaves the list null.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SongLibrarySuggestListDto(
    @SerializedName("list")
    val list: List<SongLibrarySuggestDto>? = null
)
