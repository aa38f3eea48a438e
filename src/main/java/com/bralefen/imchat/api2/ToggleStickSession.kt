/*
 * Pins or unpins one session. It updates the bean's stick flag and time and persists them, then
 * offers the item to the user, system and group session managers in that order until one returns
 * true. If none does, it reloads every session.
 */
package com.bralefen.imchat.api2

import com.engine.logfile.logMessage
import com.bralefen.main.message.chatlist.MessageContactBean

/*
* 置顶/取消置顶某个会话
* 依次交给各SessionManager尝试调整item顺序
* 都未处理时重新载入全部会话
*/
internal class ToggleStickSession(private val item: ImSessionItem, private val stick: Boolean) {
    suspend operator fun invoke() {
        logMessage("ImSessionManager", "toggleStickSession() called with:" + item.messageContactBean.desc + ",stick:" + stick)
        var sorted = false
        item.messageContactBean.let {
            it.isStick = stick
            // stickTime feeds the comparator's later-of-time-and-stickTime rule; setting it to 0
            // on unstick lets time alone decide.
            it.stickTime = if (stick) System.currentTimeMillis() else 0
            if (it.isFoldMsg) {
                MessageContactBean.setFoldMsgStick(it.type, stick)
            }
            it.updateStick()
        }
        // Each later manager is tried only while sorted is still false, and a null manager leaves
        // it false.
        ImSessionManager.userSessionManager?.let { mgr ->
            sorted = mgr.incrementUnreadIfPresent(item)
        }
        logMessage("ImSessionManager", "toggleStick:" + stick + ",userSorted:" + sorted)
        if (!sorted) {
            ImSessionManager.systemSessionManager?.let {
                sorted = it.refreshIfContained(item)
            }
            logMessage("ImSessionManager", "toggleStick:" + stick + ",systemSorted:" + sorted)
        }
        if (!sorted) {
            ImSessionManager.groupSessionManager?.let {
                sorted = it.resortIfPresent(item)
            }
            logMessage("ImSessionManager", "toggleStick:" + stick + ",groupSorted:" + sorted)
        }
        if (!sorted) {
            logMessage("ImSessionManager", "toggleStick:" + stick + ",no quick sort reload all session")
            ImSessionManager.reloadSessions()
        }
    }
}
