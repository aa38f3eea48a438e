/*
 * Runs the audio side of a live room around a single HJAudioCompositeManager: it creates and
 * releases the manager under the host's lock, opens microphone capture, sends the encoded AAC
 * frames to the host engine, the recorder and the transport, and hands captured PCM to the singing
 * bridge and the recognition coordinator. Music plays on the player named "ktv". Each start gets a
 * MusicCallbackSession, and every listener callback, timer tick and posted EOF task checks it, so
 * stopping or restarting makes late callbacks drop with one log entry each. CompositeManagerState
 * pairs the manager with a generation, which lets timers and PCM listeners notice when the manager
 * has been replaced. Silent PCM push mode closes the capture and pushes zero-filled buffers. The
 * next capture, atmosphere or ktv start rebuilds the manager first. Player and capture calls do
 * nothing while no manager exists, and most state changes end with a recognition snapshot.
 */
package com.bralefen.live.hard

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import com.CybeNix.audio.HJAudioListener
import com.engine.logfile.LogManager
import com.engine.logfile.LogManagerLite
import com.engine.logfile.logError
import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.live.hard.song.KtvRecognitionPcmFrame
import com.bralefen.live.hard.song.KtvRecognitionScene
import com.bralefen.live.hard.song.KtvRecognitionSource
import com.bralefen.live.hard.song.KtvRecognitionStateSnapshot
import com.bralefen.live.hard.song.KtvSingingRecognitionCoordinator
import com.bralefen.live.multimodal.MultimodalSingingAudioBridge
import com.bralefen.rtc.IRtcMusicListener
import com.bralefen.utils.LivingLog
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import java.nio.ByteBuffer
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * host supplies the engine, recorder, transport, delegate, locks and lifecycle flags.
 * singingAudioBridge may be null and then receives no PCM. legacyRecognitionEnabled is only
 * forwarded inside each recognition snapshot.
 */
class AudioNewManager(private val host: AudioOldManager.Host, private val singingAudioBridge: MultimodalSingingAudioBridge?, private val legacyRecognitionEnabled: Boolean) {
    /**
     * Output channel count and sample rate are read only by initNorraTro, so a change applies to
     * the next manager and not to the current one.
     */
    private var outChannels = DEFAULT_CHANNELS

    private var outSampleRate = DEFAULT_SAMPLE_RATE

    /**
     * inChannels is never changed here. inSampleRate is rewritten by each initNorraTro, and both
     * values size and describe the silent PCM buffer.
     */
    private var inChannels: Int = 1

    private var inSampleRate: Int = 44100

    /**
     * Becomes true only after the ktv player opens successfully, and becomes false in stopKtv and
     * releaseAllAudio. It gates real track selection and the song fields of the recognition
     * snapshot.
     */
    private val isKtving = AtomicBoolean(false)

    /**
     * Set before the capture is opened and cleared if the open fails or the capture is stopped.
     * PCM frames reach the bridge and the coordinator only while this is true.
     */
    private val isAudioRecording = AtomicBoolean(false)

    /**
     * Set once by destroy. EOF callbacks and their posted tasks check it so they do no work after
     * teardown.
     */
    private val isDestroyed = AtomicBoolean(false)

    /**
     * Cleared at every capture open, and set by the first valid PCM frame from the current manager
     * after that. The host's copy is kept in step with it.
     */
    private val capturePcmConfirmed = AtomicBoolean(false)

    /**
     * Holds the manager and its generation as one immutable pair, replaced whole, so a reader
     * never sees a new manager with an old generation.
     */
    @Volatile
    private var compositeManagerState = CompositeManagerState(null, 0L)

    @Volatile
    private var currentMusicUrl: String? = null

    /**
     * Scratch array for copying encoded frames. It only grows, to the largest frame size seen, and
     * is reused for every frame.
     */
    private var outputFrameBuffer = ByteArray(1)

    private var silentPcmBuffer: ByteBuffer? = null

    private var lastOnCapLogTimeMs: Long = 0L

    /**
     * Frames whose sysTimeMs it reports as a repeat are not handed to transportEncode.
     */
    private val uploadTimeRepeatTracker = AudioUploadTimeRepeatTracker()

    private val transportCounter = AtomicLong(0L)

    /**
     * Song length taken from onDurationReady and reset to 0 in stopKtv. It is passed unchanged in
     * position callbacks.
     */
    @Volatile
    private var totalDurationMs: Long = 0L

    /**
     * Track ids reported by the ktv player. A track index is a position in this array. It is
     * emptied at every startKtv and stopKtv, so a non-empty array means the tracks of the current
     * song are known.
     */
    @Volatile
    private var audioTrackIds: IntArray = IntArray(0)

    @Volatile
    private var musicListener: IRtcMusicListener? = null

    @Volatile
    private var headsetConnected: Boolean = false

    // bit 0: headset connected, bit 1: ear feedback with headset
    private var audioFlags: Int = 0

    /**
     * Start offset that applyPendingStartPosition applies once and then sets to 0.
     */
    @Volatile
    private var pendingStartPosMs: Long = 0L

    /**
     * Track index to apply once the tracks are known. -1 means none. The EOF loop restart passes
     * it on, so looping keeps the selected track.
     */
    @Volatile
    private var pendingDefaultTrackIndex: Int = -1

    /**
     * Set only by startMusic. Each new session copies it, and isSessionCurrent compares it.
     */
    @Volatile
    private var songId: String = ""

    @Volatile
    private var currentTrackIndex: Int = -1

    /**
     * Together these stop onAudioTrackChanged from firing again for the same index. Both are reset
     * by startMusic and stopKtv.
     */
    @Volatile
    private var audioTrackConfirmed: Boolean = false

    @Volatile
    private var confirmedTrackIndex: Int = -1

    /**
     * playMusicVolumeSet stays false until the first setPlayMusicVolume call, so startMusic
     * applies the 0.6 default only when no volume was ever chosen.
     */
    private var playMusicVolume: Float = DEFAULT_PLAY_MUSIC_VOLUME

    private var playMusicVolumeSet: Boolean = false

    @Volatile
    private var currentPositionMs: Long = 0L

    /**
     * When startMusic is told not to play, the player still opens playing, and
     * applyPendingPlaybackState pauses it once the duration arrives. The second flag makes that
     * pause happen only once per start.
     */
    @Volatile
    private var pendingStartShouldPlay: Boolean = true

    @Volatile
    private var initialPlaybackStateApplied: Boolean = false

    private val isMusicPlaying = AtomicBoolean(false)

    /**
     * 0 after a failed startCapAudio, 1 when the existing capture or manager was reused, 2 when
     * the manager was created or rebuilt during the start.
     */
    @Volatile
    private var lastCaptureResumeMode: Int = 0

    /**
     * Each timer pairs with its current task. A task compares itself with the stored one to decide
     * whether it may stop the whole timer.
     */
    private var progressTimer: Timer? = null

    private var progressTimerTask: TimerTask? = null

    private var silentPcmPushTimer: Timer? = null

    private var silentPcmPushTimerTask: TimerTask? = null

    @Volatile
    private var silentPcmPushMode: Boolean = false

    /**
     * EOF work is posted to this thread instead of running inside the player callback. The thread
     * is quit only on the first destroy.
     */
    private val eofThread: HandlerThread = HandlerThread("AudioNewManager-Eof").apply { start() }

    private val eofHandler: Handler = Handler(eofThread.looper)

    private val queryLogLock = Any()

    /**
     * Last logged value and time for each query name, used by logQueryThrottled under
     * queryLogLock.
     */
    private val queryLogStates = LinkedHashMap<String, QueryLogState>()

    /**
     * Non-null from seekMusic until a later position reading is accepted, or until a start, stop
     * or release clears it.
     */
    @Volatile
    private var pendingSeekState: PendingSeekState? = null

    /**
     * Incremented both when a session is created and when it is invalidated, so a generation
     * number is never reused.
     */
    private val sessionGenerator = AtomicLong(0L)

    @Volatile
    private var currentMusicSession: MusicCallbackSession? = null

    private val dedupeLock = Any()

    /**
     * Remembers which drop reasons have already been logged. The set is emptied after it passes
     * 200 keys.
     */
    private val dedupeKeys = LinkedHashSet<String>()

    /**
     * Listener for the atmosphere player. Only its end of file is handled, by closing that player
     * on the EOF thread.
     */
    private val atmospherePlayerListener = object : HJAudioCompositeManager.PlayerListener {
        override fun onEof(uniquePlayerName: String) {
            if (isDestroyed.get()) {
                return
            }
            if (uniquePlayerName == "atmosphere") {
                eofHandler.post {
                    if (!isDestroyed.get()) {
                        stopAtmosphere()
                    }
                }
            }
        }

        override fun onDurationReady(uniquePlayerName: String, durationMs: Long) {
        }

        override fun onTracksReady(uniquePlayerName: String, tracks: IntArray) {
        }
    }

    /**
     * Receives encoded AAC frames and capture errors from the composite manager, and fans each
     * frame out to the engine, the recorder and the transport.
     */
    private val audioListener = object : HJAudioListener {
        override fun onCapAAC(outputFrame: ByteBuffer?, size: Int, sysTimeMs: Long, flag: Int): Int {
            if (outputFrame == null) {
                return 0
            }
            // The engine gets frames only when it exists, encoding is enabled and the push is not
            // paused. The recorder and the transport below have their own checks.
            if (host.getAudioEngine() != null && host.getEncodeEnabled().get() && !host.isPushPaused()) {
                // When AudioManager.initialTrackIndex is 1, frames with flag 1 are skipped here,
                // in dispatchCapturePcmToRecorder and in transportAudioFrame alike.
                if (AudioManager.initialTrackIndex == 1 && flag == 1) {
                    return 0
                }
                // Each consumer gets its own duplicate of the buffer, which shares the bytes but
                // has its own position and limit, so one reader cannot move another's position.
                val i_ret = host.getAudioEngine().onCapAAC(outputFrame.duplicate(), 0, size, sysTimeMs, flag)
                // A return of AAC_EXTRA_READY_RET (3) makes the engine receive the host's stored
                // AAC header through set_extra, if the host has one.
                if (i_ret == AAC_EXTRA_READY_RET && host.getAudioEngine() != null && host.getMAacHeader() != null) {
                    host.getAudioEngine().set_extra(host.getMAacHeader(), host.getAacHeaderLength())
                }
            }

            dispatchCapturePcmToRecorder(outputFrame.duplicate(), size, sysTimeMs, flag)
            transportAudioFrame(outputFrame.duplicate(), size, sysTimeMs, flag)
            return 0
        }

        override fun onErr(i_err: Int): Int {
            // Only error -1 shows a toast. Every other code is ignored, and 0 is always returned.
            if (i_err == -1) {
                ToastUtils.showToast(host.getContext(), StringUtils.getString(R.string.audio_capture_error))
            }
            return 0
        }

        override fun onExtraReady(extra: ByteBuffer?, size: Int): Int {
            if (extra == null) {
                return 0
            }
            host.onAacExtraReady(extra, size)
            host.getMRecoder()?.onAudioExtra(extra, size)
            return 0
        }
    }

    /**
     * Writes both scales to the global AudioManager fields and to the live manager, so a manager
     * created later starts from the same values.
     */
    private fun applyAudioScales(capScale: Float, musicScale: Float) {
        AudioManager.defaultVolume = capScale
        AudioManager.volume = musicScale
        getCompositeManager()?.setCaptureVolume(capScale)
        getCompositeManager()?.setPlayerVolume("ktv", musicScale)
    }

    /**
     * State codes used by this class: 2 after a pause, 4 while playing, 3 after stopMusic, 5 at
     * end of file and -1 with an error code. The log is throttled on the state and error text.
     */
    private fun notifyMusicState(state: Int, error: Int = 0) {
        logQueryThrottled("notifyMusicState", "state=$state，error =$error")
        dispatchMusicState(currentMusicSession, state, error, "notifyMusicState")
    }

    /**
     * Called from onDurationReady. It does something only when startMusic asked for no playback
     * and this start has not been handled yet. A failed pause reports state -1 with the pause
     * result.
     */
    private fun applyPendingPlaybackState() {
        if (pendingStartShouldPlay || initialPlaybackStateApplied) {
            return
        }
        initialPlaybackStateApplied = true
        val pauseRet = getCompositeManager()?.pausePlayer("ktv") ?: -1
        if (pauseRet == 0) {
            isMusicPlaying.set(false)
            notifyMusicState(2)
        } else {
            notifyMusicState(-1, pauseRet)
        }
        reportRecognitionState("applyPendingPlaybackState")
    }

    /**
     * Called right after the player opens and again when the duration arrives. The first call with
     * a positive offset seeks and zeroes the offset, so the second call returns early. For
     * example, startPos 30000 seeks to 30000 ms once.
     */
    private fun applyPendingStartPosition() {
        if (pendingStartPosMs <= 0L) {
            return
        }
        currentPositionMs = pendingStartPosMs
        logMessage(TAG, buildLogMessage("applyPendingStartPosition", "beforePlayerSeek", "pendingStartPosMs=$pendingStartPosMs"))
        getCompositeManager()?.seekPlayer("ktv", pendingStartPosMs)
        logMessage(TAG, buildLogMessage("applyPendingStartPosition", "afterPlayerSeek", "pendingStartPosMs=$pendingStartPosMs"))
        pendingStartPosMs = 0L
    }

    /**
     * Sends the encoded frame to the recorder only while recording is enabled, with the same flag
     * filter as the engine path.
     */
    private fun dispatchCapturePcmToRecorder(outputFrame: ByteBuffer, size: Int, sysTimeMs: Long, flag: Int) {
        if (!host.getRecordEnabled().get()) {
            return
        }
        if (AudioManager.initialTrackIndex == 1 && flag == 1) {
            return
        }
        host.getMRecoder()?.onAudioFrame(outputFrame, size, sysTimeMs, flag)
    }

    /**
     * This is a no-op until the tracks are known. The pending index is kept after selecting it, so
     * a loop restart reuses it, and a pending -1 stays -1.
     */
    private fun clearPendingDefaultTrack() {
        if (audioTrackIds.isEmpty()) {
            return
        }
        selectAudioTrack(pendingDefaultTrackIndex)
    }

    /**
     * stage names the log stages, so "captureOpen" logs "beforeCaptureOpen" and
     * "afterCaptureOpen". With no manager the result is -1. Any non-zero result undoes the
     * recording flag and the confirmation.
     */
    private fun openCapture(stage: String): Int {
        resetCapturePcmConfirm(stage)
        isAudioRecording.set(true)
        logMessage(TAG, buildLogMessage("startCapAudio", "before${stage.replaceFirstChar { it.uppercaseChar() }}", null))
        val ret = getCompositeManager()?.openCapture() ?: -1
        logMessage(TAG, buildLogMessage("startCapAudio", "after${stage.replaceFirstChar { it.uppercaseChar() }}", "ret=$ret"))
        if (ret != 0) {
            isAudioRecording.set(false)
            capturePcmConfirmed.set(false)
            host.setCapturePcmConfirmed(false)
        }
        return ret
    }

    /**
     * Produces, for example, "api=stopKtv,stage=enter,threadId=12,state={...}", and adds
     * ",detail={...}" only when detail is not empty.
     */
    private fun buildLogMessage(api: String, stage: String, detail: String?): String {
        val builder = StringBuilder()
        builder.append("api=").append(api).append(",stage=").append(stage)
        builder.append(",threadId=").append(Thread.currentThread().id)
        builder.append(",state={").append(describeState()).append("}")
        if (!detail.isNullOrEmpty()) {
            builder.append(",detail={").append(detail).append("}")
        }
        return builder.toString()
    }

    /**
     * The listener captures the manager it was made for, so onCapturePcmFrame can ignore frames
     * that still arrive from a replaced manager.
     */
    private fun createCapturePcmListener(manager: HJAudioCompositeManager): HJAudioCompositeManager.CapturePcmListener {
        return HJAudioCompositeManager.CapturePcmListener { buffer, size, samples, sampleBytes, channels, sampleRate, sampleFmt ->
            onCapturePcmFrame(manager, buffer, size, samples, sampleBytes, channels, sampleRate, sampleFmt)
        }
    }

    /**
     * A frame is passed on only if it is valid, comes from the current manager, capture is on and
     * silent mode is off. The first such frame after a capture open confirms capture to the host.
     * The coordinator's return value is returned, and 0 otherwise.
     */
    private fun onCapturePcmFrame(manager: HJAudioCompositeManager, pcmBuffer: ByteBuffer?, size: Int, samples: Int, sampleBytes: Int, channels: Int, sampleRate: Int, sampleFmt: Int): Int {
        if (!isValidPcmFrame(pcmBuffer, size, samples, sampleBytes, channels, sampleRate, sampleFmt)) {
            return 0
        }
        val managerState = compositeManagerState
        if (managerState.manager === manager && isAudioRecording.get() && !silentPcmPushMode) {
            if (capturePcmConfirmed.compareAndSet(false, true)) {
                host.setCapturePcmConfirmed(true)
                logMessage(
                    TAG,
                    buildLogMessage(
                        "onCapturePcm",
                        "capturePcmConfirmed",
                        "managerGeneration=${managerState.generation},inSampleRt=$inSampleRate,inChannels=$inChannels,size=$size,samples=$samples,sampleBytes=$sampleBytes,channels=$channels,sampleRate=$sampleRate,sampleFmt=$sampleFmt"
                    )
                )
            }
            // The !! cannot fail here because isValidPcmFrame has already rejected a null buffer.
            singingAudioBridge?.pushAudio(pcmBuffer!!, size, samples, sampleBytes, channels, sampleRate, sampleFmt, SystemClock.elapsedRealtime())
            val source = KtvRecognitionSource.LIVE_SHOW
            return KtvSingingRecognitionCoordinator.processPcmFrame(
                KtvRecognitionPcmFrame(source, KtvSingingRecognitionCoordinator.getRecognitionDelay(source), pcmBuffer, size, samples, channels, sampleRate, sampleFmt, System.currentTimeMillis())
            )
        }
        return 0
    }

    /**
     * Stops the silent push, clears the recording flag and releases the manager under the host
     * lock. The manager is left null, so each caller follows this with initNorraTro.
     */
    private fun rebuildCompositeManager(reason: String) {
        logMessage(TAG, buildLogMessage(reason, "rebuildCompositeForRealtimeCapture", "silentPcmPushMode=$silentPcmPushMode"))
        stopSilentPcmPushTimer()
        isAudioRecording.set(false)
        synchronized(host.getLockNorraTro()) {
            resetCompositeManager()
        }
        silentPcmPushMode = false
    }

    private fun buildCaptureResumeLog(api: String, mode: String, detail: String): String {
        return buildLogMessage(api, "captureResumeMode", "mode=$mode,$detail")
    }

    /**
     * Every callback first checks that its session is still current, so events from a player that
     * belongs to a stopped or replaced song are dropped.
     */
    private fun createMusicPlayerListener(session: MusicCallbackSession): HJAudioCompositeManager.PlayerListener {
        return object : HJAudioCompositeManager.PlayerListener {
            override fun onDurationReady(uniquePlayerName: String, durationMs: Long) {
                if (uniquePlayerName == "ktv" && isSessionCurrent(session, "onDurationReady")) {
                    // The start offset is applied before the paused start state, so a song started
                    // paused sits at its offset.
                    totalDurationMs = durationMs
                    applyPendingStartPosition()
                    applyPendingPlaybackState()
                }
            }

            override fun onEof(uniquePlayerName: String) {
                if (!isDestroyed.get() && uniquePlayerName == "ktv" && isSessionCurrent(session, "onEof")) {
                    val url = session.url
                    // The URL and track index are read now, so the posted task can restart the
                    // same song with the same track after stopKtv.
                    val trackIndex = pendingDefaultTrackIndex
                    eofHandler.post {
                        if (!isDestroyed.get() && isSessionCurrent(session, "onEofPost")) {
                            isMusicPlaying.set(false)
                            // Order inside the task: report state 5, report completion, tell the
                            // delegate, then stopKtv, which invalidates this session. When looping
                            // is on, startKtv reopens the song at 0 under a new session.
                            dispatchMusicState(session, 5, 0, "onEof")
                            dispatchMusicCompleted(session, "onEof")
                            if (url.isNotEmpty()) {
                                host.getMusicPlayerDelegate()?.onPlayComplete(url)
                            }
                            stopKtv()
                            if (host.getLoopEnabled().get() && url.isNotEmpty()) {
                                startKtv(url, 0L, trackIndex)
                            }
                        }
                    }
                }
            }

            override fun onTracksReady(uniquePlayerName: String, tracks: IntArray) {
                if (uniquePlayerName == "ktv" && isSessionCurrent(session, "onTracksReady")) {
                    // Once the tracks are known, any pending index is applied, and a song with
                    // exactly one track selects index 0 on its own.
                    audioTrackIds = tracks
                    clearPendingDefaultTrack()
                    selectSingleTrackIfOnly()
                    reportRecognitionState("audioTracksReady")
                }
            }
        }
    }

    private fun releaseCompositeLocked() {
        synchronized(host.getLockNorraTro()) {
            resetCompositeManager()
        }
    }

    /**
     * Snapshot added to every log line. Fields are read one at a time without a lock, so they may
     * come from slightly different moments.
     */
    private fun describeState(): String {
        return buildString {
            append("hasCompositeManager=").append(getCompositeManager() != null)
            append(",compositeManagerGeneration=").append(compositeManagerState.generation)
            append(",isAudioRecording=").append(isAudioRecording.get())
            append(",hasConfirmedCapturePcm=").append(capturePcmConfirmed.get())
            append(",silentPcmPushMode=").append(silentPcmPushMode)
            append(",isKtving=").append(isKtving.get())
            append(",audioKtvPath=").append(currentMusicUrl ?: "null")
            append(",songId=").append(songId)
            append(",currentTrackIndex=").append(currentTrackIndex)
            append(",pendingDefaultTrackIndex=").append(pendingDefaultTrackIndex)
            append(",pendingStartPosMs=").append(pendingStartPosMs)
            append(",pendingStartShouldPlay=").append(pendingStartShouldPlay)
            append(",hasAppliedInitialPlaybackState=").append(initialPlaybackStateApplied)
            append(",isHeadSet=").append(headsetConnected)
            append(",lastCaptureResumeMode=").append(lastCaptureResumeMode)
        }
    }

    /**
     * Every caller in this class holds host.getLockNorraTro() while calling this. Setting the
     * manager to null also raises the generation, which stops timers tied to the old one.
     */
    private fun resetCompositeManager() {
        getCompositeManager()?.release()
        setCompositeManager(null)
        silentPcmPushMode = false
    }

    /**
     * Does nothing when no seek is pending. Otherwise it clears the seek and logs its target, its
     * base and the optional readings.
     */
    private fun logPendingSeekResolved(reason: String, rawProgress: Long? = null, resolvedProgress: Long? = null) {
        val state = pendingSeekState ?: return
        pendingSeekState = null
        val detail = buildString {
            append("targetPositionMs=").append(state.targetPositionMs)
            append(",basePositionMs=").append(state.basePositionMs)
            rawProgress?.let { append(",rawProgress=").append(it) }
            resolvedProgress?.let { append(",resolvedProgress=").append(it) }
        }
        logMessage(TAG, buildLogMessage("pendingSeek", reason, detail))
    }

    private fun resetCapturePcmConfirm(reason: String) {
        capturePcmConfirmed.set(false)
        host.setCapturePcmConfirmed(false)
        logMessage(TAG, buildLogMessage("startCapAudio", "resetCapturePcmConfirm", "reason=$reason"))
    }

    /**
     * With no pending seek, a positive reading wins, then the last known position, then 0. For
     * example, raw 0 with currentPositionMs 3000 gives 3000. During a seek, a reading the guard
     * calls spurious returns the target and keeps the seek pending. Any other reading ends the
     * seek: a positive raw value is used as it is, a zero raw value falls back to the last
     * position or the target, and the log says "Timeout" once 1200 ms or more have passed since
     * seekMusic.
     */
    private fun resolveSeekProgress(rawProgress: Long, source: String): Long {
        val state = pendingSeekState
        if (state == null) {
            return if (rawProgress > 0L) rawProgress else if (currentPositionMs > 0L) currentPositionMs else 0L
        }
        val elapsedMs = SystemClock.elapsedRealtime() - state.startedAtElapsedMs
        if (AudioNewManagerSeekGuard.isSeekSpurious(rawProgress, state.targetPositionMs, state.basePositionMs, elapsedMs, isMusicPlaying.get())) {
            return state.targetPositionMs
        }
        val resolved = when {
            rawProgress > 0L -> rawProgress
            state.targetPositionMs != 0L || rawProgress != 0L -> if (currentPositionMs > 0L) currentPositionMs else state.targetPositionMs
            else -> 0L
        }
        logPendingSeekResolved(if (elapsedMs >= 1200L) source + "Timeout" else source + "Settled", rawProgress, resolved)
        return resolved
    }

    /**
     * The new session becomes current at once, and its generation comes from the shared counter.
     */
    private fun createMusicCallbackSession(songId: String, url: String): MusicCallbackSession {
        return MusicCallbackSession(
            generation = sessionGenerator.incrementAndGet(),
            songId = songId,
            url = url,
            createdAtMs = SystemClock.elapsedRealtime()
        ).also {
            currentMusicSession = it
            logMessage(TAG, buildLogMessage("musicCallbackSession", "create", describeSession(it)))
        }
    }

    /**
     * The put loop moves the position to capacity. clear() then sets the position to 0 and the
     * limit to capacity, so the whole zeroed buffer can be read.
     */
    private fun allocateSilentPcmBuffer(capacity: Int): ByteBuffer {
        return ByteBuffer.allocateDirect(capacity).apply {
            repeat(capacity) { put(0.toByte()) }
            clear()
        }
    }

    private fun describeSession(session: MusicCallbackSession): String =
        "generation=${session.generation},songId=${session.songId},url=${session.url},createdAtMs=${session.createdAtMs}"

    /**
     * Setting the same instance again changes nothing. Any other change, including to null, raises
     * the generation by one: manager A at generation 3 set to null gives generation 4.
     */
    private fun setCompositeManager(manager: HJAudioCompositeManager?) {
        val state = compositeManagerState
        if (state.manager === manager) {
            return
        }
        compositeManagerState = CompositeManagerState(manager, state.generation + 1L)
    }

    /**
     * Fires at most once for each confirmed index of the current session. Selecting index 1 twice
     * notifies once, and a later switch to 2 notifies again with the track count.
     */
    private fun dispatchAudioTrackChanged(currentIndex: Int) {
        if (audioTrackConfirmed && confirmedTrackIndex == currentIndex) {
            return
        }
        val session = currentMusicSession
        if (session != null && isSessionCurrent(session, "dispatchAudioTrackChanged", state = currentIndex)) {
            audioTrackConfirmed = true
            confirmedTrackIndex = currentIndex
            musicListener?.onAudioTrackChanged(session.songId, currentIndex, audioTrackIds.size)
            reportRecognitionState("audioTrackConfirmed")
        }
    }

    private fun dispatchMusicCompleted(session: MusicCallbackSession, source: String) {
        if (!isSessionCurrent(session, source)) {
            return
        }
        musicListener?.onMusicPlayCompleted(session.songId)
    }

    /**
     * A missing or stale session is logged once through logMusicCallbackDrop and nothing is sent
     * to the listener.
     */
    private fun dispatchMusicPosition(session: MusicCallbackSession?, positionMs: Long, durationMs: Long, source: String) {
        if (session == null) {
            logMusicCallbackDrop(source, null, currentMusicSession, "missingSession", positionMs)
            return
        }
        if (!isSessionCurrent(session, source, positionMs)) {
            return
        }
        musicListener?.onMusicPositionChanged(session.songId, positionMs, durationMs)
    }

    /**
     * allowClosed lets stopMusic report on a session that stopKtv has just invalidated.
     */
    private fun dispatchMusicState(session: MusicCallbackSession?, state: Int, error: Int, source: String, allowClosed: Boolean = false) {
        if (session == null) {
            logMusicCallbackDrop(source, null, currentMusicSession, "missingSession", state = state)
            return
        }
        if (!allowClosed && !isSessionCurrent(session, source, state = state)) {
            return
        }
        musicListener?.onMusicStateChanged(session.songId, state, error)
    }

    private fun applyDefaultVolumeIfUnset() {
        if (!playMusicVolumeSet) {
            setPlayMusicVolume(DEFAULT_PLAY_MUSIC_VOLUME)
        }
    }

    /**
     * The key is generation, source and reason, for example "7:progressTimer:staleSession", so
     * each such drop is logged once per session. After the 201st key the set is emptied, keeping
     * only the new key, so old keys may be logged again.
     */
    private fun tryRecordDedupeKey(source: String, session: MusicCallbackSession?, reason: String): Boolean {
        val key = "${session?.generation ?: -1L}:$source:$reason"
        synchronized(dedupeLock) {
            if (!dedupeKeys.add(key)) {
                return false
            }
            if (dedupeKeys.size > 200) {
                dedupeKeys.clear()
                dedupeKeys.add(key)
            }
            return true
        }
    }

    /**
     * True while silent mode is on or its timer is still set. Starting capture, atmosphere or ktv
     * then replaces the manager.
     */
    private fun needsCompositeRebuild(): Boolean {
        return silentPcmPushMode || silentPcmPushTimer != null
    }

    private fun getCompositeManager(): HJAudioCompositeManager? = compositeManagerState.manager

    /**
     * Closes the real capture and pushes zeros every 10 ms. The buffer holds one hundredth of a
     * second of two-byte samples per channel: 1 × 2 × 441 = 882 bytes at 44100 Hz.
     */
    private fun startSilentPcmPushTimer() {
        stopSilentPcmPushTimer()
        val managerState = compositeManagerState
        val manager = managerState.manager ?: return
        manager.closeCapture()
        silentPcmBuffer = allocateSilentPcmBuffer(inChannels * 2 * (inSampleRate / 100))
        silentPcmPushTimer = Timer()
        val timerTask = object : TimerTask() {
            override fun run() {
                if (!isCompositeStateCurrent(managerState)) {
                    // A task that is not the current one only cancels itself, so it cannot tear
                    // down a newer timer started in the meantime.
                    if (silentPcmPushTimerTask === this) stopSilentPcmPushTimer() else cancel()
                    return
                }
                val buffer = silentPcmBuffer ?: return
                try {
                    buffer.clear()
                    manager.pushPcm(inChannels, inSampleRate, buffer, System.currentTimeMillis())
                } catch (e: Exception) {
                    LogManagerLite.getInstance().log(TAG_LINK_PK, "push silent pcm exception")
                    stopSilentPcmPushTimer()
                }
            }
        }
        silentPcmPushTimerTask = timerTask
        silentPcmPushTimer?.scheduleAtFixedRate(timerTask, 0L, 10L)
    }

    /**
     * Does nothing if a timer already runs or no manager exists. It reports the position every 50
     * ms to the delegate and the music listener, and stops itself when the manager or the session
     * changes.
     */
    private fun startProgressTimer(session: MusicCallbackSession) {
        if (progressTimer != null) {
            return
        }
        val managerState = compositeManagerState
        val manager = managerState.manager ?: return
        progressTimer = Timer()
        val timerTask = object : TimerTask() {
            override fun run() {
                if (!isCompositeStateCurrent(managerState)) {
                    if (progressTimerTask === this) stopProgressTimer() else cancel()
                    return
                }
                if (!isSessionCurrent(session, "progressTimer")) {
                    if (progressTimerTask === this) stopProgressTimer() else cancel()
                    return
                }
                val url = session.url
                // The delegate takes Int values, so the duration and the position are narrowed
                // here. The listener gets the Long values.
                val durationMs = totalDurationMs.toInt()
                val positionMs = resolveSeekProgress(manager.getPlayerPosition("ktv"), "progressTimer")
                currentPositionMs = positionMs
                host.getMusicPlayerDelegate()?.onPlayProgress(url, durationMs, positionMs.toInt())
                dispatchMusicPosition(session, positionMs, totalDurationMs, "progressTimer")
            }
        }
        progressTimerTask = timerTask
        progressTimer?.scheduleAtFixedRate(timerTask, 0L, 50L)
    }

    /**
     * Reads the device's native output rate from the Android audio service and uses 44100 when the
     * property is missing.
     */
    private fun resolveOutputSampleRate(): Int {
        val manager = host.getContext().getSystemService("audio") as? android.media.AudioManager
        return (manager?.getProperty("android.media.property.OUTPUT_SAMPLE_RATE") ?: "44100").toInt()
    }

    /**
     * Returns the session that was current, or null. Raising the generator here means no later
     * session can share the old generation.
     */
    private fun invalidateMusicSession(reason: String): MusicCallbackSession? {
        return currentMusicSession.also {
            if (it != null) {
                currentMusicSession = null
                sessionGenerator.incrementAndGet()
                logMessage(TAG, buildLogMessage("musicCallbackSession", "invalidate", "reason=$reason,${describeSession(it)}"))
            }
        }
    }

    /**
     * Data-class equality compares the manager and the generation, so a replaced manager or any
     * set, even of the same kind, makes older captured states fail. A null manager is never
     * current.
     */
    private fun isCompositeStateCurrent(expectedState: CompositeManagerState): Boolean {
        return expectedState.manager != null && compositeManagerState == expectedState
    }

    private fun stopProgressTimer() {
        progressTimerTask?.cancel()
        progressTimerTask = null
        progressTimer?.cancel()
        progressTimer = null
    }

    /**
     * Both the generation and the song id must match the current session. Any mismatch, or no
     * current session, is logged as staleSession.
     */
    private fun isSessionCurrent(session: MusicCallbackSession, source: String, positionMs: Long? = null, state: Int? = null): Boolean {
        val current = currentMusicSession
        if (current != null && current.generation == session.generation && current.songId == session.songId) {
            return true
        }
        logMusicCallbackDrop(source, session, current, "staleSession", positionMs, state)
        return false
    }

    private fun stopSilentPcmPushTimer() {
        silentPcmPushTimerTask?.cancel()
        silentPcmPushTimerTask = null
        silentPcmPushTimer?.cancel()
        silentPcmPushTimer = null
        silentPcmBuffer = null
    }

    /**
     * When no song is playing, the snapshot uses source and scene NONE, an empty song id, and
     * false for the playing flags and track validity. The other fields are sent as they are.
     */
    private fun reportRecognitionState(reason: String) {
        val ktving = isKtving.get()
        val source = if (ktving) KtvRecognitionSource.LIVE_SHOW else KtvRecognitionSource.NONE
        val scene = if (ktving) KtvRecognitionScene.LIVE_SHOW else KtvRecognitionScene.NONE
        val currentSongId = if (ktving) songId else ""
        val liveId = host.getLiveId()
        KtvSingingRecognitionCoordinator.applySnapshot(
            KtvRecognitionStateSnapshot(
                source,
                scene,
                currentSongId,
                liveId,
                currentTrackIndex,
                playMusicVolume,
                ktving && isMusicPlaying.get(),
                ktving && isMusicPlaying.get(),
                ktving && isValidTrackIndex(audioTrackIds.size, currentTrackIndex),
                headsetConnected,
                legacyRecognitionEnabled
            ),
            reason
        )
    }

    /**
     * Copies size bytes from position 0 into the reused array, skips frames with a repeated
     * timestamp, then sends the copy and rewinds the buffer. A frame summary is logged at most
     * once every 10 s.
     */
    private fun transportAudioFrame(outputFrame: ByteBuffer, size: Int, sysTimeMs: Long, flag: Int) {
        transportCounter.incrementAndGet()
        val liveKitAdvanced = host.getMLiveKitAdv() ?: return
        if (flag == 1 && AudioManager.initialTrackIndex == 1) {
            return
        }
        if (outputFrameBuffer.size < size) {
            outputFrameBuffer = ByteArray(size)
        }
        outputFrame.position(0)
        outputFrame.get(outputFrameBuffer, 0, size)
        if (uploadTimeRepeatTracker.checkRepeat(sysTimeMs)) {
            return
        }
        liveKitAdvanced.transportEncode(outputFrameBuffer, size, 0, sysTimeMs)
        outputFrame.rewind()
        val now = SystemClock.elapsedRealtime()
        if (now - lastOnCapLogTimeMs > 10000L) {
            LogManagerLite.getInstance().log(TAG, "onCapAAC = $size - $flag")
            lastOnCapLogTimeMs = now
        }
    }

    /**
     * All numeric fields must be positive and the buffer must have bytes left. A frame failing any
     * check is ignored.
     */
    private fun isValidPcmFrame(buffer: ByteBuffer?, size: Int, samples: Int, sampleBytes: Int, channels: Int, sampleRate: Int, sampleFmt: Int): Boolean {
        return buffer != null && buffer.remaining() > 0 && size > 0 && samples > 0 && sampleBytes > 0 && channels > 0 && sampleRate > 0 && sampleFmt > 0
    }

    /**
     * Mixing is turned on exactly when setHeadset reports a headset.
     */
    private fun applyMixingRoute(needMix: Boolean) {
        logMessage(TAG, buildLogMessage("setEnableMixingByRoute", "beforeSetEnableMixing", "needMix=$needMix"))
        getCompositeManager()?.setEnableMixing(needMix)
        logMessage(TAG, buildLogMessage("setEnableMixingByRoute", "afterSetEnableMixing", "needMix=$needMix"))
    }

    private fun logEnter(api: String, detail: String? = null) {
        logMessage(TAG, buildLogMessage(api, "enter", detail))
    }

    private fun logException(api: String, detail: String?, exception: Exception) {
        logError(TAG, buildLogMessage(api, "exception", detail), exception)
    }

    private fun logExit(api: String, detail: String?) {
        logMessage(TAG, buildLogMessage(api, "exit", detail))
    }

    /**
     * Logs why a callback was dropped, along with both sessions, at most once per dedupe key.
     */
    private fun logMusicCallbackDrop(source: String, session: MusicCallbackSession?, current: MusicCallbackSession?, reason: String, positionMs: Long? = null, state: Int? = null) {
        if (!tryRecordDedupeKey(source, session, reason)) {
            return
        }
        val detail = buildString {
            append("reason=").append(reason)
            append(",session=").append(session?.let { describeSession(it) } ?: "null")
            append(",current=").append(current?.let { describeSession(it) } ?: "null")
            positionMs?.let { append(",positionMs=").append(it) }
            state?.let { append(",state=").append(it) }
        }
        logMessage(TAG, buildLogMessage("musicCallbackDrop", source, detail))
    }

    // Logs a query at most once per interval while its value stays the same
    private fun logQueryThrottled(api: String, dedupeValue: String, detail: String = dedupeValue, minIntervalMs: Long = 2000L) {
        val now = SystemClock.elapsedRealtime()
        val shouldLog = synchronized(queryLogLock) {
            val state = queryLogStates[api]
            val sameValue = state?.dedupeValue == dedupeValue
            val withinInterval = state != null && now - state.timestampMs < minIntervalMs
            if (state != null && sameValue && withinInterval) {
                false
            } else {
                queryLogStates[api] = QueryLogState(dedupeValue, now)
                true
            }
        }
        if (shouldLog) {
            logMessage(TAG, buildLogMessage(api, "query", detail))
        }
    }

    /**
     * With exactly one track the index becomes 0 without any selectTrack call, and the listener is
     * told.
     */
    private fun selectSingleTrackIfOnly() {
        if (audioTrackIds.size != 1) {
            return
        }
        currentTrackIndex = 0
        dispatchAudioTrackChanged(0)
    }

    /**
     * Keeps an index inside the known tracks. With 3 tracks, 5 gives 2 and -2 gives 0. With no
     * tracks the result is -1.
     */
    private fun clampTrackIndex(index: Int): Int {
        if (audioTrackIds.isEmpty()) {
            return -1
        }
        return when {
            index < 0 -> 0
            index >= audioTrackIds.size -> audioTrackIds.lastIndex
            else -> index
        }
    }

    /**
     * A null result (no manager) counts as a failure. Unlike pauseMusic and resumeMusic, a failure
     * here sends no -1 state.
     */
    fun pauseKtv(isPause: Boolean) {
        logEnter("pauseKtv", "isPause=$isPause")
        val ret = if (isPause) {
            logMessage(TAG, buildLogMessage("pauseKtv", "beforePlayerPause", "isPause=$isPause"))
            getCompositeManager()?.pausePlayer("ktv")
        } else {
            logMessage(TAG, buildLogMessage("pauseKtv", "beforePlayerResume", "isPause=$isPause"))
            getCompositeManager()?.resumePlayer("ktv")
        }
        logMessage(TAG, buildLogMessage("pauseKtv", "afterPlayerControl", "isPause=$isPause,ret=${ret ?: -1}"))
        if (ret == 0) {
            if (isPause) {
                isMusicPlaying.set(false)
                notifyMusicState(2)
            } else {
                isMusicPlaying.set(true)
                notifyMusicState(4)
            }
        }
        reportRecognitionState("pauseKtv")
        logExit("pauseKtv", "playerRet=${ret ?: -1}")
    }

    /**
     * On success it reports state 2. On failure, including -1 when no manager exists, it reports
     * -1 with that code.
     */
    fun pauseMusic() {
        logEnter("pauseMusic")
        val ret = getCompositeManager()?.pausePlayer("ktv") ?: -1
        logMessage(TAG, buildLogMessage("pauseMusic", "afterPlayerPause", "ret=$ret"))
        if (ret == 0) {
            isMusicPlaying.set(false)
            notifyMusicState(2)
        } else {
            notifyMusicState(-1, ret)
        }
        reportRecognitionState("pauseMusic")
        logExit("pauseMusic", "ret=$ret")
    }

    /**
     * Timers and the session are stopped first, so no tick or callback runs against the manager as
     * it is released. The song id, volume and track indices are kept.
     */
    fun releaseAllAudio(): Int {
        logEnter("releaseAllAudio")
        stopProgressTimer()
        invalidateMusicSession("releaseAllAudio")
        stopSilentPcmPushTimer()
        isAudioRecording.set(false)
        silentPcmPushMode = false
        isKtving.set(false)
        currentMusicUrl = null
        currentPositionMs = 0L
        logPendingSeekResolved("releaseAllAudio")
        KtvSingingRecognitionCoordinator.resetRecognition(KtvRecognitionSource.LIVE_SHOW, "releaseAllAudio")
        releaseCompositeLocked()
        logExit("releaseAllAudio", "ret=0")
        return 0
    }

    fun resumeMusic() {
        logEnter("resumeMusic")
        val ret = getCompositeManager()?.resumePlayer("ktv") ?: -1
        logMessage(TAG, buildLogMessage("resumeMusic", "afterPlayerResume", "ret=$ret"))
        if (ret == 0) {
            isMusicPlaying.set(true)
            notifyMusicState(4)
        } else {
            notifyMusicState(-1, ret)
        }
        reportRecognitionState("resumeMusic")
        logExit("resumeMusic", "ret=$ret")
    }

    /**
     * The target is clamped to at least 0 and stored with the previous position and the current
     * time. This lets resolveSeekProgress cope with readings taken while the player settles. The
     * listener hears about the target right away.
     */
    fun seekMusic(positionMs: Long) {
        logEnter("seekMusic", "positionMs=$positionMs")
        val session = currentMusicSession
        val previousPositionMs = currentPositionMs.coerceAtLeast(0L)
        currentPositionMs = positionMs.coerceAtLeast(0L)
        pendingSeekState = PendingSeekState(currentPositionMs, previousPositionMs, SystemClock.elapsedRealtime())
        logMessage(TAG, buildLogMessage("seekMusic", "pendingSeekStart", "targetPositionMs=$currentPositionMs,basePositionMs=$previousPositionMs"))
        logMessage(TAG, buildLogMessage("seekMusic", "beforePlayerSeek", "positionMs=$currentPositionMs"))
        getCompositeManager()?.seekPlayer("ktv", positionMs)
        logMessage(TAG, buildLogMessage("seekMusic", "afterPlayerSeek", "positionMs=$currentPositionMs"))
        dispatchMusicPosition(session, currentPositionMs, totalDurationMs, "seekMusic")
        KtvSingingRecognitionCoordinator.requestStart(KtvRecognitionSource.LIVE_SHOW, "seekMusic")
        logExit("seekMusic", "positionMs=$currentPositionMs,totalDurationMs=$totalDurationMs")
    }

    /**
     * A negative index does nothing and returns 0. While a song plays with known tracks, the index
     * is clamped and selected, and it is recorded only if the player accepts it. Otherwise it is
     * stored as pending and applied when the tracks arrive.
     */
    fun selectAudioTrack(index: Int): Int {
        logEnter("selectAudioTrack", "index=$index")
        if (index < 0) {
            logExit("selectAudioTrack", "ret=0,reason=negativeIndex")
            return 0
        }

        if (isKtving.get() && getCompositeManager() != null && audioTrackIds.isNotEmpty()) {
            val targetIndex = clampTrackIndex(index)
            val trackId = audioTrackIds[targetIndex]
            val ret = getCompositeManager()?.selectTrack("ktv", trackId) ?: -1
            if (ret == 0) {
                currentTrackIndex = targetIndex
                pendingDefaultTrackIndex = targetIndex
                dispatchAudioTrackChanged(targetIndex)
            }
            reportRecognitionState("selectAudioTrack")
            logExit("selectAudioTrack", "ret=$ret,targetIndex=$targetIndex,trackId=$trackId")
            return ret
        }

        pendingDefaultTrackIndex = index
        currentTrackIndex = index
        reportRecognitionState("selectAudioTrackPending")
        logExit("selectAudioTrack", "ret=0,reason=pendingSelection")
        return 0
    }

    /**
     * Can be called again: every call releases the audio and clears the listener, but only the
     * first one quits the EOF thread.
     */
    fun destroy() {
        logEnter("destroy")
        val firstDestroy = isDestroyed.compareAndSet(false, true)
        releaseAllAudio()
        musicListener = null
        eofHandler.removeCallbacksAndMessages(null)
        if (firstDestroy) {
            eofThread.quitSafely()
        }
        logExit("destroy", "firstDestroy=$firstDestroy")
    }

    /**
     * Updates the mixing route and flag bits at once. startKtv recomputes the bits from
     * headsetConnected.
     */
    fun setHeadset(isHeadset: Boolean) {
        logEnter("setHeadset", "isHeadset=$isHeadset")
        headsetConnected = isHeadset
        applyMixingRoute(isHeadset)
        if (isHeadset) {
            audioFlags = audioFlags or 1
            if (host.isEarFeedback()) {
                audioFlags = audioFlags or 2
            }
        } else {
            // 3.inv() clears both bit 0 and bit 1 and keeps the other bits.
            audioFlags = audioFlags and 3.inv()
        }

        if (KtvCloudConfig.isHeadsetStateReportEnabled()) {
            reportRecognitionState("setHeadset")
        }
        logExit("setHeadset", "audioFlag=$audioFlags")
    }

    fun setMusicListener(listener: IRtcMusicListener?) {
        logEnter("setMusicListener", "listener=${listener?.javaClass?.name ?: "null"}")
        musicListener = listener
        logExit("setMusicListener", "listener=${listener?.javaClass?.name ?: "null"}")
    }

    fun setMute(mute: Boolean) {
        logEnter("setMute", "mute=$mute")
        getCompositeManager()?.setMute(mute)
        logExit("setMute", "mute=$mute")
    }

    /**
     * Only stored here. initNorraTro applies them to the next manager.
     */
    fun setOutAudioParams(channels: Int, sampleRate: Int) {
        logEnter("setOutAudioParams", "channels=$channels,sampleRate=$sampleRate")
        outChannels = channels
        outSampleRate = sampleRate
        logExit("setOutAudioParams", "outChannels=$channels,outSampleRt=$sampleRate")
    }

    /**
     * The volume is clamped to 0..1, so 1.5 becomes 1.0. It goes to the global field, the ktv
     * player if one exists, and the recognition coordinator.
     */
    fun setPlayMusicVolume(volume: Float) {
        logEnter("setPlayMusicVolume", "volume=$volume")
        val targetVolume = volume.coerceIn(0.0f, 1.0f)
        playMusicVolume = targetVolume
        playMusicVolumeSet = true
        AudioManager.volume = targetVolume
        getCompositeManager()?.setPlayerVolume("ktv", targetVolume)
        KtvSingingRecognitionCoordinator.updateVolume(
            KtvRecognitionSource.LIVE_SHOW,
            targetVolume,
            "setPlayMusicVolume"
        )
        logExit("setPlayMusicVolume", "target=$targetVolume")
    }

    fun getAudioTrackNumber(): Int {
        val trackCount = audioTrackIds.size
        logQueryThrottled("getAudioTrackNumber", "result=$trackCount")
        return trackCount
    }

    /**
     * Returns -1 for an empty path. A failed init keeps -1 and maps every other code to -2. Any
     * earlier atmosphere player is closed before the new one opens at full volume.
     */
    fun startAtmosphere(playPath: String): Int {
        logEnter("startAtmosphere", "playPath=$playPath")
        if (playPath.isEmpty()) {
            logExit("startAtmosphere", "ret=-1,reason=emptyPlayPath")
            return -1
        }
        if (needsCompositeRebuild()) {
            rebuildCompositeManager("startAtmosphere")
        }
        if (getCompositeManager() == null) {
            var initRet = initNorraTro()
            if (initRet != 0) {
                if (initRet != -1) {
                    initRet = -2
                }
                logExit("startAtmosphere", "ret=$initRet,reason=initNorraTroFailed")
                return initRet
            }
        }

        getCompositeManager()?.closePlayer("atmosphere")
        val ret = getCompositeManager()?.openPlayer("atmosphere", playPath, atmospherePlayerListener) ?: -1
        logMessage(TAG, buildLogMessage("startAtmosphere", "afterPlayerOpen", "playPath=$playPath,ret=$ret"))
        if (ret == 0) {
            getCompositeManager()?.setPlayerVolume("atmosphere", 1.0f)
        }
        logExit("startAtmosphere", "ret=$ret")
        return ret
    }

    /**
     * Also saves the resolved position. Its log is throttled per whole second of position and per
     * playing state, at most once every 1000 ms.
     */
    fun getCurrentMusicPositionMs(): Long {
        currentPositionMs = resolveSeekProgress(getCompositeManager()?.getPlayerPosition("ktv") ?: 0L, "getCurrentMusicPositionMs")
        logQueryThrottled("getCurrentMusicPositionMs", "positionBucket=${currentPositionMs / 1000},isPlaying=${isMusicPlaying.get()}", "result=$currentPositionMs,totalDurationMs=$totalDurationMs", 1000L)
        return currentPositionMs
    }

    /**
     * Returns 0 at once if real capture is already on. Silent mode does not count as on, so it
     * leads to a rebuild. Otherwise it makes sure a manager exists, opens capture, and retries
     * once with a new manager if the open fails.
     */
    fun startCapAudio(): Int {
        logEnter("startCapAudio")
        if (isAudioRecording.get() && !silentPcmPushMode) {
            lastCaptureResumeMode = 1
            logMessage(TAG, buildCaptureResumeLog("startCapAudio", "reuse", "alreadyRecording"))
            logExit("startCapAudio", "ret=0,reason=alreadyRecording")
            return 0
        }

        val hadCompositeBeforeStart = getCompositeManager() != null

        // A start that finds no manager counts as a rebuild, because initNorraTro will create one.
        var rebuiltDuringStart = !hadCompositeBeforeStart
        if (needsCompositeRebuild()) {
            rebuildCompositeManager("startCapAudio")
            rebuiltDuringStart = true
        }

        var initRet = if (getCompositeManager() == null) initNorraTro() else 0
        if (initRet == 0) {
            initRet = openCapture("captureOpen")
        }

        // A failed open with a manager present leads to a full release, a fresh init and one more
        // open. A second failure is returned to the caller.
        if (initRet != 0 && getCompositeManager() != null) {
            logMessage(TAG, buildLogMessage("startCapAudio", "rebuildCompositeAfterCaptureOpenFailed", "ret=$initRet"))
            releaseCompositeLocked()
            initRet = initNorraTro()
            if (initRet == 0) {
                initRet = openCapture("retryCaptureOpen")
            }
            rebuiltDuringStart = true
        }

        if (initRet != 0) {
            lastCaptureResumeMode = 0
            logMessage(TAG, buildCaptureResumeLog("startCapAudio", "unknown", "failed ret=$initRet"))
            LogManager.getInstance().log(TAG, "startCapAudio initOrCaptureOpen i_err = $initRet")
            logExit("startCapAudio", "ret=$initRet,reason=initOrCaptureOpenFailed")
            return initRet
        }

        silentPcmPushMode = false
        lastCaptureResumeMode = if (rebuiltDuringStart) 2 else 1
        logMessage(
            TAG,
            buildCaptureResumeLog(
                "startCapAudio",
                if (lastCaptureResumeMode == 2) "rebuild" else "reuse",
                "hadCompositeBeforeStart=$hadCompositeBeforeStart,rebuiltDuringStart=$rebuiltDuringStart"
            )
        )
        logExit("startCapAudio", "ret=0")
        return 0
    }

    fun getCurrentMusicUrl(): String? {
        val url = currentMusicUrl
        logQueryThrottled("getCurrentMusicUrl", "result=${url ?: "null"}")
        return url
    }

    /**
     * Returns -1 for an empty path. Otherwise it ends the old session and tracks and creates the
     * new session before the player opens, so init or open failures can be reported on it before
     * it is invalidated. A failed init keeps -1 and maps every other code to -2.
     */
    fun startKtv(playPath: String, startPos: Long, defaultTrackIndex: Int): Int {
        val normalizedStartPos = startPos.coerceAtLeast(0L)
        logEnter("startKtv", "playPath=$playPath,startPos=$startPos,normalizedStartPos=$normalizedStartPos,defaultTrackIndex=$defaultTrackIndex")
        if (playPath.isEmpty()) {
            logExit("startKtv", "ret=-1,reason=emptyPlayPath")
            return DEFAULT_RET
        }
        stopProgressTimer()
        invalidateMusicSession("startKtv")
        audioTrackIds = IntArray(0)
        val session = createMusicCallbackSession(songId, playPath)
        if (needsCompositeRebuild()) {
            rebuildCompositeManager("startKtv")
        }
        if (getCompositeManager() == null) {
            val initRet = initNorraTro()
            if (initRet != 0) {
                val ret = if (initRet != -1) -2 else initRet
                dispatchMusicState(session, -1, ret, "startKtvInitFailed")
                invalidateMusicSession("startKtvInitFailed")
                logExit("startKtv", "ret=$ret,reason=initNorraTroFailed")
                return ret
            }
        }
        // Recomputes the headset bits the same way setHeadset does, so they match the current
        // headset state for this song.
        if (headsetConnected) {
            audioFlags = audioFlags or 1
            if (host.isEarFeedback()) {
                audioFlags = audioFlags or 2
            }
        } else {
            audioFlags = audioFlags and 3.inv()
        }
        val ret = getCompositeManager()?.openPlayerAtPosition("ktv", playPath, normalizedStartPos, createMusicPlayerListener(session)) ?: -1
        logMessage(TAG, buildLogMessage("startKtv", "afterPlayerOpen", "playPath=$playPath,startTimestamp=$normalizedStartPos,ret=$ret"))
        if (ret == 0) {
            currentMusicUrl = playPath
            isKtving.set(true)
            pendingStartPosMs = normalizedStartPos
            pendingDefaultTrackIndex = defaultTrackIndex
            currentPositionMs = normalizedStartPos
            logPendingSeekResolved("startKtvSuccess")
            isMusicPlaying.set(true)
            getCompositeManager()?.setPlayerVolume("ktv", playMusicVolume)
            startProgressTimer(session)
            // The offset is applied before the track, and both run now as well as from the player
            // callbacks. Whichever runs first consumes the offset.
            applyPendingStartPosition()
            clearPendingDefaultTrack()
        } else {
            // On failure the pending offset and track are dropped, and the delegate and listener
            // are told before the session is invalidated.
            pendingStartPosMs = 0L
            pendingDefaultTrackIndex = -1
            currentPositionMs = 0L
            logPendingSeekResolved("startKtvFailed")
            host.getMusicPlayerDelegate()?.onPlayError(playPath)
            dispatchMusicState(session, -1, ret, "startKtvOpenFailed")
            invalidateMusicSession("startKtvFailed")
        }
        logExit("startKtv", "ret=$ret,audioFlag=$audioFlags,pendingStartPosMs=$pendingStartPosMs,pendingDefaultTrackIndex=$pendingDefaultTrackIndex")
        return ret
    }

    fun getCurrentSongId(): String {
        val currentSongId = songId
        logQueryThrottled("getCurrentSongId", "result=$currentSongId")
        return currentSongId
    }

    /**
     * The song id is set before startKtv because the new session copies it. A negative default
     * index shows as 0 in currentTrackIndex but stays -1 as the pending index. A failed start
     * resets the paused-start flags.
     */
    fun startMusic(songId: String, url: String, startPos: Long, defaultTrackIndex: Int, shouldPlay: Boolean) {
        logEnter("startMusic", "songId=$songId,url=$url,startPos=$startPos,defaultTrackIndex=$defaultTrackIndex,shouldPlay=$shouldPlay")
        applyDefaultVolumeIfUnset()
        this.songId = songId
        currentTrackIndex = if (defaultTrackIndex >= 0) defaultTrackIndex else DEFAULT_AUDIO_TRACK_INDEX
        audioTrackConfirmed = false
        confirmedTrackIndex = -1
        pendingStartShouldPlay = shouldPlay
        initialPlaybackStateApplied = false
        val ret = startKtv(url, startPos, defaultTrackIndex)
        if (ret == 0) {
            isMusicPlaying.set(shouldPlay)
            if (shouldPlay) {
                notifyMusicState(4)
            } else {
                notifyMusicState(2)
            }
        } else {
            pendingStartShouldPlay = true
            initialPlaybackStateApplied = false
            isMusicPlaying.set(false)
            notifyMusicState(-1, ret)
        }
        reportRecognitionState("startMusic")
        logExit("startMusic", "ret=$ret")
    }

    /**
     * Falls back from the current index to the pending one and then to 0, so it never returns a
     * negative value.
     */
    fun getCurrentTrackIndex(): Int {
        val index = if (currentTrackIndex >= 0) {
            currentTrackIndex
        } else if (pendingDefaultTrackIndex >= 0) {
            pendingDefaultTrackIndex
        } else {
            0
        }
        logQueryThrottled("getCurrentTrackIndex", "result=$index")
        return index
    }

    fun getLastCaptureResumeMode(): Int {
        val mode = lastCaptureResumeMode
        logQueryThrottled("getLastCaptureResumeMode", "result=$mode")
        return mode
    }

    fun getOutChannels(): Int {
        val channels = outChannels
        logQueryThrottled("getOutChannels", "result=$channels")
        return channels
    }

    /**
     * String templates run left to right, so the capture stops before the atmosphere player
     * closes.
     */
    fun stopAllAudio() {
        logEnter("stopAllAudio")
        logExit("stopAllAudio", "stopCapRet=${stopCapAudio()},stopAtmosphereRet=${stopAtmosphere()}")
    }

    fun getOutSampleRt(): Int {
        val sampleRate = outSampleRate
        logQueryThrottled("getOutSampleRt", "result=$sampleRate")
        return sampleRate
    }

    fun stopAllAudioForBackground() {
        logEnter("stopAllAudioForBackground")
        logExit("stopAllAudioForBackground", "stopCapRet=${stopCapAudioForBackground()},stopAtmosphereRet=${stopAtmosphere()}")
    }

    fun getPlayMusicVolume(): Float {
        val volume = playMusicVolume
        logQueryThrottled("getPlayMusicVolume", "result=$volume")
        return volume
    }

    /**
     * Always returns 0, with or without a manager.
     */
    fun stopAtmosphere(): Int {
        logEnter("stopAtmosphere")
        val hadCompositeManager = getCompositeManager() != null
        getCompositeManager()?.closePlayer("atmosphere")
        logExit("stopAtmosphere", "ret=0,hadCompositeManager=$hadCompositeManager")
        return 0
    }

    /**
     * Does nothing unless capture is on. Silent push stops, the capture closes, the singing bridge
     * stops and recognition is asked to start again, in that order.
     */
    fun stopCapAudio(): Int {
        logEnter("stopCapAudio")
        if (!isAudioRecording.get()) {
            logExit("stopCapAudio", "ret=0,reason=notRecording")
            return 0
        }

        isAudioRecording.set(false)
        stopSilentPcmPushTimer()
        logMessage(TAG, buildLogMessage("stopCapAudio", "beforeCaptureClose", null))
        getCompositeManager()?.closeCapture()
        logMessage(TAG, buildLogMessage("stopCapAudio", "afterCaptureClose", null))
        singingAudioBridge?.stop("stopCapAudio")
        KtvSingingRecognitionCoordinator.requestStart(KtvRecognitionSource.LIVE_SHOW, "stopCapAudio")
        logExit("stopCapAudio", "ret=0")
        return 0
    }

    /**
     * Returns -1 if the host is inactive and -2 if the manager fails to init, in which case the
     * host is finished. Any existing manager is released first. With ear feedback the input rate
     * follows the device output rate, otherwise 44100.
     */
    fun initNorraTro(): Int {
        logEnter("initNorraTro", "hostActive=${host.isActive()},earFeedback=${host.isEarFeedback()},outChannels=$outChannels,outSampleRt=$outSampleRate")
        // The capture lock serialises creating and releasing the manager with the other holders of
        // host.getLockNorraTro().
        val initRet = synchronized(host.getLockNorraTro()) {
            if (!host.isActive()) {
                -1
            } else {
                resetCompositeManager()
                val manager = HJAudioCompositeManager()
                inSampleRate = if (host.isEarFeedback()) resolveOutputSampleRate() else DEFAULT_SAMPLE_RATE
                manager.setInputAudioParams(inSampleRate, inChannels)
                manager.setOutputAudioParams(outSampleRate, outChannels)
                manager.setPlayerAudioParams(outSampleRate, outChannels)
                manager.setEnableOutput(true)
                manager.setEnableMixing(headsetConnected)
                manager.setAudioListener(audioListener)
                // The PCM listener is bound to this exact instance, so frames from it stop
                // counting once another manager replaces it.
                manager.setCapturePcmListener(createCapturePcmListener(manager))

                val initCompositeRet = manager.init()
                if (initCompositeRet != 0) {
                    isAudioRecording.set(false)
                    manager.release()
                    LogManager.getInstance().log(TAG, "initNorraTro error finish() = $initCompositeRet")
                    host.finish()
                    -2
                } else {
                    // Capture volume is set before the manager is published. applyAudioScales then
                    // sets both volumes on it.
                    manager.setCaptureVolume(AudioManager.defaultVolume)
                    setCompositeManager(manager)
                    applyAudioScales(AudioManager.defaultVolume, AudioManager.volume)
                    0
                }
            }
        }
        logExit("initNorraTro", "ret=$initRet,inSampleRt=$inSampleRate")
        return initRet
    }

    /**
     * Same as stopCapAudio, but the capture is also removed from the manager after it closes.
     */
    fun stopCapAudioForBackground(): Int {
        logEnter("stopCapAudioForBackground")
        if (!isAudioRecording.get()) {
            logExit("stopCapAudioForBackground", "ret=0,reason=notRecording")
            return 0
        }

        isAudioRecording.set(false)
        stopSilentPcmPushTimer()
        logMessage(TAG, buildLogMessage("stopCapAudioForBackground", "beforeCaptureClose", null))
        getCompositeManager()?.closeCapture()
        logMessage(TAG, buildLogMessage("stopCapAudioForBackground", "afterCaptureClose", null))
        logMessage(TAG, buildLogMessage("stopCapAudioForBackground", "beforeCaptureRemove", null))
        getCompositeManager()?.removeCapture()
        logMessage(TAG, buildLogMessage("stopCapAudioForBackground", "afterCaptureRemove", null))
        singingAudioBridge?.stop("stopCapAudioForBackground")
        KtvSingingRecognitionCoordinator.requestStart(KtvRecognitionSource.LIVE_SHOW, "stopCapAudioForBackground")
        logExit("stopCapAudioForBackground", "ret=0")
        return 0
    }

    /**
     * Even when no song is playing, the session is invalidated, so a failed or half-made start
     * cannot leave late callbacks active.
     */
    fun stopKtv(): Int {
        logEnter("stopKtv")
        if (!isKtving.get()) {
            logPendingSeekResolved("stopKtvNotKtving")
            invalidateMusicSession("stopKtvNotKtving")
            reportRecognitionState("stopKtvNotKtving")
            logExit("stopKtv", "ret=0,reason=notKtving")
            return 0
        }
        stopProgressTimer()
        invalidateMusicSession("stopKtv")
        logMessage(TAG, buildLogMessage("stopKtv", "beforePlayerClose", null))
        getCompositeManager()?.closePlayer("ktv")
        logMessage(TAG, buildLogMessage("stopKtv", "afterPlayerClose", null))
        isKtving.set(false)
        pendingStartShouldPlay = true
        initialPlaybackStateApplied = false
        isMusicPlaying.set(false)
        currentMusicUrl = null
        audioTrackIds = IntArray(0)
        totalDurationMs = 0L
        currentPositionMs = 0L
        logPendingSeekResolved("stopKtv")
        audioTrackConfirmed = false
        confirmedTrackIndex = -1
        reportRecognitionState("stopKtv")
        logExit("stopKtv", "ret=0")
        return 0
    }

    fun isAudioRecording(): Boolean {
        val recording = isAudioRecording.get()
        logQueryThrottled("isAudioRecording", "result=$recording")
        return recording
    }

    /**
     * The session is read before stopKtv invalidates it, and allowClosed lets state 3 or -1 still
     * reach the listener for that song.
     */
    fun stopMusic() {
        logEnter("stopMusic")
        val currentSession = currentMusicSession
        val ret = stopKtv()
        if (ret == 0) {
            isMusicPlaying.set(false)
            dispatchMusicState(currentSession, 3, 0, "stopMusic", true)
        } else {
            dispatchMusicState(currentSession, -1, ret, "stopMusic", true)
        }
        reportRecognitionState("stopMusic")
        logExit("stopMusic", "ret=$ret")
    }

    /**
     * Works only while real capture runs. The mode is set before the timer starts so PCM frames
     * stop passing at once. isAudioRecording stays true, so stopCapAudio still tears this down.
     */
    fun switchToSilentPcmPushMode() {
        logEnter("switchToSilentPcmPushMode")
        if (getCompositeManager() != null && isAudioRecording.get()) {
            try {
                if (isAudioRecording.get()) {
                    silentPcmPushMode = true
                    singingAudioBridge?.stop("switchToSilentPcmPushMode")
                    KtvSingingRecognitionCoordinator.requestStart(KtvRecognitionSource.LIVE_SHOW, "switchToSilentPcmPushMode")
                    startSilentPcmPushTimer()
                }
            } catch (e: Exception) {
                LogManagerLite.getInstance().log(TAG_LINK_PK, "switchToSilentPcmPushMode error =" + LivingLog.getStackTraceString(e))
                logException("switchToSilentPcmPushMode", "captureCloseOrStartSilentPcmPushTimer", e)
            }
        }
        logExit("switchToSilentPcmPushMode", "")
    }

    fun isKtving(): Boolean {
        val ktving = isKtving.get()
        logQueryThrottled("isKtving", "result=$ktving")
        return ktving
    }

    fun isMusicPlaying(): Boolean {
        val playing = isMusicPlaying.get()
        logQueryThrottled("isMusicPlaying", "result=$playing")
        return playing
    }

    /**
     * Manager and generation together. Equality compares both.
     */
    private data class CompositeManagerState(val manager: HJAudioCompositeManager?, val generation: Long)

    /**
     * Identity of one music start. Only the generation and songId are compared for staleness, and
     * the url and time go to the logs.
     */
    private data class MusicCallbackSession(val generation: Long, val songId: String, val url: String, val createdAtMs: Long)

    /**
     * Seek target, position before the seek, and the elapsed-realtime start used for the 1200 ms
     * timeout label.
     */
    private data class PendingSeekState(val targetPositionMs: Long, val basePositionMs: Long, val startedAtElapsedMs: Long)

    private data class QueryLogState(val dedupeValue: String, val timestampMs: Long)

    /**
     * The default volume 0.6 is the music volume used before any explicit setPlayMusicVolume.
     * AAC_EXTRA_READY_RET is the engine return that triggers set_extra.
     */
    companion object {
        private const val TAG = "AudioNewManager"
        private const val TAG_LINK_PK = "link_pk"
        private const val DEFAULT_CHANNELS = 1
        private const val DEFAULT_SAMPLE_RATE = 44100
        private const val DEFAULT_RET = -1
        private const val DEFAULT_AUDIO_TRACK_INDEX = 0
        private const val AAC_EXTRA_READY_RET = 3
        private const val DEFAULT_PLAY_MUSIC_VOLUME = 0.6f
    }
}
