package com.engine.logfile

/**
 * Lines that go to the log file of LogManagerLite (and to logcat).
 */
fun fileLog(tag: String?, log: String?) {
	LogManagerLite.getInstance().log(tag, log)
}

fun fileLogError(tag: String?, log: String?, error: Throwable?) {
	LogManagerLite.getInstance().logException(tag, log, error)
}

fun writeFileLog(tag: String?, log: String?) {
	LogManagerLite.getInstance().writeLog(tag, log)
}
