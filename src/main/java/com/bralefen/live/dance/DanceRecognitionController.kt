/*
 * Runs dance detection for one live session and sends a metrics report for each detector result.
 * start checks the launch flag and channel, then asks the model lease holder for the model.
 * startIfReady runs right away and again on each model snapshot change. Once the model is READY,
 * it registers the detector listener on the camera widget and enables detection with the leased
 * model. Every public method except getMonitorSnapshot is synchronized, and the monitor fields are
 * volatile so the snapshot can be read without the lock. release is final.
 */
package com.bralefen.live.dance

import com.engine.logfile.logMessage
import com.bralefen.video_render.detector.DanceDetectionParams
import com.bralefen.video_render.detector.DanceDetector

/** 直播间跳舞识别控制器。 */
class DanceRecognitionController private constructor(
    private val sessionProvider: DanceRecognitionSessionProvider,
    expectedChannelName: String?,
    private val detectionParams: DanceDetectionParams,
    private val reporter: DanceMetricsReporter,
    private val modelLeaseHolder: DanceRecognitionSessionModelLeaseHolder
) {
    @JvmOverloads
    constructor(
        sessionProvider: DanceRecognitionSessionProvider,
        expectedChannelName: String?,
        detectionParams: DanceDetectionParams,
        reporter: DanceMetricsReporter = DanceMetricsReporter()
    ) : this(
        sessionProvider,
        expectedChannelName,
        detectionParams,
        reporter,
        DanceRecognitionSessionModelLeaseHolder()
    )

    /**
     * Trimmed once. An empty value makes start a no-op and fails every channel match.
     */
    private val expectedChannelName = expectedChannelName?.trim().orEmpty()

    @Volatile
    private var started = false
    @Volatile
    private var released = false
    @Volatile
    private var state = 0
    @Volatile
    private var errorCode = 0
    @Volatile
    private var lastResult: DanceRecognitionResultSnapshot? = null
    @Volatile
    private var lastReport: DanceMetricsReportResult? = null

    private val modelListener = object : DanceRecognitionSessionModelListener {
        override fun onSnapshotChanged(snapshot: DanceRecognitionSessionModelSnapshot) {
            startIfReady(snapshot)
        }
    }

    /**
     * Null results are dropped, and each non-null result is reported at once.
     */
    private val detectorListener = object : DanceDetector.Listener {
        override fun onResult(result: DanceDetector.Result?) {
            val payload = result ?: return
            reportResult(payload.toResultSnapshot())
        }

        override fun onStateChanged(state: Int, errorCode: Int) {
            this@DanceRecognitionController.onStateChanged(state, errorCode)
        }
    }

    /**
     * A skipped call leaves started false, so start may be called again. The current snapshot is
     * checked right after the acquire request, so a model that is already ready starts without
     * waiting for a change callback.
     */
    @Synchronized
    fun start(enable: Boolean) {
        if (started || released) {
            return
        }
        if (!enable) {
            logMessage(
                TAG,
                "action=startSkip,reason=launchDisabled"
            )
            return
        }
        if (expectedChannelName.isEmpty()) {
            logMessage(
                TAG,
                "action=startSkip,reason=emptyExpectedChannel"
            )
            return
        }
        if (!isChannelMatched()) {
            logMessage(
                TAG,
                "action=startSkip,reason=currentChannelMismatch,expected=$expectedChannelName"
            )
            return
        }
        modelLeaseHolder.addListener(modelListener)
        modelLeaseHolder.requestAcquire()
        startIfReady(modelLeaseHolder.snapshot)
    }

    /**
     * Drops results once released, or when the provider's musicId no longer matches the expected
     * channel. A uid that is not numeric is reported as 0. The version lambda is called once per
     * report.
     */
    @Synchronized
    fun reportResult(
        result: DanceRecognitionResultSnapshot,
        reportVersionProvider: () -> String = { DanceRecognitionReportVersion.version }
    ) {
        if (released || !isChannelMatched()) {
            return
        }
        lastResult = result
        val metrics = reporter.report(
            DanceMetricsReportWindow(
                uid = sessionProvider.uid?.trim()?.toLongOrNull() ?: 0L,
                liveId = sessionProvider.sessionId.orEmpty(),
                reportVersion = reportVersionProvider(),
                probDance = result.probDance,
                probSitUpper = result.probSitUpper,
                probSitMore = result.probSitMore,
                probStand = result.probStand,
                finalResult = result.finalResult.toLong(),
                detectFreq = result.detectType,
                modelVersion = result.modelVersion
            )
        )
        lastReport = metrics
        logMessage(
            TAG,
            "action=sendDanceMetrics,status=${metrics.status},reason=${metrics.reason},ret=${metrics.ret ?: ""},liveId=${sessionProvider.sessionId.orEmpty()},metricValues=${DanceRecognitionMonitorTextFormatter.formatMetrics(metrics.metricValues)}"
        )
    }

    @Synchronized
    fun onStateChanged(state: Int, errorCode: Int) {
        if (released) {
            return
        }
        // Logs only on a state change or a nonzero error, so repeated callbacks with the same
        // state stay quiet.
        if (this.state != state || errorCode != 0) {
            logMessage(
                TAG,
                "action=state,state=$state,errorCode=$errorCode"
            )
        }
        this.state = state
        this.errorCode = errorCode
    }

    @Synchronized
    fun release(reason: String) {
        // wasIdle is taken before the fields are reset. If nothing started and no state arrived,
        // the widget is left untouched and nothing is logged. The listener and lease are always
        // dropped, and released stays true, so later start and report calls return early.
        val wasIdle = !started && state == 0
        released = true
        started = false
        state = 0
        errorCode = 0
        lastResult = null
        lastReport = null
        modelLeaseHolder.removeListener(modelListener)
        modelLeaseHolder.close()
        if (wasIdle) {
            return
        }
        val widget = sessionProvider.cameraEffectWidget
        // Each widget call is wrapped on its own, so a failure in one still lets the other run.
        runCatching {
            widget?.setDanceDetectionEnabled(false, null, detectionParams)
        }
        runCatching {
            widget?.setDanceDetectorListener(null)
        }
        logMessage(
            TAG,
            "action=release,reason=$reason"
        )
    }

    /**
     * Fields are read one by one and may come from different moments. lastReport is read once, so
     * its status, reason, ret and values come from one report.
     */
    fun getMonitorSnapshot(): DanceRecognitionMonitorSnapshot {
        val report = lastReport
        return DanceRecognitionMonitorSnapshot(
            started = started,
            released = released,
            state = state,
            errorCode = errorCode,
            channel = expectedChannelName,
            liveId = sessionProvider.sessionId.orEmpty(),
            uid = sessionProvider.uid.orEmpty(),
            lastResult = lastResult,
            lastReportStatus = report?.status,
            lastReportReason = report?.reason.orEmpty(),
            lastReportRet = report?.ret,
            lastReportMetricValues = report?.metricValues ?: emptyMap()
        )
    }

    /**
     * An empty musicId counts as a match.
     */
    private fun isChannelMatched(): Boolean {
        return matchesChannel(expectedChannelName, sessionProvider.musicId)
    }

    @Synchronized
    private fun startIfReady(snapshot: DanceRecognitionSessionModelSnapshot) {
        if (started || released) {
            return
        }
        // PENDING and RELEASED wait quietly for a later snapshot. UNAVAILABLE logs its reason and
        // also leaves started false.
        when (snapshot.state) {
            DanceRecognitionSessionModelState.PENDING,
            DanceRecognitionSessionModelState.RELEASED -> {
                return
            }

            DanceRecognitionSessionModelState.UNAVAILABLE -> {
                logMessage(
                    TAG,
                    "action=startSkip,reason=${snapshot.reason}"
                )
                return
            }

            DanceRecognitionSessionModelState.READY -> {
                // Rechecked because the channel may have changed while the model was pending.
                if (!isChannelMatched()) {
                    logMessage(
                        TAG,
                        "action=startSkip,reason=currentChannelMismatch,expected=$expectedChannelName"
                    )
                    return
                }
                val widget = sessionProvider.cameraEffectWidget
                if (widget == null) {
                    logMessage(
                        TAG,
                        "action=startSkip,reason=emptyCameraWidget"
                    )
                    return
                }
                try {
                    // The listener is set before detection is enabled so the first callbacks are
                    // routed. If no model closeable is available, the listener is removed again.
                    widget.setDanceDetectorListener(detectorListener)
                    val modelUsage = modelLeaseHolder.getModelCloseable()
                    if (modelUsage == null) {
                        widget.setDanceDetectorListener(null)
                        logMessage(
                            TAG,
                            "action=startSkip,reason=modelUsageUnavailable"
                        )
                        return
                    }
                    widget.setDanceDetectionEnabledWithModel(true, snapshot.rootDirectory, detectionParams, modelUsage)
                } catch (throwable: Throwable) {
                    runCatching { widget.setDanceDetectionEnabled(false, null, detectionParams) }
                    runCatching { widget.setDanceDetectorListener(null) }
                    modelLeaseHolder.close()
                    logMessage(
                        TAG,
                        "action=startSkip,reason=sdkStartException,error=${throwable.javaClass.simpleName}"
                    )
                    return
                }
                // started is set only after detection has been enabled without an exception.
                released = false
                started = true
                logMessage(
                    TAG,
                    "action=start,channel=$expectedChannelName,reportMode=every_callback,modelRoot=${snapshot.rootDirectory},modelVersion=${snapshot.version},danceWindowCount=${detectionParams.danceWindowCount},danceHitCount=${detectionParams.danceHitCount},danceThreshold=${detectionParams.danceThreshold},danceExitConfirmMs=${detectionParams.danceExitConfirmMs}"
                )
            }
        }
    }

    companion object {
        private const val TAG = "DanceRecognitionController"
    }
}
