/*
 * Turns a report window into two ordered maps, scene info and metrics, passes them to a sender,
 * and turns every outcome into a DanceMetricsReportResult instead of throwing. Checks run in a
 * fixed order: uid, liveId, version, probability finiteness, then sender readiness. The first
 * failing check yields a SKIPPED result, so send is never called for rejected input. Scene map key
 * names come from the injected DanceMetricsSceneKeys.
 */
package com.bralefen.live.dance

class DanceMetricsReporter(
    private val sender: DanceMetricsSender = MqMonitorDanceMetricsSender,
    private val sceneKeys: DanceMetricsSceneKeys = DanceMetricsSceneKeys.createDefault()
) {
    fun report(window: DanceMetricsReportWindow): DanceMetricsReportResult {
        // Trimmed once so the checks and the scene map both use the same value; for example,
        // liveId "  42 " is checked and sent as "42".
        val normalizedLiveId = window.liveId.trim()
        val normalizedReportVersion = window.reportVersion.trim()
        // Zero and negative uids are both rejected as invalidUid.
        if (window.uid <= 0) {
            return DanceMetricsReportResult.ofSkipped(reason = "invalidUid")
        }
        if (normalizedLiveId.isEmpty()) {
            return DanceMetricsReportResult.ofSkipped(reason = "emptyLiveId")
        }
        if (normalizedReportVersion.isEmpty()) {
            return DanceMetricsReportResult.ofSkipped(reason = "emptyVersion")
        }

        val metrics = listOf(
            "prob_dance" to window.probDance,
            "prob_sit_upper" to window.probSitUpper,
            "prob_sit_more" to window.probSitMore,
            "prob_stand" to window.probStand
        )
        // Only the first non-finite value (NaN or infinity) in list order is named; if prob_dance
        // and prob_stand are both NaN, the reason is invalidMetric:prob_dance.
        val invalidMetric = metrics.firstOrNull { !it.second.isFinite() }
        if (invalidMetric != null) {
            return DanceMetricsReportResult.ofSkipped(reason = "invalidMetric:${invalidMetric.first}")
        }
        // Readiness is checked after input validation, so bad input is reported as such even when
        // the sender is not ready.
        if (!sender.isReady()) {
            return DanceMetricsReportResult.ofSkipped(reason = "monitorNotReady")
        }

        // Insertion order is kept, so metricKeys lists the four probabilities, then final_result
        // and detect_freq.
        val metricMap = LinkedHashMap<String, Any>()
        metrics.forEach { (key, value) ->
            metricMap[key] = value
        }
        metricMap["final_result"] = window.finalResult
        metricMap["detect_freq"] = window.detectFreq
        // Snapshot of the values taken before the map is handed to the sender
        val metricValues = metricMap.toMap()

        val scnInfoMap = LinkedHashMap<String, Any>()
        scnInfoMap[sceneKeys.uid] = window.uid
        scnInfoMap[sceneKeys.liveId] = normalizedLiveId
        scnInfoMap[sceneKeys.version] = normalizedReportVersion
        // A null or blank model version leaves the key out instead of sending an empty value.
        window.modelVersion?.takeIf { it.isNotBlank() }?.let {
            scnInfoMap[sceneKeys.modelVersion] = it
        }

        return try {
            val ret = sender.send(scnInfoMap, metricMap)
            // Only a return of 0 counts as sent; any other code becomes a FAILED result that
            // carries it.
            if (ret == 0) {
                DanceMetricsReportResult.ofSent(metricKeys = metricMap.keys.toList(), metricValues = metricValues)
            } else {
                DanceMetricsReportResult.ofSendFailed(
                    ret = ret,
                    metricKeys = metricMap.keys.toList(),
                    metricValues = metricValues
                )
            }
        } catch (e: Exception) {
            // Exceptions from send are caught, not rethrown; only the simple class name and the
            // message are kept.
            DanceMetricsReportResult.ofException(
                exceptionClass = e.javaClass.simpleName,
                exceptionMessage = e.message,
                metricKeys = metricMap.keys.toList(),
                metricValues = metricValues
            )
        }
    }
}
