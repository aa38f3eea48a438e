/*
 * Navigation service whose song-management call ignores its arguments and does nothing.
 */
package com.bralefen.musicplayer.api

import android.content.Context

internal object NoopMusicPlayerNavigationService : MusicPlayerNavigationService {
    override fun openOutroomSongManage(context: Context, params: OpenOutroomSongManageParams) = Unit
}
