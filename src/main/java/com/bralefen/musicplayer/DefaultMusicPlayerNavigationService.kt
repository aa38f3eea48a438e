/*
 * Exposes the music player's navigation service as a singleton that opens the out-room song
 * management screen, passing the entry and scene ID from the given params.
 */
package com.bralefen.musicplayer

import android.content.Context
import com.bralefen.musicplayer.api.MusicPlayerNavigationService
import com.bralefen.musicplayer.api.OpenOutroomSongManageParams
import com.bralefen.musicplayer.outroom.OutroomSongManageActivity

object DefaultMusicPlayerNavigationService : MusicPlayerNavigationService {

    /**
     * 打开 [OutroomSongManageActivity]，入口与场景 ID 取自 [params]。
     */
    override fun openOutroomSongManage(context: Context, params: OpenOutroomSongManageParams) {
        OutroomSongManageActivity.start(context, params.entry, params.sceneId)
    }
}
