/*
 * Gson-mapped media entry pairing a file type with its URL, both nullable; @Keep stops shrinking
 * from removing the mapped fields.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SongPreviewMediaItemDto(
    @SerializedName("fileType")
    val fileType: String? = null,
    @SerializedName("url")
    val url: String? = null,
)
