package com.bralefen.imchat.api2

/**
 * Told by ImMsgChangeWatcher when stored private messages changed, so a session list reloads.
 */
interface OnMsgChangeCallBack {
    fun onMsgChanged()
}
