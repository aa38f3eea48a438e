package com.bralefen.comm.im.api

import com.bralefen.comm.im.IConnection

/**
 * Holds the app's long-lived message connection. No code of the build opens one yet, so there is
 * none to hand out and nothing to flush.
 */
object LongLiveConnFactory {
    private var connection: IConnection? = null

    @JvmStatic
    fun getConnection(): IConnection? = connection

    /** Writes out what the connection still buffers; with no connection there is nothing. */
    @JvmStatic
    fun flush() {
    }
}
