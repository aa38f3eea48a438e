package com.bralefen.home.channels.hot

/**
 * Told of urgent notices: a chat notice pushed over the connection, or an urgent activity found by
 * a check.
 */
interface UrgentActivityReceiveListener {
    fun onPushUrgentReceived(chatUrgentActivity: PushUrgentBean)

    fun onUrgentActivityReceived(pushUrgentBean: PushUrgentBean)
}
