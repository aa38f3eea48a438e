/*
 * Wraps a Boolean collector so that each role state is mapped through isSongRecognitionAllowed
 * before being emitted downstream.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.musicplayer.api.MusicRoomRoleState
import kotlinx.coroutines.flow.FlowCollector

/**
 * 将声音房角色状态转换为是否允许
 */
fun LiveBizFragment.voiceRoomRouteMapCollector(collector: FlowCollector<Boolean>) = FlowCollector<MusicRoomRoleState> {
    collector.emit(isSongRecognitionAllowed(it))
}
