package com.bralefen.guard.dialog.holder

import com.bralefen.guard.dialog.bean.TabItem

/**
 * What the guard panel's pages tell their host: a battle gift's send state (0 sending, 1 done
 * with the new seat, 2 failed), a finished send, the noble invisibility choice and when to close.
 */
interface VirtualGuardListener {
    fun dismiss()
    fun onInvisibleCallBack()
    fun onSendStateChanged(state: Int, tab: TabItem?)
    fun onSendGiftSuccess()
    fun getWatchTime(): Long
    fun getRequestId(): String
}
