/*
 * Overwrites a file with the session summary, or EMPTY when it is absent, then a separator heading
 * and all bean summaries. Text is written in the platform default charset.
 */
package com.engine.logfile

import com.bralefen.imchat.api2.ImSessionManager

import java.io.File
import java.nio.charset.Charset

import okio.buffer
import okio.sink

@Synchronized
fun dumpSessionInfo(file: File) {
	try {
		// Missing parent folders are created first; any failure here or later is swallowed
		// silently.
		file.parentFile?.let {
			if (!it.exists()) {
				it.mkdirs()
			}
		}
		val loginBuffer = (ImSessionManager.userSessionSummary ?: "EMPTY")
		val dbBuffer = ImSessionManager.getAllBeanSummary()
		val logCharset = Charset.defaultCharset()
		// Passing false truncates the file instead of appending to it.
		val sink = file.sink(false).buffer()
		sink.use {
			it.writeString(loginBuffer, logCharset)
				.writeString("\n\t\n\t 数据库加载数据========\n\t", logCharset)
				.writeString(dbBuffer, logCharset)
				.flush()
		}
	} catch (_: Exception) {
	}
}
