/*
 * Contract the host implements to open outroom song management from an Android Context.
 */
package com.bralefen.musicplayer.api

import android.content.Context

interface MusicPlayerNavigationService {
    fun openOutroomSongManage(context: Context, params: OpenOutroomSongManageParams)
}
