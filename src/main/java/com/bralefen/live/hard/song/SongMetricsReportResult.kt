/*
 * Holds the outcome of one attempt to report recognition metrics. The factories set the status and
 * a fixed reason, except skipped, which takes the caller's reason and carries no metrics. Both
 * failure factories keep the metric keys, values and business id that were attempted. They differ
 * only in their detail: a send failure keeps the nonzero ret, and an exception keeps the class
 * name and message with ret left null.
 */
package com.bralefen.live.hard.song

data class SongMetricsReportResult(
    val status: SongMetricsReportStatus,
    val reason: String,
    val ret: Int? = null,
    val business: Int? = null,
    val metricKeys: List<String> = emptyList(),
    val metricValues: Map<String, Float> = emptyMap(),
    val exceptionClass: String? = null,
    val exceptionMessage: String? = null
) {
    companion object {
        fun sent(
            metricKeys: List<String>,
            metricValues: Map<String, Float>,
            business: Int?
        ): SongMetricsReportResult = SongMetricsReportResult(
            status = SongMetricsReportStatus.SENT,
            reason = "sent",
            business = business,
            metricKeys = metricKeys,
            metricValues = metricValues
        )

        /**
         * Used when validation stops a report before sending, so ret, business and the metric
         * fields stay at their defaults.
         */
        fun skipped(reason: String): SongMetricsReportResult = SongMetricsReportResult(
            status = SongMetricsReportStatus.SKIPPED,
            reason = reason
        )

        fun fromSendFailure(
            ret: Int,
            metricKeys: List<String>,
            metricValues: Map<String, Float>,
            business: Int?
        ): SongMetricsReportResult = SongMetricsReportResult(
            status = SongMetricsReportStatus.FAILED,
            reason = "sendFailed",
            ret = ret,
            business = business,
            metricKeys = metricKeys,
            metricValues = metricValues
        )

        /**
         * exceptionMessage may be null, because a thrown exception is not required to have a
         * message.
         */
        fun fromException(
            exceptionClass: String,
            exceptionMessage: String?,
            metricKeys: List<String>,
            metricValues: Map<String, Float>,
            business: Int?
        ): SongMetricsReportResult = SongMetricsReportResult(
            status = SongMetricsReportStatus.FAILED,
            reason = "exception",
            business = business,
            metricKeys = metricKeys,
            metricValues = metricValues,
            exceptionClass = exceptionClass,
            exceptionMessage = exceptionMessage
        )
    }
}
