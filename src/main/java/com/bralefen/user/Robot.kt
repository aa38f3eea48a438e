package com.bralefen.user

/**
 * Robot accounts (written for the build from the watch screen's top bar, which leaves robots out of
 * a long audience list). No line marks a uid as a robot (no flag on AuchorBean, no id range), so
 * none counts as one and every joining user is listed.
 */
object Robot {
    @JvmStatic
    fun isRobot(uid: String?): Boolean = false
}
