/*
 * Implements IRtcEngine and RtcAudioSpectrumCapability on top of the RtcEngineEx SDK. The
 * constructor creates the SDK engine, a camera video source with a custom video track, and
 * metadata and video-frame observers. SDK callbacks are turned into IMineRtcListener calls, some
 * of them posted to the main thread. What gets published (the custom video track and media-player
 * audio) is pushed through syncChannelMediaOptions, which defers while a join is in flight and
 * replays on join success. Music runs on one lazily created media player. Each start gets a
 * MusicCallbackSession with a fresh generation so stale player callbacks are dropped, and a start
 * requested while music is busy waits for the player's stop or a 120 ms fallback.
 */
package com.bralefen.rtc.agora

import android.content.Context
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Build
import android.text.TextUtils
import android.view.Surface
import com.engine.logfile.LogManagerLite
import com.engine.logfile.writeFileLog
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.rtc.IRtcAudioCallBack
import com.bralefen.rtc.IRtcEngine
import com.bralefen.rtc.IRtcLocalAudioFrameCallback
import com.bralefen.rtc.IRtcMusicListener
import com.bralefen.rtc.IRtcSeiCallBack
import com.bralefen.rtc.IRtcVideoSourceEvent
import com.bralefen.rtc.RtcLocalAudioFrame
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.rtc.manager.GPVideoProfile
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
import io.agora.base.VideoFrame
import io.agora.mediaplayer.Constants
import io.agora.mediaplayer.IMediaPlayer
import io.agora.mediaplayer.IMediaPlayerObserver
import io.agora.mediaplayer.data.PlayerUpdatedInfo
import io.agora.mediaplayer.data.SrcInfo
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.ClientRoleOptions
import io.agora.rtc2.DataStreamConfig
import io.agora.rtc2.IAudioFrameObserver
import io.agora.rtc2.IMetadataObserver
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.RtcEngineEx
import io.agora.rtc2.UserInfo
import io.agora.rtc2.audio.AudioParams
import io.agora.rtc2.video.IVideoFrameObserver
import io.agora.rtc2.video.VideoEncoderConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.nio.ByteBuffer
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max

class AgoraRtcEngine(context: Context, rtcJoinBean: RtcJoinBean, handler: IMineRtcListener) :
    IRtcEngine, RtcAudioSpectrumCapability {

    /**
     * Lazy, so the controller and its AgoraSpectrumPort (which holds this engine) are built on
     * first use. destroy() goes through spectrumController.close, so destroying an engine whose
     * controller was never touched still creates it first.
     */
    private val spectrumControllerLazy = lazy {
        createSpectrumController()
    }

    private fun createSpectrumController(): RtcAudioSpectrumController {
        return RtcAudioSpectrumController(AgoraSpectrumPort(this))
    }

    /**
     * Every read forces the lazy. Player callbacks, onUserOffline and the music API all reach the
     * controller through this getter.
     */
    private val spectrumController: RtcAudioSpectrumController
        get() = spectrumControllerLazy.value

    private val tag: String = "AgoraRtcEngine"
    /**
     * Created at most once by getOrCreateLocalMetrics while metrics are enabled, and reset to null
     * in destroyEngineBody.
     */
    private var localMetrics: MQMonitor.MQAggregatedMetrics? = null
    /**
     * Created on the first remote audio stats callback. Its scene strings are filled only then,
     * using the uid of that first report.
     */
    private var remoteAudioMetrics: MQMonitor.MQAggregatedMetrics? = null

    private var appContext: Context? = null
    private var appId: String? = null
    /**
     * Starts as "0", is replaced by the user id in init and by optionalUid in joinChannel. It keys
     * spectrum production and replaces SDK uid 0 in volume and network callbacks. The metrics
     * factories call toLong() on it, so it must be numeric whenever metrics are enabled.
     */
    private var localUid: String = "0"
    private var channelName: String? = null
    /**
     * Used only as scene string 1 of the local metrics.
     */
    private var cdnStreamId: String? = null
    /**
     * Null when serverConvert == 1. setClientRole may replace it with a non-empty rtmpUrl while
     * RTMP publishing is enabled.
     */
    private var cdnPublishUrl: String? = null

    private var eventHandler: IRtcEngineEventHandler? = null

    /**
     * Gates only addPublishStream2. removePublishStream2 relies instead on cdnPublishUrl, which is
     * null whenever this is false from init.
     */
    private var rtmpPublishEnabled = true
    /**
     * True while timer-driven publishing is on. addPublishStream2 counts failed starts into
     * publishCdnFailedCount only while this is set.
     */
    private val autoPublishEnabled = AtomicBoolean(false)
    /**
     * Created lazily by startAutoPublish and nulled by stopAutoPublish. A cancelled Timer cannot
     * schedule again, so a new one is built on the next start.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    // Never switched on: SEI always goes out through the metadata observer.
    private var useDataStream = false
    /**
     * Single-slot mailbox. sendByMetadata overwrites it and onReadyToSendMetadata takes and clears
     * it, so only the newest payload between two metadata pulls is sent and earlier ones are
     * replaced.
     */
    private val pendingSeiData = AtomicReference<ByteArray>()
    /**
     * Throttles the send log in onReadyToSendMetadata to at most one line per 10000 ms.
     */
    private var lastMetadataTime = 0L
    /**
     * Last stats built in onRtcStats. It is handed to onLeaveChannel instead of the SDK's own
     * leave stats, and is null until the first stats callback.
     */
    private var rtcStats: IMineRtcListener.RtcStats? = null
    /**
     * Copied from each onLocalVideoStats and folded into the next RtcStats sent to the listener.
     */
    internal var lastSentFrameRate = 0
        private set
    /**
     * Transmit quality of the local user (uid 0 or localUid), recorded in onNetworkQuality and
     * folded into RtcStats.
     */
    internal var lastNetworkQuality = 0
        private set
    private var audioCallback: IRtcAudioCallBack? = null
    private var seiCallback: IRtcSeiCallBack? = null

    private var musicListener: IRtcMusicListener? = null
    /**
     * At most one observer is registered on the player. setPlayerObserver unregisters this one
     * before registering a replacement for the new session.
     */
    private var playerObserver: IMediaPlayerObserver? = null

    /**
     * Created once by initMediaPlayerIfNeeded, and cleared only by destroyMediaPlayer.
     */
    var mediaPlayer: IMediaPlayer? = null
        private set

    /**
     * True only when music publishing was requested and a player id exists. It is copied into
     * ChannelMediaOptions by both joinChannel and applyChannelMediaOptions.
     */
    @Volatile
    private var publishMusicAudio = false

    /**
     * Kept when publishing is turned off until a sync returns 0, so a failed update still carries
     * the id.
     */
    @Volatile
    private var mediaPlayerId: Int? = null

    /**
     * Song and playback fields of the current start. They are reset by applyStartMusic, partly
     * cleared on completion and stop, and dumped by logMusicState.
     */
    private var currentSongId: String = ""
    private var currentUrl: String? = null
    private var musicPositionMs = 0L
    private var musicDurationMs = 0L
    private var trackIndex = 0
    private var defaultTrackIndex = 0

    /**
     * Together with trackChangeCount, this suppresses repeated onAudioTrackChanged calls for the
     * same index. applyStartMusic resets them, and -1 never equals a valid index.
     */
    @Volatile
    private var trackChangeDispatched = false

    @Volatile
    private var trackChangeCount = -1

    /**
     * Kept in 0..1. The player receives it scaled to 0..100 in setPlayMusicVolume.
     */
    private var playVolume = 0.6f

    /**
     * Decides whether OPEN_COMPLETED starts playback. applyStartMusic copies it from the request,
     * pauseMusic clears it and resumeMusic sets it.
     */
    @Volatile
    private var shouldPlayWhenReady = true

    /**
     * True when the player opened but was held back. resumeMusic must then call play() instead of
     * resume(), and pauseMusic must not touch the player.
     */
    @Volatile
    private var preparedButNotStarted = false

    /**
     * Song for which a default audio track still has to be chosen. It is null when the request's
     * default index was negative or once the choice is made.
     */
    @Volatile
    private var pendingTrackSongId: String? = null

    /**
     * Unresolved attempts of applyPendingDefaultTrack. At 5 it falls back to track 0.
     */
    @Volatile
    private var pendingTrackRetries = 0
    /**
     * -1 until sendByDataStream creates the stream, and it stays -1 if creation fails.
     */
    private var dataStreamId = -1
    private var startTimeMs = 0L
    /**
     * Starts at 2, a role for which startAutoPublish does nothing and onClientRoleChanged stops
     * publishing. It also chooses the joinChannel role type.
     */
    private var clientRole = 2
    /**
     * Shared by the RTMP state callback and addPublishStream2. It decides when to stop and restart
     * the CDN push.
     */
    private val publishCdnFailedCount = AtomicInteger(0)

    /**
     * Last encoder settings passed to setVideoEncoderConfiguration. They are only cached here.
     */
    @Volatile
    private var videoBitrate = 800

    @Volatile
    private var frameRate = 15

    @Volatile
    private var portrait = true

    @Volatile
    private var videoWidth = 0

    @Volatile
    private var videoHeight = 0
    private var rtcListener: IMineRtcListener? = null

    private var rtcEngine: RtcEngineEx? = null

    private var cameraVideoSource: AgoraCameraVideoSource? = null

    /**
     * Keyed by the parsed uid as a string. The map itself is the lock, because the render thread
     * reads it in onRenderVideoFrame while UI calls add and remove renders.
     */
    private val remoteVideoRenders = HashMap<String, AgoraVideoRender>()

    /**
     * Read once per instance, so changing the config later does not affect this engine.
     */
    private var metricsEnabled = HJMediaConfigManager.isPointRtcEnabled
    /**
     * Set by onJoinChannelSuccess and cleared by onLeaveChannel and destroy.
     * syncChannelMediaOptions and setClientRole branch on it.
     */
    private val joinSucceeded = AtomicBoolean(false)

    /**
     * The desired local audio mute. It suppresses audio metrics and is re-applied after a switch
     * to role 1.
     */
    private val muteLocalAudio = AtomicBoolean(false)
    /**
     * The desired local video mute, as opposed to sdkMuteVideo, which records what the SDK last
     * accepted. Both can differ while a black stream is running.
     */
    private val muteLocalVideo = AtomicBoolean(false)
    private val sdkMuteVideo = AtomicBoolean(false)
    /**
     * Set by leaveChannel and destroy, and cleared only by joinChannel. While set, remote mute
     * calls and option syncs are refused.
     */
    private val leaving = AtomicBoolean(false)
    /**
     * True from joinChannel until the join succeeds, fails or the channel is left. Option syncs
     * arriving meanwhile are deferred.
     */
    private val joining = AtomicBoolean(false)
    /**
     * Taken from the camera source. It stays -1 if engine creation failed, and only values above 0
     * are published.
     */
    private var customVideoTrackId = -1

    @Volatile
    private var publishCustomVideo = false

    /**
     * Set when a sync arrives mid-join or returns non-zero. onJoinChannelSuccess replays the sync
     * once when it is set.
     */
    @Volatile
    private var syncDeferred = false

    /**
     * Set by any setPlayMusicVolume call, so initDefaultVolume no longer forces 0.6.
     */
    private var defaultVolumeApplied = false

    private var localAudioCallback: IRtcLocalAudioFrameCallback? = null

    private var audioFrameObserver: IAudioFrameObserver? = null

    /**
     * True from applyStartMusic until forceStopMusic. Together with muteLocalVideo it selects the
     * black-stream publish state.
     */
    private val musicActive = AtomicBoolean(false)

    /**
     * Tracks whether the player is believed to be playing. It is one of the three isMusicBusy
     * conditions.
     */
    private val musicPlaying = AtomicBoolean(false)

    /**
     * At most one queued start. A second startMusic while busy replaces the first queued request.
     */
    private var pendingStartRequest: PendingMusicStartRequest? = null

    /**
     * Generation of the session stopped to make room for the queued start, with 0 meaning none.
     * Only a STOPPED callback from that generation may launch the queued start.
     */
    @Volatile
    private var awaitingStopGeneration = 0L

    // Bumped whenever a music session is created or invalidated.
    private val sessionGeneration = AtomicLong(0L)

    /**
     * Current session, or null after stop, completion, failure or destroy. isCurrentSession
     * compares each observer's captured session against it.
     */
    @Volatile
    private var musicSession: MusicCallbackSession? = null

    private val logLock = Any()
    /**
     * Insertion-ordered keys of already logged callback drops, guarded by logLock.
     */
    private val seenLogKeys: MutableSet<String> = LinkedHashSet()

    /**
     * The event handler is built before the config because the config stores its reference. Engine
     * creation sits in a try, so on failure rtcEngine stays null and every forwarding method
     * returns -1. Observer registration afterwards is a no-op without an engine.
     */
    init {
        this.appContext = context.applicationContext
        rtcListener = handler
        // The appId field holds agoraSetting.token and is later passed to joinChannel. The config
        // below takes agoraSetting.appId separately.
        appId = rtcJoinBean.agoraSetting.token
        // serverConvert == 1 turns off client-side RTMP push and leaves no publish URL. Any other
        // value pushes to cdnStream.pushUrl.
        if (rtcJoinBean.serverConvert == 1) {
            rtmpPublishEnabled = false
            cdnPublishUrl = null
        } else {
            rtmpPublishEnabled = true
            cdnPublishUrl = rtcJoinBean.cdnStream.pushUrl
        }
        channelName = rtcJoinBean.channelName
        cdnStreamId = rtcJoinBean.cdnStream.sn
        localUid = UserUtilsLite.getUserId()
        startTimeMs = System.currentTimeMillis()
        initEventHandler(handler)
        try {
            val config = RtcEngineConfig()
            config.mContext = appContext
            config.mAppId = rtcJoinBean.agoraSetting.appId
            config.mChannelProfile = 1
            config.mEventHandler = eventHandler
            val logConfig = RtcEngineConfig.LogConfig()
            // SDK logs go to an agora/ subfolder of the RTC log dir, with fileSizeInKB set to
            // 2048.
            logConfig.filePath = getRtcLogDir() + "agora/"
            logConfig.fileSizeInKB = 2048
            config.mLogConfig = logConfig
            // The cast is required because multi-track calls, such as the custom video track used
            // by the camera source, are RtcEngineEx members.
            val engine = RtcEngine.create(config) as RtcEngineEx
            rtcEngine = engine
            val source = AgoraCameraVideoSource(engine)
            cameraVideoSource = source
            customVideoTrackId = source.videoTrack
        } catch (e: Exception) {
            e.printStackTrace()
        }
        registerMetadataObserver()
        registerVideoFrameObserver()
    }

    /**
     * Incrementing the shared counter gives each start a generation that no earlier observer
     * holds. For example, observers built for generation 4 are dropped once session 5 exists.
     */
    private fun createMusicSession(songId: String, url: String): MusicCallbackSession {
        val session = MusicCallbackSession(sessionGeneration.incrementAndGet(), songId, url, System.currentTimeMillis())
        musicSession = session
        logMusicState(
            "musicCallbackSession",
            "stage=create,${describeSession(session)}"
        )
        return session
    }

    /**
     * Returns without a player. Otherwise it unregisters the previous observer and registers one
     * that captured this session, so every callback can be checked against musicSession.
     */
    private fun setPlayerObserver(session: MusicCallbackSession) {
        val player = mediaPlayer ?: return
        playerObserver?.let {
            logMusicState(
                "registerMusicPlayerObserver",
                "stage=unregisterPrevious,ret=${player.unRegisterPlayerObserver(it)},${describeSession(session)}"
            )
        }
        val observer = object : IMediaPlayerObserver {
            override fun onPlayerStateChanged(state: Constants.MediaPlayerState?, error: Constants.MediaPlayerError?) {
                val stateName = state?.name ?: "null"
                val errorName = error?.name ?: "null"
                logMusicState(
                    "onPlayerStateChanged",
                    "state=$stateName,error=$errorName,preparedButNotStarted=$preparedButNotStarted,shouldPlayWhenReady=$shouldPlayWhenReady,pendingStart=${pendingStartRequest != null}"
                )
                // A null error and any error whose ordinal is 0 both count as no error. Any other
                // value makes mapPlayerState report -1.
                val errorCode = error?.ordinal ?: 0
                val isCurrent = isCurrentSession(session, "onPlayerStateChanged", state = errorCode)
                // A stop with a queued start must still be handled after the session was invalidated.
                val stoppedWithPending =
                    state == Constants.MediaPlayerState.PLAYER_STATE_STOPPED && pendingStartRequest != null
                if (!isCurrent && !stoppedWithPending) {
                    return
                }
                // consumePendingRequest only returns a request when awaitingStopGeneration equals
                // this observer's generation. For example, song A runs as generation 5, and
                // startMusic(B) queues B with awaiting = 5 while the session is cleared to counter
                // 6. A's STOPPED then starts B, while a STOPPED from generation 3 is ignored.
                if (state == Constants.MediaPlayerState.PLAYER_STATE_STOPPED) {
                    val request = consumePendingRequest(session.generation)
                    if (request != null) {
                        scheduleStartAfterStop(request, "onPlayerStateStopped")
                        return
                    }
                }
                // Spectrum data is allowed only while playing, or right after open when playback
                // will start automatically.
                if (isCurrent) {
                    spectrumController.setCanProduce(
                        localUid,
                        state == Constants.MediaPlayerState.PLAYER_STATE_PLAYING ||
                            state == Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED && shouldPlayWhenReady
                    )
                    // These states can make a previously failed spectrum setup succeed, so the
                    // controller is asked to retry.
                    if (state == Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED ||
                        state == Constants.MediaPlayerState.PLAYER_STATE_PLAYING ||
                        state == Constants.MediaPlayerState.PLAYER_STATE_PAUSED
                    ) {
                        spectrumController.retry()
                    }
                }
                val mappedState = mapPlayerState(state?.name, errorCode)
                // Starts true. OPEN_COMPLETED, PLAYING, PAUSED and unlisted states clear it, while
                // STOPPED, FAILED and both completion states keep it and reach forceStopMusic.
                var stopKtv = true
                if (state == Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED) {
                    // The first chance to choose the requested default track, since stream info
                    // exists once open completes.
                    applyPendingDefaultTrack("openCompleted")
                    // The duration is computed here because stream info is only available after
                    // open. onPositionChanged retries while it is still 0.
                    musicDurationMs = computeMediaDuration()
                    if (shouldPlayWhenReady) {
                        preparedButNotStarted = false
                        val playRet = mediaPlayer?.play() ?: -1
                        logMusicState(
                            "onPlayerStateChanged",
                            "stage=playAfterOpen,playRet=$playRet,${describeSession(session)}"
                        )
                        musicPlaying.set(true)
                    } else {
                        // Held at open: resumeMusic will call play(). onPlayerOpenCompletedPause
                        // below reports paused state 2 to the listener.
                        preparedButNotStarted = true
                        musicPlaying.set(false)
                    }
                    stopKtv = false
                } else if (state == Constants.MediaPlayerState.PLAYER_STATE_PLAYBACK_ALL_LOOPS_COMPLETED ||
                    state == Constants.MediaPlayerState.PLAYER_STATE_PLAYBACK_COMPLETED
                ) {
                    // Completion ends the song: position and URL are cleared so isMusicBusy can
                    // turn false. The pending default track is dropped.
                    preparedButNotStarted = false
                    musicPlaying.set(false)
                    currentUrl = null
                    musicPositionMs = 0L
                    clearPendingTrack()
                    if (isCurrent) {
                        notifyMusicPlayCompleted(session, "onPlayerStateCompleted")
                    }
                } else if (state != Constants.MediaPlayerState.PLAYER_STATE_PAUSED &&
                    state != Constants.MediaPlayerState.PLAYER_STATE_STOPPED &&
                    state != Constants.MediaPlayerState.PLAYER_STATE_FAILED
                ) {
                    // Transitional or unlisted states keep the black stream. Only PLAYING also
                    // marks the player as running.
                    if (state == Constants.MediaPlayerState.PLAYER_STATE_PLAYING) {
                        preparedButNotStarted = false
                        musicPlaying.set(true)
                    }
                    stopKtv = false
                } else {
                    // Reached for PAUSED, STOPPED and FAILED, which all mark the player as not
                    // running. Only FAILED discards the pending default track.
                    preparedButNotStarted = false
                    musicPlaying.set(false)
                    if (state == Constants.MediaPlayerState.PLAYER_STATE_FAILED) {
                        clearPendingTrack()
                    }
                    // Of these three states, only PAUSED keeps the black stream alive.
                    if (state != Constants.MediaPlayerState.PLAYER_STATE_STOPPED &&
                        state != Constants.MediaPlayerState.PLAYER_STATE_FAILED
                    ) {
                        stopKtv = false
                    }
                }
                // mapPlayerState returns null for states it does not list, so those are not
                // forwarded. Calls for stale sessions are never forwarded.
                if (mappedState != null && isCurrent) {
                    notifyMusicState(session, mappedState, errorCode, "onPlayerStateChanged")
                }
                // A held open also reports paused (2) after the open-completed (1) notification
                // above.
                if (state == Constants.MediaPlayerState.PLAYER_STATE_OPEN_COMPLETED && !shouldPlayWhenReady && isCurrent) {
                    notifyMusicState(session, 2, 0, "onPlayerOpenCompletedPause")
                }
                // Terminal or stopped states end musicActive and restore the desired video mute.
                // Others re-evaluate the black stream with music still active.
                if (stopKtv) {
                    forceStopMusic("onPlayerStateChanged $stateName")
                } else {
                    updateKtvSeiBlackStream("onPlayerStateChanged $stateName")
                }
                // Completion and failure invalidate the session here. STOPPED does not, because
                // the stop paths already clear the session themselves.
                if ((state == Constants.MediaPlayerState.PLAYER_STATE_PLAYBACK_ALL_LOOPS_COMPLETED ||
                        state == Constants.MediaPlayerState.PLAYER_STATE_PLAYBACK_COMPLETED ||
                        state == Constants.MediaPlayerState.PLAYER_STATE_FAILED) && isCurrent
                ) {
                    clearMusicSession("onPlayerStateTerminal")
                }
            }

            // Ticks at the rate set by play_pos_change_callback in initMediaPlayerIfNeeded. Ticks
            // from stale sessions are dropped before touching any field.
            override fun onPositionChanged(positionMs: Long) {
                if (!isCurrentSession(session, "onPositionChanged", positionMs = positionMs)) {
                    return
                }
                musicPositionMs = positionMs
                if (musicDurationMs <= 0L) {
                    musicDurationMs = computeMediaDuration()
                }
                // Each tick retries a pending default track and counts toward its five-retry
                // fallback.
                applyPendingDefaultTrack("onPositionChanged")
                notifyMusicPosition(session, positionMs, musicDurationMs, "onPositionChanged")
            }

            override fun onAgoraCDNTokenWillExpire() {
            }

            override fun onAudioVolumeIndication(volume: Int) {
            }

            override fun onMetaData(type: Constants.MediaPlayerMetadataType?, data: ByteArray?) {
            }

            override fun onPlayBufferUpdated(playCachedBuffer: Long) {
            }

            override fun onPlayerEvent(eventCode: Constants.MediaPlayerEvent?, elapsedTime: Long, message: String?) {
            }

            override fun onPlayerInfoUpdated(info: PlayerUpdatedInfo?) {
            }

            override fun onPlayerSrcInfoChanged(from: SrcInfo?, to: SrcInfo?) {
            }

            override fun onPreloadEvent(src: String?, event: Constants.MediaPlayerPreloadEvent?) {
            }
        }
        playerObserver = observer
        logMusicState(
            "registerMusicPlayerObserver",
            "stage=register,ret=${player.registerPlayerObserver(observer)},${describeSession(session)}"
        )
    }

    /**
     * Rounds down to the nearest supported rate. For example, 20 gives FPS_15, 29 gives FPS_24,
     * any value of 30 or more gives FPS_30, and 0 or a negative value gives FPS_1.
     */
    private fun toAgoraFrameRate(frameRate: Int): VideoEncoderConfiguration.FRAME_RATE {
        return when {
            frameRate < 7 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1
            frameRate < 10 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7
            frameRate < 15 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10
            frameRate < 24 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15
            frameRate < 30 -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24
            else -> VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30
        }
    }

    /**
     * Takes the longest audio or video stream. For example, audio at 180000 and video at 179500
     * gives 180000. It returns 0 without a player or before streams are known.
     */
    private fun computeMediaDuration(): Long {
        val player = mediaPlayer ?: return 0L
        val audioType = Constants.MediaStreamType.getValue(Constants.MediaStreamType.STREAM_TYPE_AUDIO)
        val videoType = Constants.MediaStreamType.getValue(Constants.MediaStreamType.STREAM_TYPE_VIDEO)
        var duration = 0L
        val count = player.streamCount
        for (i in 0 until count) {
            val info = player.getStreamInfo(i) ?: continue
            if (info.mediaStreamType == audioType || info.mediaStreamType == videoType) {
                duration = max(duration, info.duration)
            }
        }
        return duration
    }

    /**
     * Synchronized, so concurrent stats callbacks create only one aggregate. It returns null while
     * metrics are disabled.
     */
    @Synchronized
    private fun getOrCreateLocalMetrics(): MQMonitor.MQAggregatedMetrics? {
        localMetrics?.let { return it }
        if (metricsEnabled) {
            localMetrics = MQMonitor.getInstance().createAggregateMetrics(
                10,
                localUid.toLong(),
                Build.MODEL,
                20,
                2
            )
        }
        return localMetrics
    }

    /**
     * Called once from the constructor before the engine exists. The callbacks run on SDK threads:
     * some call the handler directly and others post to the main thread with GlobalScope.
     */
    fun initEventHandler(handler: IMineRtcListener) {
        eventHandler = object : IRtcEngineEventHandler() {
            override fun onError(er: Int) {
                // Maps SDK errors to app codes: 17, 101 and 102 become 3601, and all others become
                // 3602. Error 18 also reports a leave with the last stored stats before
                // onError(3602, 18).
                var code = 3602
                if (er == 17) {
                    code = 3601
                } else if (er == 18) {
                    handler.onLeaveChannel(rtcStats)
                } else if (er == 101 || er == 102) {
                    code = 3601
                }
                handler.onError(code, er)
            }

            fun onWarning(warn: Int) {
                GlobalScope.launch(Dispatchers.Main) {
                    handler.onWarning(warn)
                }
            }

            // joinSucceeded is set before the deferred sync is replayed, because
            // syncChannelMediaOptions returns early until it is true. Auto publish is then
            // started, which does nothing for role 2.
            override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
                joinSucceeded.set(true)
                joining.set(false)
                if (syncDeferred) {
                    syncChannelMediaOptions("onJoinChannelSuccess")
                }
                val userId = uid.toString()
                GlobalScope.launch(Dispatchers.Main) {
                    handler.onJoinChannelSuccess(channel, userId, elapsed)
                }
                startAutoPublish()
            }

            override fun onRejoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
                val userId = uid.toString()
                GlobalScope.launch(Dispatchers.Main) {
                }
            }

            // Hands the listener the stats last stored by onRtcStats, not the stats passed in
            // here.
            override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats) {
                joining.set(false)
                joinSucceeded.set(false)
                GlobalScope.launch(Dispatchers.Main) {
                    handler.onLeaveChannel(this@AgoraRtcEngine.rtcStats)
                }
            }

            // New role 2 stops the CDN publish timer. Any other role starts it, and
            // startAutoPublish checks the stored clientRole.
            override fun onClientRoleChanged(oldRole: Int, newRole: Int, newRoleOptions: ClientRoleOptions) {
                if (newRole == 2) {
                    stopAutoPublish()
                } else {
                    startAutoPublish()
                }
                GlobalScope.launch(Dispatchers.Main) {
                    handler.onClientRoleChanged(oldRole, newRole)
                }
            }

            // Called directly on the SDK thread, unlike onUserOffline, which posts to main.
            override fun onUserJoined(uid: Int, elapsed: Int) {
                val userId = uid.toString()
                handler.onUserJoined(userId, elapsed)
            }

            override fun onUserInfoUpdated(uid: Int, userInfo: UserInfo) {
                handler.onUserInfoUpdated(uid, userInfo)
            }

            // The user's spectrum state is dropped before the offline notice is posted.
            override fun onUserOffline(uid: Int, reason: Int) {
                spectrumController.removeUid(uid.toString())
                val userId = uid.toString()
                GlobalScope.launch(Dispatchers.Main) {
                    handler.onUserOffline(userId, reason)
                }
            }

            override fun onConnectionStateChanged(state: Int, reason: Int) {
                handler.onConnectionStateChanged(state, reason)
            }

            override fun onConnectionLost() {
                GlobalScope.launch(Dispatchers.Main) {
                    connectionLost(handler)
                }
            }

            // Uid 0 or the local uid is reported to the listener as localUid, and its transmit
            // quality is kept for RtcStats.
            override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
                var userid = uid.toString()
                if (uid == 0 || !TextUtils.isEmpty(userid) && userid == this@AgoraRtcEngine.localUid) {
                    lastNetworkQuality = txQuality
                    userid = this@AgoraRtcEngine.localUid
                }
                handler.onNetworkQuality(userid, txQuality, rxQuality)
            }

            override fun onChannelMediaRelayEvent(code: Int) {
                handler.onChannelMediaRelayEvent(code)
            }

            override fun onChannelMediaRelayStateChanged(state: Int, code: Int) {
                handler.onChannelMediaRelayStateChanged(state, code)
            }

            override fun onAudioRouteChanged(routing: Int) {
            }

            override fun onFirstLocalVideoFrame(
                source: io.agora.rtc2.Constants.VideoSourceType,
                width: Int,
                height: Int,
                elapsed: Int
            ) {
            }

            // Skipped while local audio is muted. The scene strings are re-added on every report,
            // and the metric values are stamped with the current time.
            override fun onLocalAudioStats(stats: IRtcEngineEventHandler.LocalAudioStats) {
                if (muteLocalAudio.get()) {
                    return
                }
                getOrCreateLocalMetrics()?.let {
                    it.addSceneStr(1, this@AgoraRtcEngine.cdnStreamId)
                    it.addSceneStr(2, "Android")
                    it.addSceneStr(3, "4.0.36")
                    it.addSceneStr(4, "agora")
                    it.addSceneStr(5, if (muteLocalVideo.get()) "pr" else "live")
                    val timestamp = System.currentTimeMillis()
                    it.addMetricInt64(3, stats.sentBitrate.toLong(), timestamp)
                    it.addMetricInt64(4, stats.sentSampleRate.toLong(), timestamp)
                    it.addMetricInt64(5, stats.numChannels.toLong(), timestamp)
                    it.addMetricInt64(7, stats.audioDeviceDelay.toLong(), timestamp)
                }
            }

            // The listener always gets the video stats. Metrics are recorded only while local
            // video is not muted.
            override fun onLocalVideoStats(
                source: io.agora.rtc2.Constants.VideoSourceType,
                stats: IRtcEngineEventHandler.LocalVideoStats
            ) {
                lastSentFrameRate = stats.sentFrameRate
                val rtcStats = IMineRtcListener.LocalVideoStats(stats.sentBitrate, stats.sentFrameRate, 0f)
                rtcStats.targetBitrate = stats.targetBitrate
                rtcStats.targetFrameRate = stats.targetFrameRate
                rtcStats.encodedBitrate = stats.encodedBitrate
                rtcStats.encodedFrameWidth = stats.encodedFrameWidth
                rtcStats.encodedFrameHeight = stats.encodedFrameHeight
                rtcStats.encodedFrameCount = stats.encodedFrameCount
                rtcStats.packageLost = stats.txPacketLossRate.toFloat()
                rtcStats.codecType = stats.codecType
                handler.onLocalVideoStats(rtcStats)
                if (muteLocalVideo.get()) {
                    return
                }

                getOrCreateLocalMetrics()?.let {
                    it.addSceneStr(1, this@AgoraRtcEngine.cdnStreamId)
                    it.addSceneStr(2, "Android")
                    it.addSceneStr(3, "4.0.36")
                    it.addSceneStr(4, "agora")
                    it.addSceneStr(5, if (muteLocalVideo.get()) "pr" else "live")
                    val timestamp = System.currentTimeMillis()
                    it.addMetricInt64(1, stats.sentFrameRate.toLong(), timestamp)
                    it.addMetricInt64(2, stats.sentBitrate.toLong(), timestamp)
                    it.addMetricStr(6, this@AgoraRtcEngine.channelName, timestamp)
                    // Converts the loss percentage to a fraction. For example, 5 becomes 0.05.
                    it.addMetricFloat(8, (stats.txPacketLossRate.toFloat() / 100.0).toFloat(), timestamp)
                }
            }

            override fun onLocalAudioStateChanged(state: Int, error: Int) {
            }

            override fun onLocalVideoStateChanged(
                source: io.agora.rtc2.Constants.VideoSourceType,
                localVideoState: Int,
                error: Int
            ) {
            }

            override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
                handler.onRemoteAudioStateChanged(uid, state, reason, elapsed)
            }

            override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
                handler.onRemoteVideoStateChanged(uid, state, reason, elapsed)
            }

            override fun onRemoteVideoStats(stats: IRtcEngineEventHandler.RemoteVideoStats) {
                val uid = stats.uid.toString()
                val rtcStats = IMineRtcListener.RemoteVideoStats(uid, stats.delay, stats.width, stats.height, stats.receivedBitrate, stats.decoderOutputFrameRate, stats.rxStreamType, -1)
                handler.onRemoteVideoStats(rtcStats)
            }

            override fun onFirstLocalAudioFramePublished(elapsed: Int) {

            }

            override fun onFirstLocalVideoFramePublished(source: io.agora.rtc2.Constants.VideoSourceType, elapsed: Int) {

            }

            override fun onUserMuteAudio(uid: Int, muted: Boolean) {

            }

            override fun onUserMuteVideo(uid: Int, muted: Boolean) {

            }

            override fun onUserEnableLocalVideo(uid: Int, enabled: Boolean) {

            }

            override fun onUserEnableVideo(uid: Int, enabled: Boolean) {

            }

            override fun onAudioSubscribeStateChanged(channel: String, uid: Int, oldState: Int, newState: Int, elapseSinceLastState: Int) {

            }

            override fun onVideoSubscribeStateChanged(channel: String, uid: Int, oldState: Int, newState: Int, elapseSinceLastState: Int) {

            }

            override fun onAudioPublishStateChanged(channel: String, oldState: Int, newState: Int, elapseSinceLastState: Int) {

            }

            override fun onVideoPublishStateChanged(source: io.agora.rtc2.Constants.VideoSourceType, channel: String, oldState: Int, newState: Int, elapseSinceLastState: Int) {

            }

            override fun onClientRoleChangeFailed(reason: Int, currentRole: Int) {

            }

            override fun onAudioMixingFinished() {
            }

            override fun onAudioEffectFinished(soundId: Int) {
            }

            override fun onVideoStopped() {

            }

            override fun onMediaEngineLoadSuccess() {

            }

            override fun onMediaEngineStartCallSuccess() {

            }

            override fun onNetworkTypeChanged(type: Int) {
                handler.onNetworkTypeChanged(type)
            }

            @Deprecated("Deprecated in Java")
            override fun onAudioMixingStateChanged(state: Int, reason: Int) {
            }

            // Each RTMP state moves publishCdnFailedCount. For example, starting at 0, a first
            // state 3 raises it to 1 without action. A second state 3 (previous value 1) stops the
            // push and leaves 2. A later state 0 sees 2 > 1, restarts the push and resets it to 0.
            // State 4 adds 2 and stops the push only if the count was below 2.
            override fun onRtmpStreamingStateChanged(url: String, state: Int, errCode: Int) {
                LogManagerLite.getInstance().log(tag, "IMineRtcListener onRtmpStreamingStateChanged(), "
                        + "channel: " + channelName + "， state: " + state + ", errCode:" + errCode + ",publishCdnFailedNum = " + publishCdnFailedCount.get() + ",url:" + url)
                when (state) {
                    0 -> {
                        if (publishCdnFailedCount.get() > 1) {
                            addPublishStream2(3)
                            publishCdnFailedCount.set(0)
                        }
                    }

                    2 -> {
                        publishCdnFailedCount.set(0)
                    }

                    3 -> {
                        val errorTimes = publishCdnFailedCount.getAndAdd(1)
                        if (errorTimes == 1) {
                            removePublishStream2()
                        }
                    }

                    4 -> {
                        if (publishCdnFailedCount.getAndAdd(2) < 2) {
                            removePublishStream2()
                        }
                    }
                }
                handler.onRtmpStreamingStateChanged(url, state, errCode)
            }

            override fun onRtmpStreamingEvent(url: String, error: Int) {
                handler.onRtmpStreamingEvent(url, error)
            }

            override fun onConnectionInterrupted() {
                handler.onConnectionInterrupted()
            }

            override fun onRequestToken() {
                handler.onRequestToken()
            }

            override fun onTokenPrivilegeWillExpire(token: String) {
                handler.onTokenPrivilegeWillExpire(token)
            }

            override fun onAudioQuality(uid: Int, quality: Int, delay: Short, lost: Short) {
            }

            // SDK uid 0 is renamed to localUid. Every array slot is filled in the loop, so
            // requireNoNulls does not throw.
            override fun onAudioVolumeIndication(speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>, totalVolume: Int) {
                val buffer = StringBuffer()
                val infos = arrayOfNulls<IMineRtcListener.AudioVolumeInfo>(speakers.size)
                for (i in speakers.indices) {
                    var user = speakers[i].uid.toString()
                    if (speakers[i].uid == 0) {
                        user = localUid
                    }
                    infos[i] = IMineRtcListener.AudioVolumeInfo(user, speakers[i].volume)
                    buffer.append(" ").append(user).append(":").append(speakers[i].volume)
                }
                handler.onAudioVolumeIndication(infos.requireNoNulls(), totalVolume)
            }

            override fun onActiveSpeaker(uid: Int) {
                handler.onActiveSpeaker(uid)
            }

            override fun onFirstRemoteAudioFrame(uid: Int, elapsed: Int) {

            }

            @Deprecated("Deprecated in Java")
            override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
                val userId = uid.toString()
                GlobalScope.launch(Dispatchers.Main) {
                    handler.onFirstRemoteVideoDecoded(userId, width, height, elapsed)
                }
            }

            override fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int, elapsed: Int) {
                val userId: String = uid.toString()
                GlobalScope.launch(Dispatchers.Main) {
                    handler.onFirstRemoteVideoFrame(userId, width, height, elapsed)
                }
            }

            override fun onVideoSizeChanged(source: io.agora.rtc2.Constants.VideoSourceType, uid: Int, width: Int, height: Int, rotation: Int) {
                GlobalScope.launch(Dispatchers.Main) {
                    handler.onVideoSizeChanged(uid.toString(), width, height, rotation)
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onRemoteAudioStats(stats: IRtcEngineEventHandler.RemoteAudioStats) {
                // The listener gets every report. Metrics record only the network transport delay
                // once the aggregate exists.
                val remoteStats = IMineRtcListener.RemoteAudioStats(stats.uid, stats.quality, stats.audioLossRate, stats.numChannels, stats.receivedBitrate, stats.totalActiveTime, stats.publishDuration, stats.qoeQuality, stats.qualityChangedReason, stats.mosValue)
                remoteStats.networkTransportDelay = stats.networkTransportDelay
                remoteStats.jitterBufferDelay = stats.jitterBufferDelay
                remoteStats.receivedSampleRate = stats.receivedSampleRate
                remoteStats.totalFrozenTime = stats.totalFrozenTime
                remoteStats.frozenRate = stats.frozenRate
                handler.onRemoteAudioStats(remoteStats)

                // The aggregate is created once with scene strings from the first reporting uid.
                // Later reports from other uids append to the same aggregate.
                if (metricsEnabled) {
                    if (remoteAudioMetrics == null) {
                        remoteAudioMetrics = MQMonitor.getInstance().createAggregateMetrics(
                            10,
                            localUid.toLong(),
                            Build.MODEL,
                            21,
                            1
                        )
                        remoteAudioMetrics?.let {
                            it.addSceneStr(1, stats.uid.toString())
                            it.addSceneStr(2, "Android")
                            it.addSceneStr(3, "agora")
                            it.addSceneStr(4, "4.0.34")
                            it.addSceneStr(5, if (muteLocalVideo.get()) "pr" else "live")
                        }
                    }
                    remoteAudioMetrics?.let {
                        val timestamp = System.currentTimeMillis()
                        it.addMetricInt64(1, stats.networkTransportDelay.toLong(), timestamp)
                    }
                }

            }

            override fun onCameraFocusAreaChanged(rect: Rect) {

            }

            override fun onCameraExposureAreaChanged(rect: Rect) {

            }

            // The raw message is always forwarded. When an SEI callback is set, the message is
            // also parsed, and only a non-empty extracted payload reaches it.
            override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray) {
                handler.onStreamMessage(uid, streamId, data)

                seiCallback?.let { callback ->
                    val result = SeiUtils.extractCustomData(data)
                    if (result != null && result.isNotEmpty()) {
                        callback.onRecvMediaSideInfo(uid.toString(), result, System.currentTimeMillis())
                    }
                }
            }

            override fun onStreamMessageError(uid: Int, streamId: Int, error: Int, missed: Int, cached: Int) {
                handler.onStreamMessageError(uid, streamId, error, missed, cached)
            }

            // Combines SDK totals with the last sent frame rate and network quality. The result is
            // also stored for onLeaveChannel.
            override fun onRtcStats(stats: IRtcEngineEventHandler.RtcStats) {
                val rtcStats = IMineRtcListener.RtcStats(stats.totalDuration, stats.txBytes, stats.rxBytes, stats.txKBitRate, stats.rxKBitRate, stats.txAudioKBitRate, stats.rxAudioKBitRate, stats.txVideoKBitRate, stats.rxVideoKBitRate, stats.txPacketLossRate, stats.rxPacketLossRate, stats.users, stats.cpuTotalUsage, stats.cpuAppUsage, lastSentFrameRate, lastNetworkQuality)
                handler.onRtcStats(rtcStats)
                this@AgoraRtcEngine.rtcStats = rtcStats
            }

            override fun onLocalUserRegistered(uid: Int, userAccount: String) {
                handler.onLocalUserRegistered(uid, userAccount)
            }

            override fun onCameraReady() {
            }
        }
    }

    /**
     * Does nothing without an engine or publish URL. That is always the case when serverConvert ==
     * 1 left the URL null.
     */
    private fun removePublishStream2() {
        val url = cdnPublishUrl
        if (rtcEngine == null || url.isNullOrEmpty()) {
            return
        }
        LogManagerLite.getInstance().log(tag, "removePublishStream(): $url")
        rtcEngine?.stopRtmpStream(url)
    }

    /**
     * Keeps the part before the first "-". For example, "123-4" gives 123, while "abc", null and
     * "-5" (whose first part is empty) all give -101. Callers return any negative value as their
     * error.
     */
    private fun parseUid(uid: String?): Int {
        return try {
            if (uid != null && uid.contains("-")) {
                uid.split("-")[0].toInt()
            } else {
                uid?.toInt() ?: -101
            }
        } catch (e: Exception) {

            -101
        }
    }

    /**
     * A non-zero error wins over the state name, giving -1. Names not listed give null, which
     * onPlayerStateChanged does not forward.
     */
    private fun mapPlayerState(name: String?, errorCode: Int): Int? {
        if (errorCode != 0) {
            return -1
        }
        return when (name) {
            "PLAYER_STATE_OPEN_COMPLETED" -> 1
            "PLAYER_STATE_PAUSED" -> 2
            "PLAYER_STATE_STOPPED" -> 3
            "PLAYER_STATE_PLAYING" -> 4
            "PLAYER_STATE_PLAYBACK_COMPLETED",
            "PLAYER_STATE_PLAYBACK_ALL_LOOPS_COMPLETED" -> 5
            "PLAYER_STATE_FAILED" -> -1
            else -> null
        }
    }

    /**
     * Creates the player once per engine and requests position callbacks. It registers the
     * player's id for audio publishing, which is deferred or stored if the channel is not joined
     * yet.
     */
    private fun initMediaPlayerIfNeeded() {
        if (mediaPlayer != null) {
            return
        }
        mediaPlayer = rtcEngine?.createMediaPlayer()
        mediaPlayer?.setPlayerOption("play_pos_change_callback", 100)
        mediaPlayer?.let {
            updateMusicPublishTrack(true, it.mediaPlayerId, "createMediaPlayer")
        } ?: run {
            LogManagerLite.getInstance().log(tag, "initMediaPlayerIfNeeded createMediaPlayer failed, engineNull=${rtcEngine == null}")
        }
    }

    /**
     * Bumps the generation even though no new session is created, so in-flight callbacks of the
     * old observer fail isCurrentSession. It returns the old session, or null if none was active.
     */
    private fun clearMusicSession(reason: String): MusicCallbackSession? {
        val oldSession = musicSession
        if (oldSession != null) {
            musicSession = null
            sessionGeneration.incrementAndGet()
            logMusicState(
                "musicCallbackSession",
                "stage=invalidate,reason=$reason,${describeSession(oldSession)}"
            )
        }
        return oldSession
    }

    /**
     * Both the generation and the songId must match the current session. A null current session
     * means every observer is stale.
     */
    private fun isCurrentSession(session: MusicCallbackSession, source: String, positionMs: Long? = null, state: Int? = null): Boolean {
        val current = musicSession
        if (current == null || current.generation != session.generation || current.songId != session.songId) {
            logMusicDrop(source, session, current, "staleSession", positionMs, state)
            return false
        }
        return true
    }

    /**
     * Skips a repeat of the index already dispatched, and only dispatches for the current session.
     * The listener also gets the audio track count.
     */
    private fun dispatchAudioTrackChanged(index: Int) {
        if (trackChangeDispatched && trackChangeCount == index) {
            return
        }
        val session = musicSession ?: return
        if (!isCurrentSession(session, "dispatchAudioTrackChanged", state = index)) {
            return
        }
        trackChangeDispatched = true
        trackChangeCount = index
        musicListener?.onAudioTrackChanged(session.songId, index, getAudioTrackNumber())
    }

    private fun notifyMusicPosition(session: MusicCallbackSession, positionMs: Long, durationMs: Long, source: String) {
        if (!isCurrentSession(session, source, positionMs = positionMs)) {
            return
        }
        musicListener?.onMusicPositionChanged(session.songId, positionMs, durationMs)
    }

    /**
     * allowClosed lets stopMusic report stopped (3) for a session it has just cleared. A null
     * session is only logged.
     */
    private fun notifyMusicState(session: MusicCallbackSession?, state: Int, error: Int, source: String, allowClosed: Boolean = false) {
        if (session == null) {
            logMusicDrop(source, null, musicSession, "missingSession", state = state)
            return
        }
        if (!allowClosed && !isCurrentSession(session, source, state = state)) {
            return
        }
        musicListener?.onMusicStateChanged(session.songId, state, error)
    }

    private fun notifyMusicPlayCompleted(session: MusicCallbackSession, source: String) {
        if (!isCurrentSession(session, source)) {
            return
        }
        musicListener?.onMusicPlayCompleted(session.songId)
    }

    /**
     * Writes one file-log line with a snapshot of every music field, plus the caller's detail when
     * non-empty.
     */
    private fun logMusicState(api: String, detail: String) {
        val text = buildString {
            append("api=").append(api)
            append(",threadId=").append(Thread.currentThread().id)
            append(",state={")
            append("songId=").append(currentSongId)
            append(",url=").append(currentUrl ?: "null")
            append(",positionMs=").append(musicPositionMs)
            append(",durationMs=").append(musicDurationMs)
            append(",trackIndex=").append(trackIndex)
            append(",defaultTrackIndex=").append(defaultTrackIndex)
            append(",shouldPlayWhenReady=").append(shouldPlayWhenReady)
            append(",preparedButNotStarted=").append(preparedButNotStarted)
            append(",isMusicPlaying=").append(musicPlaying.get())
            append(",playVolume=").append(playVolume)
            append(",hasMediaPlayer=").append(mediaPlayer != null)
            append("}")
            if (detail.isNotEmpty()) {
                append(",detail={").append(detail).append("}")
            }
        }
        writeFileLog(tag, text)
    }

    private fun logMusicDrop(source: String, session: MusicCallbackSession?, current: MusicCallbackSession?, reason: String, positionMs: Long? = null, state: Int? = null) {
        // Repeated drops with the same generation, source and reason are logged only once.
        if (!markLogOnce(source, session, reason)) {
            return
        }
        val detail = buildString {
            append("source=").append(source)
            append(",reason=").append(reason)
            append(",session=").append(session?.let { describeSession(it) } ?: "null")
            append(",current=").append(current?.let { describeSession(it) } ?: "null")
            if (positionMs != null) {
                append(",positionMs=").append(positionMs)
            }
            if (state != null) {
                append(",state=").append(state)
            }
        }
        logMusicState("musicCallbackDrop", detail)
    }

    // Logs each generation/source/reason drop only once; the key set is reset past 200 entries.
    private fun markLogOnce(source: String, session: MusicCallbackSession?, reason: String): Boolean {
        val key = "${session?.generation ?: -1L}:$source:$reason"
        synchronized(logLock) {
            if (!seenLogKeys.add(key)) {
                return false
            }
            // Past 200 keys the set is emptied and the current key re-added, so that drop stays
            // suppressed while older ones may log again.
            if (seenLogKeys.size > 200) {
                seenLogKeys.clear()
                seenLogKeys.add(key)
            }
            return true
        }
    }

    private fun describeSession(session: MusicCallbackSession): String {
        return "generation=${session.generation},songId=${session.songId},url=${session.url},createdAtMs=${session.createdAtMs}"
    }

    /**
     * Synchronized with stopAutoPublish. For roles other than 2 it schedules addPublishStream2(1)
     * after 1000 ms and then every 60000 ms. Existing timer and task are reused, so repeated calls
     * do not stack tasks.
     */
    @Synchronized
    private fun startAutoPublish() {
        if (this.clientRole != 2) {
            this.autoPublishEnabled.set(true)

            if (timer == null) {
                this.timer = Timer()
            }

            if (this.timerTask == null) {
                LogManagerLite.getInstance().log(this.tag, "autoAddPublishStream() new TimerTask()")
                val task = object : TimerTask() {
                    override fun run() {
                        addPublishStream2(1)
                    }
                }
                this.timerTask = task
                this.timer?.schedule(task, 1000L, 60000L)
            }
        }
    }

    /**
     * Disables failure counting and cancels the timer and task. Both are nulled so the next start
     * builds fresh ones.
     */
    @Synchronized
    private fun stopAutoPublish() {
        autoPublishEnabled.set(false)
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
    }

    /**
     * `from` is only logged: 1 marks the timer and 3 marks the restart after failures. A negative
     * result raises the shared failure count only during auto publish.
     */
    internal fun addPublishStream2(from: Int) {
        if (rtmpPublishEnabled) {
            val url = cdnPublishUrl
            if (rtcEngine != null && !TextUtils.isEmpty(url)) {
                val ret = rtcEngine!!.startRtmpStreamWithoutTranscoding(url)
                LogManagerLite.getInstance().log(tag, "addPublishStream($from),ret:$ret")
                if (autoPublishEnabled.get() && ret < 0) {
                    publishCdnFailedCount.getAndAdd(1)
                }
            }
        }
    }

    /**
     * While joining, it defers and returns 0 for replay on join success. When not joined and not
     * joining, it returns 0 without deferring, because joinChannel reads the same fields into its
     * options. While leaving or without an engine it returns -1. Otherwise it applies the options,
     * and a non-zero result stays deferred.
     */
    @Synchronized
    private fun syncChannelMediaOptions(reason: String): Int {
        if (!joinSucceeded.get()) {
            if (joining.get()) {
                syncDeferred = true
                LogManagerLite.getInstance().log(
                    tag,
                    "syncAgoraChannelMediaOptions deferred reason=$reason, joining=true, publishCustomVideo=$publishCustomVideo, track=$customVideoTrackId, publishMusicAudio=$publishMusicAudio, mediaPlayerId=$mediaPlayerId"
                )
            } else {
                LogManagerLite.getInstance().log(
                    tag,
                    "syncAgoraChannelMediaOptions skip not joined reason=$reason, publishCustomVideo=$publishCustomVideo, track=$customVideoTrackId, publishMusicAudio=$publishMusicAudio, mediaPlayerId=$mediaPlayerId"
                )
            }
            return 0
        }
        if (leaving.get() || rtcEngine == null) {
            LogManagerLite.getInstance().log(
                tag,
                "syncAgoraChannelMediaOptions skip leaving reason=$reason, publishCustomVideo=$publishCustomVideo, track=$customVideoTrackId, publishMusicAudio=$publishMusicAudio, mediaPlayerId=$mediaPlayerId"
            )
            return -1
        }
        val ret = applyChannelMediaOptions(publishCustomVideo, reason)
        syncDeferred = ret != 0
        return ret
    }

    @Synchronized
    private fun applyChannelMediaOptions(publishCustomVideoTrack: Boolean, reason: String): Int {
        // Custom video is published only if requested and the track id is valid. For example, a
        // request with track -1 stores false.
        publishCustomVideo = publishCustomVideoTrack && customVideoTrackId > 0
        val options = ChannelMediaOptions()
        if (customVideoTrackId > 0) {
            options.publishCustomVideoTrack = publishCustomVideo
            if (publishCustomVideo) {
                options.customVideoTrackId = customVideoTrackId
            }
        }
        options.publishMediaPlayerAudioTrack = publishMusicAudio
        // May be null once music publishing is off and its id was cleared.
        options.publishMediaPlayerId = mediaPlayerId
        val ret = rtcEngine?.updateChannelMediaOptions(options) ?: -1
        LogManagerLite.getInstance().log(
            tag,
            "applyAgoraChannelMediaOptions reason=$reason, ret=$ret, publishCustomVideo=$publishCustomVideo, track=$customVideoTrackId, publishMusicAudio=$publishMusicAudio, mediaPlayerId=$mediaPlayerId, desiredMuteVideo=${muteLocalVideo.get()}, sdkMute=${sdkMuteVideo.get()}"
        )
        return ret
    }

    /**
     * Unmutes the SDK video and starts a 64x64, 15 fps black stream from the camera source. It
     * returns the SDK unmute result.
     */
    private fun enterKtvBlackStream(reason: String): Int {
        val slaveCautionCodeSetAbovePeerListLength = applySdkLocalVideoMute(false, "enterKtvBlackStream,$reason")
        cameraVideoSource?.startBlackStream(64, 64, 15, reason)
        return slaveCautionCodeSetAbovePeerListLength
    }

    /**
     * When video stays unmuted and black frames are running, the switch waits for the next real
     * camera frame. Otherwise the black stream stops at once, and the mute is applied afterwards.
     */
    private fun exitKtvBlackStream(targetMuteVideo: Boolean, reason: String): Int {
        cameraVideoSource?.let { source ->
            if (!targetMuteVideo && source.isBlackStreamRunning()) {
                source.stopBlackStreamOnNextRealFrame(reason)
            } else {
                source.stopBlackStream(reason)
            }
        }
        return applySdkLocalVideoMute(targetMuteVideo, "exitKtvBlackStream,$reason")
    }

    /**
     * sdkMuteVideo changes only when the SDK returns 0, so it mirrors the last accepted state.
     * Without an engine the result is -1.
     */
    private fun applySdkLocalVideoMute(targetMute: Boolean, reason: String): Int {
        val slaveCautionCodeSetAbovePeerListLength = rtcEngine?.muteLocalVideoStream(targetMute) ?: -1
        if (slaveCautionCodeSetAbovePeerListLength == 0) {
            sdkMuteVideo.set(targetMute)
        }
        LogManagerLite.getInstance().log(
            tag,
            "applySdkLocalVideoMute reason=$reason, targetMute=$targetMute, ret=$slaveCautionCodeSetAbovePeerListLength, desiredMuteVideo=${muteLocalVideo.get()}, sdkMute=${sdkMuteVideo.get()}, musicActive=${musicActive.get()}, blackStream=${cameraVideoSource?.isBlackStreamRunning() == true}"
        )
        return slaveCautionCodeSetAbovePeerListLength
    }

    /**
     * Single entry point that reconciles the desired mute and music activity into the SDK mute
     * state and the black stream.
     */
    private fun updateKtvSeiBlackStream(reason: String): Int {
        val targetVideoState = computeVideoPublishState()
        LogManagerLite.getInstance().log(
            tag,
            "updateKtvSeiBlackStream reason=$reason, target=$targetVideoState, musicActive=${musicActive.get()}, desiredMuteVideo=${muteLocalVideo.get()}, sdkMute=${sdkMuteVideo.get()}, running=${cameraVideoSource?.isBlackStreamRunning() == true}, track=$customVideoTrackId"
        )
        return when (targetVideoState) {
            KtvVideoPublishState.KTV_SEI_BLACK -> enterKtvBlackStream(reason)
            KtvVideoPublishState.REAL_VIDEO -> exitKtvBlackStream(false, reason)
            KtvVideoPublishState.MUTED -> exitKtvBlackStream(true, reason)
        }
    }

    /**
     * Music active and muted gives KTV_SEI_BLACK, muted without music gives MUTED, and unmuted
     * gives REAL_VIDEO whether or not music plays.
     */
    private fun computeVideoPublishState(): KtvVideoPublishState {
        val desiredMuteVideo = muteLocalVideo.get()
        return if (musicActive.get() && desiredMuteVideo) {
            KtvVideoPublishState.KTV_SEI_BLACK
        } else if (desiredMuteVideo) {
            KtvVideoPublishState.MUTED
        } else {
            KtvVideoPublishState.REAL_VIDEO
        }
    }

    /**
     * Creates the data stream once, synced with audio and unordered. It returns -10087 when stream
     * creation failed or the payload could not be built.
     */
    private fun sendByDataStream(type: Byte, data: ByteArray): Int {
        val engine = rtcEngine ?: return -1
        if (dataStreamId == -1) {
            val config = DataStreamConfig()
            config.syncWithAudio = true
            config.ordered = false
            dataStreamId = engine.createDataStream(config)
        }
        if (dataStreamId != -1) {
            val packet = SeiUtils.buildSeiPayload(type, data)
            if (packet != null) {
                return engine.sendStreamMessage(dataStreamId, packet)
            }
        }
        return -10087
    }

    /**
     * Returns 0 once the payload is queued, before the SDK pulls it. It returns -10086 when
     * SeiUtils builds no payload.
     */
    private fun sendByMetadata(type: Byte, data: ByteArray): Int {
        val packet = SeiUtils.buildSeiPayload(type, data)
        if (packet != null) {
            pendingSeiData.set(packet)
            return 0
        }
        return -10086
    }

    /**
     * The id is dropped only when publishing is off and the sync returned 0. For example,
     * disabling while leaving returns -1 and keeps the id.
     */
    private fun updateMusicPublishTrack(enabled: Boolean, mediaPlayerIdValue: Int?, reason: String): Int {
        publishMusicAudio = enabled && mediaPlayerIdValue != null
        mediaPlayerId = mediaPlayerIdValue
        val ret = syncChannelMediaOptions("updateAgoraMusicPublishTrack enabled=$enabled,$reason")
        if (!publishMusicAudio && ret == 0) {
            mediaPlayerId = null
        }
        return ret
    }

    /**
     * Unregisters the observer when neither callback is set. Otherwise it sets frame parameters
     * for each wanted position and registers the shared observer. It returns the register result,
     * or -1 without an engine.
     */
    private fun updateAudioFrameObserver(): Int {
        val enginea = rtcEngine ?: return -1
        val wantMixed = audioCallback != null
        val wantRecord = this.localAudioCallback != null

        return if (!wantMixed && !wantRecord) {
            val result = enginea.registerAudioFrameObserver(null)
            this.audioFrameObserver = null
            result
        } else {
            val observer = getAudioFrameObserver()
            if (wantMixed) {
                enginea.setMixedAudioFrameParameters(48000, 2, 1024)
            }
            if (wantRecord) {
                enginea.setRecordingAudioFrameParameters(44100, 1, 0, 1024)
            }
            enginea.registerAudioFrameObserver(observer)
        }
    }

    /**
     * Reuses the cached observer. Its methods read the callback fields on every frame, so swapping
     * callbacks needs no new object.
     */
    private fun getAudioFrameObserver(): IAudioFrameObserver {
        return this.audioFrameObserver ?: object : IAudioFrameObserver {
            override fun onRecordAudioFrame(
                channelId: String,
                type: Int,
                samplesPerChannel: Int,
                bytesPerSample: Int,
                channels: Int,
                samplesPerSec: Int,
                buffer: ByteBuffer,
                renderTimeMs: Long,
                avsync_type: Int
            ): Boolean {
                // Only 16-bit samples (bytesPerSample 2) are copied. Every path returns false.
                val localCallback = localAudioCallback ?: return false
                if (bytesPerSample != 2) {
                    return false
                }
                val dataLen = copyRecordBuffer(buffer, samplesPerChannel, bytesPerSample, channels) ?: return false
                localCallback.onLocalAudioFrame(
                    RtcLocalAudioFrame(
                        dataLen,
                        dataLen.size,
                        samplesPerSec,
                        channels,
                        bytesPerSample,
                        samplesPerChannel,
                        renderTimeMs
                    )
                )
                return false
            }

            override fun onMixedAudioFrame(
                channelId: String,
                type: Int,
                samplesPerChannel: Int,
                bytesPerSample: Int,
                channels: Int,
                samplesPerSec: Int,
                buffer: ByteBuffer,
                renderTimeMs: Long,
                avsync_type: Int
            ): Boolean {
                if (audioCallback != null) {
                    // Copies samplesPerChannel × channels × bytesPerSample bytes from the buffer's
                    // position. For example, 1024 × 2 × 2 is 4096 bytes.
                    val buff = ByteArray(samplesPerChannel * channels * bytesPerSample)
                    buffer[buff]
                    // The bit depth is the byte width times 8, so 2 bytes gives 16.
                    audioCallback?.onAudioFrame(buff, samplesPerSec, channels, bytesPerSample * 8)
                }
                return false
            }

            override fun onPlaybackAudioFrame(
                channelId: String,
                type: Int,
                samplesPerChannel: Int,
                bytesPerSample: Int,
                channels: Int,
                samplesPerSec: Int,
                buffer: ByteBuffer,
                renderTimeMs: Long,
                avsync_type: Int
            ): Boolean {
                return false
            }

            override fun onEarMonitoringAudioFrame(
                type: Int,
                samplesPerChannel: Int,
                bytesPerSample: Int,
                channels: Int,
                samplesPerSec: Int,
                buffer: ByteBuffer,
                renderTimeMs: Long,
                avsync_type: Int
            ): Boolean {
                return false
            }

            override fun onPlaybackAudioFrameBeforeMixing(
                channelId: String,
                userId: Int,
                type: Int,
                samplesPerChannel: Int,
                bytesPerSample: Int,
                channels: Int,
                samplesPerSec: Int,
                buffer: ByteBuffer,
                renderTimeMs: Long,
                avsync_type: Int
            ): Boolean {
                return false
            }

            override fun getObservedAudioFramePosition(): Int {
                // 2 = record position, 4 = mixed position
                var position = 0
                if (localAudioCallback != null) {
                    position = 2
                }
                // With both callbacks set, the position is 2 or 4, which is 6.
                if (audioCallback != null) {
                    position = position or 4
                }
                return position
            }

            override fun getRecordAudioParams(): AudioParams? {
                return if (localAudioCallback == null) {
                    null
                } else {
                    // Matches the setRecordingAudioFrameParameters call in
                    // updateAudioFrameObserver.
                    AudioParams(44100, 1, 0, 1024)
                }
            }

            override fun getMixedAudioParams(): AudioParams? {
                return if (audioCallback == null) {
                    null
                } else {
                    AudioParams(48000, 2, 0, 1024)
                }
            }

            override fun getPlaybackAudioParams(): AudioParams? {
                return null
            }

            override fun getEarMonitoringAudioParams(): AudioParams? {
                return null
            }

            fun onPublishAudioFrame(
                channelId: String,
                type: Int,
                samplesPerChannel: Int,
                bytesPerSample: Int,
                channels: Int,
                samplesPerSec: Int,
                buffer: ByteBuffer,
                renderTimeMs: Long,
                avsync_type: Int
            ): Boolean {
                return false
            }

            fun getPublishAudioParams(): AudioParams? {
                return null
            }
        }.also { audioFrameObserver = it }
    }

    /**
     * The remaining accessors expose live state. getVideoRenders returns the map itself, so
     * callers must lock on it as setupRemoteVideo does.
     */
    internal fun getRtcEngine(): RtcEngineEx? = rtcEngine

    internal fun getLocalUid(): String = localUid

    internal fun getSpectrumController(): RtcAudioSpectrumController = spectrumController

    fun getVideoRenders(): HashMap<String, AgoraVideoRender> {
        return remoteVideoRenders
    }

    /**
     * The SDK pulls metadata through onReadyToSendMetadata with at most 1024 bytes per pull.
     * Incoming metadata is parsed as side info for the SEI callback.
     */
    private fun registerMetadataObserver() {
        rtcEngine?.registerMediaMetadataObserver(object : IMetadataObserver {
            override fun getMaxMetadataSize(): Int {
                return 1024
            }

            override fun onReadyToSendMetadata(timeStampMs: Long, sourceType: Int): ByteArray {
                val pendingData = pendingSeiData.getAndSet(null)
                if (pendingData != null && pendingData.isNotEmpty()) {
                    val currentTime = System.currentTimeMillis()
                    if (currentTime - lastMetadataTime > 10000L) {
                        lastMetadataTime = currentTime
                        LogManagerLite.getInstance().log(
                            tag,
                            "onReadyToSendMetadata send size=${pendingData.size}, sourceType=$sourceType, blackStream=${cameraVideoSource?.isBlackStreamRunning() == true}"
                        )
                    }
                    return pendingData
                }
                // An empty array when nothing is pending. The slot was already cleared by
                // getAndSet.
                return ByteArray(0)
            }

            override fun onMetadataReceived(buffer: ByteArray, uid: Int, timeStampMs: Long) {
                seiCallback?.let { callback ->
                    val result = SeiUtils.extractCustomData(buffer)
                    if (result != null && result.isNotEmpty()) {
                        callback.onRecvMediaSideInfo(uid.toString(), result, timeStampMs)
                    }
                }
            }
        }, 0)
    }

    /**
     * Observes pre-render frames. Each remote frame is looked up by uid under the map lock and
     * rendered outside it, and frames with no render are dropped.
     */
    private fun registerVideoFrameObserver() {
        rtcEngine?.registerVideoFrameObserver(object : IVideoFrameObserver {
            override fun onRenderVideoFrame(channelId: String, uid: Int, videoFrame: VideoFrame): Boolean {
                val videoRender = synchronized(remoteVideoRenders) { getVideoRenders()[uid.toString()] }
                videoRender?.renderFrame(MyAgoraVideoFrame(videoFrame))
                return false
            }

            override fun onPreEncodeVideoFrame(type: Int, videoFrame: VideoFrame): Boolean {
                return false
            }

            override fun onMediaPlayerVideoFrame(videoFrame: VideoFrame, mediaPlayerId: Int): Boolean {
                return false
            }

            override fun onCaptureVideoFrame(type: Int, videoFrame: VideoFrame): Boolean {
                return false
            }

            override fun getVideoFrameProcessMode(): Int {
                return 0
            }

            override fun getVideoFormatPreference(): Int {
                return 0
            }

            override fun getRotationApplied(): Boolean {
                return false
            }

            override fun getMirrorApplied(): Boolean {
                return false
            }

            override fun getObservedFramePosition(): Int {
                return IVideoFrameObserver.POSITION_PRE_RENDERER
            }
        })
    }

    /**
     * Negative parse results are returned as errors. The render is keyed by the parsed uid, so
     * "123-4" and "123" share one render. An existing render only gets the new surface and size.
     */
    override fun setupRemoteVideo(surface: Surface?, surfaceTexture: SurfaceTexture?, width: Int, height: Int, renderMode: Int, uid: String?, streamId: String?): Int {
        val intUid = parseUid(uid)
        if (intUid < 0) return intUid

        val adjustedUid = intUid.toString()
        val videoRenders = getVideoRenders()

        synchronized(videoRenders) {
            if (!videoRenders.containsKey(adjustedUid)) {
                val videoRender = AgoraVideoRender(adjustedUid, streamId, surface, surfaceTexture, width, height)
                videoRenders[adjustedUid] = videoRender
            } else {
                videoRenders[adjustedUid]?.setSurface(surface, surfaceTexture, width, height)
            }
        }
        return 0
    }

    /**
     * Releases and removes the render if present. It returns 1 whether or not a render existed.
     */
    override fun removeRemoteVideo(streamId: String?, uid: String?): Int {
        val intUid = parseUid(uid)
        if (intUid < 0) return intUid
        val uidStr = intUid.toString()
        val videoRenders = getVideoRenders()
        synchronized(videoRenders) {
            if (videoRenders.containsKey(uidStr)) {
                val videoRender = videoRenders[uidStr]
                videoRender?.release()
                videoRenders.remove(uidStr)
            }
        }
        return 1
    }

    override fun enableSoundPositionIndication(enabled: Boolean): Int {
        rtcEngine?.enableSoundPositionIndication(enabled)
        return 0
    }

    override fun setVideoProfile(profile: Int, swapWidthAndHeight: Boolean): Int {
        val ret = rtcEngine?.setVideoProfile(profile, swapWidthAndHeight) ?: -1
        val psBitRate: Int = GPVideoProfile.forProfile(profile, swapWidthAndHeight).bitrate
        // Starts at 60% of the profile bitrate, floored at 300 unless the profile itself is lower.
        // For example, 800 gives 480, 400 gives 300, and 200 gives 200.
        val startVideoBitRate = (psBitRate * 0.6f).toInt().takeIf { it >= 300 } ?: if (psBitRate >= 300) 300 else psBitRate
        val jsonObj = String.format("{\"che.video.startVideoBitRate\": %d}", startVideoBitRate)
        setParameters(jsonObj)

        rtcEngine?.setVideoQualityParameters(true)
        return ret
    }

    override fun enableVideo(): Int {
        return rtcEngine?.enableVideo() ?: -1
    }

    override fun muteLocalAudioStream(mute: Boolean): Int {
        LogManagerLite.getInstance().log(tag, "muteLocalAudioStream: $mute")
        // The flag is stored before the SDK call, so stats suppression and the role-switch re-mute
        // follow the request even if the SDK call fails.
        muteLocalAudio.set(mute)
        return rtcEngine?.muteLocalAudioStream(mute) ?: -1
    }

    /**
     * Records the desire only. updateKtvSeiBlackStream then decides between real video, black
     * stream and an SDK mute.
     */
    override fun muteLocalVideoStream(mutePublish: Boolean): Int {
        muteLocalVideo.set(mutePublish)
        LogManagerLite.getInstance().log(
            tag,
            "muteLocalVideoStream desiredMuteVideo=$mutePublish, sdkMute=${sdkMuteVideo.get()}, musicActive=${musicActive.get()}, blackStream=${cameraVideoSource?.isBlackStreamRunning() == true}"
        )
        return updateKtvSeiBlackStream("muteLocalVideoStream($mutePublish)")
    }

    override fun muteAllRemoteAudioStreams(muted: Boolean): Int {
        return rtcEngine?.muteAllRemoteAudioStreams(muted) ?: -1
    }

    override fun muteRemoteVideoStream(uid: String?, muted: Boolean): Int {
        // Refused while leaving. The flag clears only in joinChannel.
        if (leaving.get()) {
            LogManagerLite.getInstance().log(tag, "muteRemoteVideoStream ignored, leaving, uid=$uid, muted=$muted, channel=$channelName")
            return -1
        }
        val intUid = parseUid(uid)
        if (intUid < 0) return intUid
        return rtcEngine?.muteRemoteVideoStream(intUid, muted) ?: -1
    }

    override fun muteRemoteAudioStream(uid: String?, muted: Boolean): Int {
        if (leaving.get()) {
            LogManagerLite.getInstance().log(tag, "muteRemoteAudioStream ignored, leaving, uid=$uid, muted=$muted, channel=$channelName")
            return -1
        }
        val intUid = parseUid(uid)
        if (intUid < 0) return intUid
        return rtcEngine?.muteRemoteAudioStream(intUid, muted) ?: -1
    }

    override fun setAudioProfile(profile: Int, scenario: Int): Int {
        return rtcEngine?.setAudioProfile(profile, scenario) ?: -1
    }

    fun setChannelProfile(profile: Int): Int {
        return rtcEngine?.setChannelProfile(profile) ?: -1
    }

    /**
     * Counts only audio streams. It returns 0 without a player or before streams load.
     */
    override fun getAudioTrackNumber(): Int {
        val player = mediaPlayer ?: return 0
        var count = 0
        val total = player.streamCount
        for (index in 0 until total) {
            val info = player.getStreamInfo(index) ?: continue
            if (info.mediaStreamType == Constants.MediaStreamType.getValue(Constants.MediaStreamType.STREAM_TYPE_AUDIO)) {
                count++
            }
        }
        return count
    }

    override fun getParameter(parameter: String?, args: String?): String {
        return rtcEngine?.getParameter(parameter, args) ?: ""
    }

    override fun setParameters(params: String): Int {
        return rtcEngine?.setParameters(params) ?: -1
    }

    override fun getCameraVideoSource(): IRtcVideoSourceEvent? {
        return cameraVideoSource
    }

    override fun sendMediaSideInfo(data: ByteArray?): Int {
        if (data != null && data.isNotEmpty()) {
            // Empty or null data returns -10085. Otherwise type 1 side info goes through the
            // metadata slot.
            return if (useDataStream) sendByDataStream(1, data) else sendByMetadata(1, data)
        }
        return -10085
    }

    override fun setVideoEncoderConfiguration(width: Int, height: Int, frameRate: Int, bitrate: Int, portrait: Boolean): Int {
        videoWidth = width
        videoHeight = height
        this.frameRate = frameRate
        videoBitrate = bitrate
        this.portrait = portrait
        val rate = toAgoraFrameRate(frameRate)
        // The orientation is fixed from `portrait` instead of following the device.
        val ratio = if (portrait) {
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        } else {
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE
        }
        return rtcEngine?.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                width,
                height,
                rate,
                bitrate,
                ratio
            )
        ) ?: -1
    }

    override fun setAudioFrameCallback(audioFrameCallback: IRtcAudioCallBack?): Int {
        audioCallback = audioFrameCallback
        // Re-evaluates the shared observer, which unregisters it if both callbacks are now null.
        return updateAudioFrameObserver()
    }

    override fun setLocalAudioFrameCallback(localAudioFrameCallback: IRtcLocalAudioFrameCallback?): Int {
        localAudioCallback = localAudioFrameCallback
        return updateAudioFrameObserver()
    }

    override fun setReverbPreset(type: Int): Int {
        return -1
    }

    override fun setCaptureVolume(volume: Int): Int {
        return 0
    }

    override fun setMediaSideCallback(callBack: IRtcSeiCallBack?): Int {
        seiCallback = callBack
        return 0
    }

    @Synchronized
    override fun joinChannel(channelName: String?, optionalUid: String?, streamMode: Int): Int {
        // Cleared first so a new join is possible after leaveChannel.
        leaving.set(false)
        val errorRet = -1
        var result = errorRet
        val appId = appId
        this.channelName = channelName
        // A null or non-numeric uid returns -101 before any join state changes. channelName was
        // already updated at that point.
        val uidToInt = try {
            optionalUid!!.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            return -101
        }
        this.localUid = optionalUid ?: "0"

        // A second join while joined returns -2, although localUid and channelName were already
        // overwritten.
        if (joinSucceeded.get()) {
            LogManagerLite.getInstance().log(this.tag, "joinChannel failed, mJoinChannelSuc: true")
            return -2
        }
        // Set before the SDK call so option syncs during the join are deferred rather than lost.
        joining.set(true)
        rtcEngine?.let {
            it.setParameters("{\"che.audio.specify.codec\":\"AACLC\"}")
            it.setParameters("{\"che.video.maxVideoPayload\":1200}")
            val options = ChannelMediaOptions()
            options.clientRoleType = if (clientRole == 2) 2 else 1
            options.autoSubscribeAudio = true
            options.autoSubscribeVideo = true
            // The options carry the current custom-track and music-publish state, covering changes
            // made before the join.
            if (customVideoTrackId > 0) {
                options.publishCustomVideoTrack = true
                options.customVideoTrackId = customVideoTrackId
                publishCustomVideo = true
            }
            options.publishMediaPlayerAudioTrack = publishMusicAudio
            options.publishMediaPlayerId = mediaPlayerId

            result = it.joinChannel(appId, channelName, uidToInt, options)
        }
        // On failure the joining flag is cleared and 3601 is posted to the listener on the main
        // thread.
        if (result < 0) {
            joining.set(false)
            LogManagerLite.getInstance().log(this.tag, "joinChannel failed result:$result")
            val failedResult = result
            GlobalScope.launch(Dispatchers.Main) {
                this@AgoraRtcEngine.rtcListener?.onError(3601, failedResult)
            }
        }

        // Re-applies the video publish state whatever the join result was.
        updateKtvSeiBlackStream("joinChannel,result=$result")

        return result
    }

    override fun leaveChannel(): Int {
        // Runs even when the call is ignored as a repeat.
        spectrumController.invalidate()
        // Only the first caller proceeds. Later calls return -1 until joinChannel clears the flag.
        val shouldLeave = leaving.compareAndSet(false, true)
        if (!shouldLeave) {
            LogManagerLite.getInstance().log(tag, "leaveChannel ignored, already leaving, channel=$channelName")
            return -1
        }
        joining.set(false)
        syncDeferred = false
        // The camera push and music state are stopped before the SDK leaves. The CDN timer and
        // RTMP push are torn down after.
        cameraVideoSource?.stopPushBeforeLeave("leaveChannel")
        forceStopMusic("leaveChannel")
        val result = rtcEngine?.leaveChannel() ?: -1
        stopAutoPublish()
        removePublishStream2()
        return result
    }

    /**
     * For roles 1 and 8, the SDK gets role 1, the CDN URL may be replaced, and publishing starts.
     * For role 2, before a join or when already 2, the SDK call is made directly. A change to 2
     * while joined stops RTMP and the timer and returns -1. Other roles pass through.
     */
    override fun setClientRole(rtcJoinBean: RtcJoinBean, role: Int, audienceLatencyLevel: Int, rtmpUrl: String?): Int {
        LogManagerLite.getInstance().log(tag, "setClientRole mCurrRoleMode:$clientRole ,newRole: $role, audienceLatencyLevel : $audienceLatencyLevel ,isMuteLocalAudio : ${muteLocalAudio.get()},isMuteLocalVideo:${muteLocalVideo.get()}")
        val ret = rtcEngine?.let {
            when (role) {
                1, 8 -> {
                    clientRole = role
                    val ret = it.setClientRole(1)
                    if (rtmpPublishEnabled) {
                        if (!rtmpUrl.isNullOrEmpty()) {
                            cdnPublishUrl = rtmpUrl
                        }
                    }
                    startAutoPublish()
                    ret
                }
                2 -> {
                    if (clientRole == role || !joinSucceeded.get()) {
                        clientRole = role
                        val clientRoleOptions = ClientRoleOptions()
                        clientRoleOptions.audienceLatencyLevel = audienceLatencyLevel
                        it.setClientRole(role, clientRoleOptions)
                    } else {
                        clientRole = role
                        val clientRoleOptions = ClientRoleOptions()
                        clientRoleOptions.audienceLatencyLevel = audienceLatencyLevel
                        rtcEngine?.setClientRole(2, clientRoleOptions)
                        removePublishStream2()
                        stopAutoPublish()
                        -1
                    }
                }
                else -> {
                    clientRole = role
                    it.setClientRole(role)
                }
            }
        } ?: return -1

        // Switching to role 1 re-applies the SDK audio mute when the shared flag is on and a mute
        // was requested.
        if (role == 1 && muteAudioOnRoleSwitchFlag && muteLocalAudio.get()) {
            rtcEngine?.muteLocalAudioStream(true)
        }

        updateKtvSeiBlackStream("setClientRole role=$role,result=$ret")

        return ret
    }

    /**
     * Clamps and stores the volume even without a player. For example, 0.55 gives 55, and 1.3 is
     * clamped to 1.0, giving 100. It returns the playout error if non-zero, otherwise the publish
     * result.
     */
    override fun setPlayMusicVolume(volume: Float): Int {
        val clamped = volume.coerceIn(0f, 1f)
        playVolume = clamped
        defaultVolumeApplied = true
        val mpVolume = (playVolume * 100).toInt().coerceIn(0, 100)

        val player = mediaPlayer ?: run {
            LogManagerLite.getInstance().log(tag, "setPlayMusicVolume skipped, mediaPlayer=null, volume=$playVolume, target=$mpVolume")
            logMusicState("setPlayMusicVolume", "volume=$playVolume,target=$mpVolume,ret=-1,reason=mediaPlayerNull")
            return -1
        }
        val ret = player.adjustPlayoutVolume(mpVolume)
        val publishRet = player.adjustPublishSignalVolume(mpVolume)
        LogManagerLite.getInstance().log(
            tag,
            "setPlayMusicVolume volume=$playVolume, target=$mpVolume, mediaPlayerId=${player.mediaPlayerId}, playoutRet=$ret, publishRet=$publishRet"
        )
        logMusicState("setPlayMusicVolume", "volume=$playVolume,target=$mpVolume,mediaPlayerId=${player.mediaPlayerId},playoutRet=$ret,publishRet=$publishRet")

        return if (ret == 0) publishRet else ret
    }

    override fun getPlayMusicVolume(): Float {
        return playVolume
    }

    override fun enableInEarMonitoring(enabled: Boolean): Int {
        return rtcEngine?.enableInEarMonitoring(enabled) ?: -1
    }

    override fun setInEarMonitoringVolume(volume: Int): Int {
        return rtcEngine?.setInEarMonitoringVolume(volume) ?: -1
    }

    override fun setAudioMixingPosition(position: Int): Int {
        return rtcEngine?.setAudioMixingPosition(position) ?: -1
    }

    override fun getAudioMixingDuration(): Int {
        return rtcEngine?.audioMixingDuration ?: -1
    }

    override fun getAudioMixingCurrentPosition(): Int {
        return rtcEngine?.audioMixingCurrentPosition ?: -1
    }

    override fun adjustAudioMixingVolume(volume: Int): Int {
        return rtcEngine?.adjustAudioMixingVolume(volume) ?: -1
    }

    override fun adjustAudioMixingPublishVolume(volume: Int): Int {
        return rtcEngine?.adjustAudioMixingPublishVolume(volume) ?: -1
    }

    override fun adjustAudioMixingPlayoutVolume(volume: Int): Int {
        return rtcEngine?.adjustAudioMixingPlayoutVolume(volume) ?: -1
    }

    override fun getAudioMixingPlayoutVolume(): Int {
        return rtcEngine?.audioMixingPlayoutVolume ?: -1
    }

    override fun getAudioMixingPublishVolume(): Int {
        return rtcEngine?.audioMixingPublishVolume ?: -1
    }

    override fun blackUid(uid: String): Int {
        return 0
    }

    override fun unBlackUid(uid: String): Int {
        return 0
    }

    override fun setSubscribeAudioBlocklist(uidList: IntArray?): Int {
        return rtcEngine?.setSubscribeAudioBlocklist(uidList) ?: -1
    }

    override fun setSubscribeVideoBlocklist(uidList: IntArray?): Int {
        return rtcEngine?.setSubscribeVideoBlocklist(uidList) ?: -1
    }

    override fun useHardwareEncoder(hdEncode: Boolean): Int {
        return 0
    }

    override fun pauseAudioMixing(): Int {
        return rtcEngine?.pauseAudioMixing() ?: -1
    }

    override fun resumeAudioMixing(): Int {
        return rtcEngine?.resumeAudioMixing() ?: -1
    }

    override fun setRemoteVideoStreamType(uid: String?, streamType: Int): Int {
        val intUid = parseUid(uid)
        if (intUid < 0) return intUid
        return rtcEngine?.setRemoteVideoStreamType(intUid, streamType) ?: -1
    }

    override fun destroy() {
        // The engine body is torn down only through the spectrum controller's close callback.
        spectrumController.close { destroyEngineBody() }
    }

    /**
     * The session is cleared first, so player callbacks fired by the stop are dropped. The player
     * is destroyed before the engine that created it, and renders are released under the map lock.
     */
    private fun destroyEngineBody() {
        clearMusicSession("destroy")
        forceStopMusic("destroy")
        destroyMediaPlayer("destroy")
        stopAutoPublish()
        leaving.set(true)
        joining.set(false)
        syncDeferred = false
        synchronized(remoteVideoRenders) {
            remoteVideoRenders.keys.toList().forEach { uid ->
                remoteVideoRenders[uid]?.let {
                    it.release()
                }
            }
            remoteVideoRenders.clear()
        }
        joinSucceeded.set(false)
        if (rtcEngine != null) {
            RtcEngine.destroy()
            rtcEngine = null
        }
        localMetrics = null
    }

    /**
     * Turns music publishing off and unregisters the observer before destroying the player, then
     * clears both references.
     */
    private fun destroyMediaPlayer(reason: String) {
        val player = mediaPlayer ?: return
        val playerId = player.mediaPlayerId
        updateMusicPublishTrack(false, playerId, "destroyMediaPlayer,$reason")
        playerObserver?.let { player.unRegisterPlayerObserver(it) }
        playerObserver = null
        val ret = player.destroy()
        mediaPlayer = null
        mediaPlayerId = null
        LogManagerLite.getInstance().log(tag, "destroyMediaPlayerIfNeeded reason=$reason, mediaPlayerId=$playerId, ret=$ret")
    }

    override fun stopPreview(): Int {
        return rtcEngine?.stopPreview() ?: -1
    }

    override fun startAudioMixing(filePath: String?, loopback: Boolean, cycle: Int, startPos: Int): Int {
        return rtcEngine?.startAudioMixing(filePath, loopback, cycle, startPos) ?: -1
    }

    override fun stopAudioMixing(): Int {
        return rtcEngine?.stopAudioMixing() ?: -1
    }

    override fun setMusicListener(listener: IRtcMusicListener?) {
        musicListener = listener
        logMusicState("setMusicListener", "listener=${listener?.javaClass?.name ?: "null"}")
    }

    override fun startMusic(songId: String, url: String, startPos: Long, defaultTrackIndex: Int, shouldPlay: Boolean) {
        // Resets spectrum production, then allows it only when the song should play.
        spectrumController.setCanProduce(localUid, false)
        spectrumController.setCanProduce(localUid, shouldPlay)
        val request = PendingMusicStartRequest(songId, url, startPos, defaultTrackIndex, shouldPlay)
        logMusicState(
            "startMusic",
            "stage=enter,songId=$songId,url=$url,startPos=$startPos,defaultTrackIndex=$defaultTrackIndex,shouldPlay=$shouldPlay"
        )
        // The player and default volume are prepared before the busy check, so both paths have a
        // player.
        initMediaPlayerIfNeeded()
        initDefaultVolume()
        // When music is busy, the request is queued and the current song stopped. It then starts
        // from the STOPPED callback or the 120 ms fallback.
        if (isMusicBusy()) {
            pendingStartRequest = request
            logMusicState(
                "startMusic",
                "stage=stopCurrentBeforeStart,currentSongId=$currentSongId,currentUrl=${currentUrl ?: "null"}"
            )
            stopMusicBeforeNextStart()
        } else {
            applyStartMusic(request)
        }
    }

    override fun pauseMusic() {
        spectrumController.setCanProduce(localUid, false)
        logMusicState("pauseMusic", "stage=enter,preparedButNotStarted=$preparedButNotStarted")
        shouldPlayWhenReady = false
        val session = musicSession
        // A held player was never started, so only state is updated and paused (2) reported.
        if (preparedButNotStarted) {
            musicPlaying.set(false)
            notifyMusicState(session, 2, 0, "pauseMusic")
            logMusicState("pauseMusic", "stage=preparedPause")
            return
        }
        mediaPlayer?.pause()
        musicPlaying.set(false)
        notifyMusicState(session, 2, 0, "pauseMusic")
        logMusicState("pauseMusic", "stage=afterPause")
    }

    override fun resumeMusic() {
        spectrumController.setCanProduce(localUid, true)
        logMusicState("resumeMusic", "stage=enter,preparedButNotStarted=$preparedButNotStarted")
        shouldPlayWhenReady = true
        val session = musicSession
        // A held player needs play(). Otherwise resume() continues from the pause. Playing (4) is
        // reported in both cases.
        if (preparedButNotStarted) {
            mediaPlayer?.play()
        } else {
            mediaPlayer?.resume()
        }
        preparedButNotStarted = false
        musicPlaying.set(true)
        notifyMusicState(session, 4, 0, "resumeMusic")
        logMusicState("resumeMusic", "stage=afterResume")
    }

    override fun seekMusic(positionMs: Long) {
        // The position is stored before the player confirms, so logs and state show the target at
        // once.
        musicPositionMs = positionMs
        mediaPlayer?.seek(positionMs)

        logMusicState("seekMusic", "positionMs=$positionMs")
    }

    override fun selectAudioTrack(index: Int): Int {
        val ret = mediaPlayer?.selectAudioTrack(index) ?: -1
        // The index is recorded and the change dispatched only when the player returns 0.
        if (ret == 0) {
            trackIndex = index
            dispatchAudioTrackChanged(index)
        }
        logMusicState("selectAudioTrack", "index=$index,result=$ret")
        return ret
    }

    override fun stopMusic() {
        spectrumController.setCanProduce(localUid, false)
        logMusicState("stopMusic", "stage=enter")
        val session = musicSession
        // Drops any queued start so a pending STOPPED callback does not launch it.
        pendingStartRequest = null
        awaitingStopGeneration = 0L
        mediaPlayer?.stop()
        preparedButNotStarted = false
        musicPlaying.set(false)
        currentUrl = null
        musicPositionMs = 0L
        musicDurationMs = 0L
        clearPendingTrack()
        // The session is cleared before notifying, so allowClosed is needed for the stopped (3)
        // report to reach the listener.
        clearMusicSession("stopMusic")
        notifyMusicState(session, 3, 0, "stopMusic", allowClosed = true)
        forceStopMusic("stopMusic")
        logMusicState("stopMusic", "stage=afterStop")
    }

    override fun subscribe(consumer: (SpectrumFrame) -> Unit): SpectrumSubscription {
        return spectrumController.subscribe(consumer)
    }

    override suspend fun configure(request: SpectrumRequest): SpectrumApplyResult {
        return spectrumController.configure(request)
    }

    override fun invalidate() {
        spectrumController.invalidate()
    }

    override fun enableAudioVolumeIndication(interval: Int, smooth: Int): Int {
        return rtcEngine?.enableAudioVolumeIndication(interval, smooth, true) ?: -1
    }

    override fun releaseEngine(releaseZego: Boolean) {
        // Closes only the spectrum controller. The SDK engine stays alive.
        spectrumController.close()
    }

    /**
     * Applies 0.6 only until some setPlayMusicVolume call has run. Any such call sets the flag,
     * even one made with no player.
     */
    private fun initDefaultVolume() {
        if (!defaultVolumeApplied) {
            setPlayMusicVolume(0.6f)
        }
    }

    /**
     * Music counts as busy while a URL is set, the player is held after open, or playback is
     * running.
     */
    private fun isMusicBusy(): Boolean {
        return !currentUrl.isNullOrEmpty() || preparedButNotStarted || musicPlaying.get()
    }

    /**
     * With a generation, only a stop from the awaited session consumes the request. The fallback
     * passes null and always consumes. Take-and-clear under the lock lets just one of the two
     * start the next song.
     */
    @Synchronized
    private fun consumePendingRequest(stoppedGeneration: Long? = null): PendingMusicStartRequest? {
        if (stoppedGeneration != null && awaitingStopGeneration != stoppedGeneration) {
            logMusicState(
                "consumePendingMusicStartRequest",
                "result=skipStaleStop,stoppedGeneration=$stoppedGeneration,awaitingGeneration=$awaitingStopGeneration"
            )
            return null
        }
        val request = pendingStartRequest
        pendingStartRequest = null
        awaitingStopGeneration = 0L
        return request
    }

    /**
     * Always posts to the main thread, so the next open never runs inside a player callback.
     */
    private fun scheduleStartAfterStop(request: PendingMusicStartRequest, source: String) {
        logMusicState(
            "handleMusicStopBeforeReload",
            "source=$source,nextSongId=${request.songId},nextUrl=${request.url},defaultTrackIndex=${request.defaultTrackIndex}"
        )
        GlobalScope.launch(Dispatchers.Main) {
            logMusicState("handleMusicStopBeforeReload", "source=$source,stage=startAfterStopCallback,nextSongId=${request.songId}")
            applyStartMusic(request)
        }
    }

    private fun stopMusicBeforeNextStart() {
        spectrumController.setCanProduce(localUid, false)
        preparedButNotStarted = false
        musicPlaying.set(false)
        forceStopMusic("startMusicBeforeStopCurrent")
        val oldSession = musicSession
        // The generation is captured before clearMusicSession bumps the counter, because the old
        // observer still reports under this value.
        awaitingStopGeneration = oldSession?.generation ?: 0L
        clearMusicSession("stopCurrentMusicForNextStart")
        mediaPlayer?.stop()
        // Fallback in case the player never reports the stop.
        GlobalScope.launch(Dispatchers.Main) {
            delay(120)
            // Consumes regardless of generation. It gets null when the STOPPED callback already
            // took the request.
            consumePendingRequest()?.let { request ->
                scheduleStartAfterStop(request, "delayedStopFallback")
            }
        }
    }

    private fun applyStartMusic(request: PendingMusicStartRequest) {
        defaultTrackIndex = request.defaultTrackIndex
        currentSongId = request.songId
        currentUrl = request.url
        musicPositionMs = request.startPos
        musicDurationMs = 0L
        // A negative default index selects track 0 and leaves no pending track to apply.
        trackIndex = if (request.defaultTrackIndex >= 0) request.defaultTrackIndex else 0
        trackChangeDispatched = false
        trackChangeCount = -1
        shouldPlayWhenReady = request.shouldPlay
        preparedButNotStarted = false
        pendingTrackSongId = if (request.defaultTrackIndex >= 0) request.songId else null
        pendingTrackRetries = 0
        musicPlaying.set(false)
        musicActive.set(true)
        // The session and observer exist before open() so that open's callbacks pass
        // isCurrentSession.
        setPlayerObserver(createMusicSession(request.songId, request.url))
        updateKtvSeiBlackStream("startMusic songId=${request.songId}")
        mediaPlayer?.open(request.url, request.startPos)
        logMusicState("startMusic", "stage=afterOpen,mediaPlayerId=${mediaPlayer?.mediaPlayerId ?: -1}")
    }

    /**
     * Called at open completion and on every position tick. For example, with a default of 1: 2
     * tracks select 1, 0 tracks keep retrying, and the sixth unresolved call, or a single track,
     * falls back to 0. Index 0 is recorded without calling selectAudioTrack.
     */
    private fun applyPendingDefaultTrack(source: String) {
        val targetSongId = pendingTrackSongId ?: return
        // A pending track for another song is discarded instead of applied.
        if (targetSongId != currentSongId) {
            logMusicState(
                "tryApplyPendingDefaultTrack",
                "source=$source,result=skipStaleSong,pendingSongId=$targetSongId,currentSongId=$currentSongId,retryCount=$pendingTrackRetries"
            )
            clearPendingTrack()
            return
        }
        val desiredIndex = defaultTrackIndex
        val trackCount = getAudioTrackNumber()
        if (desiredIndex in 0 until trackCount) {
            if (desiredIndex > 0) {
                mediaPlayer?.selectAudioTrack(desiredIndex)
            }
            trackIndex = desiredIndex
            dispatchAudioTrackChanged(desiredIndex)
            logMusicState(
                "tryApplyPendingDefaultTrack",
                "source=$source,result=applied,trackCount=$trackCount,trackIndex=$desiredIndex,retryCount=$pendingTrackRetries"
            )
            clearPendingTrack()
            return
        }
        if (trackCount == 1 || pendingTrackRetries >= 5) {
            trackIndex = 0
            dispatchAudioTrackChanged(0)
            logMusicState(
                "tryApplyPendingDefaultTrack",
                "source=$source,result=fallbackDefaultTrack,trackCount=$trackCount,trackIndex=$desiredIndex,retryCount=$pendingTrackRetries"
            )
            clearPendingTrack()
            return
        }
        pendingTrackRetries += 1
        logMusicState(
            "tryApplyPendingDefaultTrack",
            "source=$source,result=keepPending,trackCount=$trackCount,trackIndex=$desiredIndex,retryCount=$pendingTrackRetries"
        )
    }

    private fun clearPendingTrack() {
        pendingTrackSongId = null
        pendingTrackRetries = 0
    }

    /**
     * Ends music activity and restores the desired video mute, stopping any black stream.
     */
    private fun forceStopMusic(reason: String) {
        musicActive.set(false)
        exitKtvBlackStream(muteLocalVideo.get(), "forceStop,$reason")
    }

    /**
     * Returns null for non-positive sizes, byte counts above Int.MAX_VALUE or a short buffer. The
     * count is multiplied as Long so it cannot wrap. For example, 441 × 2 × 1 is 882 bytes.
     */
    private fun copyRecordBuffer(buffer: ByteBuffer, samplesPerChannel: Int, bytesPerSample: Int, channels: Int): ByteArray? {
        if (samplesPerChannel <= 0 || bytesPerSample <= 0 || channels <= 0) {
            return null
        }
        val dataLenLong = samplesPerChannel.toLong() * bytesPerSample.toLong() * channels.toLong()
        if (dataLenLong <= 0L || dataLenLong > Int.MAX_VALUE.toLong()) {
            return null
        }
        val dataLen = dataLenLong.toInt()
        // Reads through a duplicate so the SDK buffer's own position is left unchanged.
        val ro = buffer.duplicate()
        if (ro.remaining() < dataLen) {
            return null
        }

        val dataLen1 = ByteArray(dataLenLong.toInt())
        ro[dataLen1]

        return dataLen1
    }

    /**
     * Holds a queued startMusic call until the current song has stopped. Equality and hash cover
     * all five fields.
     */
    private class PendingMusicStartRequest(
        val songId: String,
        val url: String,
        val startPos: Long,
        val defaultTrackIndex: Int,
        val shouldPlay: Boolean
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is PendingMusicStartRequest) {
                return false
            }
            if (songId != other.songId) {
                return false
            }
            if (url != other.url) {
                return false
            }
            if (startPos != other.startPos) {
                return false
            }
            return if (defaultTrackIndex != other.defaultTrackIndex) {
                false
            } else shouldPlay == other.shouldPlay
        }

        override fun hashCode(): Int {
            var result = songId.hashCode()
            result = 31 * result + url.hashCode()
            result = 31 * result + java.lang.Long.hashCode(startPos)
            result = 31 * result + Integer.hashCode(defaultTrackIndex)
            result = 31 * result + java.lang.Boolean.hashCode(shouldPlay)
            return result
        }

        override fun toString(): String {
            return "PendingMusicStartRequest(songId=" + songId +
                    ", url=" + url +
                    ", startPos=" + startPos +
                    ", defaultTrackIndex=" + defaultTrackIndex +
                    ", shouldPlay=" + shouldPlay +
                    ")"
        }
    }

    /**
     * Identifies one start. isCurrentSession compares only generation and songId, while equals
     * also compares url and createdAtMs.
     */
    private class MusicCallbackSession(
        val generation: Long,
        val songId: String,
        val url: String,
        val createdAtMs: Long
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is MusicCallbackSession) {
                return false
            }
            if (generation != other.generation) {
                return false
            }
            if (songId != other.songId) {
                return false
            }
            if (url != other.url) {
                return false
            }
            return createdAtMs == other.createdAtMs
        }

        override fun hashCode(): Int {
            var result = java.lang.Long.hashCode(generation)
            result = 31 * result + songId.hashCode()
            result = 31 * result + url.hashCode()
            result = 31 * result + java.lang.Long.hashCode(createdAtMs)
            return result
        }

        override fun toString(): String {
            return "MusicCallbackSession(" +
                    "generation=" + generation +
                    ", songId=" + songId +
                    ", url=" + url +
                    ", createdAtMs=" + createdAtMs +
                    ")"
        }
    }

    /**
     * The three outcomes of computeVideoPublishState, each handled by updateKtvSeiBlackStream.
     */
    private enum class KtvVideoPublishState {
        REAL_VIDEO,
        KTV_SEI_BLACK,
        MUTED,
    }

    companion object {

        /**
         * Companion state, so one setting applies to every engine instance. It defaults to true.
         */
        private var muteAudioOnRoleSwitchFlag = true

        fun setMuteAudioOnRoleSwitch(enabled: Boolean) {
            muteAudioOnRoleSwitchFlag = enabled
        }
    }
}
