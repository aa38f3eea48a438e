/*
 * Validates an ActiveSingingMetricsWindow, turns it into a scene-info map and a metrics map, and
 * hands both to an ActiveSingingMetricsSender. Each outcome comes back as an
 * ActiveSingingMetricsResult with a reason code. The steps run in a fixed order: identity checks
 * first, then the metrics are built, then the sender's readiness is checked, and only after that
 * is the send made.
 */
package com.bralefen.live.multimodal

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class ActiveSingingMetricsReporter(
    private val sender: ActiveSingingMetricsSender = MqMonitorActiveSingingMetricsSender,
) {
    fun report(window: ActiveSingingMetricsWindow): ActiveSingingMetricsResult {
        val liveId = window.liveId.trim()
        val version = window.version.trim()
        // The checks run in order and the first failure wins, so a uid of 0 together with an empty
        // liveId gives invalidUid; these early results carry no metrics.
        if (window.uid <= 0L) {
            return ActiveSingingMetricsResult(
                sent = false,
                reason = "invalidUid",
            )
        }
        if (liveId.isEmpty()) {
            return ActiveSingingMetricsResult(
                sent = false,
                reason = "emptyLiveId",
            )
        }
        if (version.isEmpty()) {
            return ActiveSingingMetricsResult(
                sent = false,
                reason = "emptyVersion",
            )
        }

        // Summary state 0 is reported as 1 and summary state 1 as 0; other values are not reported.
        val stateMetricValue = when (window.summaryState) {
            0 -> 1L
            1 -> 0L
            else -> null
        }
        val metrics = LinkedHashMap<String, Any>()
        stateMetricValue?.let { metrics["state"] = it }
        // Probability is kept only when hasProbability is true and the value is finite and within
        // 0 to 1, so NaN or 1.2f is dropped.
        window.probability
            ?.takeIf { window.hasProbability }
            ?.takeIf { it.isFinite() && it in 0f..1f }
            ?.let { metrics["probability"] = it }
        window.finalState
            ?.let { metrics["final_state"] = it }
        metrics["audio_device_flags"] = window.audioDeviceFlags
        // This read-only copy is attached to every later result, failures included.
        val defensiveMetrics = metrics.toMap()

        // An exception thrown by isReady becomes a readyException result named after the
        // exception's class.
        val ready = try {
            sender.isReady()
        } catch (error: Throwable) {
            return ActiveSingingMetricsResult(
                sent = false,
                reason = "readyException:${error.javaClass.simpleName}",
                metrics = defensiveMetrics,
            )
        }
        if (!ready) {
            return ActiveSingingMetricsResult(
                sent = false,
                reason = sender.notReadyReason(),
                metrics = defensiveMetrics,
            )
        }

        val scnInfos = mutableMapOf<String, Any>(
            "uid" to window.uid,
            "liveid" to liveId,
            "version" to version,
        )
        window.modelVersion
            ?.takeIf { it.isNotBlank() }
            ?.let { scnInfos["modelVersion"] = it }
        // Return code 0 means sent; any other code gives sendFailed with ret kept, and a thrown
        // exception gives an exception result with ret left null.
        return try {
            val ret = sender.sendMetrics(scnInfos, metrics)
            ActiveSingingMetricsResult(
                sent = ret == 0,
                reason = if (ret == 0) "sent" else "sendFailed",
                ret = ret,
                metrics = defensiveMetrics,
            )
        } catch (error: Throwable) {
            ActiveSingingMetricsResult(
                sent = false,
                reason = "exception:${error.javaClass.simpleName}",
                metrics = defensiveMetrics,
            )
        }
    }
}
