/*
 * Gson maps each singer record's JSON keys to these fields through the SerializedName annotations.
 */
package com.bralefen.musicplayer.outroom

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
data class SongLibrarySingerDto(
    @SerializedName("s_type")
    val searchType: String? = null,
    @SerializedName("artist_id")
    val artistId: String? = null,
    @SerializedName("artist_name")
    val artistName: String? = null,
    @SerializedName("play_cnt_30d")
    val playCount30Days: Long = 0L,
    @SerializedName("favorite_cnt")
    val favoriteCount: Long = 0L
)
