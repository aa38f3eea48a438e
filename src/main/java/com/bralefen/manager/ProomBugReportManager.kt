package com.bralefen.manager

import com.engine.logfile.LogManagerLite

/**
 * Records what went wrong (or right) in a public room's link steps (apply, connect, end) for bug
 * reports: each report goes to the log with the action, errno, message and the room's link users
 * known at that time. stop() ends the room session and forgets its users. (Written from another
 * list with what the link managers need.)
 */
object ProomBugReportManager {

    private const val TAG = "proom_bug_report"

    private val roomUsers = mutableListOf<String>()

    @JvmStatic
    @Synchronized
    fun report(action: String, errno: Int, msg: String?) {
        LogManagerLite.getInstance().writeLog(TAG, "$action errno=$errno msg=${msg ?: ""} users=$roomUsers")
    }

    /** The uids of the room's link users, sent along with later reports. */
    @JvmStatic
    @Synchronized
    fun setRoomUsers(uids: List<String>?) {
        roomUsers.clear()
        if (uids != null) roomUsers.addAll(uids)
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        roomUsers.clear()
    }
}
