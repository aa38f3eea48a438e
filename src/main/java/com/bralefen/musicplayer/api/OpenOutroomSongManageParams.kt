/*
 * Optional entry and scene ids for opening song management, both null by default.
 */
package com.bralefen.musicplayer.api

data class OpenOutroomSongManageParams(
    val entry: String? = null,
    val sceneId: String? = null,
)
