package com.engine.logfile

/**
 * Writes one line to the app's log (LogManagerLite). (Written from another list with only the
 * form the push files use.)
 */
fun logMessage(tag: String?, message: String?) {
    LogManagerLite.getInstance().writeLog(tag, message)
}
