/*
 * Renders a monitor snapshot as key=value lines for display, and metric maps as a compact
 * pipe-joined string. format reads the snapshot's fields, the latest result's probabilities and
 * six fixed keys from the report metric map. A missing or blank value prints as a dash. Decimals
 * use Locale.US, so they print with a dot whatever the device locale.
 */
package com.bralefen.live.dance

import java.util.Locale

object DanceRecognitionMonitorTextFormatter {

    fun format(snapshot: DanceRecognitionMonitorSnapshot): String {
        val result = snapshot.lastResult
        return buildString {
            appendLine("started=${snapshot.started}")
            appendLine("released=${snapshot.released}")
            appendLine("state=${formatState(snapshot.state)}")
            appendLine("errorCode=${snapshot.errorCode}")
            appendLine("channel=${snapshot.channel.ifBlank { "-" }}")
            appendLine("liveId=${snapshot.liveId.ifBlank { "-" }}")
            appendLine("uid=${snapshot.uid.ifBlank { "-" }}")
            // The report mode is a fixed label and is not read from the snapshot.
            appendLine("reportMode=every_callback")
            appendLine("prob_dance=${formatProbability(result?.probDance)}")
            appendLine("prob_sit_upper=${formatProbability(result?.probSitUpper)}")
            appendLine("prob_sit_more=${formatProbability(result?.probSitMore)}")
            appendLine("prob_stand=${formatProbability(result?.probStand)}")
            appendLine("final_result=${result?.finalResult?.toString() ?: "-"}")
            appendLine("detect_type=${result?.detectType?.toString() ?: "-"}")
            appendLine("report.status=${snapshot.lastReportStatus?.name?.lowercase() ?: "-"}")
            appendLine("report.reason=${snapshot.lastReportReason.ifBlank { "-" }}")
            appendLine("report.ret=${snapshot.lastReportRet?.toString() ?: "-"}")
            appendLine("metric.prob_dance=${formatMetric(snapshot.lastReportMetricValues, "prob_dance")}")
            appendLine("metric.prob_sit_upper=${formatMetric(snapshot.lastReportMetricValues, "prob_sit_upper")}")
            appendLine("metric.prob_sit_more=${formatMetric(snapshot.lastReportMetricValues, "prob_sit_more")}")
            appendLine("metric.prob_stand=${formatMetric(snapshot.lastReportMetricValues, "prob_stand")}")
            appendLine("metric.final_result=${formatMetric(snapshot.lastReportMetricValues, "final_result")}")
            // This last line uses append rather than appendLine, so the text ends without a
            // trailing newline.
            append("metric.detect_freq=${formatMetric(snapshot.lastReportMetricValues, "detect_freq")}")
        }
    }

    /**
     * An empty map gives "none"; otherwise entries join in the map's iteration order, so a=1 and
     * b=2 become a:1|b:2.
     */
    fun formatMetrics(metricValues: Map<String, Any>): String {
        if (metricValues.isEmpty()) return "none"
        return metricValues.entries.joinToString("|") { "${it.key}:${it.value}" }
    }

    /**
     * Maps the known state codes to a label and keeps the raw number, so 2 gives ready(2) and 7
     * gives unknown(7).
     */
    private fun formatState(state: Int): String {
        val label = when (state) {
            0 -> "disabled"
            1 -> "loading"
            2 -> "ready"
            3 -> "error"
            else -> "unknown"
        }
        return "$label($state)"
    }

    private fun formatProbability(value: Float?): String {
        return value?.let { "%.4f".format(Locale.US, it) } ?: "-"
    }

    /**
     * Only keys starting with prob_ that hold a Number get four decimals, so 0.5 under prob_dance
     * shows 0.5000, while final_result prints through toString.
     */
    private fun formatMetric(metricValues: Map<String, Any>, key: String): String {
        val value = metricValues[key] ?: return "-"
        return if (key.startsWith("prob_") && value is Number) {
            "%.4f".format(Locale.US, value.toDouble())
        } else {
            value.toString()
        }
    }
}
