package com.bralefen.user

/**
 * Robot accounts that a room's audience list may hold. Nothing in the app tells which uids are
 * robots, so no uid is one.
 */
object Robot {
    @JvmStatic
    fun isRobot(uid: String?): Boolean = false
}
