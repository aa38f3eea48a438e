package com.bralefen.detail.netobserver

import com.engine.logfile.logMessage

/** Written for the build (the first commit lacks it; from NetMonitor): the net monitor's log lines. */
internal object Logs {
    fun i(tag: String, message: String) = logMessage(tag, message)
}
