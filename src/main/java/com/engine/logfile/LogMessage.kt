package com.engine.logfile

/** Writes one line of the app's log under tag. */
fun logMessage(tag: String, message: String) {
    LogManagerLite.getInstance().log(tag, message)
}
