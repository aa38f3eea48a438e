/*
 * Describes the outcome of one report attempt: a coarse status, a short reason code and, once
 * metrics were built, the metric keys and value snapshot handed to the sender. Each factory fixes
 * a status and reason pair. SKIPPED carries only a reason. SENT always records ret 0. FAILED with
 * reason "sendFailed" carries the sender's return code. FAILED with reason "exception" leaves ret
 * null and records the exception's class name and message instead.
 */
package com.bralefen.live.dance

/**
 * ret stays null unless send returned a code, and metricKeys and metricValues stay empty for
 * skipped results.
 */
data class DanceMetricsReportResult(
    val status: DanceMetricsReportStatus,
    val reason: String,
    val ret: Int? = null,
    val metricKeys: List<String> = emptyList(),
    val metricValues: Map<String, Any> = emptyMap(),
    val exceptionClass: String? = null,
    val exceptionMessage: String? = null
) {
    companion object {
        /**
         * Used for every rejection before sending; reason names the check that failed, such as
         * "emptyLiveId".
         */
        fun ofSkipped(reason: String): DanceMetricsReportResult {
            return DanceMetricsReportResult(
                status = DanceMetricsReportStatus.SKIPPED,
                reason = reason
            )
        }

        fun ofSent(
            metricKeys: List<String>,
            metricValues: Map<String, Any>
        ): DanceMetricsReportResult {
            return DanceMetricsReportResult(
                status = DanceMetricsReportStatus.SENT,
                reason = "sent",
                ret = 0,
                metricKeys = metricKeys,
                metricValues = metricValues
            )
        }

        fun ofSendFailed(
            ret: Int,
            metricKeys: List<String>,
            metricValues: Map<String, Any>
        ): DanceMetricsReportResult {
            return DanceMetricsReportResult(
                status = DanceMetricsReportStatus.FAILED,
                reason = "sendFailed",
                ret = ret,
                metricKeys = metricKeys,
                metricValues = metricValues
            )
        }

        /**
         * ret is left null here, because the sender threw instead of returning a code.
         */
        fun ofException(
            exceptionClass: String,
            exceptionMessage: String?,
            metricKeys: List<String>,
            metricValues: Map<String, Any>
        ): DanceMetricsReportResult {
            return DanceMetricsReportResult(
                status = DanceMetricsReportStatus.FAILED,
                reason = "exception",
                metricKeys = metricKeys,
                metricValues = metricValues,
                exceptionClass = exceptionClass,
                exceptionMessage = exceptionMessage
            )
        }
    }
}
