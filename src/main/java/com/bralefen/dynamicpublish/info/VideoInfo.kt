/*
 * Parcelable value holding one video's id, cover, mp4, duration and ai_text list; parseVideoInfo
 * fills it from JSON with defaults.
 */
package com.bralefen.dynamicpublish.info

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class VideoInfo(
    val videoid: Int,
    val cover: String,
    val mp4: String,
    val duration: Int,
    val ai_text: List<String>,
) : Parcelable {
    override fun toString(): String {
        return "VideoInfo(videoid=$videoid, cover='$cover', mp4='$mp4', duration='$duration , ai_text=$ai_text')"
    }
}
