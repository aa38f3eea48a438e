/*
 * Single-method callback that receives the final status of a push log flush.
 */
package com.engine.logfile

interface PushLogFlushCallback {
	fun onComplete(status: PushLogFlushStatus)
}
