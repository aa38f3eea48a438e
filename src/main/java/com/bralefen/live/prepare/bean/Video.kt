/*
 * Carries the cover, dot, related id and mp4 strings of the video nested in PrepareLiveInfo, with
 * JSON key relateid mapped to relateId.
 */
package com.bralefen.live.prepare.bean

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class Video(
    val cover: String,
    val dot: String,
    @SerializedName("relateid")
    val relateId: String,
    val mp4: String,
) : Parcelable
