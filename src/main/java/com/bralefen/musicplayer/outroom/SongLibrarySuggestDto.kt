/*
 * Gson reads one suggestion entry: its s_type value and suggest text, both nullable.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SongLibrarySuggestDto(
    @SerializedName("s_type")
    val searchType: String? = null,
    @SerializedName("suggest")
    val suggest: String? = null
)
