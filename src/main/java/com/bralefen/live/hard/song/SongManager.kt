/*
 * Feeds captured accompaniment PCM into a native audio-recognition kit, turns the kit's results
 * into report windows, and sends metrics for them. Callers change the session through
 * startSession, clearSession, refreshSession and release, and every change bumps a generation
 * number. Audio is pushed on the caller's thread, while kit preparation, SDK callbacks, resets and
 * model acquisition run on one worker HandlerThread. Each posted task checks the generation or
 * request id it captured and drops its work once a newer session exists. stateLock guards the
 * session swap, prepare scheduling and model lease fields, and audioKitLock guards the installed
 * kit, so a push never races an install or reset.
 */
package com.bralefen.live.hard.song

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import com.CybeNix.entry.player.HJAudioKitJni
import com.CybeNix.utils.HJBaseListener
import com.engine.logfile.logMessage
import com.bralefen.dynamicloader.MediaModelLease
import com.bralefen.dynamicloader.MediaModelManager
import com.bralefen.dynamicloader.SupportedMediaModel
import com.bralefen.editvideo.sdk.BaseProc
import com.bralefen.live.hard.KtvCloudConfig
import com.bralefen.live.hard.KtvSingingRecognitionConfig
import com.bralefen.user.UserUtilsLite
import com.bralefen.video_render.detector.RecognitionModelVersionCache
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicLong

/**
 * 单例类，用于处理音频识别
 */
object SongManager {

    private const val NAME = "SongManager"

    /**
     * The thread is started when the object initializes and is never quit. Every deferred task
     * runs on it in posting order, so prepare, reset and result handling never overlap.
     */
    private val workerThread = HandlerThread("SongRecognition").apply { start() }
    private val workerHandler = Handler(workerThread.looper)

    /**
     * Held around every read or write of audioKitOwner together with the ready flag and input
     * config, so pushPcm sees a consistent kit.
     */
    private val audioKitLock = Any()
    /**
     * Held while replacing sessionSnapshot, scheduling a prepare, and changing the model lease
     * fields recognitionSource, acquiringModel and modelSessionActive.
     */
    private val stateLock = Any()
    private var audioKitOwner: SongRecognitionAudioKitOwner<HJAudioKitJni>? = null
    private var audioKitListener: HJBaseListener? = null

    /**
     * Set true only when a prepared kit is installed. It is cleared by clearPrepareState,
     * schedulePrepare, resetAudioKit and release.
     */
    @Volatile
    private var audioKitReady = false

    /**
     * The sample rate, channels and format the installed kit was initialized with. pushPcm only
     * forwards frames whose config equals it.
     */
    @Volatile
    private var audioKitInputConfig: SongRecognitionInputConfig? = null

    private val prepareRequestTracker = SongRecognitionPrepareRequestTracker()
    private val windowAggregator = SongRecognitionWindowAggregator()
    private val retryGate = SongRecognitionRetryGate()
    private val metricsReporter = SongMetricsReporter()

    /**
     * Replaced whole rather than mutated, so a reader that copies it once sees one consistent
     * session. The generation field is what stale tasks compare against.
     */
    @Volatile
    private var sessionSnapshot = SongRecognitionSessionSnapshot(
        generation = 0L,
        scene = KtvRecognitionScene.NONE,
        songId = "",
        trackIndex = -1,
        isPlaying = false
    )

    /**
     * The id of the prepare request whose kit is installed, or -1 when none is. SDK callbacks
     * tagged with another id are ignored.
     */
    @Volatile
    private var audioKitRequestId = -1L

    @Volatile
    private var recognitionTargets: List<SongRecognitionTarget> = emptyList()

    @Volatile
    private var reportWindow: SongRecognitionReportWindow? = null

    @Volatile
    private var metricsResult: SongMetricsReportResult? = null

    @Volatile
    private var lastDropLogTime: Long = 0L

    @Volatile
    private var lastPushLogTime: Long = 0L

    @Volatile
    private var lastMetricsLogTime: Long = 0L

    @Volatile
    private var lastSkipLogTime: Long = 0L

    /**
     * Incremented by startSession, clearSession and release. Each new value marks every earlier
     * queued task and callback as stale.
     */
    private val generationCounter = AtomicLong(0)
    private var recognitionSource = KtvRecognitionSource.NONE
    /**
     * A separate counter for model lease acquisition. A lease returned for an older value is
     * closed instead of being stored.
     */
    private val modelSessionGeneration = AtomicLong(0)
    private var modelLease: MediaModelLease? = null
    private var acquiringModel = false
    private var modelSessionActive = false

    /**
     * 伴奏音量变化。
     * @param volume 音量，取值 0.0~1.0
     */
    fun onPlayMusicVolumeChanged(volume: Float, reason: String) {
        // The volume is clamped, then written as a copy of the current snapshot without taking
        // stateLock. The generation is not changed, so work already queued stays valid.
        val snapshot = sessionSnapshot.copy(
            playMusicVolume = clampVolume(volume)
        )
        sessionSnapshot = snapshot
        logMessage(
            NAME,
            "action=onKtvPlayMusicVolumeChanged," +
                    "reason=$reason," +
                    "generation=${snapshot.generation}," +
                    "playMusicVolume=${snapshot.playMusicVolume}," +
                    "playMusicVolumeReportThreshold=${snapshot.cloudConfig.playMusicVolumeReportThreshold}," +
                    "canReport=${snapshot.exceedsThreshold()}"
        )
        // The below-threshold path is only queued here. handleVolumeChanged re-checks against the
        // newest snapshot before it discards any aggregated data.
        if (!snapshot.exceedsThreshold()) {
            workerHandler.post {
                handleVolumeChanged(snapshot, reason)
            }
        }
    }

    /**
     * 开启识别。
     */
    internal fun startSession(
        scene: KtvRecognitionScene,
        songId: String,
        liveId: String,
        trackIndex: Int,
        isPlaying: Boolean,
        playMusicVolume: Float,
        reason: String
    ) {
        // The cloud config is read once per session and frozen into the snapshot, together with
        // the thresholds derived from it. Later config changes apply only from the next
        // startSession.
        val cloudConfig = KtvCloudConfig.getSingingRecognitionConfig()
        val newSnapshot = SongRecognitionSessionSnapshot(
            generation = generationCounter.incrementAndGet(),
            scene = scene,
            songId = songId,
            liveId = liveId.trim(),
            uid = currentUserId(),
            reportVersion = reportVersion,
            trackIndex = trackIndex,
            isPlaying = isPlaying,
            playMusicVolume = clampVolume(playMusicVolume),
            cloudConfig = cloudConfig,
            thresholds = SongRecognitionThresholds.fromConfig(cloudConfig)
        )
        // The old snapshot is read outside the lock and is used only for the from= part of the
        // state-change log.
        val oldSnapshot = sessionSnapshot
        synchronized(stateLock) {
            sessionSnapshot = newSnapshot
            // This clears the pending prepare and marks the kit not ready. pushPcm then stops
            // forwarding frames and schedules a fresh prepare for the new generation.
            clearPrepareState()
            windowAggregator.reset()
            retryGate.reset()
            recognitionTargets = emptyList()
            reportWindow = null
            metricsResult = null
            // The queued task logs the change and then resets the kit, but only if no newer
            // session has replaced this one before the task runs.
            workerHandler.post {
                logKtvStateChanged(
                    sessionSnapshot = newSnapshot,
                    reason = reason,
                    oldSnapshot = oldSnapshot,
                    songId = songId,
                    trackIndex = trackIndex,
                    isPlaying = isPlaying,
                    cloudConfig = cloudConfig
                )
            }
        }
    }

    /**
     * 推送 PCM 音频数据。
     */
    internal fun pushPcmFrame(frame: KtvRecognitionPcmFrame): Int {
        return pushPcm(
            buffer = frame.buffer,
            size = frame.size,
            samples = frame.samples,
            channels = frame.channels,
            sampleRate = frame.sampleRate,
            sampleFmt = frame.sampleFmt
        )
    }

    /**
     * 推送 PCM 音频数据。
     *
     * @param buffer  解码后的 PCM 数据（ByteBuffer）
     * @param size    PCM 数据字节数
     * @param samples 每声道 sample 数（采样点数）
     * @param channels 声道数
     * @param sampleRate 采样率
     * @param sampleFmt 采样格式，仅接受 1 和 3
     */
    fun pushPcm(
        buffer: ByteBuffer?,
        size: Int,
        samples: Int,
        channels: Int,
        sampleRate: Int,
        sampleFmt: Int
    ): Int {
        // The session is captured once. Later steps compare its generation so a frame that arrives
        // during a session switch is not sent to the new session's kit.
        val expectedSession = sessionSnapshot
        if (!isEligible(expectedSession)) {
            return 0
        }
        if (!isValidPcm(buffer, size, samples, channels, sampleRate, sampleFmt)) {
            logDroppedPcm(
                reason = "invalidPcm",
                detail = "size=$size,samples=$samples,channels=$channels," +
                        "sampleRate=$sampleRate,sampleFmt=$sampleFmt"
            )
            return 0
        }
        val inputConfig = SongRecognitionInputConfig(sampleRate, channels, sampleFmt)
        // When no matching kit is ready, the frame is dropped and a prepare is requested, unless
        // recent failures for this generation and config have put the retry gate in backoff.
        if (!isAudioKitReadyFor(inputConfig)) {
            if (retryGate.isInBackoff(
                    expectedSession.generation,
                    inputConfig,
                    SystemClock.elapsedRealtime()
                )
            ) {
                return 0
            }
            schedulePrepare(
                expectedSession = expectedSession,
                inputConfig = inputConfig,
                reason = "capturePcm"
            )
            return 0
        }
        // buffer is non-null because isValidPcm checked it. slice() gives an independent position
        // and limit, so the caller's buffer state is left untouched.
        val sourceBuffer = buffer!!.slice()
        // The byte count is capped at what the buffer holds. With size 4096 and 3000 bytes
        // remaining, pushSize is 3000. With size 1024 and 4096 remaining, the limit is cut to
        // 1024.
        val pushSize = size.coerceAtMost(sourceBuffer.remaining())
        if (pushSize <= 0) {
            return 0
        }
        if (pushSize < sourceBuffer.remaining()) {
            sourceBuffer.limit(pushSize)
        }
        val pushRet = synchronized(audioKitLock) {
            val kit = currentAudioKit()
            // Readiness is checked again under the lock because a reset or a new prepare on the
            // worker may have happened since isAudioKitReadyFor returned.
            if (audioKitReady && kit != null &&
                audioKitInputConfig == inputConfig &&
                sessionSnapshot.generation == expectedSession.generation
            ) {
                // The timestamp passed is wall-clock time. The native result is used only to log
                // negative values.
                kit.pushPcm(
                    sourceBuffer,
                    pushSize,
                    samples,
                    channels,
                    sampleRate,
                    sampleFmt,
                    System.currentTimeMillis()
                )
            } else {
                0
            }
        }
        if (pushRet < 0) {
            logPushPcmFailure(pushRet, inputConfig)
        }
        // Every path returns 0, so callers cannot tell a forwarded frame from a dropped one.
        return 0
    }

    /**
     * 释放资源。
     */
    internal fun release(reason: String) {
        // The replacement session has a new generation and no song, so isEligible decides for it
        // and pushPcm returns before it does any work.
        val newSession = SongRecognitionSessionSnapshot(
            generation = generationCounter.incrementAndGet(),
            scene = KtvRecognitionScene.NONE,
            songId = "",
            liveId = "",
            uid = 0L,
            reportVersion = reportVersion,
            trackIndex = -1,
            isPlaying = false
        )
        synchronized(stateLock) {
            sessionSnapshot = newSession
            // This drops every task still queued on the worker, including prepares, SDK results
            // and model acquisition. A task already running sees the bumped generations and
            // discards its result.
            workerHandler.removeCallbacksAndMessages(null)
            clearPrepareState()
            modelLease?.close()
            modelLease = null
            recognitionSource = KtvRecognitionSource.NONE
            // Bumping the model generation makes any acquisition in progress treat its lease as
            // stale and close it.
            modelSessionGeneration.incrementAndGet()
            acquiringModel = false
            modelSessionActive = false
        }
        windowAggregator.reset()
        retryGate.reset()
        recognitionTargets = emptyList()
        reportWindow = null
        metricsResult = null
        // The kit is torn down under its own lock after stateLock is released. A push in progress
        // therefore finishes before the owner is closed.
        synchronized(audioKitLock) {
            audioKitOwner?.close()
            audioKitOwner = null
            audioKitListener = null
            audioKitReady = false
            audioKitInputConfig = null
        }
        logMessage(NAME, "action=release,reason=$reason")
    }

    /**
     * 无效化当前录音链路。
     */
    internal fun clearSession(reason: String) {
        val session = sessionSnapshot
        // Only the generation changes, so the song, scene and volume are kept. The kit reset is
        // queued and runs only if this generation is still current at that point.
        val newSession = session.copy(generation = generationCounter.incrementAndGet())
        synchronized(stateLock) {
            sessionSnapshot = newSession
            clearPrepareState()
            windowAggregator.reset()
            retryGate.reset()
            recognitionTargets = emptyList()
            reportWindow = null
            metricsResult = null
            workerHandler.post {
                resetAudioKitAsync(newSession, reason)
            }
        }
    }

    /**
     * 处理 KTV 识别状态快照。
     */
    internal fun onKtvStateSnapshot(
        snapshot: KtvRecognitionStateSnapshot,
        reason: String
    ) {
        // Model acquisition starts before the session switch. Both are requested together from one
        // coordinator snapshot.
        beginModelAcquire(snapshot.source, reason)
        startSession(
            scene = snapshot.scene,
            songId = snapshot.songId,
            liveId = snapshot.liveId,
            trackIndex = snapshot.trackIndex,
            isPlaying = snapshot.isPlaying,
            playMusicVolume = snapshot.playMusicVolume,
            reason = "coordinator:$reason"
        )
    }

    private fun beginModelAcquire(source: KtvRecognitionSource, reason: String) {
        // NONE never starts acquisition and leaves the current lease in place.
        if (source == KtvRecognitionSource.NONE) {
            return
        }
        val generation: Long
        synchronized(stateLock) {
            // A different source invalidates the current lease and any acquisition in flight
            // before a new one is considered.
            if (recognitionSource != source) {
                modelSessionGeneration.incrementAndGet()
                acquiringModel = false
                modelSessionActive = false
                modelLease?.close()
                modelLease = null
                recognitionSource = source
            }
            // Only one lease or acquisition exists per source. A repeated call for the same source
            // returns here.
            if (modelLease != null || acquiringModel || modelSessionActive) {
                return
            }
            acquiringModel = true
            modelSessionActive = true
            generation = modelSessionGeneration.incrementAndGet()
        }
        val posted = workerHandler.post {
            acquireModelInWorker(source, reason, generation)
        }
        // If the worker rejects the task, acquiringModel is cleared, but only when no newer model
        // generation has started since.
        if (!posted) {
            synchronized(stateLock) {
                if (modelSessionGeneration.get() == generation) {
                    acquiringModel = false
                }
            }
            logMessage(NAME, "action=acquireModel,source=$source,ready=false,reason=workerRejected")
        }
    }

    /**
     * Runs on the worker. A failed acquisition is logged and leaves a null lease, which later
     * makes prepareAudioKit record a failure.
     */
    private fun acquireModelInWorker(source: KtvRecognitionSource, reason: String, generation: Long) {
        val lease = try {
            MediaModelManager.getInstance().acquireLease(SupportedMediaModel.SINGING)
        } catch (throwable: Throwable) {
            logMessage(
                NAME,
                "action=acquireModel,source=$source,ready=false,reason=modelAcquireException,error=${throwable.javaClass.simpleName}"
            )
            null
        }
        val applied: Boolean
        synchronized(stateLock) {
            // The result counts only when neither the model generation nor the source changed
            // while acquireLease ran. Otherwise the lease is closed outside the lock.
            applied = modelSessionGeneration.get() == generation &&
                recognitionSource == source
            if (applied) {
                acquiringModel = false
                modelLease = lease
            }
        }
        if (!applied) {
            lease?.close()
            logMessage(NAME, "action=acquireModel,source=$source,ready=false,reason=staleResult")
            return
        }
        val modelReady = lease != null
        val version = lease?.version.orEmpty()
        logMessage(
            NAME,
            "action=acquireModel,source=$source,ready=$modelReady,version=$version,trigger=$reason"
        )
    }

    /**
     * With no song and no playback the session is cleared. Otherwise it restarts with the same
     * song but isPlaying forced to false and a new generation.
     */
    internal fun refreshSession(reason: String) {
        val snapshot = sessionSnapshot
        if (snapshot.songId.isEmpty() && !snapshot.isPlaying) {
            clearSession("coordinator:$reason")
            return
        }
        startSession(
            scene = snapshot.scene,
            songId = snapshot.songId,
            liveId = snapshot.liveId,
            trackIndex = snapshot.trackIndex,
            isPlaying = false,
            playMusicVolume = snapshot.playMusicVolume,
            reason = "coordinator:$reason"
        )
    }

    internal fun onPlayMusicVolume(volume: Float, reason: String) {
        onPlayMusicVolumeChanged(volume, "coordinator:$reason")
    }

    /**
     * Only records a new source and closes any old lease. Acquisition itself starts later through
     * beginModelAcquire.
     */
    internal fun beginModelSession(source: KtvRecognitionSource) {
        synchronized(stateLock) {
            if (recognitionSource != source) {
                modelSessionGeneration.incrementAndGet()
                acquiringModel = false
                modelSessionActive = false
                modelLease?.close()
                modelLease = null
                recognitionSource = source
            } else {
                return
            }
        }
        logMessage(
            NAME,
            "action=beginModelSession,source=$source,ready=false,reason=awaitingEligiblePlayback"
        )
    }

    /**
     * A call for a source that is not current does nothing, so a late end from an earlier source
     * cannot close the newer lease.
     */
    internal fun endModelSession(source: KtvRecognitionSource, reason: String) {
        synchronized(stateLock) {
            if (recognitionSource == source) {
                modelSessionGeneration.incrementAndGet()
                acquiringModel = false
                modelSessionActive = false
                modelLease?.close()
                modelLease = null
                recognitionSource = KtvRecognitionSource.NONE
            } else {
                return
            }
        }
        logMessage(NAME, "action=endModelSession,source=$source,reason=$reason")
    }

    /**
     * Each volatile is read once into a local. The fields are not read atomically together, so the
     * snapshot may mix states from a concurrent change.
     */
    internal fun createMonitorSnapshot(): SongRecognitionMonitorSnapshot {
        val session = sessionSnapshot
        val inputConfig = audioKitInputConfig
        val audioKitReady = audioKitReady
        val eligible = isEligible(session)
        val snapshot = SongRecognitionMonitorSnapshot(
            generation = session.generation,
            songId = session.songId,
            liveId = session.liveId,
            uid = session.uid,
            reportVersion = session.reportVersion,
            trackIndex = session.trackIndex,
            playMusicVolume = session.playMusicVolume,
            playMusicVolumeReportThreshold = session.cloudConfig.playMusicVolumeReportThreshold,
            isPlaying = session.isPlaying,
            cloudEnabled = session.cloudConfig.enable,
            eligible = eligible,
            audioKitReady = audioKitReady,
            isRecognizing = eligible && audioKitReady && inputConfig != null,
            activeInputConfig = inputConfig,
            lastTargets = recognitionTargets.toList(),
            lastReportWindow = reportWindow,
            lastMetricsReportResult = metricsResult
        )
        return snapshot
    }

    /**
     * Runs on the pushing thread under stateLock. The tracker decides whether a new request is
     * needed, and a null request means nothing is posted.
     */
    private fun schedulePrepare(
        expectedSession: SongRecognitionSessionSnapshot,
        inputConfig: SongRecognitionInputConfig,
        reason: String
    ) {
        synchronized(stateLock) {
            if (sessionSnapshot.generation != expectedSession.generation || !isEligible(sessionSnapshot)) {
                return
            }
            // The pending request's config is preferred over the installed one, so the log shows
            // the transition the worker will actually make.
            val previousInputConfig = prepareRequestTracker.getPendingInputConfig()
                ?: audioKitInputConfig
            val request = prepareRequestTracker.createRequest(
                sessionGeneration = expectedSession.generation,
                inputConfig = inputConfig,
                previousInputConfig = previousInputConfig
            )
            if (request == null) {
                return
            }
            // Readiness is dropped before the prepare runs, so frames stop reaching the old kit
            // while the new config is pending.
            audioKitReady = false
            audioKitRequestId = -1L
            workerHandler.post {
                runPrepareRequest(request, reason, expectedSession)
            }
        }
    }

    /**
     * Runs on the worker. completeRequest is called in finally, so the tracker is released on
     * every early return and on any thrown error.
     */
    private fun runPrepareRequest(
        request: SongRecognitionPrepareRequest,
        reason: String,
        expectedSession: SongRecognitionSessionSnapshot
    ) {
        try {
            if (!isRequestCurrent(request)) {
                return
            }
            val requestId = request.id
            val generation = request.sessionGeneration
            val previousConfig = request.previousInputConfig
            val nextConfig = request.inputConfig
            logMessage(
                NAME,
                "action=requestPrepare,reason=$reason," +
                        "requestId=$requestId,generation=$generation," +
                        "from=$previousConfig,to=$nextConfig"
            )
            // A config change resets the current kit first, and the request is checked again
            // because resetAudioKit does not itself cancel it.
            resetOnInputConfigChange(request)
            if (!isRequestCurrent(request)) {
                return
            }
            prepareAudioKit(
                expectedSession = expectedSession,
                request = request,
                reason = reason
            )
        } finally {
            prepareRequestTracker.completeRequest(request)
        }
    }

    private fun prepareAudioKit(
        expectedSession: SongRecognitionSessionSnapshot,
        request: SongRecognitionPrepareRequest,
        reason: String
    ) {
        if (!isRequestCurrent(request)) {
            return
        }
        val inputConfig = request.inputConfig
        val lease = synchronized(stateLock) {
            // A retained lease is taken only while the request is still current. This handle then
            // belongs to this prepare or to the owner built from it.
            modelLease?.takeIf { isRequestCurrent(request) }?.retain()
        }
        // A missing lease counts as a retry-gate failure, so pushPcm backs off before asking again
        // for this generation and config.
        if (lease == null) {
            if (isRequestCurrent(request)) {
                retryGate.recordFailure(
                    expectedSession.generation,
                    inputConfig,
                    SystemClock.elapsedRealtime()
                )
                logMessage(NAME, "action=prepareAudioKit,reason=$reason,result=failed,error=modelPathEmpty")
            }
            return
        }
        val modelPath = lease.rootDirectory
        var owner: SongRecognitionAudioKitOwner<HJAudioKitJni>? = null
        var ownerInstalled = false
        try {
            val playerContextReady = BaseProc.initPlayerContext()
            if (!playerContextReady) {
                if (isRequestCurrent(request)) {
                    retryGate.recordFailure(
                        expectedSession.generation,
                        inputConfig,
                        SystemClock.elapsedRealtime()
                    )
                    logMessage(
                        NAME,
                        "action=prepareAudioKit,reason=$reason,result=failed,error=playerContextInitFailed" +
                                ",inputConfig=$inputConfig,modelPath=$modelPath"
                    )
                }
                return
            }
            val kit = HJAudioKitJni()
            // The owner takes over the lease. From here, closing the owner rather than the lease
            // releases both the kit and the model.
            owner = SongRecognitionAudioKitOwner(
                kit = kit,
                modelUsage = lease,
                destroy = HJAudioKitJni::done,
                onDestroyFailed = { throwable ->
                    logMessage(
                        NAME,
                        "action=audioKitDestroyFailed,modelUsageRetained=true," +
                                "error=${throwable.javaClass.simpleName}"
                    )
                }
            )
            val params = HashMap<String, Any>()
            params["model_path"] = modelPath
            params["sample_rate"] = inputConfig.sampleRate
            params["channel"] = inputConfig.channels
            params["sample_fmt"] = inputConfig.sampleFmt
            params["target_labels"] =
                "Speech,Singing,Music,Silence,Choir,Yodeling,Rapping,Humming"
            params["top_k"] = 20
            params["score_threshold"] = 0.0
            val modelVersionCache = RecognitionModelVersionCache()
            // The listener captures the generation and request id of this prepare. Callbacks from
            // a kit that has since been replaced are filtered out in handleSdkNotify.
            val listener = HJBaseListener { type, value, desc ->
                dispatchSdkNotify(
                    expectedGeneration = expectedSession.generation,
                    expectedPipelineRequestId = request.id,
                    modelVersionCache = modelVersionCache,
                    type = type,
                    value = value,
                    desc = desc
                )
                0
            }
            val ret = kit.init(params, listener)
            if (ret >= 0) {
                // Installation happens under audioKitLock and only if the request is still
                // current. A request superseded during init leaves ownerInstalled false, so
                // finally closes the new owner.
                val staleAfterInit = synchronized(audioKitLock) {
                    if (!isRequestCurrent(request)) {
                        true
                    } else {
                        // The previous owner is closed before being replaced, so at most one kit
                        // stays installed.
                        audioKitOwner?.close()
                        audioKitOwner = owner
                        audioKitListener = listener
                        audioKitReady = true
                        audioKitInputConfig = inputConfig
                        audioKitRequestId = request.id
                        ownerInstalled = true
                        false
                    }
                }
                if (staleAfterInit) {
                    return
                }
                // Only a successful install clears the backoff for this generation and config.
                retryGate.clearFailure(expectedSession.generation, inputConfig)
                logMessage(
                    NAME,
                    "action=prepareAudioKit,reason=$reason,result=success" +
                            ",requestId=${request.id},inputConfig=$inputConfig,modelPath=$modelPath"
                )
            } else if (isRequestCurrent(request)) {
                retryGate.recordFailure(
                    expectedSession.generation,
                    inputConfig,
                    SystemClock.elapsedRealtime()
                )
                logMessage(
                    NAME,
                    "action=prepareAudioKit,reason=$reason,result=failed" +
                            ",ret=$ret,inputConfig=$inputConfig,modelPath=$modelPath"
                )
            }
        } catch (error: UnsatisfiedLinkError) {
            if (isRequestCurrent(request)) {
                retryGate.recordFailure(
                    expectedSession.generation,
                    inputConfig,
                    SystemClock.elapsedRealtime()
                )
                logMessage(
                    NAME,
                    "action=prepareAudioKit,reason=$reason,result=failed" +
                            ",error=nativeLinkageError,exception=${error.javaClass.simpleName}" +
                            ",message=${error.message.orEmpty()},inputConfig=$inputConfig" +
                            ",modelPath=$modelPath"
                )
            }
        } catch (error: Exception) {
            if (isRequestCurrent(request)) {
                retryGate.recordFailure(
                    expectedSession.generation,
                    inputConfig,
                    SystemClock.elapsedRealtime()
                )
                logMessage(
                    NAME,
                    "action=prepareAudioKit,reason=$reason,result=failed" +
                            ",error=${error.message ?: error.javaClass.simpleName}" +
                            ",inputConfig=$inputConfig,modelPath=$modelPath"
                )
            }
        } finally {
            // 未交给 audioKitOwner 时在此释放：已创建 owner 则关闭 owner，否则直接关闭模型租约
            if (!ownerInstalled) {
                if (owner == null) {
                    lease.close()
                } else {
                    owner.close()
                }
            }
        }
    }

    /**
     * Runs on the worker. It is skipped if another session change happened after clearSession
     * queued it.
     */
    private fun resetAudioKitAsync(
        expectedSession: SongRecognitionSessionSnapshot,
        reason: String
    ) {
        if (sessionSnapshot.generation != expectedSession.generation) {
            return
        }
        resetAudioKit(reason)
    }

    private fun dispatchSdkNotify(
        expectedGeneration: Long,
        expectedPipelineRequestId: Long,
        modelVersionCache: RecognitionModelVersionCache,
        type: Int,
        value: Long,
        desc: String?
    ) {
        // The native callback only queues work. All result handling runs on the worker, in order
        // with prepares and resets.
        workerHandler.post {
            handleSdkNotify(
                expectedGeneration = expectedGeneration,
                expectedPipelineRequestId = expectedPipelineRequestId,
                type = type,
                value = value,
                desc = desc,
                modelVersionCache = modelVersionCache
            )
        }
    }

    private fun handleSdkNotify(
        expectedGeneration: Long,
        expectedPipelineRequestId: Long,
        type: Int,
        value: Long,
        desc: String?,
        modelVersionCache: RecognitionModelVersionCache
    ) {
        // The result is dropped unless the session generation, the installed request id and
        // readiness all still match the kit that produced it.
        if (sessionSnapshot.generation != expectedGeneration ||
            audioKitRequestId != expectedPipelineRequestId ||
            !audioKitReady
        ) {
            return
        }
        when (type) {
            // For type 1 the value is passed on as the result timestamp, and type -1 is only
            // logged. Any other type is ignored.
            1 -> handleSdkResult(value, desc, modelVersionCache)
            -1 -> logMessage(NAME, "action=onSdkNotify,type=error,value=$value,desc=${desc.orEmpty()}")
        }
    }

    // 处理SDK结果，解析结果并更新识别目标
    private fun handleSdkResult(
        timestampMs: Long,
        desc: String?,
        modelVersionCache: RecognitionModelVersionCache
    ) {
        val session = sessionSnapshot
        if (!isEligible(session)) {
            return
        }
        val parsed = SongRecognitionResultParser.parseResult(desc)
        val modelVersionLabel = modelVersionCache.resolve(parsed.modelVersion)
        val targets = parsed.targets
        // An empty result keeps the previous targets and window untouched.
        if (targets.isEmpty()) {
            logDroppedPcm(reason = "emptyTargets", detail = "timestampMs=$timestampMs")
            return
        }
        recognitionTargets = targets
        // Below the volume threshold, partial aggregation is discarded and the metrics result is
        // recorded as skipped, so no window spans a quiet stretch.
        if (!session.exceedsThreshold()) {
            windowAggregator.reset()
            reportWindow = null
            metricsResult = SongMetricsReportResult.skipped("playMusicVolumeBelowThreshold")
            logSkippedMetrics(session, "sdkResult")
            return
        }
        // Aggregation uses monotonic worker time. Each window it completes is logged and reported
        // in the order it was returned.
        val inputConfig = audioKitInputConfig ?: return
        windowAggregator.aggregate(
            session = session,
            inputConfig = inputConfig,
            thresholds = session.thresholds,
            targets = targets,
            nowMs = SystemClock.elapsedRealtime(),
            reason = "sdkResult",
            modelVersion = modelVersionLabel
        ).forEach { window ->
            onReportWindowReady(window)
        }
    }

    private fun handleVolumeChanged(
        expectedSession: SongRecognitionSessionSnapshot,
        reason: String
    ) {
        val session = sessionSnapshot
        // The queued volume change acts only if its session is still current and still below the
        // threshold, since the volume may have risen again.
        if (session.generation != expectedSession.generation ||
            !isEligible(session) ||
            session.exceedsThreshold()
        ) {
            return
        }
        windowAggregator.reset()
        reportWindow = null
        metricsResult = SongMetricsReportResult.skipped("playMusicVolumeBelowThreshold")
        logSkippedMetrics(session, "volumeChanged:$reason")
    }

    private fun reportWindowMetrics(window: SongRecognitionReportWindow) {
        val result = metricsReporter.report(window)
        metricsResult = result
        logSingMetrics(window, result)
    }

    private fun onReportWindowReady(window: SongRecognitionReportWindow) {
        // The window is stored for createMonitorSnapshot before reporting, so monitors see it even
        // if reporting fails.
        reportWindow = window
        val message = buildString {
            append("action=onReportWindowReady")
            append(",songId=").append(window.songId)
            append(",scene=").append(window.scene)
            append(",business=").append(window.scene.toBusinessId() ?: "unsupported")
            append(",liveId=").append(window.liveId)
            append(",uid=").append(window.uid)
            append(",trackIndex=").append(window.trackIndex)
            append(",playMusicVolume=").append(window.playMusicVolume)
            append(",playMusicVolumeReportThreshold=").append(window.playMusicVolumeReportThreshold)
            append(",sampleRate=").append(window.inputConfig.sampleRate)
            append(",channels=").append(window.inputConfig.channels)
            append(",sampleFmt=").append(window.inputConfig.sampleFmt)
            append(",windowStartMs=").append(window.windowStartMs)
            append(",windowEndMs=").append(window.windowEndMs)
            append(",reason=").append(window.reason)
            append(",values=[")
            window.values.forEachIndexed { index, value ->
                if (index > 0) {
                    append(";")
                }
                append(value.label)
                append(":maxSmoothedScore=").append(value.maxSmoothedScore)
                append(",rawScore=").append(value.rawScoreAtMax)
                append(",threshold=").append(value.threshold)
                append(",active=").append(value.active)
            }
            append("]")
        }
        logMessage(NAME, message)
        reportWindowMetrics(window)
    }

    private fun currentAudioKit(): HJAudioKitJni? = audioKitOwner?.kit

    /**
     * The kit object stays installed and only its state is reset. Readiness, config and request id
     * are cleared, so the next frame triggers a new prepare.
     */
    private fun resetAudioKit(reason: String) {
        windowAggregator.reset()
        val ret = synchronized(audioKitLock) {
            val kit = currentAudioKit()
            val resetRet = kit?.reset() ?: 0
            audioKitReady = false
            audioKitInputConfig = null
            audioKitRequestId = -1L
            resetRet
        }
        logMessage(NAME, "action=resetAudioKit,reason=$reason,ret=$ret")
    }

    /**
     * There is nothing to reset when no kit config is active or the config is unchanged. Otherwise
     * retry state and results from the old format are cleared as well.
     */
    private fun resetOnInputConfigChange(request: SongRecognitionPrepareRequest) {
        val previousConfig = audioKitInputConfig ?: return
        if (previousConfig == request.inputConfig) {
            return
        }
        retryGate.reset()
        recognitionTargets = emptyList()
        reportWindow = null
        metricsResult = null
        resetAudioKit("inputConfigChanged:$previousConfig->${request.inputConfig}")
    }

    private fun clampVolume(volume: Float): Float {
        // NaN or infinite input becomes 0.6, and other values are clamped. For example, 1.4
        // becomes 1.0 and -0.2 becomes 0.0.
        if (volume.isNaN() || volume.isInfinite()) {
            return 0.6f
        }
        return volume.coerceIn(0f, 1f)
    }

    private fun currentUserId(): Long {
        // A missing, blank or non-numeric user id becomes 0.
        return UserUtilsLite.getUserId()?.trim()?.toLongOrNull() ?: 0L
    }

    private fun clearPrepareState() {
        prepareRequestTracker.clearPendingRequest()
        audioKitReady = false
        audioKitRequestId = -1L
    }

    private fun isEligible(snapshot: SongRecognitionSessionSnapshot): Boolean {
        // Eligibility is decided only by matchesAccompanimentTrack(0) on the snapshot.
        return snapshot.matchesAccompanimentTrack(0)
    }

    /**
     * A request is current only if the tracker still holds it as pending, it belongs to the
     * current generation, and that session is eligible.
     */
    private fun isRequestCurrent(request: SongRecognitionPrepareRequest): Boolean {
        val session = sessionSnapshot
        return prepareRequestTracker.isPending(request) &&
                session.generation == request.sessionGeneration &&
                isEligible(session)
    }

    private fun isAudioKitReadyFor(inputConfig: SongRecognitionInputConfig): Boolean {
        return audioKitReady && audioKitInputConfig == inputConfig
    }

    private fun isValidPcm(
        buffer: ByteBuffer?,
        size: Int,
        samples: Int,
        channels: Int,
        sampleRate: Int,
        sampleFmt: Int
    ): Boolean {
        // A direct buffer is required, and every count must be positive. Only sampleFmt values 1
        // and 3 are accepted.
        return buffer != null &&
                buffer.isDirect &&
                size > 0 &&
                buffer.remaining() > 0 &&
                samples > 0 &&
                channels > 0 &&
                sampleRate > 0 &&
                (sampleFmt == 1 || sampleFmt == 3)
    }

    private fun logDroppedPcm(reason: String, detail: String) {
        val now = SystemClock.elapsedRealtime()
        // Each log kind keeps its own timestamp. At most one line per kind is written every 2
        // seconds, and lines suppressed in between are lost.
        if (now - lastDropLogTime < 2_000L) {
            return
        }
        lastDropLogTime = now
        logMessage(NAME, "action=dropCapturePcm,reason=$reason,$detail")
    }

    private fun logSingMetrics(window: SongRecognitionReportWindow, result: SongMetricsReportResult) {
        // 成功日志不采用节流机制
        val shouldThrottle = result.status != SongMetricsReportStatus.SENT
        val now = SystemClock.elapsedRealtime()
        if (shouldThrottle && now - lastMetricsLogTime < 2_000L) {
            return
        }
        if (shouldThrottle) {
            lastMetricsLogTime = now
        }
        logMessage(
            NAME,
            "action=sendSingMetrics" +
                    ",result=${result.status.name.lowercase()}" +
                    ",reason=${result.reason}" +
                    ",ret=${result.ret ?: ""}" +
                    ",scene=${window.scene}" +
                    ",business=${result.business ?: ""}" +
                    ",songId=${window.songId}" +
                    ",liveId=${window.liveId}" +
                    ",uid=${window.uid}" +
                    ",trackIndex=${window.trackIndex}" +
                    ",playMusicVolume=${window.playMusicVolume}" +
                    ",playMusicVolumeReportThreshold=${window.playMusicVolumeReportThreshold}" +
                    ",windowStartMs=${window.windowStartMs}" +
                    ",windowEndMs=${window.windowEndMs}" +
                    ",metricKeys=${result.metricKeys.joinToString("|")}" +
                    ",metricValues=${result.metricValues.entries.joinToString("|") {
                        "${it.key}:${it.value}"
                    }}" +
                    (if (result.exceptionClass.isNullOrEmpty()) {
                        ""
                    } else {
                        ",exception=${result.exceptionClass}"
                    }) +
                    (if (result.exceptionMessage.isNullOrEmpty()) {
                        ""
                    } else {
                        ",exceptionMessage=${result.exceptionMessage}"
                    })
        )
    }

    private fun logPushPcmFailure(ret: Int, inputConfig: SongRecognitionInputConfig) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastPushLogTime < 2_000L) {
            return
        }
        lastPushLogTime = now
        logMessage(
            NAME,
            "action=pushPcm,result=failed,ret=$ret,inputConfig=$inputConfig"
        )
    }

    private fun logKtvStateChanged(
        sessionSnapshot: SongRecognitionSessionSnapshot,
        reason: String,
        oldSnapshot: SongRecognitionSessionSnapshot,
        songId: String,
        trackIndex: Int,
        isPlaying: Boolean,
        cloudConfig: KtvSingingRecognitionConfig
    ) {
        // The parameter shadows the field, so this.sessionSnapshot is the live session. A newer
        // session suppresses both the log and the reset below.
        if (this.sessionSnapshot.generation !=
            sessionSnapshot.generation
        ) {
            return
        }
        logMessage(
            NAME,
            "action=onKtvStateChanged," +
                    "reason=$reason," +
                    "from={songId=${oldSnapshot.songId},trackIndex=${oldSnapshot.trackIndex}," +
                    "isPlaying=${oldSnapshot.isPlaying}}," +
                    "to={songId=${songId},trackIndex=${trackIndex}," +
                    "isPlaying=${isPlaying}}," +
                    "scene=${sessionSnapshot.scene}," +
                    "liveId=${sessionSnapshot.liveId}," +
                    "uid=${sessionSnapshot.uid}," +
                    "eligible=${isEligible(sessionSnapshot)}," +
                    "cloudEnable=${cloudConfig.enable}," +
                    "playMusicVolume=${sessionSnapshot.playMusicVolume}," +
                    "playMusicVolumeReportThreshold=${cloudConfig.playMusicVolumeReportThreshold}"
        )
        // Every session change that is still current when this task runs resets the kit, so the
        // next eligible frame prepares it again.
        resetAudioKit("stateChanged:$reason")
    }

    private fun logSkippedMetrics(
        sessionSnapshot: SongRecognitionSessionSnapshot,
        reason: String
    ) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastSkipLogTime < 2_000L) {
            return
        }
        lastSkipLogTime = now
        logMessage(
            NAME,
            "action=skipSingMetrics" +
                    ",reason=playMusicVolumeBelowThreshold" +
                    ",source=$reason" +
                    ",songId=${sessionSnapshot.songId}" +
                    ",liveId=${sessionSnapshot.liveId}" +
                    ",uid=${sessionSnapshot.uid}" +
                    ",trackIndex=${sessionSnapshot.trackIndex}" +
                    ",playMusicVolume=${sessionSnapshot.playMusicVolume}" +
                    ",playMusicVolumeReportThreshold=" +
                    sessionSnapshot.cloudConfig.playMusicVolumeReportThreshold
        )
    }
}
