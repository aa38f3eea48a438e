/*
 * Nullable data class for one member's uid and video/audio forbid flags.
 */
package com.bralefen.detail.watch.live.syncbiz.linkroom

import androidx.annotation.Keep

@Keep
data class LinkSettingMember(
    val uid : String?,
    val video_forbid : Boolean?,
    val audio_forbid : Boolean?
)
