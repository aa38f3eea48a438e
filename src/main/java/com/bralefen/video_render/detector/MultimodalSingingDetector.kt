/*
 * Runs a singing-recognition SDK session fed by audio and video frames, and reports its state and
 * results to one listener. start() and close() update shared flags under stateLock and queue the
 * slow work (model check, context init, SDK creation and initialize, SDK close) on a lifecycle
 * executor. token marks which request owns the session, and generation tags every event sent out.
 * Frame pushes hold sdkLock, check the frame, reset or rebuild the session when its format
 * changes, then forward the frame. A count of queued lifecycle tasks lets the model usage handle
 * be closed only after close() and the last such task.
 */
package com.bralefen.video_render.detector

import android.graphics.PointF
import android.os.SystemClock
import com.engine.logfile.LogManagerLite
import com.bralefen.editvideo.sdk.BaseProc
import com.bralefen.manager.PreferenceManagerLite
import org.json.JSONObject
import java.io.Closeable
import java.io.File
import java.math.BigDecimal
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicLong

/**
 * Every collaborator has a default and can be replaced through the constructor. The default
 * lifecycle executor is a single named thread, so start, rebuild and close work runs one task at a
 * time in submission order.
 */
class MultimodalSingingDetector(
    private val sdkFactory: MultimodalSingingSdkFactory = MultimodalSingingSdkFactory { HJMultimodalSingingSdk() },
    private val contextInitializer: () -> Boolean = BaseProc::initInferenceContext,
    private val lifecycleExecutor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "MultimodalSingingLifecycle")
    },
    private val modelDirectoryValidator: (String) -> Boolean = { File(it).isDirectory },
    private val logger: (String) -> Unit = { LogManagerLite.getInstance().log("MultimodalSingingDetector", it) },
    private val initConfigReader: () -> String = {
        PreferenceManagerLite.getStringPrefWithDefault(
            "live_config_multimodal_singing_recognition",
            "{}"
        )
    }
) {
    // Both callbacks run on the thread that raised the event and always outside stateLock.
    // Exceptions they throw are logged and swallowed.
    interface Listener {
        fun onState(state: Int, errorCode: Int, generation: Long)
        fun onResult(result: MultimodalSingingResultSnapshot)
    }

    // Volatile because setListener and close write it, and any thread reads it without a lock.
    @Volatile
    private var listener: Listener? = null

    // stateLock guards every mutable field below, and sdkLock serializes calls into an SDK
    // instance (push, reset, close). When both are needed, sdkLock is taken first.
    private val stateLock = Any()
    private val sdkLock = Any()
    private var sdk: MultimodalSingingSdk? = null
    private var modelUsage: Closeable? = null
    // Number of lifecycle tasks queued or running. Each increment is matched by exactly one
    // releaseInFlight call.
    private var inFlightCount = 0
    // Set once an SDK close throws; from then on releaseInFlight never closes the model usage.
    private var modelUsageRetained = false
    private var started = false
    private var closed = false
    private var starting = false
    // token changes on start, rebuild, close and reset failure, so stale start tasks and SDK
    // callbacks can tell they are outdated. generation is reported with every state and result,
    // and it also moves on a successful reset.
    private var token = 0L
    private var generation = 0L
    private var modelDirectory = ""

    // Both hold values of result.generation, not times: the first is the SDK generation currently
    // being forwarded, the second the one current when the last reset succeeded.
    private var pendingTimestamp: Long? = null
    private var lastTimestamp: Long? = null
    // While true, results are dropped and a nested reset returns 0.
    private var resetInProgress = false
    // Last accepted frame formats. Null means nothing has been adopted since start or the last
    // reset, so the next push adopts its format without a reset.
    private var audioConfig: AudioConfig? = null
    private var videoConfig: VideoConfig? = null
    // It is set to 0 on each reset or new session and incremented before use, so the first frame
    // sent to the SDK afterwards gets index 1.
    private val frameCounter = AtomicLong()

    private val faceDiagnostics = MultimodalSingingFaceInputDiagnostics(
        logger = logger
    )

    fun isReady(): Boolean = synchronized(stateLock) { !closed && started && sdk != null }

    fun pushAudioFrame(
        buffer: ByteBuffer?,
        size: Int,
        samples: Int,
        sampleBytes: Int,
        channels: Int,
        sampleRate: Int,
        sampleFmt: Int,
        timestampMs: Long
    ): Int {
        // A sample format the mapper rejects returns -31006 before any other check runs.
        val sampleFormat = MultimodalSingingAudioFormatMapper.mapSampleFormat(
            sampleFmt,
            sampleBytes,
            1,
            3
        ) ?:
            return -31006
        val sdkFmt = when (sampleFormat) {
            MultimodalSingingPcmFormat.S16 -> 0
            MultimodalSingingPcmFormat.F32 -> 1
        }
        // The needed byte count is computed as a Long so it cannot overflow. For example, 1024
        // samples × 2 channels × 2 bytes needs 4096 bytes, and size must cover that without
        // exceeding the buffer capacity. Only direct buffers are accepted.
        if (
            buffer == null ||
            !buffer.isDirect ||
            size <= 0 ||
            samples <= 0 ||
            channels <= 0 ||
            sampleRate <= 0 ||
            timestampMs < 0L ||
            size > buffer.capacity() ||
            samples.toLong() * channels * sampleBytes > size
        ) {
            return -31006
        }
        // Holding sdkLock keeps closeSdk and any reset from touching an SDK between the format
        // check and the push.
        synchronized(sdkLock) {
            val currentSdk = currentSdk() ?: return -31004
            val desiredConfig = AudioConfig(sampleRate, channels, sampleFmt, sampleBytes)
            // Only a change away from an adopted format triggers a reset; the first frame after
            // start or a reset just adopts its own format.
            if (synchronized(stateLock) { audioConfig }?.let { it != desiredConfig } == true) {
                val resetCode = resetSdk(currentSdk, "audioFormatChanged")
                // A rebuild returns -31007, so the frame that caused it is dropped.
                if (resetCode < 0) return resetCode
            }
            // close() takes only stateLock and can run meanwhile, so the session is checked again
            // before pushing.
            if (!isCurrentSdk(currentSdk)) return -31004
            synchronized(stateLock) { audioConfig = desiredConfig }
            // An SDK exception becomes -31011; otherwise the SDK's own return code is passed
            // through.
            return runCatching {
                currentSdk.pushAudio(
                    buffer, size, sampleRate, channels, samples, sdkFmt, timestampMs, -1
                )
            }.getOrDefault(-31011)
        }
    }

    fun pushVideoFrame(
        buffer: ByteBuffer?,
        width: Int,
        height: Int,
        points: Array<PointF>?,
        faceDetectionWidth: Int,
        faceDetectionHeight: Int,
        faceScale: Float,
        rotation: Int,
        frontCamera: Boolean
    ): Int {
        if (buffer == null || !buffer.isDirect || width <= 0 || height <= 0) {
            return -31005
        }
        // Frames use 3 bytes per pixel; for example, 1280x720 needs 2,764,800 bytes. Checking the
        // Long product against Int.MAX_VALUE keeps the Int conversion and the later stride from
        // overflowing.
        val imageBytes = width.toLong() * height * 3L
        if (imageBytes > Int.MAX_VALUE || buffer.capacity() < imageBytes.toInt()) {
            return -31005
        }
        // Face mapping runs outside the locks. A null result still lets the frame be pushed, just
        // without a face.
        val mappedFace = MultimodalSingingFaceMapper.toMappedFace(
            points,
            faceDetectionWidth,
            faceDetectionHeight,
            faceScale,
            width,
            height,
            rotation,
            frontCamera
        )
        // Counted for every frame that passed the buffer checks, whether or not it reaches the
        // SDK.
        faceDiagnostics.recordFrame(points != null, mappedFace != null)
        synchronized(sdkLock) {
            val currentSdk = currentSdk() ?: return -31004
            val desiredConfig = VideoConfig(width, height)
            if (synchronized(stateLock) { videoConfig }?.let { it != desiredConfig } == true) {
                val resetCode = resetSdk(currentSdk, "videoFormatChanged")
                if (resetCode < 0) return resetCode
            }
            if (!isCurrentSdk(currentSdk)) return -31004
            synchronized(stateLock) { videoConfig = desiredConfig }
            // Rows are packed, so stride is width * 3; it fits in an Int because the whole image
            // did.
            val stride = width * 3
            return runCatching {
                // The mapped face's rotation is used when there is one; otherwise the raw rotation
                // is normalized. The timestamp is taken here rather than from the caller.
                currentSdk.pushFrame(
                    buffer,
                    width,
                    height,
                    stride,
                    mappedFace?.rotation ?: normalizeRotation(rotation),
                    frameCounter.incrementAndGet(),
                    SystemClock.elapsedRealtime(),
                    mappedFace?.face
                )
            }.getOrDefault(-31010)
        }
    }

    fun recordFaceDetection(result: Int, detected: Boolean) {
        faceDiagnostics.recordLookup(result, detected)
    }

    // Does nothing without a started session. The reset code is ignored, and the call can end in a
    // rebuild just as a format change can.
    fun requestReset(reason: String) {
        synchronized(sdkLock) {
            val currentSdk = currentSdk() ?: return
            resetSdk(currentSdk, reason)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    // Ignored when closed, starting, running or holding an SDK, or when a usage for a different
    // directory is still held. In every ignored case the offered usage goes to
    // DanceDetector.closeQuietly. A null directory becomes an empty string.
    fun start(modelDirectory: String?, modelUsage: Closeable?) {
        val request = synchronized(stateLock) {
            val requestedDirectory = modelDirectory?.trim().orEmpty()
            if (
                closed ||
                started ||
                starting ||
                sdk != null ||
                (this.modelUsage != null && this.modelDirectory != requestedDirectory)
            ) {
                DanceDetector.closeQuietly(modelUsage)
                return
            }
            // Only the first usage is kept, because the held one is released only after close(). A
            // later start for the same directory reuses it and closes the new one.
            if (this.modelUsage == null) {
                this.modelUsage = modelUsage
            } else {
                DanceDetector.closeQuietly(modelUsage)
            }
            this.modelDirectory = requestedDirectory
            generation += 1
            token += 1
            starting = true
            // Counts the start task; submitStart's task or its rejection path releases it.
            inFlightCount += 1
            StartRequest(token, generation, requestedDirectory)
        }
        notifyState(1, 0, request.generation)
        submitStart(request)
    }

    // Runs once. It detaches the SDK, clears all session state and bumps token, so a start still
    // running discards its SDK. State 0 is sent before the listener is dropped, then the SDK close
    // is queued and the executor shut down.
    fun close() {
        val request = synchronized(stateLock) {
            if (closed) return
            closed = true
            started = false
            starting = false
            token += 1
            generation += 1
            CloseRequest(sdk.also { sdk = null }, generation).also { resetState() }.also { inFlightCount += 1 }
        }
        notifyState(0, 0, request.generation)
        listener = null
        submitClose(request.sdk, shutdownAfterClose = true)
    }

    // Runs on the lifecycle thread, and the replaced SDK is closed before a new one is created.
    // Each failing step reports state 3 through failStart: -31001 for the directory, -31002 for
    // the context, -31008 for a creation or initialize exception, or the negative code initialize
    // returned.
    private fun startSession(request: StartRequest, sdkToClose: MultimodalSingingSdk?) {
        closeSdk(sdkToClose)
        if (!modelDirectoryValidator(request.modelDirectory)) {
            failStart(request, -31001)
            return
        }
        val contextReady = runCatching { contextInitializer() }.getOrElse {
            logger("action=contextInitException,error=${it.javaClass.simpleName}")
            false
        }
        if (!contextReady) {
            failStart(request, -31002)
            return
        }
        val candidate = runCatching { sdkFactory.create() }.getOrElse {
            logger("action=sdkCreateException,error=${it.javaClass.simpleName}")
            failStart(request, -31008)
            return
        }
        // One version cache per session, captured by the result callback together with the request
        // token.
        val versionCache = RecognitionModelVersionCache()
        val initCode = runCatching {
            // Fixed parameters go in first, then the configurable ones from buildInitParams; their
            // keys do not overlap.
            val initParams = linkedMapOf<String, Any>(
                "modelDirectory" to request.modelDirectory,
                "timestampMode" to "arrival",
                "postprocessEnabled" to true,
                "backend" to "litert"
            )
            initParams.putAll(buildInitParams())
            candidate.initialize(initParams) { result ->
                dispatchResult(request.token, result, versionCache)
            }
        }.getOrElse {
            logger("action=initException,error=${it.javaClass.simpleName}")
            -31008
        }
        if (initCode < 0) {
            closeSdk(candidate)
            failStart(request, initCode)
            return
        }
        // The SDK is accepted only if no close, rebuild or newer start has changed token
        // meanwhile. Otherwise the new SDK is closed and no state is reported.
        val accepted = synchronized(stateLock) {
            if (closed || request.token != token) false else {
                sdk = candidate
                started = true
                starting = false
                resetState()
                true
            }
        }
        if (!accepted) {
            closeSdk(candidate)
            return
        }
        notifyState(2, 0, request.generation)
    }

    // Each default can be overridden from the named node of the stored JSON. A missing or null
    // node gives the defaults silently, while an invalid node or unparsable JSON gives them with a
    // log line. Only keys listed here are read. Ints must be whole and in range, so 3500 or 3500.0
    // is taken but 3500.5 or "3500" falls back; booleans must be JSON booleans.
    private fun buildInitParams(): Map<String, Any> {
        val defaults = linkedMapOf<String, Any>(
            "startWindowMs" to 5_000,
            "startEvidenceMaxMs" to 3_500,
            "endHoldMinMs" to 3_000,
            "endHoldMaxMs" to 8_000,
            "fastStartEnabled" to true,
            "audioGainEnabled" to false,
            "audioLevelEnabled" to false
        )
        val obj = try {
            val raw = JSONObject(initConfigReader())
            if (!raw.has("multimodal_singing_recognition") ||
                raw.isNull("multimodal_singing_recognition")
            ) {
                return defaults
            }
            raw.optJSONObject("multimodal_singing_recognition") ?: run {
                logger("action=initParamsDefault,reason=invalidConfigNode")
                return defaults
            }
        } catch (e: Exception) {
            logger("action=initParamsDefault,error=${e.javaClass.simpleName}")
            return defaults
        }
        return defaults.mapValues { (key, defaultValue) ->
            if (!obj.has(key) || obj.isNull(key)) defaultValue else {
                val value = obj.opt(key)
                val parsed = when (defaultValue) {
                    is Int -> (value as? Number)?.toIntExact()
                    is Boolean -> value as? Boolean
                    else -> null
                }
                parsed ?: defaultValue.also { logger("action=initParamDefault,field=$key,reason=invalidType") }
            }
        }
    }

    // Replaces the session with a new one on the same model directory. The old SDK is detached at
    // once, so pushes get -31004 until the new session is accepted. State 1 is sent with the new
    // generation, and the queued task closes the old SDK before starting anew. If the executor
    // refuses, the old SDK is closed on a fallback thread and state 3 with -31003 is reported.
    private fun rebuild(currentSdk: MultimodalSingingSdk, reason: String) {
        val request = synchronized(stateLock) {
            // Returns without effect once this SDK is no longer current, for example after a close
            // or an earlier rebuild.
            if (!isCurrentSdkUnlocked(currentSdk)) return
            started = false
            sdk = null
            starting = true
            token += 1
            generation += 1
            resetState()
            inFlightCount += 1
            StartRequest(token, generation, modelDirectory)
        }
        logger("action=rebuild,reason=$reason,generation=${request.generation}")
        notifyState(1, 0, request.generation)
        try {
            lifecycleExecutor.execute {
                try {
                    startSession(request, currentSdk)
                } finally {
                    releaseInFlight()
                }
            }
        } catch (e: RejectedExecutionException) {
            // closeSdkAsync also releases the in-flight count taken above.
            closeSdkAsync(currentSdk)
            failStart(request, -31003)
        }
    }

    // Results are dropped for a stale token, a closed or unstarted session, or while a reset runs.
    // After each reset only one SDK generation is followed: the first result whose generation
    // differs from the one recorded at the reset fixes it. For example, with a reset recorded at
    // 4, later results of 4 are ignored, the first 5 becomes pending, and a later 6 is dropped
    // until the next reset. Each snapshot carries this detector's generation beside the SDK's.
    private fun dispatchResult(
        ownerToken: Long,
        result: MultimodalSingingSdkResult,
        versionCache: RecognitionModelVersionCache
    ) {
        val snapshot = synchronized(stateLock) {
            if (closed || !started || sdk == null || ownerToken != token || resetInProgress) return
            val pendingReset = pendingTimestamp
            if (pendingReset == null) {
                if (lastTimestamp == result.generation) return
                pendingTimestamp = result.generation
                lastTimestamp = null
            } else if (pendingReset != result.generation) {
                return
            }
            MultimodalSingingResultSnapshot(
                generation = generation,
                sdkGeneration = result.generation,
                summaryState = result.summaryState,
                hasProbability = result.hasProbability,
                probability = result.probability,
                finalState = result.finalState,
                inferenceMs = result.inferenceMs,
                queueMs = result.queueMs,
                message = result.message,
                modelVersion = versionCache.resolve(result.modelVersion)
            )
        }
        runCatching { listener?.onResult(snapshot) }.onFailure {
            logger("action=resultListenerFailed,error=${it.javaClass.simpleName}")
        }
    }

    // Called with sdkLock held. It returns -31004 when the SDK is no longer current and 0 when a
    // reset is running or would change nothing. A handoff to rebuild returns -31007, and a failed
    // reset returns its code after handleResetFailure. A successful reset returns the SDK's code;
    // it first clears the formats and frame counter, records the pending generation, bumps
    // generation and reports state 2.
    private fun resetSdk(currentSdk: MultimodalSingingSdk, reason: String): Int {
        val timestamp: Long?
        synchronized(stateLock) {
            if (!isCurrentSdkUnlocked(currentSdk)) return -31004
            if (resetInProgress) return 0
            val pendingReset = pendingTimestamp
            // No pending generation but a recorded last one means a reset already happened and no
            // newer result has arrived. If no frame format has been adopted since, another reset
            // would change nothing.
            if (pendingReset == null && lastTimestamp != null && audioConfig == null && videoConfig == null) return 0
            if (pendingReset != null) {
                // Results are held back from here until the reset finishes.
                resetInProgress = true
            }
            timestamp = pendingReset
        }
        // Without a pending result timestamp the session cannot be reset in place, so it is rebuilt
        if (timestamp == null) {
            rebuild(currentSdk, reason)
            return -31007
        }
        // An SDK exception counts as failure code -31009.
        val code = runCatching { currentSdk.reset() }.getOrElse {
            logger("action=resetException,reason=$reason,error=${it.javaClass.simpleName}")
            -31009
        }
        if (code < 0) {
            handleResetFailure(currentSdk, code, reason)
            return code
        }
        val newGeneration: Long
        synchronized(stateLock) {
            // If a close happened during the SDK reset, -31004 is returned and no state is sent.
            if (!isCurrentSdkUnlocked(currentSdk)) return -31004
            generation += 1
            newGeneration = generation
            lastTimestamp = timestamp
            pendingTimestamp = null
            audioConfig = null
            videoConfig = null
            frameCounter.set(0)
        }
        notifyState(2, 0, newGeneration)
        // The flag is cleared only while the same session and generation are still current, so
        // state changed by the listener or another thread is left alone.
        synchronized(stateLock) {
            if (isCurrentSdkUnlocked(currentSdk) && generation == newGeneration) {
                resetInProgress = false
            }
        }
        return code
    }

    // Token moves on so late results of the dropped session are ignored. State 3 carries the
    // unchanged generation, and the SDK is closed on the executor. The model usage stays held for
    // a later start with the same directory.
    private fun handleResetFailure(currentSdk: MultimodalSingingSdk, errorCode: Int, reason: String) {
        val failedGeneration: Long
        synchronized(stateLock) {
            if (!isCurrentSdkUnlocked(currentSdk)) return
            started = false
            sdk = null
            starting = false
            token += 1
            resetState()
            inFlightCount += 1
            failedGeneration = generation
        }
        logger("action=resetFailed,reason=$reason,errorCode=$errorCode")
        notifyState(3, errorCode, failedGeneration)
        submitClose(currentSdk, shutdownAfterClose = false)
    }

    // Callers hold stateLock.
    private fun resetState() {
        pendingTimestamp = null
        lastTimestamp = null
        resetInProgress = false
        audioConfig = null
        videoConfig = null
        frameCounter.set(0)
    }

    // For example, -90 becomes 270 and 450 becomes 90.
    private fun normalizeRotation(rotation: Int): Int = ((rotation % 360) + 360) % 360

    // Going through the decimal string lets whole doubles such as 3500.0 convert. Fractions,
    // values outside Int range, NaN and infinity give null.
    private fun Number.toIntExact(): Int? = try {
        BigDecimal(toString()).intValueExact()
    } catch (e: ArithmeticException) {
        null
    } catch (e: NumberFormatException) {
        null
    }

    // state: 0 closed, 1 starting, 2 ready, 3 failed
    private fun notifyState(state: Int, errorCode: Int, eventGeneration: Long) {
        runCatching { listener?.onState(state, errorCode, eventGeneration) }.onFailure {
            logger("action=stateListenerFailed,error=${it.javaClass.simpleName}")
        }
    }

    private fun isCurrentSdk(currentSdk: MultimodalSingingSdk): Boolean = synchronized(stateLock) {
        isCurrentSdkUnlocked(currentSdk)
    }

    // Callers must hold stateLock; the SDK is compared by identity.
    private fun isCurrentSdkUnlocked(currentSdk: MultimodalSingingSdk): Boolean =
        !closed && started && sdk === currentSdk

    // Null while starting, after close, or between a rebuild and its acceptance.
    private fun currentSdk(): MultimodalSingingSdk? = synchronized(stateLock) {
        sdk?.takeIf { !closed && started }
    }

    // Taking sdkLock means an SDK is never closed in the middle of a push or reset. A close that
    // throws sets modelUsageRetained.
    private fun closeSdk(sdkToClose: MultimodalSingingSdk?) {
        if (sdkToClose == null) return
        synchronized(sdkLock) {
            runCatching { sdkToClose.close() }.onFailure {
                synchronized(stateLock) { modelUsageRetained = true }
                logger("action=closeFailed,modelUsageRetained=true,error=${it.javaClass.simpleName}")
            }
        }
    }

    // Used when the executor rejects work, for example after close() shut it down. A dedicated
    // thread closes the SDK and releases the count; a null SDK only releases it.
    private fun closeSdkAsync(sdkToClose: MultimodalSingingSdk?) {
        if (sdkToClose == null) {
            releaseInFlight()
            return
        }
        Thread({
            try {
                closeSdk(sdkToClose)
            } finally {
                releaseInFlight()
            }
        }, "MultimodalSingingCloseFallback").start()
    }

    // check() throws if releases outnumber increments. The usage is taken and cleared under the
    // lock, so it is closed outside the lock at most once.
    private fun releaseInFlight() {
        val usageToClose = synchronized(stateLock) {
            inFlightCount -= 1
            check(inFlightCount >= 0)
            if (closed && inFlightCount == 0 && !modelUsageRetained) {
                modelUsage.also { modelUsage = null }
            } else {
                null
            }
        }
        DanceDetector.closeQuietly(usageToClose)
    }

    // The close is queued before shutdown, and ExecutorService.shutdown still runs already queued
    // tasks.
    private fun submitClose(sdkToClose: MultimodalSingingSdk?, shutdownAfterClose: Boolean) {
        try {
            lifecycleExecutor.execute {
                try {
                    closeSdk(sdkToClose)
                } finally {
                    releaseInFlight()
                }
            }
            if (shutdownAfterClose) {
                lifecycleExecutor.shutdown()
            }
        } catch (e: RejectedExecutionException) {
            closeSdkAsync(sdkToClose)
        }
    }

    // If the executor refuses, the count is released at once. State 3 with -31003 is sent only if
    // this request still owns the session. starting is cleared, so a new start can be issued.
    private fun submitStart(request: StartRequest) {
        try {
            lifecycleExecutor.execute {
                try {
                    startSession(request, null)
                } finally {
                    releaseInFlight()
                }
            }
        } catch (e: RejectedExecutionException) {
            releaseInFlight()
            val owned = synchronized(stateLock) {
                if (request.token != token || closed) return@synchronized false
                starting = false
                true
            }
            if (owned) {
                notifyState(3, -31003, request.generation)
            }
        }
    }

    // State 3 is reported only if no close or newer request has replaced this one. The model usage
    // and directory stay held for a retry.
    private fun failStart(request: StartRequest, errorCode: Int) {
        val owned = synchronized(stateLock) {
            if (closed || request.token != token) return@synchronized false
            starting = false
            started = false
            true
        }
        if (owned) {
            notifyState(3, errorCode, request.generation)
        }
    }

    // Compared by value to detect a format change between pushes.
    private data class AudioConfig(
        val sampleRate: Int,
        val channels: Int,
        val sampleFmt: Int,
        val sampleBytes: Int
    )

    private data class VideoConfig(
        val width: Int,
        val height: Int
    )

    // Captured under stateLock, so the worker uses the values of its own request.
    private data class StartRequest(
        val token: Long,
        val generation: Long,
        val modelDirectory: String
    )

    private data class CloseRequest(
        val sdk: MultimodalSingingSdk?,
        val generation: Long
    )

    companion object
}
