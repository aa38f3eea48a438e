/*
 * Top-level wrappers that forward errors and messages to LivingLog unchanged.
 */
package com.engine.logfile

import com.bralefen.utils.LivingLog

fun logError(tag: String?, log: String?, exception: Exception?) {
	LivingLog.logError(tag, log, exception)
}

fun logMessage(tag: String?, log: String?) {
	LivingLog.logMessage(tag, log)
}
