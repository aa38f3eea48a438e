/*
 * Carries one selected video's id, cover, mp4 and duration plus the ai_captions string list; Gson
 * maps the snake-case keys through SerializedName, and Parcelize lets it pass between Android
 * components.
 */
package com.bralefen.live.selection

import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class SelectionVideoInfo(
    @SerializedName("videoid") val videoId: Int,
    val cover: String,
    val mp4: String,
    val duration: Int,
    @SerializedName("ai_captions") val aiCaptions: List<String>,
): Parcelable
