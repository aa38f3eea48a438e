package com.bralefen.musicplayer.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import com.bralefen.musicplayer.api.MusicAudienceRequestContext
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.api.MusicCommand
import com.bralefen.musicplayer.api.MusicRequestState
import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.bean.LrcListItem
import com.bralefen.musicplayer.bean.PlayItem
import com.bralefen.musicplayer.bean.PlayListBean
import com.bralefen.musicplayer.bean.PlaySongingBean
import com.bralefen.musicplayer.bean.Song
import com.bralefen.network.HttpConstant
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Test host of the room's song card (the room is not in the build): the host of a room whose song
 * "song" (extra, default 晴天) is playing, with its LRC lyric at the backend's path "lyric" (extra,
 * default Music/lyric). The start command runs it with --activity.
 */
class MusicRoomHost : FragmentActivity(), MusicRuntimeProvider {
    override fun currentUserId() = "u1"
    override val musicPlayListFlow = MutableStateFlow<PlayListBean?>(null)
    override val musicSongingFlow = MutableStateFlow<PlaySongingBean?>(null)
    override val musicRoleFlow = MutableStateFlow(MusicRoomRoleState(isRoleResolved = true, isHostRole = true))
    override val musicRequestStateFlow = MutableStateFlow(MusicRequestState())
    override val musicAudienceRequestContextFlow = MutableStateFlow<MusicAudienceRequestContext?>(null)
    override val musicAudienceRequestEntryStateFlow = MutableStateFlow(MusicAudienceRequestEntryState())
    override val musicCommandFlow = MutableSharedFlow<MusicCommand>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        val lyric = LrcListItem(type = "lrc", url = HttpConstant.BACKEND + "/" + (intent.getStringExtra("lyric") ?: "Music/lyric"))
        val song = Song(song_id = "lyric-s1", song_name = intent.getStringExtra("song") ?: "晴天", lrc_list = listOf(lyric))
        musicPlayListFlow.value = PlayListBean(liveid = 7, play_list = listOf(PlayItem(order_id = 1, song = song)))
        musicSongingFlow.value = PlaySongingBean(liveid = 7, song = song, status = "wait")
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(container.id, MusicFragment.newInstance(isProom = false)).commit()
        }
    }
}
