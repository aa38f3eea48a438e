/*
 * Holds one read-out of recognition status: lifecycle flags, state and error codes, identifiers,
 * the latest result and the latest metrics report.
 */
package com.bralefen.live.dance

data class DanceRecognitionMonitorSnapshot(
    val started: Boolean = false,
    val released: Boolean = false,
    val state: Int = 0,
    val errorCode: Int = 0,
    val channel: String = "",
    val liveId: String = "",
    val uid: String = "",
    val lastResult: DanceRecognitionResultSnapshot? = null,
    val lastReportStatus: DanceMetricsReportStatus? = null,
    val lastReportReason: String = "",
    val lastReportRet: Int? = null,
    val lastReportMetricValues: Map<String, Any> = emptyMap(),
) {
    companion object {
        /**
         * Returns an instance with every constructor default, so the result and the report status
         * are null.
         */
        @JvmStatic
        fun createEmpty(): DanceRecognitionMonitorSnapshot = DanceRecognitionMonitorSnapshot()
    }
}
