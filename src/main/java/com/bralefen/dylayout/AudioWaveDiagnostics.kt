/*
 * Writes key-value trace lines tagged with a scope and a per-instance identity hash, through two
 * filters: one event at most every 5 seconds, or an event only when its value changes.
 */
package com.bralefen.dylayout

import android.os.SystemClock
import com.engine.logfile.logMessage
import java.util.HashMap

internal class AudioWaveDiagnostics(
	private val scope: String,
) {
	private val owner = Integer.toHexString(System.identityHashCode(this))
	private val lastLogTimes = HashMap<String, Long>()
	private val values = HashMap<String, String>()

	private fun log(event: String, value: String) {
		logMessage(
			"SeatAudioWave",
			"trace=1 scope=$scope owner=$owner event=$event $value"
		)
	}

	fun logThrottled(event: String, value: () -> String) {
		val now = SystemClock.elapsedRealtime()
		// While suppressed, the value lambda never runs.
		if (lastLogTimes[event]?.let { now - it < 5_000L } == true) return
		lastLogTimes[event] = now
		log(event, value())
	}

	fun logIfChanged(event: String, value: String) {
		// put returns the previous value, which is null on first use, so an event's first value is
		// always logged.
		if (values.put(event, value) != value) log(event, value)
	}
}
