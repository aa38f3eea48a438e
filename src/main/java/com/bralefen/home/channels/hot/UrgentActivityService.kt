package com.bralefen.home.channels.hot

/**
 * Urgent activities of the hot channel: listeners register here, and a check asks for the current
 * one.
 */
interface UrgentActivityService {
    fun addUrgentActivityListener(listener: UrgentActivityReceiveListener)

    fun removeUrgentActivityListener(listener: UrgentActivityReceiveListener)

    fun checkUrgentActivity(force: Boolean)
}
