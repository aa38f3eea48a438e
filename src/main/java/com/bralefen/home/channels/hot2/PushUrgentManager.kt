package com.bralefen.home.channels.hot2

import android.view.View
import com.bralefen.home.channels.hot.PushUrgentBean

/**
 * The hot channel's urgent activity and chat notices: a received one shows the page's red packet
 * (the callback hands the state to the page, which shows it while resumed).
 */
class PushUrgentManager(private val onRedPacket: (Boolean) -> Unit) {
    private var root: View? = null

    fun bindViews(view: View) {
        root = view
    }

    fun showPushUrgent(bean: PushUrgentBean) {
        if (root != null) onRedPacket(true)
    }

    fun showChatUrgent(bean: PushUrgentBean) {
        if (root != null) onRedPacket(true)
    }
}
