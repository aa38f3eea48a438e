/*
 * Gson-mapped play info holding an optional list of media entries; @Keep preserves the mapped
 * field.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SongPreviewPlayInfoDto(
    @SerializedName("mediaList")
    val mediaList: List<SongPreviewMediaItemDto>? = null,
)
