/*
 * Keeps one push-receiver connection for a single room and uid, and tries to join it with a
 * one-second wait after each failed attempt. retryCount is shared across every joinChatRoom call,
 * so three failures in total stop all later joins until resetRetryCount is called. A successful
 * join does not reset the count. The two quit methods only log and delegate to the receiver.
 */
package com.bralefen.detail.watch.live.biz.chatroom

import com.engine.logfile.logMessage
import com.bralefen.push.ChatRoomPushReceiver
import kotlinx.coroutines.delay
import java.util.TreeMap

class LiveChatRoom(
    private val roomId: String,
    private val uid: String,
) {
    /**
     * Counts failed join attempts across calls; joinChatRoom gives up once it reaches 3.
     */
    private var retryCount = 0

    private val pushReceiver = ChatRoomPushReceiver(roomId).apply {
        setUid(uid)
    }

    //进入房间
    suspend fun joinChatRoom(map: Map<String, String>): Boolean {
        // With the count at 0, a failing receiver gives three attempts, each followed by a
        // one-second wait, and then false; later calls return false at once.
        logMessage("LiveChatRoom", "joinChatRoom called,roomId:$roomId,uid:$uid,map:$map,retry:$retryCount")
        if (retryCount >= 3) {
            return false
        } else {
            // A receiver result above 0 counts as joined; the map is passed as a sorted TreeMap
            // copy.
            if (pushReceiver.joinChatRoom(TreeMap<String, String>(map)) > 0L) {
                return true
            }
        }
        retryCount++
        delay(1000L)
        do {
            logMessage("LiveChatRoom", "joinChatRoom called,roomId:$roomId,uid:$uid,map:$map,doRetry:$retryCount")
            if (retryCount >= 3) {
                return false
            }
            if (pushReceiver.joinChatRoom(TreeMap<String, String>(map)) > 0L) {
                return true
            }
            retryCount++
            delay(1000L)
        } while (true)
    }

    //退出房间
    fun quitChatRoom() {
        logMessage("LiveChatRoom", "quitChatRoom called,roomId:$roomId,uid:$uid")
        pushReceiver.quitChatRoom()
    }

    //退出聊天室
    fun quitChatRoomOnly() {
        logMessage("LiveChatRoom", "quitChatRoomOnly called,roomId:$roomId,uid:$uid")
        pushReceiver.quitChatRoomOnly()
    }

    fun resetRetryCount() {
        retryCount = 0
    }

    companion object
}
