/*
 * Gson-mapped payload for song-player display state in a scene and live room, with a list of
 * per-user targets. Every field is nullable with a null default, so a missing JSON key reads as
 * null.
 */
package com.bralefen.detail.watch.live.proom

import androidx.annotation.Keep
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

@Keep
data class PlaySongDisplayStateSyncDto(
    @SerializedName("scene_type")
    val sceneType: String? = null,
    @SerializedName("scene_id")
    val sceneId: String? = null,
    @SerializedName("liveid")
    val liveId: String? = null,
    @SerializedName("player_visible")
    val playerVisible: JsonElement? = null,
    @SerializedName("targets")
    val targets: List<PlaySongDisplayTargetSyncDto>? = null,
    @SerializedName("lyrics_layout")
    val lyricsLayout: JsonElement? = null,
)
