/*
 * Bridges one RTC engine to singing recognition for a single source and scene. It caches music
 * state from MusicManager and forwards it to KtvSingingRecognitionCoordinator. It registers itself
 * as the engine's local audio frame callback only while the coordinator's gate is eligible.
 * Observer events and refreshes run on the main looper. Each attach or release bumps a generation
 * counter, so tasks posted for an earlier engine drop themselves.
 */
package com.bralefen.live.hard.song

import android.os.Handler
import android.os.Looper
import com.engine.logfile.logMessage
import com.bralefen.live.hard.KtvCloudConfig
import com.bralefen.manager.MusicManager
import com.bralefen.rtc.IRtcEngine
import com.bralefen.rtc.IRtcLocalAudioFrameCallback
import com.bralefen.rtc.RtcLocalAudioFrame
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Listens to MusicManager state changes and receives RTC local audio frames, both for the source
 * and scene fixed at construction.
 */
internal class KtvSingingRecognitionRtcAdapter(
    private val source: KtvRecognitionSource,
    private val scene: KtvRecognitionScene
) : MusicManager.MusicStateObserver, IRtcLocalAudioFrameCallback {

    private val logTag = "KtvRecognitionRtcAdapter"
    private val mainHandler = Handler(Looper.getMainLooper())
    private val refreshPending = AtomicBoolean(false)
    private val pcmBufferPool = RtcDirectPcmBufferPool()

    /**
     * Captured by every posted task and compared when it runs, so a task queued before an attach
     * or release becomes a no-op.
     */
    @Volatile private var generation = 0L
    /**
     * True only while registered as a MusicManager observer; unregisterMusicObserver uses it to
     * avoid removing twice.
     */
    private var attached = false
    private var engine: IRtcEngine? = null
    /**
     * Local record of the audio callback registration, checked together with the registry before
     * unregistering.
     */
    private var audioCallbackBound = false
    /**
     * Compared against RTC_HOST; 0 after a full reset, so recognition stops until a music snapshot
     * reports the RTC host.
     */
    @Volatile private var host = 0
    @Volatile private var liveId = ""

    /**
     * Song fields are filled from the converted music state and sent as one snapshot by
     * pushRecognitionState; resetState restores these defaults (-1, 0.6f, false).
     */
    @Volatile private var songName = ""
    @Volatile private var recognitionMode = -1
    @Volatile private var gainThreshold = 0.6f
    @Volatile private var rtcReady = false
    @Volatile private var hasAccompaniment = false
    @Volatile private var voicePresent = false
    @Volatile private var headsetConnected = false

    fun attach(next: IRtcEngine?, nextLiveId: String) {
        // Repeating an attach with the same engine and liveId changes nothing, so repeated calls
        // do not churn observers or callbacks.
        if (engine === next && liveId == nextLiveId && attached == (next != null)) {
            return
        }
        // The generation bump comes first so queued tasks for the old engine are discarded, and
        // the unbind runs before engine is replaced because unbindAudioFrame unregisters from
        // whatever engine is stored.
        generation++
        refreshPending.set(false)
        unregisterMusicObserver()
        unbindAudioFrame("attachSwitch")
        pcmBufferPool.reset()
        resetState(resetHost = true)
        engine = next
        liveId = nextLiveId
        if (next != null) {
            attached = true
            MusicManager.addObserver(this)
        } else {
            // With no engine there is nothing to observe, so the coordinator is asked to stop this
            // source.
            KtvSingingRecognitionCoordinator.requestStop(source, "rtcAdapterMissingEngine")
        }
        logMessage(
            logTag,
            "action=attach,source=$source,scene=$scene,liveId=$liveId,hasEngine=${next != null}"
        )
    }

    /**
     * Tears down in the same order as attach, clearing engine only after the callback is
     * unregistered from it. Unlike attach, it also clears headsetConnected and resets recognition
     * in the coordinator.
     */
    fun release(reason: String) {
        generation++
        refreshPending.set(false)
        unregisterMusicObserver()
        unbindAudioFrame(reason)
        pcmBufferPool.reset()
        engine = null
        resetState(resetHost = true)
        headsetConnected = false
        KtvSingingRecognitionCoordinator.resetRecognition(source, "rtcAdapterRelease:$reason")
        logMessage(logTag, "action=release,source=$source,scene=$scene,reason=$reason")
    }

    /**
     * Never unbinds directly. Any teardown or re-push is deferred to the main thread through
     * scheduleRefresh, and only eligible frames reach the coordinator.
     */
    override fun onLocalAudioFrame(frame: RtcLocalAudioFrame) {
        if (!KtvCloudConfig.isSingingRecognitionEnabled()) {
            scheduleRefresh("rtcLocalAudioCloudOff", refreshCoordinator = true)
            return
        }
        val gate = KtvSingingRecognitionCoordinator.getGateResult()
        // Frames are also rejected when the gate is currently owned by another source.
        if (!gate.eligible || gate.snapshot.source != source) {
            scheduleRefresh("${gate.ineligibleReason}:rtcLocalAudioIneligible", refreshCoordinator = false)
            return
        }
        // PCM is tagged with the gate snapshot's source and generation and uses this adapter's
        // buffer pool.
        SongRecognitionRtcPcmAdapter.pushPcmFrames(
            frame = frame,
            source = gate.snapshot.source,
            generation = gate.snapshot.generation,
            bufferPool = pcmBufferPool,
            consumer = KtvSingingRecognitionCoordinator::processPcmFrame
        )
    }

    /**
     * The generation is read before posting, so an attach or release between post and run cancels
     * the update.
     */
    override fun onStateChanged(snapshot: MusicManager.MusicStateSnapshot) {
        val activeGeneration = generation
        mainHandler.post {
            if (activeGeneration != generation || !attached) return@post
            applyMusicState(snapshot)
        }
    }

    /**
     * Duplicate values are ignored. A change re-sends the cached song fields only while an engine
     * is attached and observed.
     */
    fun setHeadsetConnected(next: Boolean) {
        if (headsetConnected == next) return
        headsetConnected = next
        logMessage(logTag, "action=headsetChanged,source=$source,scene=$scene,connected=$next")
        if (engine != null && attached) {
            pushRecognitionState("headsetChanged")
        }
    }

    private fun applyMusicState(snapshot: MusicManager.MusicStateSnapshot) {
        // Host is stored before conversion so that pushRecognitionState can check it even when the
        // snapshot converts to null.
        host = snapshot.currentHost
        val next = SongRecognitionRtcMusicStateAdapter.toRecognitionState(
            snapshot = snapshot,
            source = source,
            scene = scene,
            liveId = liveId
        )
        // A null conversion clears song fields but keeps the host just recorded, then unbinds and
        // stops.
        if (next == null) {
            resetState(resetHost = false)
            stopRecognition("musicStateObserver:host=${snapshot.currentHost}")
            return
        }
        songName = next.songId
        recognitionMode = next.trackIndex
        gainThreshold = next.playMusicVolume
        rtcReady = next.isPlaying
        hasAccompaniment = next.playbackConfirmed
        voicePresent = next.trackConfirmed
        pushRecognitionState("musicStateObserver:host=${snapshot.currentHost}")
    }

    private fun pushRecognitionState(reason: String) {
        // Any host other than 2, including the 0 left by a reset, stops recognition instead of
        // sending a snapshot.
        if (host != RTC_HOST) {
            stopRecognition("nonRtcHost:$reason")
            return
        }
        val gate = KtvSingingRecognitionCoordinator.applySnapshot(
            KtvRecognitionStateSnapshot(
                source = source,
                scene = scene,
                songId = songName,
                liveId = liveId,
                trackIndex = recognitionMode,
                playMusicVolume = gainThreshold,
                isPlaying = rtcReady,
                playbackConfirmed = hasAccompaniment,
                trackConfirmed = voicePresent,
                headsetConnected = headsetConnected
            ),
            reason
        )
        // The coordinator's gate result decides whether this adapter keeps receiving audio frames.
        if (gate.eligible) {
            bindAudioFrame(reason)
        } else {
            unbindAudioFrame("${gate.ineligibleReason}:$reason")
        }
    }

    private fun stopRecognition(reason: String) {
        unbindAudioFrame(reason)
        KtvSingingRecognitionCoordinator.requestStop(source, reason)
    }

    private fun resetState(resetHost: Boolean) {
        if (resetHost) host = 0
        songName = ""
        recognitionMode = -1
        gainThreshold = 0.6f
        rtcReady = false
        hasAccompaniment = false
        voicePresent = false
    }

    /**
     * Does nothing without an engine. If the registry already holds this callback, it only syncs
     * the local flag and skips preallocation.
     */
    private fun bindAudioFrame(reason: String) {
        val current = engine ?: return
        if (KtvSingingRecognitionAudioCallbackRegistry.isRegistered(current, this)) {
            audioCallbackBound = true
            return
        }
        pcmBufferPool.preallocate(2048)
        val result = KtvSingingRecognitionAudioCallbackRegistry.registerCallback(current, this)
        // Only 0 counts as success; any other result asks the coordinator to stop and leaves
        // audioCallbackBound unchanged.
        if (result == 0) {
            audioCallbackBound = true
            logMessage(logTag, "action=bindRtcLocalAudioFrame,source=$source,scene=$scene,reason=$reason")
        } else {
            KtvSingingRecognitionCoordinator.requestStop(source, "bindRtcLocalAudioFrameFailed:$result")
            logMessage(
                logTag,
                "action=bindRtcLocalAudioFrameFailed,source=$source,scene=$scene,reason=$reason,result=$result"
            )
        }
    }

    private fun unbindAudioFrame(reason: String) {
        val current = engine
        // With no engine nothing can be unregistered, so only the local flag is cleared.
        if (current == null) {
            audioCallbackBound = false
            return
        }
        // Proceeds if either the local flag or the registry says a callback is registered. The
        // flag is cleared whether or not unregistering succeeds.
        if (!audioCallbackBound && !KtvSingingRecognitionAudioCallbackRegistry.isRegistered(current, this)) return
        val unregistered = KtvSingingRecognitionAudioCallbackRegistry.unregisterCallback(current, this)
        audioCallbackBound = false
        if (unregistered) {
            logMessage(logTag, "action=unbindRtcLocalAudioFrame,source=$source,scene=$scene,reason=$reason")
        } else {
            logMessage(logTag, "action=skipUnbindRtcLocalAudioFrame,source=$source,scene=$scene,reason=$reason")
        }
    }

    private fun unregisterMusicObserver() {
        if (!attached) return
        attached = false
        MusicManager.removeObserver(this)
    }

    // Coalesces refresh requests from the audio callback into a single main-thread task.
    private fun scheduleRefresh(reason: String, refreshCoordinator: Boolean) {
        // Only the caller that flips false to true posts a task. For example, 50 frames arriving
        // while one task is pending produce that single task, and their reasons are dropped.
        if (!refreshPending.compareAndSet(false, true)) return
        val activeGeneration = generation
        mainHandler.post {
            // Cleared before the checks so that the next frame can schedule again even if this
            // task exits early.
            refreshPending.set(false)
            if (activeGeneration != generation) return@post
            if (shouldSkipStaleTeardown(reason)) return@post
            if (refreshCoordinator) {
                pushRecognitionState(reason)
            } else {
                unbindAudioFrame(reason)
            }
        }
    }

    /**
     * Returns true only when the cloud switch is on and the gate is eligible for this source
     * again, meaning the condition that queued the teardown no longer holds. With the cloud switch
     * off it returns false, so the refresh always runs.
     */
    private fun shouldSkipStaleTeardown(reason: String): Boolean {
        if (!KtvCloudConfig.isSingingRecognitionEnabled()) return false
        val gate = KtvSingingRecognitionCoordinator.getGateResult()
        if (gate.eligible && gate.snapshot.source == source) {
            logMessage(
                logTag,
                "action=skipStaleAudioCallbackTeardown,source=$source,scene=$scene," +
                    "activeSource=${gate.snapshot.source},generation=${gate.snapshot.generation},reason=$reason"
            )
            return true
        }
        return false
    }

    companion object {
        private const val RTC_HOST = 2
    }
}
