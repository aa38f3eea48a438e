/*
 * Drives one session's multimodal singing detection: it waits for the shared model to be ready,
 * starts the detector on the camera effect widget, routes audio frames to it and reports each
 * detection result as a metrics window. requestStart registers for model snapshots and tries to
 * start at once, and later snapshots retry through applyModelSnapshot. Detector state callbacks
 * arm the report gate and attach or detach the audio sink. Results become gated tokens reported on
 * one background thread, and release tears all of it down. Mutating methods synchronize on the
 * controller, while started and released are volatile so the worker thread can read them.
 */
package com.bralefen.live.multimodal

import com.engine.logfile.logMessage
import com.bralefen.video_render.detector.MultimodalSingingDetector
import com.bralefen.video_render.detector.MultimodalSingingResultSnapshot
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

internal class MultimodalSingingRecognitionController @JvmOverloads constructor(
    private val sessionProvider: MultimodalSingingSessionProvider,
    private val launchArgs: MultimodalSingingLaunchArgs,
    private val audioBridge: MultimodalSingingAudioBridge,
    private val modelLeaseHolder: MultimodalSingingSessionModelLeaseHolder,
    private val reporter: ActiveSingingMetricsReporter = ActiveSingingMetricsReporter(),
) {

    /**
     * One worker thread runs reports in submission order, off the detector callback thread;
     * release stops it with shutdownNow.
     */
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "ActiveSingingMetrics")
    }
    private val reportGate = MultimodalSingingReportGate()
    private val windowFactory = ActiveSingingMetricsWindowFactory()
    private val reportLogTracker = ActiveSingingReportLogTracker()
    private val monitorStateHolder = MultimodalSingingMonitorStateHolder(launchArgs)

    @Volatile
    private var started = false

    @Volatile
    private var released = false
    /**
     * Set once a start attempt throws; after that, startIfReady no longer retries for this
     * controller.
     */
    private var modelListenerRegistered = false
    private var startFailed = false

    private val audioSink = object : MultimodalSingingAudioBridge.Sink {
        override fun pushFrame(
            buffer: ByteBuffer,
            size: Int,
            samples: Int,
            sampleBytes: Int,
            channels: Int,
            sampleRate: Int,
            sampleFmt: Int,
            timestampMs: Long,
        ): Int {
            // Returns 0 when no camera widget is available, so the frame is dropped without a
            // negative code.
            return sessionProvider.cameraEffectWidget?.pushMultimodalSingingAudio(
                buffer,
                size,
                samples,
                sampleBytes,
                channels,
                sampleRate,
                sampleFmt,
                timestampMs,
            ) ?: 0
        }

        override fun interrupt(reason: String) {
            sessionProvider.cameraEffectWidget?.interruptMultimodalSingingAudio(reason)
        }
    }

    private val modelListener = MultimodalSingingSessionModelListener { snapshot ->
        applyModelSnapshot(snapshot)
    }

    private val detectorListener = object : MultimodalSingingDetector.Listener {
        override fun onState(state: Int, errorCode: Int, sdkGeneration: Long) {
            onDetectorState(state, errorCode, sdkGeneration)
            logMessage("MultimodalSingingController", "action=state,state=$state,errorCode=$errorCode,generation=$sdkGeneration")
        }

        override fun onResult(result: MultimodalSingingResultSnapshot) {
            handleResult(result)
        }
    }

    fun getMonitorSnapshot(): MultimodalSingingMonitorSnapshot = monitorStateHolder.snapshot

    @Synchronized
    private fun handleResult(result: MultimodalSingingResultSnapshot) {
        // Results are dropped unless the gate is armed for the same SDK generation and the monitor
        // holder accepts them. The two tokens tie the later report back to the generation that
        // produced it.
        if (released || !started) return
        val token = reportGate.issueToken(result.sdkGeneration) ?: return
        val window = windowFactory.createWindow(sessionProvider.uid, sessionProvider.sessionId, result)
        val monitorToken = monitorStateHolder.issueToken(result, window) ?: return
        try {
            executor.execute {
                // The worker checks again before sending, because release or a new generation may
                // arrive while the task waits. It checks once more after sending so a stale report
                // never overwrites monitor state, though the log tracker still receives it.
                if (released || !reportGate.isCurrent(token)) return@execute
                val reportResult = reporter.report(window)
                if (reportGate.isCurrent(token)) {
                    monitorStateHolder.applyReport(monitorToken, reportResult)
                }
                reportLogTracker.onReportResult(reportResult, result.generation, result.sdkGeneration)
            }
        } catch (e: RejectedExecutionException) {
            // A rejected task is recorded as an unsent report with reason executorRejected unless
            // release is under way.
            if (!released) {
                val reportResult = ActiveSingingMetricsResult(sent = false, reason = "executorRejected")
                monitorStateHolder.applyReport(monitorToken, reportResult)
                reportLogTracker.onReportResult(reportResult, result.generation, result.sdkGeneration)
            }
        }
    }

    @Synchronized
    private fun onDetectorState(state: Int, errorCode: Int, sdkGeneration: Long) {
        // Callbacks that arrive before start or after release only invalidate outstanding tokens
        // and detach the sink.
        if (released || !started) {
            reportGate.reset()
            audioBridge.clearSink(audioSink)
            return
        }
        reportGate.onState(state, sdkGeneration)
        monitorStateHolder.updateState(state, errorCode, sdkGeneration)
        // 2 为就绪，0 为关闭，3 为出错
        when (state) {
            2 -> {
                audioBridge.setSink(audioSink)
            }

            0,
            3,
            -> {
                audioBridge.clearSink(audioSink)
            }
        }
    }

    @Synchronized
    private fun applyModelSnapshot(snapshot: MultimodalSingingSessionModelSnapshot) {
        if (released) return
        monitorStateHolder.updateReady(snapshot.isReady, snapshot.reason)
        startIfReady(snapshot)
    }

    @Synchronized
    private fun startIfReady(snapshot: MultimodalSingingSessionModelSnapshot) {
        // The skip is logged only for UNAVAILABLE snapshots; other skipped cases return silently.
        if (started || released || startFailed || !snapshot.isReady) {
            if (snapshot.state == MultimodalSingingSessionModelState.UNAVAILABLE) {
                logMessage("MultimodalSingingController", "action=startSkip,reason=${snapshot.reason}")
            }
            return
        }
        val widget = sessionProvider.cameraEffectWidget ?: run {
            logMessage("MultimodalSingingController", "action=startSkip,reason=emptyCameraWidget")
            return
        }
        try {
            // The listener is set before the model lease is taken, and every failure path below
            // removes it again.
            widget.setMultimodalSingingListener(detectorListener)
            val modelCloseable = modelLeaseHolder.retainModelUsage()
            // A null lease leaves startFailed false, so a later snapshot may retry the start.
            if (modelCloseable == null) {
                widget.setMultimodalSingingListener(null)
                logMessage("MultimodalSingingController", "action=startSkip,reason=modelUsageUnavailable")
                return
            }
            // If enabling throws, the lease is closed here before the error reaches the outer
            // handler. That handler disables the detector, clears the listener and blocks further
            // attempts.
            try {
                widget.enableMultimodalSinging(
                    true,
                    snapshot.rootDirectory,
                    modelCloseable,
                )
            } catch (error: Throwable) {
                runCatching { modelCloseable.close() }
                throw error
            }
        } catch (error: Throwable) {
            runCatching { widget.setMultimodalSingingEnabled(false, null) }
            runCatching { widget.setMultimodalSingingListener(null) }
            startFailed = true
            logMessage(
                "MultimodalSingingController",
                "action=startSkip,reason=sdkStartException,error=${error.javaClass.simpleName}",
            )
            return
        }
        started = true
        monitorStateHolder.markReleased()
        logMessage(
            "MultimodalSingingController",
            "action=start,channel=${launchArgs.channelName},modelDirectory=${snapshot.rootDirectory},modelVersion=${snapshot.version}",
        )
    }

    @Synchronized
    fun release(reason: String) {
        // Calling release again does nothing. released is set first so callbacks and the worker
        // that check it stop at once, and the detector is disabled only if it was started.
        if (released) return
        released = true
        if (modelListenerRegistered) {
            modelLeaseHolder.removeListener(modelListener)
            modelListenerRegistered = false
        }
        reportGate.reset()
        audioBridge.clearSink(audioSink)
        val widget = sessionProvider.cameraEffectWidget
        if (started) {
            runCatching { widget?.setMultimodalSingingEnabled(false, null) }
            runCatching { widget?.setMultimodalSingingListener(null) }
        }
        started = false
        monitorStateHolder.reset()
        // shutdownNow discards queued reports and interrupts a running one.
        executor.shutdownNow()
        logMessage("MultimodalSingingController", "action=release,reason=$reason")
    }

    @Synchronized
    fun requestStart() {
        // Does nothing for channels that were not selected. The model listener is added at most
        // once, and the current snapshot is tried at once instead of waiting for the next change.
        if (started || released || !launchArgs.selected) return
        if (!modelListenerRegistered) {
            modelListenerRegistered = true
            modelLeaseHolder.addListener(modelListener)
        }
        startIfReady(modelLeaseHolder.currentSnapshot)
    }

    companion object
}
