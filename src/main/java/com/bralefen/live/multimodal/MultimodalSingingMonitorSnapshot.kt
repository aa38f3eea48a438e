/*
 * Immutable view of the singing monitor: selection, model readiness, lifecycle flags, state, error
 * code, generation, and the latest accepted result and report.
 */
package com.bralefen.live.multimodal

data class MultimodalSingingMonitorSnapshot(
    val selected: Boolean,
    val modelReady: Boolean,
    val launchReason: String,
    val channelName: String,
    val started: Boolean = false,
    val released: Boolean = false,
    val state: Int = 0,
    val errorCode: Int = 0,
    val generation: Long? = null,
    val lastResult: MultimodalSingingMonitorResultSnapshot? = null,
    val lastReport: MultimodalSingingMonitorReportSnapshot? = null
) {
    companion object {
        @JvmStatic
        fun create(launchArgs: MultimodalSingingLaunchArgs): MultimodalSingingMonitorSnapshot {
            // Only selection, reason and channel come from the launch arguments; the model starts
            // not ready and everything else takes its default.
            return MultimodalSingingMonitorSnapshot(
                selected = launchArgs.selected,
                modelReady = false,
                launchReason = launchArgs.reason,
                channelName = launchArgs.channelName
            )
        }
    }
}
