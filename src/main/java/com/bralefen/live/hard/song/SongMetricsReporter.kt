/*
 * Checks a recognition report window and sends its per-label peak smoothed scores through a
 * SongSingMetricsSender. Each check that fails returns a skipped result instead of throwing. The
 * scores are then keyed by lowercase label names, and scene fields are built from the keys in
 * sceneKeys. The sender's return code, or any exception it throws, becomes a sent or failed
 * SongMetricsReportResult.
 */
package com.bralefen.live.hard.song

class SongMetricsReporter(
    private val sender: SongSingMetricsSender = MqMonitorSongSingMetricsSender,
    private val sceneKeys: SongMetricsSceneKeys = SongMetricsSceneKeys.createDefault()
) {
    fun report(window: SongRecognitionReportWindow): SongMetricsReportResult {
        // Scenes with no business id, such as RTC link mic, end the report before any other check.
        val business = window.scene.toBusinessId()
            ?: return SongMetricsReportResult.skipped("unsupportedBusinessScene")
        val liveId = window.liveId.trim()
        val version = window.reportVersion.trim()

        if (window.uid <= 0L) {
            return SongMetricsReportResult.skipped("invalidUid")
        }
        if (liveId.isEmpty()) {
            return SongMetricsReportResult.skipped("emptyLiveId")
        }
        if (version.isEmpty()) {
            return SongMetricsReportResult.skipped("emptyVersion")
        }

        val values = linkedMapOf<String, Float>()
        // Labels are read in the order of SUPPORTED_LABELS, so the metric key order is fixed.
        // Labels absent from the window are skipped, and for a repeated label only its first entry
        // counts.
        SUPPORTED_LABELS.forEach { label ->
            val maxScore = window.values.firstOrNull { it.label == label }?.maxSmoothedScore
                ?: return@forEach
            val floatScore = maxScore.toFloat()
            // Both checks are needed because a finite value outside Float range, such as 1e39,
            // becomes infinite after toFloat. One bad label skips the whole report.
            if (!maxScore.isFinite() || !floatScore.isFinite()) {
                return SongMetricsReportResult.skipped("invalidMetric:${label.label}")
            }
            values[LABEL_NAMES.getValue(label)] = floatScore
        }
        if (values.isEmpty()) {
            return SongMetricsReportResult.skipped("emptyMetrics")
        }

        // The sender receives the mutable values map, and the result holds this separate copy.
        val valueSnapshot = values.toMap()
        val scene = linkedMapOf<String, Any>(
            sceneKeys.uid to window.uid,
            sceneKeys.liveId to liveId,
            sceneKeys.version to version,
            sceneKeys.business to business
        )
        // The model version is added only when it is non-null and not blank, and unlike liveId it
        // is sent untrimmed.
        window.modelVersion
            ?.takeIf { it.isNotBlank() }
            ?.let { scene[sceneKeys.modelVersion] = it }

        return try {
            val ret = sender.sendMetrics(scene, values)
            // Only a return code of 0 counts as sent; any other code is kept in the failure
            // result.
            if (ret == 0) {
                SongMetricsReportResult.sent(
                    metricKeys = values.keys.toList(),
                    metricValues = valueSnapshot,
                    business = business
                )
            } else {
                SongMetricsReportResult.fromSendFailure(
                    ret = ret,
                    metricKeys = values.keys.toList(),
                    metricValues = valueSnapshot,
                    business = business
                )
            }
        } catch (exception: Exception) {
            SongMetricsReportResult.fromException(
                exceptionClass = exception.javaClass.simpleName,
                exceptionMessage = exception.message,
                metricKeys = values.keys.toList(),
                metricValues = valueSnapshot,
                business = business
            )
        }
    }

    companion object {
        private val SUPPORTED_LABELS: List<SongRecognitionLabel> = listOf(
            SongRecognitionLabel.SINGING,
            SongRecognitionLabel.MUSIC,
            SongRecognitionLabel.SPEECH,
            SongRecognitionLabel.CHOIR,
            SongRecognitionLabel.YODELING,
            SongRecognitionLabel.RAPPING,
            SongRecognitionLabel.HUMMING
        )

        private val LABEL_NAMES: Map<SongRecognitionLabel, String> = mapOf(
            SongRecognitionLabel.SINGING to "singing",
            SongRecognitionLabel.MUSIC to "music",
            SongRecognitionLabel.SPEECH to "speech",
            SongRecognitionLabel.CHOIR to "choir",
            SongRecognitionLabel.YODELING to "yodeling",
            SongRecognitionLabel.RAPPING to "rapping",
            SongRecognitionLabel.HUMMING to "humming"
        )
    }
}
