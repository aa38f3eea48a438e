/*
 * Turns changes of the current room and game pair into numbered Reset values on a StateFlow.
 * updateSession ignores empty room ids and repeats of the same pair. A new pair, or clearing a set
 * session, raises resetVersion and publishes it with the room id.
 */
package com.bralefen.detail.manager.game

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 按 appRoomId + gameId 跟踪当前会话；会话变化或清除时发出新的 Reset。
 */
class GameGestureResetTracker {
    data class Reset(val appRoomId: String, val version: Long)
    private data class Session(val appRoomId: String, val gameId: Long)

    private val resetState = MutableStateFlow<Reset?>(null)
    val resets: StateFlow<Reset?> = resetState.asStateFlow()

    /**
     * Keeps each Reset distinct even within one room. For example, game 1 then game 2 in room "a"
     * publishes versions 1 and then 2.
     */
    private var resetVersion = 0L
    private var currentSession: Session? = null

    fun updateSession(appRoomId: String, gameId: Long) {
        if (appRoomId.isEmpty()) return
        val session = Session(appRoomId, gameId)
        if (session == currentSession) return
        currentSession = session
        emitReset(appRoomId)
    }

    fun clearSession() {
        val session = currentSession ?: return
        currentSession = null
        // Clearing reports the room being left; with no session set, nothing is emitted.
        emitReset(session.appRoomId)
    }

    private fun emitReset(appRoomId: String) {
        resetVersion += 1
        resetState.value = Reset(appRoomId, resetVersion)
    }
}
