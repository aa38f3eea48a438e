/*
 * Logs preview start failures under the HotPreviewCycle tag, naming only the failure's reason
 * code.
 */
package com.bralefen.home.channels.hot.autoplay

import com.bralefen.utils.LivingLog

internal object DefaultHotPreviewFailureReporter : HotPreviewFailureReporter {
    override fun report(failure: HotPreviewStartFailure, error: Exception?) {
        val message = "start_failed:${failure.reasonCode}"
        // Without an exception this is a plain log; any exception is wrapped in
        // SanitizedPreviewException before the error log.
        if (error == null) {
            LivingLog.log("HotPreviewCycle", message)
        } else {
            LivingLog.logError("HotPreviewCycle", message, SanitizedPreviewException(error))
        }
    }
}
