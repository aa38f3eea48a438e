package com.bralefen.push.service

import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatKickOut
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance

/**
 * Keeps kick-out messages; with [matchId] only those whose anchor uid equals [myId],
 * otherwise only those whose anchor uid differs from it.
 */
fun Flow<BaseChat>.filterChatKickOut(
    myId: String,
    matchId: Boolean = false
): Flow<ChatKickOut> {
    // A missing anchor or uid never equals myId, so such messages pass only when matchId is false.
    return this.filter {
        // 37: kick-out message type
        it.type == 37
    }.filterIsInstance<ChatKickOut>()
        .filter {
            (it.auchorBean?.uid == myId) == matchId
        }
}
