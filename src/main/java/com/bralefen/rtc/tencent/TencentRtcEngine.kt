/*
 * Adapts the TRTC SDK to the app's IRtcEngine contract and also serves audio spectrum data through
 * RtcAudioSpectrumController. The constructor fills TRTCParams from the join bean and registers
 * one TRTCCloudListener that turns SDK events into IMineRtcListener calls; joinChannel,
 * setClientRole and leaveChannel then drive room entry, role switching and exit. Remote video
 * frames arrive through videoRenderListener and go to the AgoraVideoRender that setupRemoteVideo
 * registered for the normalized uid. Background music uses a single player id, and each start
 * creates a numbered session that the SDK music observer must still match before its events reach
 * the music listener. A start issued while music is active is held until the old track's
 * completion callback or a 120 ms fallback, whichever comes first.
 */
package com.bralefen.rtc.tencent

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.text.TextUtils
import android.view.Surface
import com.engine.logfile.LogManagerLite
import com.engine.logfile.logError
import com.engine.logfile.logMessage
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.rtc.IRtcAudioCallBack
import com.bralefen.rtc.IRtcEngine
import com.bralefen.rtc.IRtcLocalAudioFrameCallback
import com.bralefen.rtc.IRtcMusicListener
import com.bralefen.rtc.IRtcSeiCallBack
import com.bralefen.rtc.IRtcVideoSourceEvent
import com.bralefen.rtc.RTCClientRoleType
import com.bralefen.rtc.agora.AgoraVideoRender
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.rtc.manager.SeiUtils
import com.bralefen.rtc.spectrum.RtcAudioSpectrumCapability
import com.bralefen.rtc.spectrum.RtcAudioSpectrumController
import com.bralefen.rtc.spectrum.SpectrumApplyResult
import com.bralefen.rtc.spectrum.SpectrumFrame
import com.bralefen.rtc.spectrum.SpectrumRequest
import com.bralefen.rtc.spectrum.SpectrumSubscription
import com.bralefen.user.UserUtilsLite
import com.bralefen.video_render.manager.HJMediaConfigManager
import com.monitor.quality.MQMonitor
import com.tencent.liteav.audio.TXAudioEffectManager
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener
import com.tencent.trtc.TRTCStatistics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Collections
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * The join bean supplies the app id, token, private map key, channel and CDN settings read once in
 * init; handler receives every room, network, statistics and error event from the listener
 * registered in initListener.
 */
class TencentRtcEngine(
    context: Context,
    rtcJoinBean: RtcJoinBean,
    handler: IMineRtcListener
) : IRtcEngine, RtcAudioSpectrumCapability {
    /**
     * Identifies one startPendingMusic call. Observer callbacks carry the session they were
     * created with, and isCurrentMusicSession accepts them only while both generation and songId
     * still equal the live musicSession.
     */
    private data class MusicCallbackSession(
        val generation: Long,
        val songId: String,
        val url: String,
        val createdAtMs: Long
    )

    /**
     * Built on the first read of spectrumController. destroy and releaseEngine read it too, so
     * they create the controller if nothing else has.
     */
    private val spectrumControllerLazy = lazy(::createSpectrumController)
    private val logTag = "TencentRtcEngine"
    private var appContext: Context? = null
    private var sdkSecret: String? = null;
    private var cdnStreamKey: String? = null;
    internal var userId: String? = null
        private set
    internal var trtcCloud: TRTCCloud? = null
        private set
    private var trtcParams = TRTCCloudDef.TRTCParams()
    /**
     * Set at construction and reset on each successful onEnterRoom; onExitRoom reports whole
     * seconds elapsed since this value.
     */
    private var joinTimeMs: Long = System.currentTimeMillis()
    private var listener: IMineRtcListener? = null
    private var rtcStats: IMineRtcListener.RtcStats? = null
    /**
     * Passed to startLocalAudio both in joinChannel and when setClientRole switches to the host
     * role.
     */
    private var audioScenario: Int = 3
    /**
     * Keys are the decimal uid strings produced by parseUid, for example "123" for "123-abc".
     * videoRenderListener looks frames up by the SDK's userId, so a render is found only when the
     * SDK reports that same form.
     */
    private val renderByUid: ConcurrentHashMap<String, AgoraVideoRender> = ConcurrentHashMap()
    internal var audioFrameCallback: IRtcAudioCallBack? = null
        private set
    internal var audioFrameListener: TRTCCloudListener.TRTCAudioFrameListener? = null
    private var seiCallback: IRtcSeiCallBack? = null
    private var monitorMetrics: MQMonitor.MQAggregatedMetrics? = null
    private var sessionStartMs: Long = 0
    private var localFrameRate = 0;
    private var cdnPublishUrl: String? = null
    @Volatile
    internal var audioFrameConfig: Long = -1
    /**
     * Uids that have a render but whose video became unavailable; onUserVideoAvailable restarts
     * the remote view for them when video returns.
     */
    private val pendingVideoUids: HashSet<String> = HashSet<String>()
    /**
     * Normalized uids muted through muteRemoteAudioStream. It is kept so mutes can be reapplied
     * when a user reenters, republishes audio or the connection recovers; iteration needs a lock
     * on the set, as reapplyAllMutedRemoteAudio does.
     */
    private val mutedRemoteAudioUids: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())
    private var pendingObjects: Vector<Any> = Vector()
    /**
     * Last requested local mute states. onSwitchRole reapplies them after becoming host, and the
     * music code reads muteLocalVideo to choose between a black stream and a muted camera.
     */
    private var muteLocalAudio = AtomicBoolean(false)
    private var muteLocalVideo = AtomicBoolean(false)
    private var mediaConfigEnabled = HJMediaConfigManager.isPointRtcEnabled

    private var joinBean: RtcJoinBean? = null
    private var activeJoinBean: RtcJoinBean? = null
    /**
     * True while music is meant to be audible. muteLocalVideoStream reads it to decide whether a
     * video mute becomes a black stream.
     */
    private var musicPlaying = AtomicBoolean(false)
    /**
     * Set by onEnterRoom success and cleared by onExitRoom and destroyEngine; setClientRole defers
     * the switch while it is false.
     */
    private var inRoom = AtomicBoolean(false)
    /**
     * Marks a role requested before room entry; onEnterRoom replays it from activeJoinBean and
     * clientRole.
     */
    private val pendingRoleSwitch = AtomicBoolean(false)
    private var cdnStreamEnabled = true
    private var cameraVideoSource: TencentCameraVideoSource? = null
    /**
     * clientRole is the most recently requested role and previousRole the one before it;
     * onSwitchRole reports the pair to the handler.
     */
    private var clientRole: Int = RTCClientRoleType.hostRole
    private var previousRole: Int = 0
    /**
     * Last mute flag per normalized uid, used to spot a muted-to-unmuted change in
     * muteRemoteVideoStream; an unknown uid counts as not muted.
     */
    private val remoteVideoMuted = LinkedHashMap<String, Boolean>()
    /**
     * Holds the uid string exactly as blackUid received it, without parseUid. Only one uid is
     * held, and a later blackUid call overwrites it.
     */
    private var blackedUid: String? = null
    private var musicListener: IRtcMusicListener? = null
    internal var channelName: String? = null
        private set
    /**
     * Snapshot of the current track: songId, url, position, duration and selected track index.
     * startPendingMusic fills these, progress callbacks update position and duration, and
     * stopMusic and onComplete reset them. isMusicActive treats a non-empty url as active music.
     */
    private var currentSongId: String = ""
    private var currentMusicUrl: String? = null
    private var musicPositionMs: Long = 0L
    private var musicDurationMs: Long = 0L
    private var currentTrackIndex: Int = 0
    @Volatile
    private var trackApplied = false
    @Volatile
    private var notifiedTrackIndex: Int = -1
    /**
     * Music volume in the range 0 to 1, converted to the SDK's 0 to 100 scale by
     * applyTencentMusicVolume.
     */
    private var playVolume: Float = 0.6f
    /**
     * Once true, applyDefaultPlayVolume no longer forces 0.6. setPlayMusicVolume sets it on every
     * call, including the default call itself.
     */
    private var playVolumeSetByUser = false
    @Volatile
    private var musicSession: MusicCallbackSession? = null
    @Volatile
    private var shouldPlayWhenReady: Boolean = true
    /**
     * Requested default track for the current start, applied by applyPendingDefaultTrackLog once
     * the SDK reports enough tracks.
     */
    private var defaultTrackIndex: Int = 0
    @Volatile
    private var pendingStartRequest: PendingMusicStartRequest? = null
    @Volatile
    private var awaitingStop: Boolean = false
    @Volatile
    private var awaitingStopGeneration: Long = 0L
    @Volatile
    private var pendingRestoreSeek: PendingRestoreSeekConfig? = null
    @Volatile
    private var pendingTrackSongId: String? = null
    @Volatile
    private var trackRetryCount: Int = 0
    /**
     * Every music call here (observer, start, pause, resume, seek, stop, track and volume) uses
     * this one player id, so only one track plays at a time.
     */
    private val musicPlayerId: Int = 1
    /**
     * Incremented by both createMusicSession and invalidateMusicSession, so a generation number is
     * never reused after a session ends.
     */
    private val sessionGenerator = AtomicLong(0L)
    private val logLock = Any()
    /**
     * Keys of drop reasons already logged, guarded by logLock; markMusicEventOnce clears it when
     * it grows past 200 entries.
     */
    private val recentLogKeys = LinkedHashSet<String>()

    /**
     * Wraps each remote frame in MyTencentVideoFrame and hands it to the render registered for
     * that user; frames for users without a render, or with a null frame or user, are dropped.
     */
    private val videoRenderListener = object : TRTCCloudListener.TRTCVideoRenderListener {
        override fun onRenderVideoFrame(userId: String?, streamType: Int, frame: TRTCCloudDef.TRTCVideoFrame?) {
            if (frame != null && userId != null) {
                renderByUid[userId]?.renderFrame(MyTencentVideoFrame(frame))
            }
        }
    }

    /**
     * Everything startPendingMusic needs, captured at request time so a queued start replays
     * exactly what the caller asked for. restoreSeekPositionMs is -1 when no restore seek is
     * wanted.
     */
    private data class PendingMusicStartRequest(
        val songId: String,
        val url: String,
        val startPos: Long,
        val defaultTrackIndex: Int,
        val shouldPlay: Boolean,
        val restoreSeekPositionMs: Long,
        val resumeAfterRestoreSeek: Boolean
    )

    /**
     * Position to seek to after the SDK reports the track started, and whether playback should
     * continue after that seek.
     */
    private data class PendingRestoreSeekConfig(
        val positionMs: Long,
        val resumeAfterSeek: Boolean
    )

    /**
     * The controller reaches the SDK through a TencentSpectrumSdkPort built around this engine.
     */
    private fun createSpectrumController(): RtcAudioSpectrumController =
        RtcAudioSpectrumController(TencentSpectrumSdkPort(this))

    private val spectrumController: RtcAudioSpectrumController
        get() = spectrumControllerLazy.value

    /**
     * Writes one line holding the api name, the calling thread id and a snapshot of the music and
     * video state, followed by detail when it is non-empty.
     */
    private fun logState(
        api: String,
        detail: String = ""
    ) {
        val message = buildString {
            append("api=").append(api)
            append(",threadId=").append(Thread.currentThread().id)
            append(",state={")
            append("songId=").append(currentSongId)
            append(",url=").append(currentMusicUrl ?: "null")
            append(",positionMs=").append(musicPositionMs)
            append(",durationMs=").append(musicDurationMs)
            append(",trackIndex=").append(currentTrackIndex)
            append(",shouldPlayWhenReady=").append(shouldPlayWhenReady)
            append(",isMusicPlaying=").append(musicPlaying.get())
            append(",playVolume=").append(playVolume)
            append(",isMuteLocalVideo=").append(muteLocalVideo.get())
            append(",hasRtcEngine=").append(trtcCloud != null)
            append("}")
            if (detail.isNotEmpty()) {
                append(",detail={").append(detail).append("}")
            }
        }
        logMessage(logTag, message)
    }

    /**
     * logError takes an Exception, so any other Throwable is wrapped before logging.
     */
    private fun logStateException(api: String, detail: String, throwable: Throwable) {
        logError(
            logTag,
            "api=$api,threadId=${Thread.currentThread().id},detail={$detail}",
            throwable as? Exception ?: Exception(throwable)
        )
    }

    private fun describeMusicSession(session: MusicCallbackSession): String {
        return "generation=${session.generation},songId=${session.songId},url=${session.url},createdAtMs=${session.createdAtMs}"
    }

    /**
     * Each call advances the generator before storing the session. For example, with the generator
     * at 4 the new session gets generation 5, and callbacks of the generation 4 observer are then
     * dropped as stale.
     */
    private fun createMusicSession(songId: String, url: String): MusicCallbackSession {
        val session = MusicCallbackSession(
            generation = sessionGenerator.incrementAndGet(),
            songId = songId,
            url = url,
            createdAtMs = System.currentTimeMillis()
        )
        musicSession = session
        logState("musicCallbackSession", "stage=create,${describeMusicSession(session)}")
        return session
    }

    /**
     * Returns null without touching the generator when no session is live. Otherwise the generator
     * is advanced too, so after ending generation 5 the next session gets 7, not 6.
     */
    private fun invalidateMusicSession(reason: String): MusicCallbackSession? {
        val oldSession = musicSession ?: return null
        musicSession = null
        sessionGenerator.incrementAndGet()
        logState("musicCallbackSession", "stage=invalidate,reason=$reason,${describeMusicSession(oldSession)}")
        return oldSession
    }

    /**
     * Returns true only the first time a generation, source and reason triple is seen, so a stale
     * observer that keeps firing progress events logs once instead of every interval. When the set
     * passes 200 keys it is emptied and refilled with just the new key, so older reasons may be
     * logged again.
     */
    private fun markMusicEventOnce(
        source: String,
        session: MusicCallbackSession?,
        reason: String
    ): Boolean {
        val key = "${session?.generation ?: -1L}:${source}:${reason}"
        synchronized(logLock) {
            if (!recentLogKeys.add(key)) {
                return false
            }
            if (recentLogKeys.size > 200) {
                recentLogKeys.clear()
                recentLogKeys += key
            }
            return true
        }
    }

    /**
     * Logs a dropped music callback with both the session it came from and the live one,
     * deduplicated through markMusicEventOnce; positionMs and state are added only when given.
     */
    private fun logSessionDrop(
        source: String,
        session: MusicCallbackSession?,
        current: MusicCallbackSession?,
        reason: String,
        positionMs: Long? = null,
        state: Int? = null
    ) {
        if (!markMusicEventOnce(source, session, reason)) {
            return
        }
        logState(
            "musicCallbackDrop",
            buildString {
                append("source=").append(source)
                append(",reason=").append(reason)
                append(",session=").append(if (session == null) "null" else describeMusicSession(session))
                append(",current=").append(if (current == null) "null" else describeMusicSession(current))
                if (positionMs != null) {
                    append(",positionMs=").append(positionMs)
                }
                if (state != null) {
                    append(",state=").append(state)
                }
            }
        )
    }

    /**
     * A session counts as current only when musicSession is non-null and matches on both
     * generation and songId; anything else is logged as staleSession and rejected.
     */
    private fun isCurrentMusicSession(
        session: MusicCallbackSession,
        source: String,
        positionMs: Long? = null,
        state: Int? = null
    ): Boolean {
        val current = musicSession
        if (current != null && current.generation == session.generation && current.songId == session.songId) {
            return true
        }
        logSessionDrop(source, session, current, "staleSession", positionMs, state)
        return false
    }

    /**
     * A null session is logged as missingSession and nothing is sent. allowClosed skips the
     * currency check, which stopMusic needs because it ends the session before reporting the stop
     * state.
     */
    private fun dispatchMusicState(
        session: MusicCallbackSession?,
        state: Int,
        code: Int,
        source: String,
        allowClosed: Boolean = false
    ) {
        if (session == null) {
            logSessionDrop(source, null, musicSession, "missingSession", state = state)
            return
        }
        if (allowClosed || isCurrentMusicSession(session, source, state = state)) {
            musicListener?.onMusicStateChanged(session.songId, state, code)
        }
    }

    /**
     * Forwards position and duration only for the live session, so progress from a replaced track
     * never reaches the listener.
     */
    private fun dispatchMusicPosition(
        session: MusicCallbackSession,
        positionMs: Long,
        durationMs: Long,
        source: String
    ) {
        if (!isCurrentMusicSession(session, source, positionMs = positionMs)) {
            return
        }
        musicListener?.onMusicPositionChanged(session.songId, positionMs, durationMs)
    }

    /**
     * Forwards completion only for the live session; onComplete calls it before ending that
     * session.
     */
    private fun dispatchMusicComplete(
        session: MusicCallbackSession,
        source: String
    ) {
        if (!isCurrentMusicSession(session, source)) {
            return
        }
        musicListener?.onMusicPlayCompleted(session.songId)
    }

    /**
     * Skips a repeat of the index already reported for this track. Needs a live session, and sends
     * the song id, the index and the SDK's current track count.
     */
    private fun dispatchAudioTrackChanged(index: Int) {
        if (trackApplied && notifiedTrackIndex == index) {
            return
        }
        val session = musicSession ?: return
        if (!isCurrentMusicSession(session, "dispatchAudioTrackChanged", state = index)) {
            return
        }
        trackApplied = true
        notifiedTrackIndex = index
        musicListener?.onAudioTrackChanged(session.songId, index, getAudioTrackNumber())
    }

    /**
     * Stops the default-track retries started by startPendingMusic.
     */
    private fun clearPendingTrack() {
        pendingTrackSongId = null
        trackRetryCount = 0
    }

    /**
     * Logs the discarded settings before clearing; nothing happens when none are pending.
     */
    private fun clearPendingRestoreSeek(source: String) {
        val pending = pendingRestoreSeek ?: return
        logState(
            "clearPendingRestoreSeek",
            "source=$source,positionMs=${pending.positionMs},resumeAfterSeek=${pending.resumeAfterSeek}"
        )
        pendingRestoreSeek = null
    }

    /**
     * Returns -1 when there is no engine, leaving playVolume to be applied by the next start.
     * Otherwise the value is scaled and clamped, for example 0.6 becomes 60, and set as both the
     * local playout and the published volume.
     */
    private fun applyTencentMusicVolume(): Int {
        val audioEffectManager = trtcCloud?.audioEffectManager ?: return -1
        val volume = (playVolume * 100f).toInt().coerceIn(0, 100)
        audioEffectManager.setMusicPlayoutVolume(musicPlayerId, volume)
        audioEffectManager.setMusicPublishVolume(musicPlayerId, volume)
        logState("applyTencentMusicVolume", "volumeFloat=$playVolume,volumeInt=$volume")
        return 0
    }

    /**
     * Restores 0.6 before a start unless a volume was set earlier. Because setPlayMusicVolume
     * marks the volume as set, this resets it at most once per engine.
     */
    private fun applyDefaultPlayVolume() {
        if (playVolumeSetByUser) {
            return
        }
        setPlayMusicVolume(0.6f)
    }

    /**
     * Returns null unless a reload is waiting for a stop. Called with the stopped session's
     * generation from onComplete and without one from the 120 ms fallback; whichever runs first
     * clears awaitingStop, so the other finds nothing and the queued start runs once.
     */
    private fun consumePendingMusicStartRequest(stoppedGeneration: Long? = null): PendingMusicStartRequest? {
        if (!awaitingStop) {
            return null
        }
        if (stoppedGeneration != null && awaitingStopGeneration != stoppedGeneration) {
            logState(
                "consumePendingMusicStartRequest",
                "result=skipStaleStop,stoppedGeneration=$stoppedGeneration,awaitingGeneration=$awaitingStopGeneration"
            )
            return null
        }
        awaitingStop = false
        awaitingStopGeneration = 0L
        val request = pendingStartRequest
        pendingStartRequest = null
        return request
    }

    /**
     * Uses the part before the first dash when there is one, so "123-abc" gives 123. Any failure
     * gives -101: null, "abc", "-5" (whose prefix is empty), or a number too large for an Int.
     */
    private fun parseUid(uid: String?): Int {
        try {
            if (uid?.contains("-") == true) {
                val prefix = uid.split("-").firstOrNull() ?: return -101
                return prefix.toInt()
            }
            return uid?.toInt() ?: -101
        } catch (e: Exception) {
        }
        return -101
    }

    /**
     * Maps parseUid's negative results to null and normalizes valid ones, so "007" becomes "7".
     */
    private fun toSdkUid(uid: String?): String? {
        val parsed = parseUid(uid)
        if (parsed < 0) {
            return null
        }
        return parsed.toString()
    }

    /**
     * Music counts as active while a url is loaded even if paused; queueMusicStartUntilStopped
     * uses this to decide whether a stop must come first.
     */
    private fun isMusicActive(): Boolean {
        return !currentMusicUrl.isNullOrEmpty() || musicPlaying.get()
    }

    /**
     * Every SDK setup step runs inside one try, so a failure at any step is only printed; the
     * object is still created, and members not yet set keep their defaults.
     */
    init {
        appContext = context.applicationContext
        listener = handler
        joinBean = rtcJoinBean
        sdkSecret = rtcJoinBean.tencentSetting.token
        // A serverConvert of 1 turns the CDN stream off and drops its key; any other value keeps
        // the CDN stream and takes the key from the join bean.
        if (rtcJoinBean.serverConvert == 1) {
            cdnStreamEnabled = false;
            cdnStreamKey = null;
        } else {
            cdnStreamEnabled = true;
            cdnStreamKey = rtcJoinBean.cdnStream.sn
        }
        channelName = rtcJoinBean.channelName
        cdnPublishUrl = rtcJoinBean.cdnStream.pushUrl
        userId = UserUtilsLite.getUserId()
        sessionStartMs = System.currentTimeMillis()
        try {
            if (PreferenceManagerLite.getBooleanPref("live_link_audio_waishe", false)) {
                audioScenario = 3
            }
            userId = UserUtilsLite.getUserId()
            // If appId is not numeric, toInt throws before the engine is obtained; the outer catch
            // swallows it, trtcCloud stays null, and every later ?. call on it does nothing.
            trtcParams.sdkAppId = rtcJoinBean.tencentSetting.appId.toInt()
            trtcParams.userId = userId
            trtcParams.userSig = rtcJoinBean.tencentSetting.token
            trtcParams.strRoomId = channelName
            trtcParams.privateMapKey = rtcJoinBean.tencentSetting.privateMapKey
            // The shared instance is process-wide, which is why destroyEngine releases it through
            // destroySharedInstance rather than per object.
            trtcCloud = TRTCCloud.sharedInstance(appContext)
            TRTCCloud.setConsoleEnabled(false)
            TRTCCloud.setLogDirPath(getRtcLogDir() + "tencent/")
            try {
                // Experimental calls take a JSON string of the form {"api": name, "params":
                // {...}}; each is wrapped in its own try so a failed call does not stop the steps
                // after it.
                val privevtParamsObject = JSONObject()
                privevtParamsObject.put("api", "setSEIPayloadType")
                val paramsJSONObj = JSONObject()
                paramsJSONObj.put("payloadType", 5)
                privevtParamsObject.put("params", paramsJSONObj)
                trtcCloud?.callExperimentalAPI(privevtParamsObject.toString())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            try {
                val privevtParamsObject = JSONObject()
                privevtParamsObject.put("api", "setAudioQualityEx")
                val paramsJSONObj = JSONObject()
                paramsJSONObj.put("audioScene", 18)
                privevtParamsObject.put("params", paramsJSONObj)
                trtcCloud?.callExperimentalAPI(privevtParamsObject.toString())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // The listener is registered before the camera source is built, and both only when an
            // engine was obtained.
            initListener(handler)
            trtcCloud?.let {
                cameraVideoSource = TencentCameraVideoSource(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        initEngineState()
    }

    private fun initEngineState() {

    }

    /**
     * Only ever mutes: it reapplies a mute the SDK may have dropped for a uid that is blacked or
     * was muted through muteRemoteAudioStream. Uids that parseUid rejects are ignored.
     */
    private fun reapplyRemoteAudioMute(uid: String?, reason: String) {
        val sdkUid = toSdkUid(uid) ?: return
        if (!isRemoteAudioMuted(sdkUid)) {
            return
        }
        LogManagerLite.getInstance().log(logTag, "reapplyRemoteAudioMuteState: uid=$sdkUid,reason=$reason")
        trtcCloud?.muteRemoteAudio(sdkUid, true)
    }

    /**
     * The blacked uid is compared as stored by blackUid, before the set of normalized muted uids
     * is checked.
     */
    private fun isRemoteAudioMuted(uid: String): Boolean {
        if (blackedUid == uid) {
            return true
        }
        return mutedRemoteAudioUids.contains(uid)
    }

    /**
     * Copies the set under its own lock because iterating a synchronized set needs manual locking;
     * the SDK calls then run outside the lock.
     */
    private fun reapplyAllMutedRemoteAudio(reason: String) {
        val targets = synchronized(mutedRemoteAudioUids) {
            mutedRemoteAudioUids.toList()
        }
        targets.forEach { reapplyRemoteAudioMute(it, reason) }
        blackedUid?.let { reapplyRemoteAudioMute(it, reason) }
    }

    /**
     * Without force, an existing observer is kept, so a new audioFrameConfig takes effect only
     * when the caller passes force = true. The observer sends local processed frames under the
     * local userId, and remote frames under their uid, to the spectrum controller.
     */
    internal fun ensureAudioFrameObserver(force: Boolean = false) {
        if (trtcCloud == null) {
            return
        }
        if (force || audioFrameListener == null) {
            // The config is read once here, so every frame handled by this observer uses the same
            // value.
            val localConfig = audioFrameConfig
            val configObserver = object : TRTCCloudListener.TRTCAudioFrameListener {
                override fun onCapturedAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {}

                override fun onLocalProcessedAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {
                    audioFrame?.let {
                        spectrumController.onPcm(
                            userId ?: "",
                            it.data,
                            it.sampleRate,
                            it.channel,
                            localConfig
                        )
                    }
                }

                override fun onMixedPlayAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {}

                // audioFrameCallback is read per frame, so replacing the callback needs no new
                // observer; 16 is passed as the sample bit width.
                override fun onMixedAllAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {
                    if (audioFrameCallback == null || audioFrame == null) {
                        return
                    }
                    audioFrameCallback?.onAudioFrame(
                        audioFrame.data,
                        audioFrame.sampleRate,
                        audioFrame.channel,
                        16
                    )
                }

                override fun onVoiceEarMonitorAudioFrame(audioFrame: TRTCCloudDef.TRTCAudioFrame?) {}

                // A null uid becomes an empty string, so frames are never dropped for lacking one.
                override fun onRemoteUserAudioFrame(
                    audioFrame: TRTCCloudDef.TRTCAudioFrame?,
                    uid: String?
                ) {
                    audioFrame?.let {
                        spectrumController.onPcm(
                            uid.orEmpty(),
                            it.data,
                            it.sampleRate,
                            it.channel,
                            localConfig
                        )
                    }
                }
            }
            // Stored before registering so setAudioFrameCallback can tell whether an observer
            // already exists.
            audioFrameListener = configObserver
            trtcCloud?.setAudioFrameListener(configObserver)
        }
    }

    /**
     * Runs a start directly or, after a reload, from a background coroutine. It resets all track
     * state, opens a new session, installs an observer bound to that session and finally starts
     * playback at request.startPos with the current volume.
     */
    private fun startPendingMusic(request: PendingMusicStartRequest) {
        shouldPlayWhenReady = request.shouldPlay
        defaultTrackIndex = request.defaultTrackIndex
        musicPlaying.set(request.shouldPlay)
        currentSongId = request.songId
        currentMusicUrl = request.url
        musicPositionMs = request.startPos
        musicDurationMs = 0L
        // A negative default index is stored as track 0 and leaves no pending track to apply.
        currentTrackIndex = if (request.defaultTrackIndex >= 0) request.defaultTrackIndex else 0
        trackApplied = false
        notifiedTrackIndex = -1
        pendingTrackSongId = if (request.defaultTrackIndex >= 0) request.songId else null
        trackRetryCount = 0
        // Must come before the observer is created so the observer captures this session, not the
        // previous one.
        val session = createMusicSession(request.songId, request.url)
        // With the camera muted, the video is unmuted and a 64 by 64 black stream is enabled while
        // music plays; onComplete and stopMusic disable it and mute the video again.
        if (muteLocalVideo.get()) {
            trtcCloud?.muteLocalVideo(0, false)
            try {
                val privevtParamsObject = JSONObject()
                privevtParamsObject.put("api", "enableBlackStream")
                val paramsJSONObj = JSONObject()
                paramsJSONObj.put("enable", true)
                paramsJSONObj.put("width", 64)
                paramsJSONObj.put("height", 64)
                privevtParamsObject.put("params", paramsJSONObj)
                trtcCloud?.callExperimentalAPI(privevtParamsObject.toString())
                logState("startMusic", "stage=enableBlackStream")
            } catch (e: Exception) {
                e.printStackTrace()
                logStateException("startMusic", "stage=enableBlackStreamException", e)
            }
        }
        val audioEffectManager = trtcCloud?.audioEffectManager
        val musicParam = buildParam(request)
        try {
            // Asks for progress callbacks every 100 ms, which also paces the default-track retries
            // made in onPlayProgress.
            val privevtParamsObject = JSONObject()
            privevtParamsObject.put("api", "setBgmProgressCallbackInterval")
            val paramsJSONObj = JSONObject()
            paramsJSONObj.put("intervalMs", 100)
            privevtParamsObject.put("params", paramsJSONObj)
            trtcCloud?.callExperimentalAPI(privevtParamsObject.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Without an audio effect manager no observer is set and startPlayMusic is skipped by the
        // null-safe call below.
        if (audioEffectManager != null) {
            audioEffectManager.setMusicObserver(
                musicPlayerId,
                object : TXAudioEffectManager.TXMusicPlayObserver {
                    // The currency check runs first so a late onStart from a replaced track cannot
                    // pause, seek or resume the player now used by the new one.
                    override fun onStart(id: Int, code: Int) {
                        logState("onMusicStart", "id=$id,errCode=$code")
                        if (!isCurrentMusicSession(session, "onMusicStart")) {
                            return
                        }
                        // A zero code reports state 1; any other code reports -1 and then ends the
                        // session, so later callbacks from this observer are dropped.
                        dispatchMusicState(session, if (code == 0) 1 else -1, code, "onMusicStart")
                        if (code != 0) {
                            musicPlaying.set(false)
                            clearPendingTrack()
                            invalidateMusicSession("onMusicStartError")
                            logState("onMusicStart", "stage=error")
                            return
                        }
                        applyPendingDefaultTrackLog("onStart")
                        // For a restore, startMusic requested playback from 0 with shouldPlay
                        // false; here the player is paused, sought to the saved position and
                        // resumed only if the caller originally wanted playback. For example
                        // startPos 30000 with shouldPlay true seeks to 30000, resumes and reports
                        // state 4.
                        if (request.restoreSeekPositionMs > 0L) {
                            audioEffectManager.pausePlayMusic(musicPlayerId)
                            musicPlaying.set(false)
                            musicPositionMs = request.restoreSeekPositionMs
                            audioEffectManager.seekMusicToPosInMS(
                                musicPlayerId,
                                request.restoreSeekPositionMs.toInt()
                            )
                            logState(
                                "onMusicStart",
                                "stage=restoreSeekApplied,restoreSeekPositionMs=${request.restoreSeekPositionMs},resumeAfterRestoreSeek=${request.resumeAfterRestoreSeek}"
                            )
                            if (request.resumeAfterRestoreSeek) {
                                audioEffectManager.resumePlayMusic(musicPlayerId)
                                musicPlaying.set(true)
                                dispatchMusicState(session, 4, 0, "onMusicStartRestoreSeek")
                                logState("onMusicStart", "stage=restoreSeekResumed")
                            } else {
                                dispatchMusicState(session, 2, 0, "onMusicStartRestoreSeek")
                                logState("onMusicStart", "stage=restoreSeekPaused")
                            }
                            return
                        }
                        // Reads the field at callback time rather than from the request. It holds
                        // the value set by the latest startPendingMusic, pauseMusic or resumeMusic,
                        // or true after stopMusic.
                        if (!shouldPlayWhenReady) {
                            audioEffectManager.pausePlayMusic(musicPlayerId)
                            musicPlaying.set(false)
                            dispatchMusicState(session, 2, 0, "onMusicStartPaused")
                            logState("onMusicStart", "stage=pausedAfterReady")
                        } else {
                            musicPlaying.set(true)
                            dispatchMusicState(session, 4, 0, "onMusicStartPlaying")
                            logState("onMusicStart", "stage=playingAfterReady")
                        }
                    }

                    // Updates the stored position and duration, gives the pending default track
                    // another attempt, then forwards the progress.
                    override fun onPlayProgress(id: Int, curPtsMS: Long, durationMS: Long) {
                        if (!isCurrentMusicSession(session, "onPlayProgress", positionMs = curPtsMS)) {
                            return
                        }
                        musicPositionMs = curPtsMS
                        musicDurationMs = durationMS
                        applyPendingDefaultTrackLog("onPlayProgress")
                        dispatchMusicPosition(session, curPtsMS, durationMS, "onPlayProgress")
                    }

                    // Runs for the live session, or for a stale one when a start is queued,
                    // because queueMusicStartUntilStopped ends the old session before stopping it.
                    // In that case the stop completion of the old track is what launches the
                    // queued start.
                    override fun onComplete(id: Int, errCode: Int) {
                        logState("onMusicComplete", "id=$id,errCode=$errCode")
                        val isCurrent = isCurrentMusicSession(session, "onMusicComplete", state = errCode)
                        // A stale completion with nothing queued leaves all state alone, so it
                        // cannot clear the url or position of the track now playing.
                        if (!isCurrent && pendingStartRequest == null) {
                            return
                        }
                        musicPlaying.set(false)
                        currentMusicUrl = null
                        musicPositionMs = 0L
                        clearPendingTrack()
                        // awaitingStopGeneration was taken from this same session before it was
                        // ended, so this completion matches and consumes the queued request; a
                        // completion from an older session gets null.
                        val nextRequest = consumePendingMusicStartRequest(session.generation)
                        if (nextRequest != null) {
                            handleStopBeforeReload(nextRequest, "onComplete")
                            return
                        }
                        // A stale completion that did not consume a request reports nothing.
                        if (!isCurrent) {
                            return
                        }
                        dispatchMusicState(session, if (errCode == 0) 5 else -1, errCode, "onMusicComplete")
                        if (errCode == 0) {
                            dispatchMusicComplete(session, "onMusicComplete")
                        }
                        invalidateMusicSession("onMusicComplete")
                        // Undoes the black stream that startPendingMusic enabled for a muted
                        // camera, then mutes the video again.
                        if (muteLocalVideo.get()) {
                            try {
                                val completePrivevtParamsObject = JSONObject()
                                completePrivevtParamsObject.put("api", "enableBlackStream")
                                val completeParamsJSONObj = JSONObject()
                                completeParamsJSONObj.put("enable", false)
                                completePrivevtParamsObject.put("params", completeParamsJSONObj)
                                trtcCloud?.callExperimentalAPI(completePrivevtParamsObject.toString())
                                logState("onMusicComplete", "stage=disableBlackStream")
                            } catch (e: Exception) {
                                e.printStackTrace()
                                logStateException("onMusicComplete", "stage=disableBlackStreamException", e)
                            }
                            trtcCloud?.muteLocalVideo(0, true)
                        }
                    }
                }
            )
        }
        // The volume is applied after starting so the new track gets the stored value.
        audioEffectManager?.startPlayMusic(musicParam)
        applyTencentMusicVolume()
        logState("startMusic", "stage=afterStartPlayMusic")
    }

    /**
     * The player id is the shared musicPlayerId, the music is published to the room, and playback
     * starts at startPos milliseconds.
     */
    private fun buildParam(request: PendingMusicStartRequest): TXAudioEffectManager.AudioMusicParam {
        val musicParam = TXAudioEffectManager.AudioMusicParam(musicPlayerId, request.url)
        musicParam.publish = true;
        musicParam.startTimeMS = request.startPos;
        return musicParam
    }

    /**
     * Called on onStart and every progress tick until resolved. A song change since the request
     * drops it; a valid index is applied; a count of 1, or five earlier attempts, falls back;
     * otherwise the attempt is counted.
     */
    private fun applyPendingDefaultTrackLog(source: String) {
        val pendingSongId = pendingTrackSongId ?: return
        if (pendingSongId != currentSongId) {
            logState(
                "tryApplyPendingDefaultTrack",
                "source=$source,result=skipStaleSong,pendingSongId=$pendingSongId,currentSongId=$currentSongId,retryCount=$trackRetryCount"
            )
            clearPendingTrack()
            return
        }
        val trackIndex = defaultTrackIndex
        val trackCount = getAudioTrackNumber()
        // Index 0 needs no SDK call, since only indexes above 0 are sent to setMusicTrack, but it
        // is still recorded and announced.
        if (trackIndex in 0 until trackCount) {
            if (trackIndex > 0) {
                trtcCloud?.audioEffectManager?.setMusicTrack(musicPlayerId, trackIndex)
            }
            currentTrackIndex = trackIndex
            dispatchAudioTrackChanged(trackIndex)
            logState(
                "tryApplyPendingDefaultTrack",
                "source=$source,result=applied,trackCount=$trackCount,trackIndex=$trackIndex,retryCount=$trackRetryCount"
            )
            clearPendingTrack()
            return
        }
        // Example: index 1 with a count of 1 falls back at once and announces track 0. With a
        // count of 0 the first five calls only count, the sixth clears the pending track, and
        // nothing is announced because the fallback needs a count of 1.
        if (trackCount == 1 || trackRetryCount >= 5) {
            logState(
                "tryApplyPendingDefaultTrack",
                "source=$source,result=fallbackSingleTrack,trackCount=$trackCount,trackIndex=$trackIndex,retryCount=$trackRetryCount"
            )
            clearPendingTrack()
            applySingleTrackFallback(trackCount)
            return
        }
        trackRetryCount += 1
        logState(
            "tryApplyPendingDefaultTrack",
            "source=$source,result=keepPending,trackCount=$trackCount,trackIndex=$trackIndex,retryCount=$trackRetryCount"
        )
    }

    /**
     * Only a single-track file is announced, as track 0; any other count leaves the track
     * unannounced.
     */
    private fun applySingleTrackFallback(trackCount: Int) {
        if (trackCount != 1) {
            return
        }
        currentTrackIndex = 0
        dispatchAudioTrackChanged(0)
    }

    /**
     * Starts the queued request on the Default dispatcher rather than inside the SDK or delay
     * callback that triggered it.
     */
    private fun handleStopBeforeReload(
        request: PendingMusicStartRequest,
        source: String
    ) {
        logState(
            "handleMusicStopBeforeReload",
            "source=$source,nextSongId=${request.songId},nextUrl=${request.url},defaultTrackIndex=${request.defaultTrackIndex}"
        )
        GlobalScope.launch(Dispatchers.Default) {
            logState(
                "handleMusicStopBeforeReload",
                "source=$source,stage=startAfterStopCallback,nextSongId=${request.songId}"
            )
            startPendingMusic(request)
        }
    }

    /**
     * Returns true when the request is held. A request already waiting is replaced; with no active
     * music it returns false so startMusic plays at once. Otherwise the current session is ended
     * and the player stopped, and the request waits for that stop.
     */
    private fun queueMusicStartUntilStopped(request: PendingMusicStartRequest): Boolean {
        if (awaitingStop) {
            pendingStartRequest = request
            logState("queueMusicStartUntilStoppedIfNeeded", "stage=replacePending,nextSongId=${request.songId}")
            return true
        }
        if (!isMusicActive()) {
            return false
        }
        pendingStartRequest = request
        awaitingStop = true
        // Taken before invalidateMusicSession clears musicSession; 0 when no session was live.
        awaitingStopGeneration = musicSession?.generation ?: 0L
        musicPlaying.set(false)
        invalidateMusicSession("queueMusicStartUntilStoppedIfNeeded")
        trtcCloud?.audioEffectManager?.stopPlayMusic(musicPlayerId)
        logState(
            "queueMusicStartUntilStoppedIfNeeded",
            "stage=stopBeforeReload,currentSongId=$currentSongId,nextSongId=${request.songId},nextUrl=${request.url}"
        )
        // Fallback in case the stop callback never arrives
        GlobalScope.launch(Dispatchers.Default) {
            delay(120L)
            consumePendingMusicStartRequest()?.let { handleStopBeforeReload(it, "delayedStopFallback") }
        }
        return true
    }

    /**
     * Only clearing is accepted; any non-null callback is logged and refused with -1.
     */
    override fun setLocalAudioFrameCallback(localAudioFrameCallback: IRtcLocalAudioFrameCallback?): Int {
        if (localAudioFrameCallback != null) {
            logMessage(logTag, "action=setLocalAudioFrameCallbackUnsupported,provider=tencent")
            return -1
        }
        return 0
    }

    override fun getCameraVideoSource(): IRtcVideoSourceEvent? {
        return cameraVideoSource
    }

    override fun setSubscribeVideoBlocklist(uidList: IntArray?): Int {
        return -1
    }

    override fun setSubscribeAudioBlocklist(uidList: IntArray?): Int {
        return -1
    }

    override suspend fun configure(request: SpectrumRequest): SpectrumApplyResult {
        return spectrumController.configure(request)
    }

    override fun subscribe(consumer: (SpectrumFrame) -> Unit): SpectrumSubscription {
        return spectrumController.subscribe(consumer)
    }

    override fun invalidate() {
        spectrumController.invalidate()
    }

    /**
     * The engine is torn down only inside the controller's close callback, so spectrum work ends
     * before the SDK instance goes away.
     */
    override fun destroy() {
        spectrumController.close {
            destroyEngine()
        }
    }

    /**
     * Ends the music session so any observer callback still in flight is dropped, releases all
     * renders, resets room and role flags, then releases the shared SDK instance.
     */
    private fun destroyEngine() {
        LogManagerLite.getInstance().log(
            logTag, "destroy()"
        )
        invalidateMusicSession("destroy")
        renderByUid.keys.forEach { renderByUid[it]?.release() }
        renderByUid.clear()
        remoteVideoMuted.clear()
        pendingVideoUids.clear()
        inRoom.set(false)
        pendingRoleSwitch.set(false)
        if (trtcCloud != null) {
            TRTCCloud.destroySharedInstance()
            trtcCloud = null
        }
        monitorMetrics = null
    }

    /**
     * Mutes the uid as given, without parseUid, and remembers it so reapplyRemoteAudioMute and
     * muteRemoteAudioStream keep it muted.
     */
    override fun blackUid(uid: String): Int {
        blackedUid = uid
        trtcCloud?.muteRemoteAudio(uid, true)
        LogManagerLite.getInstance().log(
            logTag, "blackUid: $uid"
        )
        return 0
    }

    /**
     * Any interval of 0 or below turns volume evaluation off; positive values turn it on at that
     * interval.
     */
    override fun enableAudioVolumeIndication(interval: Int, smooth: Int): Int {
        val audioVolumeEvaluateParams = TRTCCloudDef.TRTCAudioVolumeEvaluateParams()
        audioVolumeEvaluateParams.interval = interval
        if (interval <= 0) {
            trtcCloud?.enableAudioVolumeEvaluation(false, audioVolumeEvaluateParams)
        } else {
            trtcCloud?.enableAudioVolumeEvaluation(true, audioVolumeEvaluateParams)
        }
        LogManagerLite.getInstance().log(
            logTag, "enableAudioVolumeIndication, interval: $interval, smooth: $smooth"
        )
        return -1
    }

    override fun enableInEarMonitoring(enabled: Boolean): Int {
        LogManagerLite.getInstance().log(
            logTag, "enableInEarMonitoring, enabled: $enabled"
        )
        val audioEffectObject = trtcCloud?.audioEffectManager
        if (enabled) {
            audioEffectObject?.enableVoiceEarMonitor(true)
        } else {
            audioEffectObject?.enableVoiceEarMonitor(false)
        }
        return -1
    }

    override fun enableSoundPositionIndication(enabled: Boolean): Int {
        return 0
    }

    override fun enableVideo(): Int {
        return 0
    }

    override fun getAudioMixingCurrentPosition(): Int {
        return -1
    }

    override fun getAudioMixingDuration(): Int {
        return -1
    }

    override fun getAudioMixingPlayoutVolume(): Int {
        return -1
    }

    override fun getAudioMixingPublishVolume(): Int {
        return -1
    }

    /**
     * Returns 0 without an engine; selectAudioTrack treats that as no tracks available.
     */
    override fun getAudioTrackNumber(): Int {
        val audioEffectObject = trtcCloud?.audioEffectManager
        return if (audioEffectObject != null) {
            audioEffectObject.getMusicTrackCount(musicPlayerId)
        } else {
            0
        }
    }

    override fun getParameter(key: String?, value: String?): String? {
        return ""
    }

    override fun getPlayMusicVolume(): Float {
        return playVolume
    }

    /**
     * Returns -101 before changing anything but the channel name when optionalUid is missing or
     * not a valid Int. Otherwise the user and room in trtcParams are replaced, while the app id,
     * signature and private map key from construction are kept, and the room is entered in live
     * scene with local audio started.
     */
    @Synchronized
    override fun joinChannel(channelName: String?, optionalUid: String?, streamMode: Int): Int {
        LogManagerLite.getInstance().log(
            logTag, "joinChannel, channel: $channelName, uid: $optionalUid,streamMode: $streamMode"
        )
        this.channelName = channelName
        try {
            // Only a present, numeric uid is accepted
            optionalUid?.toInt()!!
        } catch (e: Exception) {
            e.printStackTrace()
            return -101;
        }
        userId = optionalUid
        trtcParams.userId = optionalUid
        trtcParams.strRoomId = this.channelName
        trtcCloud?.enterRoom(trtcParams, TRTCCloudDef.TRTC_APP_SCENE_LIVE);
        trtcCloud?.startLocalAudio(audioScenario)
        return 0
    }

    /**
     * Every handler call that is not started through GlobalScope runs on the SDK's callback
     * thread.
     */
    fun initListener(handler: IMineRtcListener) {
        trtcCloud?.addListener(object : TRTCCloudListener() {
            override fun onNetworkQuality(
                localQuality: TRTCCloudDef.TRTCQuality?,
                remoteQuality: ArrayList<TRTCCloudDef.TRTCQuality>?
            ) {
                // An empty user id in the local quality is replaced with the current user's own
                // id.
                localQuality?.let {
                    LogManagerLite.getInstance().log(
                        logTag, "onNetworkQuality, localQuality:${it.quality}"
                    )
                    handler.onNetworkQuality(
                        if (TextUtils.isEmpty(
                                it.userId
                            )
                        ) UserUtilsLite.getUserId() else localQuality.userId, it.quality, 0
                    )
                }
            }

            override fun onCameraDidReady() {
            }

            override fun onMicDidReady() {
            }

            override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
                LogManagerLite.getInstance().log(
                    logTag,
                    "onError: errCode:$errCode,errMsg=$errMsg,extraInfo=${extraInfo?.toString()}"
                )
                // The listed codes are reported as 3601; code 18 first reports leaving the channel
                // with the last stored stats and then 3602; every other code is reported as 3602.
                when (errCode) {
                    -3320, -3319, -3318, -3317, -3316, -3340, -3308, -3301, -100006, -100013, -100018 -> {
                        handler.onError(3601, errCode)
                    }
                    18 -> {
                        handler.onLeaveChannel(rtcStats)
                        handler.onError(3602, errCode)
                    }
                    else -> {
                        handler.onError(3602, errCode)
                    }
                }
            }

            override fun onWarning(warningCode: Int, warningMsg: String?, extraInfo: Bundle?) {
                // Warnings, joins, first frames, offline users, video size changes and connection
                // loss are handed to the handler on the Default dispatcher, so their order
                // relative to directly called events is not fixed.
                GlobalScope.launch(Dispatchers.Default) {
                    handler.onWarning(warningCode)
                }
            }

            override fun onEnterRoom(result: Long) {
                LogManagerLite.getInstance().log(
                    logTag, "onEnterRoom: result:$result"
                )
                // A positive result counts as a successful entry; anything else is reported as
                // error 3601 with -11111.
                if (result > 0) {
                    inRoom.set(true)
                    joinTimeMs = System.currentTimeMillis()
                    GlobalScope.launch(Dispatchers.Default) {
                        handler.onJoinChannelSuccess(channelName, userId, 0)
                    }
                    // Replays the role recorded by setClientRole before entry; the flag stays set
                    // when no join bean was stored.
                    if (pendingRoleSwitch.get()) {
                        activeJoinBean?.let {
                            setClientRole(it, clientRole, 0, "")
                            pendingRoleSwitch.set(false)
                        }
                    }
                } else {
                    handler.onError(3601, -11111)
                }
            }

            override fun onStartPublishing(errCode: Int, errMsg: String?) {
            }

            override fun onStopPublishing(errCode: Int, errMsg: String?) {
            }

            override fun onStartPublishCDNStream(errCode: Int, errMsg: String?) {
            }

            override fun onStopPublishCDNStream(errCode: Int, errMsg: String?) {
            }

            override fun onStartPublishMediaStream(
                taskId: String?,
                errCode: Int,
                errMsg: String?,
                extraInfo: Bundle?
            ) {
            }

            override fun onSetMixTranscodingConfig(errCode: Int, errMsg: String?) {

            }

            override fun onScreenCaptureStarted() {
            }

            override fun onScreenCapturePaused() {
            }

            override fun onScreenCaptureStopped(reason: Int) {
            }

            override fun onScreenCaptureResumed() {
            }

            // A user going unavailable is marked pending only if a render exists for them. When
            // video returns for a pending user, the remote view is started again, the render
            // released and the mark removed.
            override fun onUserVideoAvailable(userId: String?, available: Boolean) {
                LogManagerLite.getInstance().log(
                    logTag, "onUserVideoAvailable: userId=$userId,available=$available"
                )
                if (userId != null) {
                    if (available) {
                        val render = renderByUid[userId]
                        if (render != null && pendingVideoUids.contains(userId)) {
                            LogManagerLite.getInstance().log(
                                logTag, "onUserVideoAvailable: 去订阅" + userId
                            )
                            trtcCloud?.let { cloud ->
                                cloud.startRemoteView(userId, 0, null)
                                render.release();
                                pendingVideoUids.remove(userId)
                            }
                        }
                    } else {
                        if (renderByUid[userId] != null) {
                            pendingVideoUids.add(userId)
                        }
                    }
                }
            }

            override fun onUserSubStreamAvailable(userId: String?, available: Boolean) {
                LogManagerLite.getInstance().log(
                    logTag, "onUserSubStreamAvailable: userId=$userId,available=$available"
                )
            }

            override fun onUserAudioAvailable(userId: String?, available: Boolean) {
                LogManagerLite.getInstance().log(
                    logTag, "onUserAudioAvailable: userId=$userId,available=$available"
                )
                // Publishing audio again may bring back sound for a user muted locally, so the
                // stored mute is reapplied.
                if (available) {
                    reapplyRemoteAudioMute(userId, "onUserAudioAvailable")
                }

            }

            override fun onFirstVideoFrame(userId: String?, streamType: Int, width: Int, height: Int) {
                GlobalScope.launch(Dispatchers.Default) {
                    handler.onFirstRemoteVideoFrame(userId, width, height, streamType)
                }
            }

            override fun onFirstAudioFrame(userId: String?) {

            }

            override fun onSendFirstLocalVideoFrame(streamType: Int) {
            }

            override fun onSendFirstLocalAudioFrame() {
            }

            override fun onRemoteUserEnterRoom(userId: String?) {
                reapplyRemoteAudioMute(userId, "onRemoteUserEnterRoom")
                handler.onUserJoined(userId, 0)
            }

            // Drops the leaving user's spectrum state before reporting them offline.
            override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
                if (userId != null) {
                    spectrumController.removeUid(userId)
                }
                GlobalScope.launch(Dispatchers.Default) {
                    handler.onUserOffline(userId, reason)
                }
            }

            override fun onSwitchRole(errCode: Int, errMsg: String?) {
                LogManagerLite.getInstance().log(
                    logTag,
                    "onSwitchRole: errCode:$errCode,errMsg:$errMsg,oldRole:$previousRole,mCurrRoleMode:$clientRole,muteaudio:${muteLocalAudio.get()},mutevideo:${muteLocalVideo.get()}"
                )
                // After a successful switch the role pair is reported, and a host reapplies the
                // remembered local audio and video mutes.
                if (errCode == 0) {
                    handler.onClientRoleChanged(previousRole, clientRole)
                    if (clientRole == RTCClientRoleType.hostRole) {
                        trtcCloud?.muteLocalAudio(muteLocalAudio.get())
                        trtcCloud?.muteLocalVideo(
                            0, muteLocalVideo.get()
                        )
                    }
                }
            }

            override fun onSwitchRoom(errCode: Int, errMsg: String?) {

            }

            override fun onConnectOtherRoom(userId: String?, errCode: Int, errMsg: String?) {
            }

            override fun onDisConnectOtherRoom(errCode: Int, errMsg: String?) {
            }

            // The duration is whole seconds since joinTimeMs, for example a join at 10000 ms and
            // an exit at 75500 ms gives 65; the other fields are filled with fixed placeholder
            // values.
            override fun onExitRoom(reason: Int) {
                LogManagerLite.getInstance().log(
                    logTag, "onExitRoom: reason:$reason"
                )
                inRoom.set(false)
                val duration = (System.currentTimeMillis() - joinTimeMs) / 1000L
                handler.onLeaveChannel(
                    IMineRtcListener.RtcStats(
                        duration.toInt(),
                        -1,
                        -1,
                        0,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1,
                        -1.0,
                        -1.0,
                        0,
                        0
                    )
                )
            }

            override fun onCdnStreamStateChanged(
                streamId: String?,
                status: Int,
                errCode: Int,
                errMsg: String?,
                extraInfo: Bundle?
            ) {
            }

            override fun onConnectionLost() {
                LogManagerLite.getInstance().log("link_sdk", "$logTag,onConnectionLost()")
                GlobalScope.launch(Dispatchers.Default) {
                    handler.onConnectionLost(112)
                }
            }

            override fun onTryToReconnect() {
                LogManagerLite.getInstance().log(
                    "link_sdk", "$logTag,onTryToReconnect()"
                )
            }

            override fun onConnectionRecovery() {
                LogManagerLite.getInstance().log(
                    "link_sdk", "$logTag,onConnectionRecovery()"
                )
                // After a reconnect every stored remote mute, and the blacked uid, is sent again.
                reapplyAllMutedRemoteAudio("onConnectionRecovery")
            }

            override fun onSpeedTestResult(result: TRTCCloudDef.TRTCSpeedTestResult?) {
            }

            // A missing user id becomes an empty string and a missing entry a volume of 0, so
            // every slot is filled and requireNoNulls passes. A null list sends nothing.
            override fun onUserVoiceVolume(userVolumes: ArrayList<TRTCCloudDef.TRTCVolumeInfo>?, totalVolume: Int) {
                if (userVolumes != null) {
                    val audioVolumeInfoList = arrayOfNulls<IMineRtcListener.AudioVolumeInfo>(userVolumes.size)
                    val userVolumesSize = userVolumes.size
                    for (i in 0 until userVolumesSize) {
                        var userIdTemp = ""
                        if (userVolumes[i]?.userId != null) {
                            userIdTemp = userVolumes[i]?.userId.toString()
                        }
                        audioVolumeInfoList[i] =
                            IMineRtcListener.AudioVolumeInfo(userIdTemp, userVolumes[i]?.volume ?: 0)
                    }
                    handler.onAudioVolumeIndication(audioVolumeInfoList.requireNoNulls(), totalVolume)
                }
            }

            override fun onAudioRouteChanged(newRoute: Int, oldRoute: Int) {
            }

            override fun onUserVideoSizeChanged(userId: String?, streamType: Int, newWidth: Int, newHeight: Int) {
                LogManagerLite.getInstance().log(
                    logTag,
                    "onUserVideoSizeChanged, uid:$userId,width:$newWidth,height:$newHeight,streamType:$streamType"
                )
                GlobalScope.launch(Dispatchers.Default) {
                    handler.onVideoSizeChanged(userId, newWidth, newHeight, 0)
                }
            }

            override fun onLocalRecordBegin(errCode: Int, storagePath: String?) {

            }

            override fun onLocalRecording(duration: Long, storagePath: String?) {

            }

            override fun onLocalRecordComplete(errCode: Int, storagePath: String?) {

            }

            // Only the first local entry is reported; upLoss is divided by 100, so 5 becomes 0.05.
            // Each non-null remote entry is reported separately.
            override fun onStatistics(statistics: TRTCStatistics?) {
                statistics?.let {
                    val localStatisticsArray = it.localArray
                    if (localStatisticsArray != null && localStatisticsArray.size > 0) {
                        val localStatistics = localStatisticsArray[0]
                        if (localStatistics != null) {
                            localFrameRate = localStatistics.frameRate
                            val localVideoStats = IMineRtcListener.LocalVideoStats(
                                localStatistics.videoBitrate, localStatistics.frameRate, (statistics.upLoss / 100f)
                            )
                            localVideoStats.targetBitrate = localStatistics.videoBitrate
                            localVideoStats.targetFrameRate = localStatistics.frameRate
                            localVideoStats.encodedBitrate = localStatistics.videoBitrate
                            localVideoStats.encodedFrameWidth = localStatistics.width
                            localVideoStats.encodedFrameHeight = localStatistics.height
                            localVideoStats.encodedFrameCount = 0
                            localVideoStats.packageLost = (statistics.upLoss / 100f)
                            localVideoStats.codecType = 0
                            handler.onLocalVideoStats(localVideoStats)
                        }
                    }
                    val remoteStatisticsArray = it.remoteArray
                    if (remoteStatisticsArray != null) {
                        for (remoteStatistics in remoteStatisticsArray) {
                            if (remoteStatistics != null) {
                                handler.onRemoteVideoStats(
                                    IMineRtcListener.RemoteVideoStats(
                                        remoteStatistics.userId ?: "",
                                        remoteStatistics.point2PointDelay,
                                        remoteStatistics.width,
                                        remoteStatistics.height,
                                        remoteStatistics.videoBitrate,
                                        remoteStatistics.frameRate,
                                        remoteStatistics.streamType,
                                        remoteStatistics.videoPacketLoss,
                                    )
                                )
                            }
                        }
                    }
                }
            }

            override fun onRemoteVideoStatusUpdated(
                userId: String?,
                streamType: Int,
                status: Int,
                reason: Int,
                extraInfo: Bundle?
            ) {
            }

            override fun onRemoteAudioStatusUpdated(
                userId: String?,
                status: Int,
                reason: Int,
                extraInfo: Bundle?
            ) {
            }

            override fun onRecvCustomCmdMsg(
                userId: String?,
                cmdID: Int,
                seq: Int,
                message: ByteArray?
            ) {
            }

            override fun onMissCustomCmdMsg(userId: String?, cmdID: Int, errCode: Int, missed: Int) {
            }

            // Empty payloads, or payloads with no custom data after extraction, are dropped; the
            // rest go to the SEI callback stamped with the receive time.
            override fun onRecvSEIMsg(userId: String?, data: ByteArray?) {
                data?.takeIf { it.isNotEmpty() }?.let {
                    val extractData = SeiUtils.extractCustomData(it)
                    extractData?.takeIf { bytes -> bytes.isNotEmpty() }?.let { bytes ->
                        seiCallback?.onRecvMediaSideInfo(userId ?: "", bytes, System.currentTimeMillis())
                    }
                }
            }

            override fun onLocalRecordFragment(storagePath: String?) {
            }
        })
    }

    /**
     * onExitRoom reports the leave to the handler later; this call only stops spectrum output,
     * local audio and the room.
     */
    @Synchronized
    override fun leaveChannel(): Int {
        spectrumController.invalidate()
        trtcCloud?.stopLocalAudio()
        trtcCloud?.exitRoom()
        LogManagerLite.getInstance().log(
            logTag, "IMineRtcListener do leaveChannel(), channel: $channelName" + " object : $this"
        )
        return 0
    }

    override fun muteAllRemoteAudioStreams(muted: Boolean): Int {
        LogManagerLite.getInstance().log(
            logTag, "IMineRtcListener muteAllRemoteAudioStreams, muted: $muted,channel: $channelName, mUid: $userId"
        )
        trtcCloud?.muteAllRemoteAudio(muted)
        return 0
    }

    override fun muteLocalAudioStream(mute: Boolean): Int {
        LogManagerLite.getInstance().log(
            logTag, "muteLocalAudioStream: $mute"
        )
        muteLocalAudio.set(mute)
        trtcCloud?.muteLocalAudio(mute)
        return 0
    }

    /**
     * While music plays, a mute keeps the camera stream but replaces it with a 64 by 64 black
     * stream, and an unmute disables the black stream and unmutes the video. Without music the SDK
     * mute is applied directly.
     */
    override fun muteLocalVideoStream(mutePublish: Boolean): Int {
        LogManagerLite.getInstance().log(
            logTag, "muteLocalVideoStream: $mutePublish"
        )
        muteLocalVideo.set(mutePublish)
        if (musicPlaying.get()) {
            if (mutePublish) {
                trtcCloud?.muteLocalVideo(0, false)
                try {
                    val privevtParamsObject = JSONObject()
                    privevtParamsObject.put("api", "enableBlackStream")
                    val paramsJSONObj = JSONObject()
                    paramsJSONObj.put("enable", true)
                    paramsJSONObj.put("width", 64)
                    paramsJSONObj.put("height", 64)
                    privevtParamsObject.put("params", paramsJSONObj)
                    trtcCloud?.callExperimentalAPI(privevtParamsObject.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    val privevtParamsObject = JSONObject()
                    privevtParamsObject.put("api", "enableBlackStream")
                    val paramsJSONObj = JSONObject()
                    paramsJSONObj.put("enable", false)
                    privevtParamsObject.put("params", paramsJSONObj)
                    trtcCloud?.callExperimentalAPI(privevtParamsObject.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                trtcCloud?.muteLocalVideo(0, false)
            }
        } else {
            trtcCloud?.muteLocalVideo(0, mutePublish)
        }
        return 0
    }

    /**
     * Invalid uids return parseUid's negative code. The normalized uid is recorded first so the
     * mute survives reconnects.
     */
    override fun muteRemoteAudioStream(uid: String?, muted: Boolean): Int {
        LogManagerLite.getInstance().log(
            logTag, "muteRemoteAudioStream:" + uid + " , " + muted
        )
        val sdkUid = parseUid(uid)
        if (sdkUid < 0) {
            return sdkUid
        }
        val normalizedUid = sdkUid.toString()
        if (muted) {
            mutedRemoteAudioUids.add(normalizedUid)
        } else {
            mutedRemoteAudioUids.remove(normalizedUid)
        }
        // A blacked uid stays muted until unBlackUid
        if (blackedUid != null && normalizedUid == blackedUid && !muted) {
            return 0
        }
        // The uid is normalized, so "123-abc" and "123" mute the same stream.
        trtcCloud?.muteRemoteAudio(normalizedUid, muted)
        return 0
    }

    /**
     * The SDK mute is applied first; the render of a uid going from muted to unmuted is then
     * released.
     */
    override fun muteRemoteVideoStream(uid: String?, muted: Boolean): Int {
        LogManagerLite.getInstance().log(
            logTag, "muteRemoteVideoStream: " + uid + " , " + muted
        )
        val sdkUid = parseUid(uid)
        if (sdkUid < 0) {
            return sdkUid
        }
        val normalizedUid = sdkUid.toString()
        trtcCloud?.muteRemoteVideoStream(normalizedUid, 0, muted)
        val prevMuted = remoteVideoMuted[normalizedUid] ?: false
        if (!muted && prevMuted != muted) {
            renderByUid[normalizedUid].let {
                it?.release()
            }
        }
        remoteVideoMuted[normalizedUid] = muted
        return 0
    }

    /**
     * The flag is cleared first so an onStart still pending for the current track pauses instead
     * of playing. State 2 is reported only for a live session; with none, the drop is logged.
     */
    override fun pauseMusic() {
        logState("pauseMusic", "stage=enter")
        shouldPlayWhenReady = false
        val session = musicSession
        trtcCloud?.audioEffectManager?.pausePlayMusic(musicPlayerId)
        musicPlaying.set(false)
        dispatchMusicState(session, 2, 0, "pauseMusic")
        logState("pauseMusic", "stage=afterPause")
    }

    /**
     * Closes the spectrum controller without the destroyEngine callback, so the SDK instance stays
     * alive.
     */
    override fun releaseEngine(releaseZego: Boolean) {
        spectrumController.close()
        LogManagerLite.getInstance().log(
            logTag, "releaseEngine $releaseZego"
        )
    }

    override fun adjustAudioMixingPlayoutVolume(volume: Int): Int {
        return -1
    }

    override fun adjustAudioMixingPublishVolume(volume: Int): Int {
        return -1
    }

    override fun adjustAudioMixingVolume(volume: Int): Int {
        return -1
    }

    /**
     * Returns 1 for any valid uid, whether or not a render existed, and parseUid's negative code
     * otherwise.
     */
    override fun removeRemoteVideo(streamId: String?, uid: String?): Int {
        LogManagerLite.getInstance().log(
            logTag, "removeRemoteVideo, channel: $channelName, streamId: $streamId, uid: $uid"
        )
        val sdkUid = parseUid(uid)
        if (sdkUid < 0) {
            return sdkUid
        }
        val normalizedUid = sdkUid.toString()
        if (renderByUid.containsKey(normalizedUid)) {
            renderByUid[normalizedUid]?.release()
            renderByUid.remove(normalizedUid)
            pendingVideoUids.remove(normalizedUid)
        }
        return 1
    }

    /**
     * Sets the flag so an onStart still pending plays; state 4 is reported only for a live
     * session.
     */
    override fun resumeMusic() {
        logState("resumeMusic", "stage=enter")
        shouldPlayWhenReady = true
        val session = musicSession
        trtcCloud?.audioEffectManager?.resumePlayMusic(musicPlayerId)
        musicPlaying.set(true)
        dispatchMusicState(session, 4, 0, "resumeMusic")
        logState("resumeMusic", "stage=afterResume")
    }

    /**
     * The stored position changes at once, before any progress callback confirms the seek.
     */
    override fun seekMusic(positionMs: Long) {
        musicPositionMs = positionMs
        trtcCloud?.audioEffectManager?.seekMusicToPosInMS(musicPlayerId, positionMs.toInt())
        logState("seekMusic", "positionMs=$positionMs")
    }

    /**
     * Fails with -1 when the SDK reports no tracks or the index is outside 0 until the count, for
     * example index 2 with 2 tracks.
     */
    override fun selectAudioTrack(index: Int): Int {
        val trackCount = getAudioTrackNumber()
        if (trackCount <= 0) {
            logState("selectAudioTrack", "index=$index,result=-1,reason=trackCountUnavailable")
            return -1
        }
        if (index !in 0 until trackCount) {
            logState("selectAudioTrack", "index=$index,result=-1,reason=outOfRange,trackCount=$trackCount")
            return -1
        }
        trtcCloud?.audioEffectManager?.setMusicTrack(musicPlayerId, index)
        currentTrackIndex = index
        dispatchAudioTrackChanged(index)
        logState("selectAudioTrack", "index=$index,result=0")
        return 0
    }

    /**
     * Empty or null data returns -10085 and a payload SeiUtils cannot build returns -10086;
     * otherwise the payload is sent and 0 is returned.
     */
    override fun sendMediaSideInfo(data: ByteArray?): Int {
        if (data == null || data.isEmpty()) {
            return -10085;
        }
        val seiData = SeiUtils.buildSeiPayload(1.toByte(), data);
        return if (seiData == null) {
            -10086;
        } else {
            trtcCloud?.sendSEIMsg(seiData, 1)
            0;
        }
    }

    /**
     * Setting a callback reuses any existing observer, since per-frame reads pick up the new
     * callback. The listener is detached only when there is no callback and audioFrameConfig is
     * negative.
     */
    override fun setAudioFrameCallback(audioFrameCallback: IRtcAudioCallBack?): Int {
        this.audioFrameCallback = audioFrameCallback
        if (audioFrameCallback == null && audioFrameConfig < 0) {
            trtcCloud?.setAudioFrameListener(null)
            audioFrameListener = null
        } else {
            ensureAudioFrameObserver(false)
        }
        return 0
    }

    override fun setAudioProfile(profile: Int, scenario: Int): Int {
        return -1
    }

    override fun setCaptureVolume(volume: Int): Int {
        return 0
    }

    /**
     * Before room entry only the role and join bean are stored, for onEnterRoom to replay. In the
     * room, a request equal to both the previous and current role is ignored; otherwise the SDK
     * role is switched, passing the private map key when one exists, and local audio is started
     * for host or stopped for any other role.
     */
    override fun setClientRole(
        rtcJoinBean: RtcJoinBean,
        role: Int,
        audienceLatencyLevel: Int,
        rtmpUrl: String?
    ): Int {
        LogManagerLite.getInstance().log(
            logTag,
            "setClientRole mCurrRoleMode:$clientRole ,newRole: $role, audienceLatencyLevel : $audienceLatencyLevel ,isMuteLocalAudio : ${muteLocalAudio.get()},isMuteLocalVideo:${muteLocalVideo.get()}"
        )
        LogManagerLite.getInstance().log(
            logTag, "old:oldRole=$previousRole,${joinBean?.toString()}"
        )
        LogManagerLite.getInstance().log(
            logTag, "new=newRole=$role,${rtcJoinBean.toString()}"
        )
        if (!inRoom.get()) {
            activeJoinBean = rtcJoinBean
            clientRole = role
            pendingRoleSwitch.set(true)
            return 0
        }
        activeJoinBean = rtcJoinBean
        if (role == previousRole && role == clientRole) {
            LogManagerLite.getInstance().log(
                logTag, "重复设置身份"
            )
            return 0
        }
        trtcCloud?.let { cloud ->
            previousRole = clientRole
            clientRole = role
            val roleMode = if (role == RTCClientRoleType.hostRole) {
                TRTCCloudDef.TRTCRoleAnchor
            } else {
                TRTCCloudDef.TRTCRoleAudience
            }
            val privateMapKey = rtcJoinBean.tencentSetting?.privateMapKey
            if (privateMapKey != null) {
                cloud.switchRole(roleMode, privateMapKey)
            } else {
                cloud.switchRole(roleMode)
            }
            if (role == RTCClientRoleType.hostRole) {
                cloud.startLocalAudio(audioScenario)
            } else {
                cloud.stopLocalAudio()
            }
        }
        return 0
    }

    override fun setInEarMonitoringVolume(volume: Int): Int {
        LogManagerLite.getInstance().log(
            logTag, "setInEarMonitoringVolume, volume: $volume"
        )
        trtcCloud?.audioEffectManager?.setVoiceEarMonitorVolume(volume)
        return -1
    }

    override fun setMediaSideCallback(callBack: IRtcSeiCallBack?): Int {
        seiCallback = callBack
        return 0;
    }

    override fun setMusicListener(listener: IRtcMusicListener?) {
        musicListener = listener
        logState("setMusicListener", "listener=${listener?.javaClass?.name ?: "null"}")
    }

    /**
     * Clamps to 0 to 1, so 1.5 becomes 1.0, and marks the volume as user-set. The result is -1
     * without an engine, but the value is kept and applied by the next start.
     */
    override fun setPlayMusicVolume(volume: Float): Int {
        playVolume = volume.coerceIn(0f, 1f)
        playVolumeSetByUser = true
        val ret = applyTencentMusicVolume()
        logState("setPlayMusicVolume", "volume=$playVolume,ret=$ret")
        return ret
    }

    override fun setParameters(params: String): Int {
        return 0
    }

    /**
     * Invalid uids return parseUid's negative code; otherwise the SDK's result is returned, or -1
     * when there is no engine.
     */
    override fun setRemoteVideoStreamType(uid: String?, streamType: Int): Int {
        val sdkUid = parseUid(uid)
        if (sdkUid < 0) {
            return sdkUid
        }
        val normalizedUid = sdkUid.toString()
        val cloudStreamType = TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG
        var result = -1;
        val cloud = trtcCloud
        if (cloud != null) {
            result = cloud.setRemoteVideoStreamType(normalizedUid, cloudStreamType)
        }
        LogManagerLite.getInstance().log(
            logTag,
            "setRemoteVideoStreamType, uid: $uid, streamType: $streamType, result: $result"
        )
        return result
    }

    override fun setReverbPreset(type: Int): Int {
        return -1
    }

    /**
     * Sends the encoder size, frame rate and bitrate to the SDK through an experimental call for
     * stream type 0.
     */
    override fun setVideoEncoderConfiguration(
        width: Int, height: Int, frameRate: Int, bitrate: Int, portrait: Boolean
    ): Int {
        LogManagerLite.getInstance().log(
            logTag,
            "setVideoEncoderConfiguration, width: $width, height: $height, frameRate:$frameRate,bitrate:$bitrate,portrait: $portrait"
        )
        val privevtParamsObject = JSONObject()
        val paramsJSONObj = JSONObject()
        try {
            privevtParamsObject.put("api", "setVideoEncodeParamEx")
            paramsJSONObj.put("videoWidth", width)
            paramsJSONObj.put("videoHeight", height)
            paramsJSONObj.put("videoFps", frameRate)
            paramsJSONObj.put("videoBitrate", bitrate)
            paramsJSONObj.put("streamType", 0)
            privevtParamsObject.put("params", paramsJSONObj)
            trtcCloud?.callExperimentalAPI(privevtParamsObject.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    override fun setVideoProfile(profile: Int, swapWidthAndHeight: Boolean): Int {
        return -1
    }

    /**
     * Starts the remote view with no view and a custom render listener, so frames go through
     * videoRenderListener to the render kept here. A second call for the same uid only moves that
     * render to the new surface and size.
     */
    override fun setupRemoteVideo(
        surface: Surface?,
        surfaceTexture: SurfaceTexture?,
        width: Int,
        height: Int,
        renderMode: Int,
        uid: String?,
        streamId: String?
    ): Int {
        LogManagerLite.getInstance().log(
            logTag,
            "setupRemoteVideo, uid:$uid,width:$width,height:$height,renderMode: $renderMode,streamId:$streamId,surface: $surface"
        )
        val sdkUid = parseUid(uid)
        if (sdkUid < 0) {
            return sdkUid
        }
        val normalizedUid = sdkUid.toString()
        trtcCloud?.let {
            it.startRemoteView(normalizedUid, 0, null)
            it.setRemoteVideoRenderListener(
                normalizedUid, 5, 3, videoRenderListener
            )
        }
        if (!renderByUid.containsKey(normalizedUid)) {
            val render = AgoraVideoRender(
                normalizedUid, streamId, surface, surfaceTexture, width, height
            )
            renderByUid[normalizedUid] = render;
        } else {
            renderByUid[normalizedUid]?.setSurface(surface, surfaceTexture, width, height)
        }
        return 0
    }

    override fun startAudioMixing(
        filePath: String?, loopback: Boolean, cycle: Int, startPos: Int
    ): Int {
        return -1;
    }

    /**
     * A positive startPos starts the file from 0 paused and seeks in onStart instead. Example:
     * startPos 30000 with shouldPlay true becomes a request with startPos 0, shouldPlay false,
     * restore position 30000 and resume true. A zero or negative start plays directly from
     * startPos with the given shouldPlay.
     */
    override fun startMusic(
        songId: String,
        url: String,
        startPos: Long,
        defaultTrackIndex: Int,
        shouldPlay: Boolean
    ) {
        clearPendingRestoreSeek("startMusicOverride")
        val restorePositionMs = startPos.coerceAtLeast(0L)
        val usePositionRestore = restorePositionMs > 0L
        val effectiveStartPos = if (usePositionRestore) 0L else startPos
        val effectiveShouldPlay = if (usePositionRestore) false else shouldPlay
        val restoreSeek = if (usePositionRestore) {
            PendingRestoreSeekConfig(
                positionMs = restorePositionMs,
                resumeAfterSeek = shouldPlay
            )
        } else {
            null
        }
        pendingRestoreSeek = restoreSeek
        val restoreSeekPositionMs = restoreSeek?.positionMs ?: -1L
        logState(
            "startMusic",
            "stage=enter,songId=$songId,url=$url,startPos=$startPos,effectiveStartPos=$effectiveStartPos,defaultTrackIndex=$defaultTrackIndex,shouldPlay=$shouldPlay,effectiveShouldPlay=$effectiveShouldPlay,restoreSeekPositionMs=$restoreSeekPositionMs"
        )
        applyDefaultPlayVolume()
        val requestedParam = PendingMusicStartRequest(
            songId = songId,
            url = url,
            startPos = effectiveStartPos,
            defaultTrackIndex = defaultTrackIndex,
            shouldPlay = effectiveShouldPlay,
            restoreSeekPositionMs = restoreSeekPositionMs,
            resumeAfterRestoreSeek = restoreSeek?.resumeAfterSeek ?: false
        )
        clearPendingRestoreSeek("startMusicRequestCreated")
        // A held request starts later from onComplete or the fallback; otherwise it starts right
        // away.
        if (queueMusicStartUntilStopped(requestedParam)) {
            logState("startMusic", "stage=queuedForReload,nextSongId=${requestedParam.songId}")
            return
        }
        startPendingMusic(requestedParam)
    }

    /**
     * Resets all track state and cancels any queued reload before stopping, so a stop callback
     * arriving later finds nothing to start. The session is ended before the stop state is
     * reported, which is why that report uses allowClosed.
     */
    override fun stopMusic() {
        logState("stopMusic", "stage=enter")
        val session = musicSession
        shouldPlayWhenReady = true
        defaultTrackIndex = 0;
        pendingStartRequest = null
        awaitingStop = false
        awaitingStopGeneration = 0L
        clearPendingTrack()
        musicPlaying.set(false)
        currentMusicUrl = null
        clearPendingRestoreSeek("stopMusic")
        musicPositionMs = 0L
        musicDurationMs = 0L
        trackApplied = false
        notifiedTrackIndex = -1
        trtcCloud?.audioEffectManager?.stopPlayMusic(musicPlayerId)
        invalidateMusicSession("stopMusic")
        // State 3 is sent for the session that was live on entry; a null session is logged as
        // missing.
        dispatchMusicState(session, 3, 0, "stopMusic", allowClosed = true)
        // Undoes the black stream used for a muted camera during music and mutes the video again.
        if (muteLocalVideo.get()) {
            try {
                val privevtParamsObject = JSONObject()
                privevtParamsObject.put("api", "enableBlackStream")
                val paramsJSONObj = JSONObject()
                paramsJSONObj.put("enable", false)
                privevtParamsObject.put("params", paramsJSONObj)
                trtcCloud?.callExperimentalAPI(privevtParamsObject.toString())
                logState("stopMusic", "stage=disableBlackStream")
            } catch (e: Exception) {
                e.printStackTrace()
                logStateException("stopMusic", "stage=disableBlackStreamException", e)
            }
            trtcCloud?.muteLocalVideo(0, true)
        }
        logState("stopMusic", "stage=afterStop")
    }

    override fun stopAudioMixing(): Int {
        return -1
    }

    override fun stopPreview(): Int {
        return -1
    }

    /**
     * Restores the uid's mute to whatever muteRemoteAudioStream last recorded, so a uid also muted
     * there stays muted; an unparsable uid only clears the blacked uid.
     */
    override fun unBlackUid(uid: String): Int {
        blackedUid = null
        val sdkUid = toSdkUid(uid)
        if (sdkUid != null) {
            val muted = mutedRemoteAudioUids.contains(sdkUid)
            trtcCloud?.muteRemoteAudio(sdkUid, muted)
        }
        LogManagerLite.getInstance().log(
            logTag, "unBlackUid: $uid"
        )
        return 0
    }

    override fun useHardwareEncoder(hdEncode: Boolean): Int {
        return 0
    }

    override fun pauseAudioMixing(): Int {
        return -1
    }

    override fun resumeAudioMixing(): Int {
        return -1
    }

    override fun setAudioMixingPosition(position: Int): Int {
        return -1
    }

    companion object
}
