package com.bralefen.tcr

/** What a cloud game session reports to its host: the session's start, channel messages, errors. */
interface TcrEventListener {
    fun onSessionResult(callback: String, success: Boolean, clientSession: String, reconnection: Boolean)

    fun onChannelEvent(callback: String?, channelEvent: TcrViewModel.TcrChannelEvent)

    fun onError(errorcode: Int, errmsg: String)
}

/** A host of a cloud game fragment: hands out the listener that the fragment reports to. */
interface GetTcrEventListener {
    fun getTcrEventListener(): TcrEventListener
}
