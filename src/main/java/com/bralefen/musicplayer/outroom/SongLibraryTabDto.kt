/*
 * Gson model for one library tab; a missing name or category stays null and a missing is_default
 * reads false.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking from removing or renaming this class, which Gson fills by reflection.
 */
@Keep
data class SongLibraryTabDto(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("category")
    val category: String? = null,
    @SerializedName("is_default")
    val isDefault: Boolean = false
)
