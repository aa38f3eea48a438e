/*
 * Gson wrapper for the tab list response; an absent "tabs" key leaves null.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SongLibraryTabsDto(
    @SerializedName("tabs")
    val tabs: List<SongLibraryTabDto>? = null
)
