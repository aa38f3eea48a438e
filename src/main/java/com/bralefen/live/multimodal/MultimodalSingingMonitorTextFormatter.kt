/*
 * Renders a MultimodalSingingMonitorSnapshot as a multi-line debug text block. It starts with a
 * heading and then prints one line per group of fields: selection and model readiness, channel and
 * lifecycle flags, detector state, generations, the last detector result and the last metrics
 * report. Private helpers turn each nullable value into text, and "-" stands for any missing value
 * so every line keeps its fixed shape.
 */
package com.bralefen.live.multimodal

import java.util.Locale

internal object MultimodalSingingMonitorTextFormatter {

    /**
     * Result fields come from lastResult and metric fields from lastReport; when either is null,
     * every field from it prints "-". The last line uses append, so the text has no trailing
     * newline.
     */
    fun buildDebugText(snapshot: MultimodalSingingMonitorSnapshot): String {
        val result = snapshot.lastResult
        val report = snapshot.lastReport
        return buildString {
            appendLine("【多模态唱歌识别】")
            appendLine(
                "selected=${snapshot.selected}, modelReady=${snapshot.modelReady}, reason=${snapshot.launchReason.ifBlank { "-" }}"
            )
            appendLine(
                "channel=${snapshot.channelName.ifBlank { "-" }}, started=${snapshot.started}, released=${snapshot.released}"
            )
            appendLine(
                "state=${describeState(snapshot.state)}, errorCode=${snapshot.errorCode}"
            )
            appendLine(
                "generation=${formatLong(snapshot.generation)}, sdkGeneration=${formatLong(result?.sdkGeneration)}"
            )
            appendLine(
                "summary_state=${result?.summaryState ?: "-"}, mapped_state=${formatLong(mapStateToLong(result?.summaryState))}"
            )
            appendLine(
                "probability=${formatProbability(result?.probability, result?.hasProbability == true)}"
            )
            appendLine(
                "final_state=${formatLong(result?.finalState)}, audio_device_flags=${formatLong(result?.audioDeviceFlags)}"
            )
            appendLine(
                "report.status=${formatReportStatus(report)}, reason=${report?.reason?.ifBlank { null } ?: "-"}, ret=${report?.ret ?: "-"}"
            )
            appendLine(
                "metric.state=${formatLong(report?.state)}, metric.probability=${formatProbability(report?.probability, report?.probability != null)}"
            )
            append(
                "metric.final_state=${formatLong(report?.finalState)}, metric.audio_device_flags=${formatLong(report?.audioDeviceFlags)}"
            )
        }
    }

    private fun formatReportStatus(report: MultimodalSingingMonitorReportSnapshot?): String {
        // A report that exists but was not sent shows as failed; no report at all shows "-".
        return when (report?.sent) {
            true -> "sent"
            false -> "failed"
            null -> "-"
        }
    }

    /**
     * Codes outside 0..3 still print, as unknown(n), and every label keeps the raw code in
     * parentheses.
     */
    private fun describeState(state: Int): String = when (state) {
        0 -> "disabled(${state})"
        1 -> "loading(${state})"
        2 -> "ready(${state})"
        3 -> "error(${state})"
        else -> "unknown(${state})"
    }

    // summary_state 为 0 时映射为 1，为 1 时映射为 0，其余不映射
    private fun mapStateToLong(state: Int?): Long? {
        return when (state) {
            0 -> 1L
            1 -> 0L
            else -> null
        }
    }

    /**
     * Returns "-" if the caller says no probability exists, or if the value is null, NaN or
     * infinite. Otherwise it prints four decimals with Locale.US so the separator is always a dot;
     * for example, 0.5f gives "0.5000".
     */
    private fun formatProbability(probability: Float?, hasProbability: Boolean): String {
        if (!hasProbability || probability == null || probability.isInfinite() || probability.isNaN()) return "-"
        return String.format(Locale.US, "%.4f", probability)
    }

    private fun formatLong(value: Long?): String = value?.toString() ?: "-"
}
