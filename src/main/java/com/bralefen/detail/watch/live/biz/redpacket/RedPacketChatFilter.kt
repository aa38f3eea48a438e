package com.bralefen.detail.watch.live.biz.redpacket

import android.text.TextUtils
import com.bralefen.bean.chat.BaseChat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter

/**
 * 比较传进来的roomId跟当前的roomId
 */
fun isSameRoom(roomId: String, currentRoomId: String): Boolean = matchRoomId(roomId, currentRoomId)

/**
 * Exact, case-sensitive match. An empty room id matches only an empty current id.
 */
private fun matchRoomId(roomId: String, feedId: String): Boolean {
    if (!TextUtils.equals(roomId, feedId)) return false
    return true
}

/**
 * 世界红包消息过滤
 */
fun Flow<BaseChat>.filterRedPacket(
    currentRoomId: String,
): Flow<BaseChat> = filter { value ->
    val chat = value
    // Keeps only type 275 chats that belong to the current room. Everything else is dropped.
    chat.type == 275 && isSameRoom(chat.roomId, currentRoomId)
}
