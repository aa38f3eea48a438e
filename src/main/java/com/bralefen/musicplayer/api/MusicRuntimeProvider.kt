/*
 * Contract the music player uses to read room state from its host: each piece of state is a
 * StateFlow holding a current value, nullable where a play list, song or audience request context
 * may be absent, while commands arrive as events on a SharedFlow.
 */
package com.bralefen.musicplayer.api

import com.bralefen.musicplayer.bean.PlayListBean
import com.bralefen.musicplayer.bean.PlaySongingBean
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface MusicRuntimeProvider {
    fun currentUserId(): String
    val musicPlayListFlow: StateFlow<PlayListBean?>
    val musicSongingFlow: StateFlow<PlaySongingBean?>
    val musicRoleFlow: StateFlow<MusicRoomRoleState>
    val musicRequestStateFlow: StateFlow<MusicRequestState>
    val musicAudienceRequestContextFlow: StateFlow<MusicAudienceRequestContext?>
    val musicAudienceRequestEntryStateFlow: StateFlow<MusicAudienceRequestEntryState>
    val musicCommandFlow: SharedFlow<MusicCommand>
}
