package com.bralefen.live

/**
 * Whether a lottery (choujiang) of the live room is running now.
 */
object LiveChoujiangManager {

    @JvmStatic
    var running: Boolean = false

    @JvmStatic
    fun isRunning(): Boolean = running
}
