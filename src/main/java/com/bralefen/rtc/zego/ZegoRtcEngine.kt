/*
 * Wraps the Zego Express engine behind the app's IRtcEngine interface. The constructor configures
 * and creates the engine. An IZegoEventHandler built in initHanndler turns SDK callbacks into
 * IMineRtcListener calls, and most of those are posted to the main thread through GlobalScope.
 * Public methods map room login, role switching, publishing with CDN relay, remote playback and
 * mute requests onto the engine. A ZegoMediaPlayer plays background music, and each song gets a
 * generation-numbered MusicCallbackSession so that callbacks from a replaced or stopped song are
 * dropped. Spectrum data from capture, remote streams and the player all goes to one
 * RtcAudioSpectrumController, stamped with the epoch of its last enable.
 */
package com.bralefen.rtc.zego

import android.app.Application
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Build
import android.text.TextUtils
import android.view.Surface
import android.view.View
import com.engine.logfile.LogManagerLite
import com.engine.logfile.logMessage
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.rtc.IRtcAudioCallBack
import com.bralefen.rtc.IRtcEngine
import com.bralefen.rtc.IRtcLocalAudioFrameCallback
import com.bralefen.rtc.IRtcMusicListener
import com.bralefen.rtc.IRtcSeiCallBack
import com.bralefen.rtc.IRtcVideoSourceEvent
import com.bralefen.rtc.info.RtcJoinBean
import com.bralefen.rtc.manager.GPVideoProfile
import com.bralefen.rtc.manager.SeiUtils
import com.bralefen.rtc.spectrum.RtcAudioSpectrumCapability
import com.bralefen.rtc.spectrum.RtcAudioSpectrumController
import com.bralefen.rtc.spectrum.SpectrumApplyResult
import com.bralefen.rtc.spectrum.SpectrumFrame
import com.bralefen.rtc.spectrum.SpectrumNormalizer
import com.bralefen.rtc.spectrum.SpectrumRequest
import com.bralefen.rtc.spectrum.SpectrumSdkPort
import com.bralefen.rtc.spectrum.SpectrumSubscription
import com.bralefen.user.UserUtilsLite
import com.bralefen.video_render.manager.HJMediaConfigManager
import com.monitor.quality.MQMonitor
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.ZegoMediaPlayer
import im.zego.zegoexpress.callback.IZegoAudioDataHandler
import im.zego.zegoexpress.callback.IZegoCustomVideoCaptureHandler
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.callback.IZegoMediaPlayerEventHandler
import im.zego.zegoexpress.callback.IZegoPublisherUpdateCdnUrlCallback
import im.zego.zegoexpress.callback.IZegoRoomLoginCallback
import im.zego.zegoexpress.constants.ZegoAudioChannel
import im.zego.zegoexpress.constants.ZegoAudioCodecID
import im.zego.zegoexpress.constants.ZegoAudioDataCallbackBitMask
import im.zego.zegoexpress.constants.ZegoAudioRoute
import im.zego.zegoexpress.constants.ZegoAudioSampleRate
import im.zego.zegoexpress.constants.ZegoAudioVADStableStateMonitorType
import im.zego.zegoexpress.constants.ZegoAudioVADType
import im.zego.zegoexpress.constants.ZegoDeviceExceptionType
import im.zego.zegoexpress.constants.ZegoDeviceType
import im.zego.zegoexpress.constants.ZegoEngineState
import im.zego.zegoexpress.constants.ZegoMediaPlayerState
import im.zego.zegoexpress.constants.ZegoNetworkMode
import im.zego.zegoexpress.constants.ZegoNetworkSpeedTestType
import im.zego.zegoexpress.constants.ZegoObjectSegmentationState
import im.zego.zegoexpress.constants.ZegoOrientation
import im.zego.zegoexpress.constants.ZegoPlayerMediaEvent
import im.zego.zegoexpress.constants.ZegoPlayerState
import im.zego.zegoexpress.constants.ZegoPublishChannel
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRemoteDeviceState
import im.zego.zegoexpress.constants.ZegoReverbPreset
import im.zego.zegoexpress.constants.ZegoRoomState
import im.zego.zegoexpress.constants.ZegoRoomStateChangedReason
import im.zego.zegoexpress.constants.ZegoSEIType
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.constants.ZegoScreenCaptureExceptionType
import im.zego.zegoexpress.constants.ZegoStreamEvent
import im.zego.zegoexpress.constants.ZegoStreamQualityLevel
import im.zego.zegoexpress.constants.ZegoStreamResourceMode
import im.zego.zegoexpress.constants.ZegoSuperResolutionState
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.constants.ZegoVideoBufferType
import im.zego.zegoexpress.constants.ZegoVideoCodecID
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoAudioConfig
import im.zego.zegoexpress.entity.ZegoAudioFrameParam
import im.zego.zegoexpress.entity.ZegoBarrageMessageInfo
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoCustomVideoCaptureConfig
import im.zego.zegoexpress.entity.ZegoEngineConfig
import im.zego.zegoexpress.entity.ZegoEngineProfile
import im.zego.zegoexpress.entity.ZegoLogConfig
import im.zego.zegoexpress.entity.ZegoMediaSideInfo
import im.zego.zegoexpress.entity.ZegoNetworkSpeedTestQuality
import im.zego.zegoexpress.entity.ZegoPerformanceStatus
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality
import im.zego.zegoexpress.entity.ZegoPlayerConfig
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality
import im.zego.zegoexpress.entity.ZegoRoomConfig
import im.zego.zegoexpress.entity.ZegoRoomExtraInfo
import im.zego.zegoexpress.entity.ZegoRoomRecvTransparentMessage
import im.zego.zegoexpress.entity.ZegoSEIConfig
import im.zego.zegoexpress.entity.ZegoSoundLevelConfig
import im.zego.zegoexpress.entity.ZegoSoundLevelInfo
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoStreamRelayCDNInfo
import im.zego.zegoexpress.entity.ZegoTrafficControlInfo
import im.zego.zegoexpress.entity.ZegoUser
import im.zego.zegoexpress.entity.ZegoVideoConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.text.Charsets

/**
 * All engine setup happens during construction; joinChannel must be called afterwards to log in
 * and start publishing. From rtcJoinBean the class reads the room token, the CDN push URL, the
 * channel name and the stream ID (cdnStream.sn). That stream ID is used both for publishing and
 * for adding or removing the CDN relay.
 */
class ZegoRtcEngine(context: Context, rtcJoinBean: RtcJoinBean, handler: IMineRtcListener) : IRtcEngine, RtcAudioSpectrumCapability {

    /**
     * The controller is built on first access. It reaches the SDK only through this port, so it
     * can start and stop monitors without holding the engine itself. available() reports false
     * while mRtcEngine is null, which includes the case where createEngine failed in init.
     */
    internal val spectrum by lazy {
        RtcAudioSpectrumController(object : SpectrumSdkPort {
            override fun available(): Boolean = mRtcEngine != null

            // The epoch is stored before the monitor starts. Each onNativeSpectrum call then
            // forwards the epoch of the most recent enable, so the controller can tell frames of
            // the current configuration apart from older ones.
            override fun enable(intervalMs: Int, epoch: Long) {
                spectrumEpoch = epoch
                mRtcEngine?.startAudioSpectrumMonitor(intervalMs)
            }

            // Returns false when no media player exists yet, and then does nothing.
            // initMediaPlayerIfNeeded calls spectrum.retry() right after it creates the player.
            override fun supplementPlayer(intervalMs: Int, epoch: Long): Boolean {
                val player = mediaPlayer ?: return false
                player.enableFrequencySpectrumMonitor(true, intervalMs)
                return true
            }

            // Turns off both spectrum sources together: the engine monitor, which feeds the
            // captured and remote spectrum callbacks, and the player's own frequency monitor. The
            // player is given an interval of 0 because it is being disabled.
            override fun disable() {
                mRtcEngine?.stopAudioSpectrumMonitor()
                mediaPlayer?.enableFrequencySpectrumMonitor(false, 0)
            }
        })
    }

    /**
     * Volatile because enable() writes it while SDK callback threads read it when they forward
     * frames. It stays -1 until the first enable.
     */
    @Volatile
    private var spectrumEpoch: Long = -1

    /**
     * The three RtcAudioSpectrumCapability members hand straight through to the controller.
     * configure suspends because the controller's configure does.
     */
    override fun subscribe(consumer: (SpectrumFrame) -> Unit): SpectrumSubscription = spectrum.subscribe(consumer)

    override suspend fun configure(request: SpectrumRequest): SpectrumApplyResult = spectrum.configure(request)

    override fun invalidate() = spectrum.invalidate()

    internal val TAG = "ZegoRtcEngine"

    /**
     * Holds the role from before the latest setClientRole call. setClientRole acts only when it
     * differs from mCurrRoleMode.
     */
    internal var mOldRoleMode = -1
    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null
    /**
     * Used as the uid on local volume and spectrum frames. The metrics code converts it with
     * toLong() before passing it on.
     */
    internal var myUid: String = "0"
    /**
     * True means the next PUBLISHING state is the first of a publish session. It fires one
     * join-success or role-changed notification and then flips to false. NO_PUBLISH and destroy
     * set it back to true.
     */
    private val isFristPublishSucess = AtomicBoolean(true)
    /**
     * Tracks the engine START/STOP callbacks. leaveChannel checks it to decide whether to arm its
     * delayed fallback leave notification.
     */
    private val isEngineStateStart = AtomicBoolean(false)
    /**
     * Set true when the engine reports STOP, and reset by joinChannel and destroy. The
     * leaveChannel fallback fires only while this is still false, so the leave is reported once.
     */
    private val isCallbackLeaveChannel = AtomicBoolean(false)
    /**
     * Restamped on the first PUBLISHING of each session. Durations in whole seconds are measured
     * from it, both on engine STOP and in the leaveChannel fallback.
     */
    private var startPublishTime = System.currentTimeMillis()
    private var mJoinRoomToken: String? = null
    private var mRtmpAddr: String? = null
    /**
     * Set by the login callback and cleared by leaveChannel. setClientRole starts or stops
     * publishing only while it is true.
     */
    private val mLoginSuc = AtomicBoolean(false)
    /**
     * Marks a pending switch to role 2. When it is set, the next NO_PUBLISH state reports
     * notifyClientRoleChanged2 and then clears it.
     */
    private var mChangeRoleToStopPublish = AtomicBoolean(false)
    internal var mCallback: IMineRtcListener? = null
    private var mStreamID: String? = null
    /**
     * Lazily created aggregators for playback and publish metrics. They are only built when
     * doPointRtc was true at construction.
     */
    private var mRtcPlayerTransmiter: MQMonitor.MQAggregatedMetrics? = null
    private var mRtcTransmiter: MQMonitor.MQAggregatedMetrics? = null
    private var mRtcHandler: IZegoEventHandler? = null
    private var hasSetPlayMusicVolume = false
    /**
     * Reported as a metric string on every publish-quality update.
     */
    internal var mChannelName: String?
    private var mAudienceLatencyLevel = 2
    /**
     * Role values 1 and 2 drive setClientRole. Role 2 together with audience latency level 1 also
     * makes setupRemoteVideo request the ONLY_L3 resource mode.
     */
    internal var mCurrRoleMode = 0
    /**
     * Marks a pending switch to role 1. The first PUBLISHING after it reports
     * notifyClientRoleChanged instead of notifyJoinChannelSuccess.
     */
    private val mChangeRoleToPublish = AtomicBoolean(false)

    /**
     * Maps stream ID to uid. setupRemoteVideo fills it, and SDK callbacks read it to name remote
     * users. It is a plain HashMap touched from more than one thread, and neither
     * removeRemoteVideo nor leaveChannel removes entries.
     */
    private val userStreamIdMap = HashMap<String?, String?>()
    /**
     * The reverse of userStreamIdMap, mapping uid to stream ID. The remote mute methods use it; a
     * uid with no entry makes them do nothing.
     */
    private val uidToStreamIdMap = HashMap<String?, String?>()
    /**
     * The presence of a stream ID means its first video size has already been reported.
     * removeRemoteVideo and leaveChannel clear entries, so replaying a stream reports a first
     * frame again.
     */
    private val notifyFirstRemoteFrameMap = HashMap<String, Int>()

    /**
     * Both mute flags are read by the publish-quality metrics to skip audio or video figures, and
     * to tag the scene as "pr" or "live".
     */
    private var isMuteLocalAudio = AtomicBoolean(false)
    private var isMuteLocalVideo = AtomicBoolean(false)

    /**
     * Read once at construction. Changing HJMediaConfigManager later does not affect this
     * instance.
     */
    private var doPointRtc = HJMediaConfigManager.isPointRtcEnabled

    /**
     * Created lazily by initMediaPlayerIfNeeded, or injected through setMediaPlayer. Most music
     * methods call it with ?. and do nothing when it is null.
     */
    private var mediaPlayer: ZegoMediaPlayer? = null
    private var mediaSideCallback: IRtcSeiCallBack? = null
    /**
     * Snapshot of the current song, set in startMusicInternal, updated by progress callbacks and
     * cleared by stopMusic or PLAY_ENDED. logMusicApi writes these values out on every call.
     */
    private var mCurrentSongId: String = ""
    private var mCurrentMusicUrl: String? = null
    private var mCurrentMusicPositionMs: Long = 0L
    private var mCurrentMusicDurationMs: Long = 0L
    private var mCurrentTrackIndex: Int = 0
    /**
     * The track requested for the current song. A negative value means no explicit request, and
     * playback falls back to track 0.
     */
    private var mDefaultTrackIndex: Int = 0
    /**
     * Both fields together suppress repeated onAudioTrackChanged calls for the same index within
     * one song. startMusicInternal and stopMusic reset them.
     */
    @Volatile
    private var mHasDispatchedTrackChangedForCurrentSong: Boolean = false
    @Volatile
    private var mLastDispatchedTrackIndexForCurrentSong: Int = -1
    /**
     * Non-null while a default track still has to be applied for this song ID.
     * tryApplyPendingDefaultTrack retries it until ZEGO_PENDING_TRACK_PROGRESS_RETRY_MAX_COUNT is
     * reached.
     */
    @Volatile
    private var mPendingTrackApplySongId: String? = null
    @Volatile
    private var mPendingTrackApplyRetryCount: Int = 0
    /**
     * Copied from the start request. The load callback reads it to decide between start() and the
     * prepared-but-paused state.
     */
    @Volatile
    private var mShouldPlayWhenReady: Boolean = true
    /**
     * True after a load with shouldPlay false. In that state the player has never started, so
     * resumeMusic must call start() instead of resume(), and pauseMusic skips the player entirely.
     */
    @Volatile
    private var mPreparedButNotStarted: Boolean = false
    /**
     * True between stopping the old song for a reload and starting the queued request. The
     * generation records which session's NO_PLAY is expected.
     */
    @Volatile
    private var mAwaitingStopForReload: Boolean = false
    @Volatile
    private var mAwaitingStopGeneration: Long = 0L
    /**
     * The newest start request waiting for the old song to stop. A later startMusic call
     * overwrites it, so only the last queued song starts.
     */
    private var mPendingMusicStartRequest: PendingMusicStartRequest? = null
    /**
     * The session whose callbacks are still accepted. A null value means every music callback is
     * dropped, except stopMusic's final state.
     */
    @Volatile
    private var currentMusicCallbackSession: MusicCallbackSession? = null
    /**
     * Incremented both when a session is created and when one is invalidated, so each new session
     * gets a generation number never used before.
     */
    private val musicCallbackGeneration = AtomicLong(0)
    /**
     * Guards the de-duplication set for drop logs. Drops can be logged from SDK threads and from
     * the main thread.
     */
    private val musicCallbackDropLogLock = Any()
    private val musicCallbackDropLogKeys = mutableSetOf<String>()
    /**
     * Stored in the range 0..1 and converted to the player's 0..200 scale by applyZegoMusicVolume.
     */
    private var mPlayMusicVolume: Float = 0.6f
    private val mIsMusicPlaying = AtomicBoolean(false)
    private var mMusicListener: IRtcMusicListener? = null

    /**
     * Stays null if createEngine fails. Every engine call in this class uses ?., so all of them
     * become no-ops in that case.
     */
    internal var mRtcEngine: ZegoExpressEngine? = null

    /**
     * Receives custom-captured camera frames. getCameraVideoSource exposes it, and destroy drops
     * it.
     */
    private var mCameraVideoSource: ZegoCameraVideoSource? = null

    init {
        mJoinRoomToken = rtcJoinBean.zegoSetting.token
        mRtmpAddr = rtcJoinBean.cdnStream.pushUrl
        mChannelName = rtcJoinBean.channelName
        mStreamID = rtcJoinBean.cdnStream.sn
        myUid = UserUtilsLite.getUserId()

        val profile = ZegoEngineProfile()
        profile.appID = rtcJoinBean.zegoSetting.appId.toLong()
        profile.appSign = ""

        profile.scenario = ZegoScenario.GENERAL
        profile.application = context.applicationContext as Application
        val configEngine = ZegoLogConfig()
        // The log config is set on the static API before createEngine, so it applies to the engine
        // created below.
        configEngine.logPath = getRtcLogDir() + "zego/"
        ZegoExpressEngine.setLogConfig(configEngine)
        // The event handler, the advanced engine config and the engine itself are all set up only
        // inside this branch.
        if (profile.application != null) {
            // Must run before createEngine, because mRtcHandler is handed to the engine there.
            initHanndler(handler)
            // These advanced keys are applied statically before the engine is created.
            // setParameters can add more later through the same setEngConfig path.
            setEngConfig(HashMap<String, String>().apply {
                put("enable_dtx", "true")
                put("fill_silence_when_forward_stream_to_cdn", "true")
                put("volume_linear_gain", "true")
                put("emulation_prevention_byte", "true")
                put("audio_encoder_samplerate", "48000")
            })
            mRtcEngine = ZegoExpressEngine.createEngine(profile, mRtcHandler)

            if (mRtcEngine == null) {
                LogManagerLite.getInstance().log("link_sdk", "zego 引擎初始化失败，mRtcEngine == null")
            } else {
                // The SEI type chosen here must match the payload format that SeiUtils builds in
                // sendSEI and parses in onPlayerSyncRecvSEI.
                mRtcEngine?.enableHardwareDecoder(true)
                val sei = ZegoSEIConfig()
                sei.type = ZegoSEIType.USER_UNREGISTER
                mRtcEngine?.setSEIConfig(sei)

                // Switches publishing to custom capture with SurfaceTexture buffers, so frames
                // come from ZegoCameraVideoSource and not from the SDK camera. The handler is
                // registered but leaves all three hooks empty.
                val target = ZegoCustomVideoCaptureConfig()
                target.bufferType = ZegoVideoBufferType.SURFACE_TEXTURE
                mCameraVideoSource = ZegoCameraVideoSource(mRtcEngine)
                mRtcEngine?.enableCustomVideoCapture(true, target)
                mRtcEngine?.setCustomVideoCaptureHandler(object : IZegoCustomVideoCaptureHandler() {
                    override fun onStart(channel: ZegoPublishChannel) {}
                    override fun onStop(channel: ZegoPublishChannel) {}
                    override fun onEncodedDataTrafficControl(trafficControlInfo: ZegoTrafficControlInfo, channel: ZegoPublishChannel) {}
                })
                val config = ZegoAudioConfig()
                // When this preference is set, echo cancellation, noise suppression and gain
                // control are turned off, and audio is encoded at 128000 bps instead of 48000.
                if (PreferenceManagerLite.getBooleanPref("live_link_audio_waishe", false)) {

                    mRtcEngine?.enableAEC(false)
                    //关闭噪声抑制
                    mRtcEngine?.enableANS(false)
                    //关闭自动增益控制
                    mRtcEngine?.enableAGC(false)
                    config.bitrate = 128000
                } else {
                    config.bitrate = 48000
                }

                // Both bitrate branches share stereo output and the NORMAL2 codec.
                config.channel = ZegoAudioChannel.STEREO
                config.codecID = ZegoAudioCodecID.NORMAL2
                mRtcEngine?.setAudioConfig(config)
            }
        } else {
            LogManagerLite.getInstance().log("link_sdk", "zego 引擎初始化失败,参数错误")
        }
    }

    /**
     * Wraps the map in a ZegoEngineConfig and applies it through the static setEngineConfig. Both
     * init and setParameters use it.
     */
    private fun setEngConfig(map: HashMap<String, String>) {
        val config = ZegoEngineConfig()
        config.advancedConfig.putAll(map)
        ZegoExpressEngine.setEngineConfig(config)
    }

    private fun getStreamIdByUid(uid: String?): String? {
        return uidToStreamIdMap[uid]
    }

    /**
     * Returns an empty string for an unknown stream, and the callbacks check for emptiness before
     * using the result. Only setupRemoteVideo adds entries.
     */
    internal fun getUidByStreamId(streamID: String?): String {
        return userStreamIdMap[streamID] ?: ""
    }

    /**
     * Skips a 4-byte prefix and decodes the rest as UTF-8 by absolute index, ignoring the buffer's
     * position. For example, dataLen 10 yields the 6 bytes at indices 4 to 9. A dataLen of 0
     * returns an empty string.
     */
    fun getStringFrom(byteBuffer: ByteBuffer, dataLen: Int): String {
        if (0 == dataLen) {
            return ""
        }
        val data = ByteArray(dataLen - 4)
        for (index in data.indices) {
            data[index] = byteBuffer[index + 4]
        }
        return String(data, Charsets.UTF_8)
    }

    /**
     * Stores the listener in mCallback and builds the SDK event handler. The handler closes over
     * the handler argument directly, while the login-failure and connection-lost paths go through
     * mCallback.
     */
    fun initHanndler(handler: IMineRtcListener) {
        mCallback = handler
        mRtcHandler = object : IZegoEventHandler() {
            // Only logs. The branch for the DISCONNECTED state is empty.
            override fun onRoomStateUpdate(roomID: String, state: ZegoRoomState?, errorCode: Int, extendedData: JSONObject?) {
                LogManagerLite.getInstance().log(TAG, "onRoomStateUpdate $roomID , $errorCode ,${state?.toString()},${extendedData?.toString()}")
                if (ZegoRoomState.DISCONNECTED == state) {
                }
            }

            override fun onRoomUserUpdate(roomID: String, updateType: ZegoUpdateType, userList: ArrayList<ZegoUser>) {
            }

            override fun onRoomOnlineUserCountUpdate(roomID: String, count: Int) {

            }

            override fun onRoomStreamUpdate(roomID: String, updateType: ZegoUpdateType, streamList: ArrayList<ZegoStream>, extendedData: JSONObject) {
            }

            override fun onRoomTokenWillExpire(roomID: String, remainTimeInSecond: Int) {
                LogManagerLite.getInstance().log(TAG, "onRoomTokenWillExpire $roomID ,$remainTimeInSecond")
            }

            // Turns publisher states into listener calls. The first PUBLISHING of a session
            // restamps startPublishTime and reports either a role change or join success.
            // NO_PUBLISH re-arms that first-publish flag, reports a pending switch to role 2, and
            // passes a nonzero errorCode to onError with code 3602.
            override fun onPublisherStateUpdate(streamID: String, state: ZegoPublisherState?, errorCode: Int, extendedData: JSONObject?) {
                LogManagerLite.getInstance().log(TAG, "onPublisherStateUpdate: $streamID , ${state?.toString()} ,$errorCode ,${extendedData?.toString()}")
                if (state == ZegoPublisherState.PUBLISHING) {
                    if (isFristPublishSucess.get()) {
                        startPublishTime = System.currentTimeMillis()
                        if (mChangeRoleToPublish.get()) {
                            // The notification is posted to the main thread, but the flag is
                            // cleared on the callback thread right away. A later PUBLISHING
                            // therefore cannot report the role change twice.
                            GlobalScope.launch(Dispatchers.Main) {
                                notifyClientRoleChanged(handler, this@ZegoRtcEngine)
                            }
                            mChangeRoleToPublish.set(false)
                        } else {
                            GlobalScope.launch(Dispatchers.Main) {
                                notifyJoinChannelSuccess(handler, this@ZegoRtcEngine)
                            }
                        }
                        isFristPublishSucess.set(false)
                    }

                } else if (state == ZegoPublisherState.NO_PUBLISH) {
                    isFristPublishSucess.set(true)
                    if (mChangeRoleToStopPublish.get()) {//切换角色到观众成功
                        GlobalScope.launch(Dispatchers.Main) {
                            notifyClientRoleChanged2(handler, this@ZegoRtcEngine)
                        }
                        mChangeRoleToStopPublish.set(false)
                    }
                    if (errorCode != 0) {
                        GlobalScope.launch(Dispatchers.Main) {
                            handler.onError(3602, errorCode)
                        }
                    }
                }
            }

            // Feeds publish metrics, only when doPointRtc is set. The scene tags are re-added on
            // every callback, so a mute toggled mid-session shows up. Video metrics are skipped
            // while local video is muted, and audio metrics while local audio is muted.
            override fun onPublisherQualityUpdate(streamID: String?, quality: ZegoPublishStreamQuality?) {
                if (quality == null) {
                    return
                }
                if (doPointRtc) {
                    if (mRtcTransmiter == null) {
                        mRtcTransmiter = MQMonitor.getInstance().createAggregateMetrics(
                            10
                            , myUid.toLong()//uid
                            , Build.MODEL,
                            20,
                            2
                        )
                    }
                    mRtcTransmiter?.apply {
                        addSceneStr(1, mStreamID)
                        addSceneStr(2, "Android")
                        addSceneStr(3, "4.0.36")
                        addSceneStr(4, "zego")
                        addSceneStr(5, if (isMuteLocalVideo.get()) "pr" else "live")
                        val current = System.currentTimeMillis()
                        if (!isMuteLocalVideo.get()) {
                            addMetricInt64(1, quality.videoSendFPS.toLong(), current)
                            addMetricInt64(2, quality.videoKBPS.toLong(), current)
                            addMetricFloat(8, quality.packetLostRate.toFloat(), current)
                        }
                        if (!isMuteLocalAudio.get()) {
                            addMetricInt64(5, 2, current)
                            addMetricInt64(3, quality.audioKBPS.toLong(), current)
                            addMetricInt64(4, quality.audioCaptureFPS.toLong(), current)
                        }

                        addMetricStr(6, mChannelName, current)
                    }

                }

            }

            // Every player state change is logged and forwarded on the main thread, including its
            // error code.
            override fun onPlayerStateUpdate(streamID: String, state: ZegoPlayerState?, errorCode: Int, extendedData: JSONObject?) {
                LogManagerLite.getInstance().log(TAG, "onPlayerStateUpdate: $streamID ${state?.toString()} ,$errorCode , ${extendedData?.toString()}")

                GlobalScope.launch(Dispatchers.Main) {
                    notifyPlayerStateUpdate(state, handler, this@ZegoRtcEngine, streamID, errorCode)
                }
            }

            // Decides between "first frame" and "size changed" per stream. The first size seen for
            // a stream ID is reported as the first remote frame, and later ones as size changes. A
            // null stream ID is ignored.
            override fun onPlayerVideoSizeChanged(streamID: String?, width: Int, height: Int) {
                if (streamID == null) {
                    return
                }
                if (notifyFirstRemoteFrameMap.containsKey(streamID)) {
                    GlobalScope.launch(Dispatchers.Main) {
                        notifyPlayerVideoSizeChanged(handler, this@ZegoRtcEngine, streamID, width, height)
                    }
                } else {
                    notifyFirstRemoteFrameMap[streamID] = 1
                    GlobalScope.launch(Dispatchers.Main) {
                        notifyFirstRemoteVideoFrame(handler, this@ZegoRtcEngine, streamID, width, height)
                    }
                }
            }

            // A null quality gives level -1 and zeroed figures, but stats are still delivered. The
            // fields not available from this callback are sent as -1, and receive bytes are
            // truncated to Int. The stream is resolved to a uid through userStreamIdMap, which
            // yields an empty uid for unknown streams.
            override fun onPlayerQualityUpdate(streamID: String?, streamQuality: ZegoPlayStreamQuality?) {
                var level = -1;
                var videoRenderFPS = 0.0
                var videoRecvBytes = 0.0
                if (streamQuality != null) {
                    level = streamQuality.level.value()
                    videoRenderFPS = streamQuality.videoRenderFPS
                    videoRecvBytes = streamQuality.videoRecvBytes
                }
                val uid = getUidByStreamId(streamID)
                val videoStatus = IMineRtcListener.RemoteVideoStats(uid, -1, -1, -1, videoRecvBytes.toInt(), videoRenderFPS.toInt(), -1, level)
                handler.onRemoteVideoStats(videoStatus)
                //回调给业务层，更新网络质量提示
                var net = 0
                // Quality level maps to the listener's network-quality scale: 0→1, 1→2, 2→4, 3→5.
                // Any other value, including -1 for missing quality, stays 0.
                when (level) {
                    0 -> net = 1
                    1 -> net = 2
                    2 -> net = 4
                    3 -> net = 5
                }
                handler.onNetworkQuality(uid, 0, net)

                if (streamQuality != null) {
                    if (doPointRtc) {
                        // Unlike the publisher aggregator, the scene tags here are set only once,
                        // when the aggregator is created. They keep the first stream ID and mute
                        // state seen.
                        if (mRtcPlayerTransmiter == null) {
                            mRtcPlayerTransmiter = MQMonitor.getInstance()
                                .createAggregateMetrics(
                                    10,
                                    myUid.toLong(),//uid
                                    Build.MODEL,
                                    21,
                                    1
                                )
                            mRtcPlayerTransmiter?.apply {
                                addSceneStr(1, streamID)
                                addSceneStr(2, "Android")
                                addSceneStr(3, "zego")
                                addSceneStr(4, "4.0.34")
                                addSceneStr(5, if (isMuteLocalVideo.get()) "pr" else "live")
                            }
                        }
                        mRtcPlayerTransmiter?.apply {
                            val current = System.currentTimeMillis()
                            addMetricInt64(1, streamQuality.peerToPeerDelay.toLong(), current)
                        }
                    }
                }
            }

            override fun onPlayerMediaEvent(streamID: String?, event: ZegoPlayerMediaEvent?) {
            }

            override fun onPublisherSendAudioFirstFrame(channel: ZegoPublishChannel?) {

            }

            override fun onPublisherSendVideoFirstFrame(channel: ZegoPublishChannel?) {

            }

            override fun onPlayerRecvAudioFirstFrame(streamID: String?) {

            }

            override fun onPlayerRecvVideoFirstFrame(streamID: String?) {
            }

            override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
            }

            override fun onPublisherCapturedVideoFirstFrame(channel: ZegoPublishChannel?) {
            }

            override fun onPublisherCapturedAudioFirstFrame() {
            }

            override fun onPlayerRenderCameraVideoFirstFrame(streamID: String?) {
            }

            override fun onPublisherVideoSizeChanged(width: Int, height: Int, channel: ZegoPublishChannel?) {
            }

            override fun onPublisherRelayCDNStateUpdate(streamID: String?, infoList: ArrayList<ZegoStreamRelayCDNInfo>?) {

            }

            override fun onAutoMixerSoundLevelUpdate(soundLevels: HashMap<String, Float>?) {
            }

            override fun onVideoObjectSegmentationStateChanged(state: ZegoObjectSegmentationState?, channel: ZegoPublishChannel?, errorCode: Int) {
            }

            override fun onPerformanceStatusUpdate(status: ZegoPerformanceStatus?) {
            }

            override fun onPlayerVideoSuperResolutionUpdate(streamID: String?, state: ZegoSuperResolutionState?, errorCode: Int) {
            }

            override fun onPublisherRenderVideoFirstFrame(channel: ZegoPublishChannel?) {
            }

            override fun onAudioRouteChange(audioRoute: ZegoAudioRoute?) {

            }

            override fun onRoomStreamExtraInfoUpdate(roomID: String, streamList: ArrayList<ZegoStream>) {
            }

            override fun onRemoteCameraStateUpdate(streamID: String, status: ZegoRemoteDeviceState?) {
            }

            override fun onPlayerRecvAudioSideInfo(streamID: String, data: ByteArray?) {
            }

            override fun onPlayerSwitched(streamID: String, errorCode: Int) {
            }

            override fun onPublisherVideoEncoderChanged(fromCodecID: ZegoVideoCodecID?, toCodecID: ZegoVideoCodecID?, channel: ZegoPublishChannel?) {
                if (toCodecID == ZegoVideoCodecID.DEFAULT) {

                }
            }

            override fun onFatalError(errorCode: Int) {
            }

            override fun onDebugError(errorCode: Int, funcName: String?, info: String?) {
            }

            override fun onPublisherLowFpsWarning(codecID: ZegoVideoCodecID?, channel: ZegoPublishChannel?) {
            }

            // Strips the SEI envelope with SeiUtils. Non-empty custom data is passed to the
            // registered callback together with the sender's uid and the local receive time. Null
            // data, no callback, or an empty or null extraction all drop the message.
            override fun onPlayerSyncRecvSEI(streamID: String?, data: ByteArray?) {
                if (data == null) {
                    return
                }
                val seiBack = mediaSideCallback
                if (seiBack != null) {
                    val buildData = SeiUtils.extractCustomData(data)
                    if (buildData != null && buildData.isNotEmpty()) {
                        seiBack.onRecvMediaSideInfo(getUidByStreamId(streamID), buildData, System.currentTimeMillis())
                    }
                }
            }

            override fun onPublisherDummyCaptureImagePathError(errorCode: Int, path: String?, channel: ZegoPublishChannel?) {
            }

            override fun onRemoteMicStateUpdate(streamID: String, status: ZegoRemoteDeviceState) {

            }

            override fun onRemoteSpeakerStateUpdate(streamID: String, status: ZegoRemoteDeviceState) {

            }


            // 广播消息
            override fun onIMRecvBroadcastMessage(roomID: String, messageList: ArrayList<ZegoBroadcastMessageInfo>) {

            }

            override fun onMixerRelayCDNStateUpdate(taskID: String, infoList: ArrayList<ZegoStreamRelayCDNInfo>) {

            }

            override fun onRequestUploadDumpData(dumpDir: String, takePhoto: Boolean) {

            }

            override fun onPlayerSyncRecvVideoFirstFrame(streamID: String?) {

            }

            override fun onStopDumpData(errorCode: Int, dumpDir: String?) {

            }

            override fun onRequestDumpData() {

            }

            override fun onScreenCaptureStart() {

            }

            override fun onPlayerLowFpsWarning(codecID: ZegoVideoCodecID?, streamID: String?) {

            }

            override fun onScreenCaptureExceptionOccurred(exceptionType: ZegoScreenCaptureExceptionType?) {

            }

            override fun onIMRecvBarrageMessage(roomID: String?, messageList: ArrayList<ZegoBarrageMessageInfo>?) {

            }

            override fun onRoomExtraInfoUpdate(roomID: String?, roomExtraInfoList: ArrayList<ZegoRoomExtraInfo>?) {
            }

            // Captured (local) spectrum is tagged with source 1 and myUid. Remote frames use
            // source 0, and the media player uses source 2.
            override fun onCapturedAudioSpectrumUpdate(values: FloatArray?) {
                spectrum.onNativeSpectrum(myUid, values, SpectrumNormalizer.Vendor.ZEGO, 1, spectrumEpoch)
            }

            // Reports the local level as a single-entry array. The level is scaled by 2.55, so 100
            // becomes 255 and 40 becomes 102.
            override fun onCapturedSoundLevelInfoUpdate(soundLevelInfo: ZegoSoundLevelInfo?) {
                soundLevelInfo?.let {
                    val volume = java.util.ArrayList<IMineRtcListener.AudioVolumeInfo>()
                    volume.add(IMineRtcListener.AudioVolumeInfo(myUid, (soundLevelInfo.soundLevel * 2.55).toInt()))
                    handler.onAudioVolumeIndication(volume.toTypedArray(), -1)
                }
            }

            // Includes only streams registered by setupRemoteVideo whose uid is non-empty, scaled
            // by 2.55 like the local level. The array is dispatched even when empty.
            override fun onRemoteSoundLevelInfoUpdate(soundLevelInfos: HashMap<String, ZegoSoundLevelInfo>?) {
                soundLevelInfos?.let {
                    val arrayList = ArrayList<IMineRtcListener.AudioVolumeInfo>()
                    for ((key, value) in it) {
                        if (userStreamIdMap.containsKey(key)) {
                            val remoteuid = getUidByStreamId(key)
                            if (!TextUtils.isEmpty(remoteuid)) {
                                arrayList.add(IMineRtcListener.AudioVolumeInfo(remoteuid, ((value?.soundLevel ?: 0f) * 2.55).toInt()))
                            }
                        }
                    }
                    handler.onAudioVolumeIndication(arrayList.toTypedArray(), -1)
                }
            }

            override fun onAudioVADStateUpdate(type: ZegoAudioVADStableStateMonitorType?, state: ZegoAudioVADType?) {
            }

            // Streams with no known uid are skipped. Each remaining frame is forwarded under its
            // uid with the current epoch.
            override fun onRemoteAudioSpectrumUpdate(values: HashMap<String, FloatArray>?) {
                if (values != null) {
                    for ((streamID, spectrum1) in values) {
                        val remoteuid = getUidByStreamId(streamID)
                        if (remoteuid.isNotEmpty()) {
                            spectrum.onNativeSpectrum(remoteuid, spectrum1, SpectrumNormalizer.Vendor.ZEGO, 0, spectrumEpoch)
                        }
                    }
                }
            }

            override fun onLocalDeviceExceptionOccurred(exceptionType: ZegoDeviceExceptionType?, deviceType: ZegoDeviceType?, deviceID: String?) {
            }

            // STOP marks the engine stopped and sets isCallbackLeaveChannel, which keeps the
            // leaveChannel fallback from firing. It then reports the publish duration in whole
            // seconds; a start 90,500 ms earlier gives 90. START only sets the flag that
            // leaveChannel reads.
            override fun onEngineStateUpdate(state: ZegoEngineState?) {
                LogManagerLite.getInstance().log(TAG, "onEngineStateUpdate state = ${state?.toString()}")
                if (state == ZegoEngineState.STOP) {
                    isEngineStateStart.set(false)
                    isCallbackLeaveChannel.set(true)
                    val duration = (System.currentTimeMillis() - startPublishTime) / 1000
                    GlobalScope.launch(Dispatchers.Main) {
                        notifyEngineStateUpdate(handler, duration)
                    }
                } else if (state == ZegoEngineState.START) {
                    isEngineStateStart.set(true)
                }
            }

            override fun onMixerSoundLevelUpdate(soundLevels: HashMap<Int, Float>?) {
            }

            override fun onCapturedSoundLevelUpdate(soundLevel: Float) {
                //上行音量回调
            }

            override fun onRemoteSoundLevelUpdate(soundLevels: HashMap<String, Float>?) {
            }

            override fun onNetworkModeChanged(mode: ZegoNetworkMode?) {
            }

            override fun onNetworkSpeedTestError(errorCode: Int, type: ZegoNetworkSpeedTestType?) {
            }

            override fun onNetworkSpeedTestQualityUpdate(quality: ZegoNetworkSpeedTestQuality?, type: ZegoNetworkSpeedTestType?) {
            }

            override fun onPlayerRecvMediaSideInfo(info: ZegoMediaSideInfo?) {
            }

            override fun onNetworkTimeSynchronized() {
            }

            override fun onStartDumpData(errorCode: Int) {

            }

            override fun onUploadDumpData(errorCode: Int) {

            }

            override fun onIMRecvCustomCommand(roomID: String?, fromUser: ZegoUser?, command: String?) {
            }

            override fun onRecvExperimentalAPI(content: String?) {

            }

            override fun onNetworkQuality(userID: String?, upstreamQuality: ZegoStreamQualityLevel?, downstreamQuality: ZegoStreamQualityLevel?) {
            }

            // While the SDK retries publishing, a periodic connection-lost timer runs. A
            // successful retry cancels it.
            override fun onPublisherStreamEvent(eventID: ZegoStreamEvent?, streamID: String?, extraInfo: String?) {
                if (eventID == ZegoStreamEvent.RETRY_PUBLISH_START) {
                    setAutoConnectionLost()
                } else if (eventID == ZegoStreamEvent.RETRY_PUBLISH_SUCCESS) {
                    cancelAutoConnectionLost()
                }
            }

            override fun onPlayerStreamEvent(eventID: ZegoStreamEvent?, streamID: String?, extraInfo: String?) {
            }

            override fun onRoomStateChanged(roomID: String?, reason: ZegoRoomStateChangedReason?, errorCode: Int, extendedData: JSONObject?) {

            }

            override fun onRecvRoomTransparentMessage(roomID: String?, message: ZegoRoomRecvTransparentMessage?) {
            }
        }
    }

    /**
     * Creates the timer and task only when absent, so repeated retry-start events do not stack
     * tasks. The task posts notifyConnectionLost with code 112 to the main thread, as long as
     * mCallback is still set.
     */
    private fun setAutoConnectionLost() {
        if (mTimer == null) {
            mTimer = Timer()
        }
        if (mTimerTask == null) {
            val task = object : TimerTask() {
                override fun run() {
                    GlobalScope.launch(Dispatchers.Main) {
                        mCallback?.let { notifyConnectionLost(it, 112) }
                    }
                }
            }
            mTimerTask = task
            // The first run comes after 300000 ms (5 minutes) and then repeats every 300000 ms
            // until cancelAutoConnectionLost.
            mTimer?.schedule(task, 5 * 60 * 1000.toLong(), 5 * 60 * 1000.toLong())
        }
    }

    /**
     * Cancels and nulls both the timer and the task. A cancelled java.util.Timer cannot schedule
     * again, so the next setAutoConnectionLost builds a new one.
     */
    private fun cancelAutoConnectionLost() {
        if (mTimer != null) {
            mTimer?.cancel()
            mTimer = null
        }
        if (mTimerTask != null) {
            mTimerTask?.cancel()
            mTimerTask = null
        }
    }

    /**
     * Returns 0 whether or not the engine exists. Most IRtcEngine methods here follow that
     * pattern.
     */
    override fun setCaptureVolume(volume: Int): Int {
        mRtcEngine?.setCaptureVolume(volume)
        return 0
    }

    override fun enableVideo(): Int {
        return 0
    }

    override fun muteLocalAudioStream(mute: Boolean): Int {
        isMuteLocalAudio.set(mute)
        mRtcEngine?.mutePublishStreamAudio(mute)
        return 0
    }

    /**
     * Turns the camera off to stop video, and records the flag that the publish metrics read.
     */
    override fun muteLocalVideoStream(mutePublish: Boolean): Int {
        isMuteLocalVideo.set(mutePublish)
        mRtcEngine?.enableCamera(!mutePublish)
        return 0
    }

    /**
     * Clamps the frame rate to 1..30; for example 60 becomes 30 and 0 becomes 1. Capture and
     * encode use the same size. Orientation is chosen by comparing width and height: 720x1280 sets
     * ORIENTATION_0, while 1280x720 or a square size sets ORIENTATION_90.
     */
    override fun setVideoEncoderConfiguration(width: Int, height: Int, frameRate: Int, bitrate: Int, portrait: Boolean): Int {

        var frameRate = frameRate
        if (frameRate > 30) {
            frameRate = 30
        }
        if (frameRate < 1) {
            frameRate = 1
        }


        val config = ZegoVideoConfig()
        config.codecID = ZegoVideoCodecID.DEFAULT
        config.captureHeight = height
        config.captureWidth = width
        config.encodeHeight = height
        config.encodeWidth = width
        config.fps = frameRate
        config.bitrate = bitrate
        if (width < height) {
            mRtcEngine?.setAppOrientation(ZegoOrientation.ORIENTATION_0)
        } else {
            mRtcEngine?.setAppOrientation(ZegoOrientation.ORIENTATION_90)
        }
        mRtcEngine?.setVideoConfig(config)
        return 0
    }

    /**
     * Takes size, frame rate and bitrate from GPVideoProfile without clamping. The app orientation
     * is left as it was.
     */
    override fun setVideoProfile(profile: Int, swapWidthAndHeight: Boolean): Int {
        val videoProfile = GPVideoProfile.forProfile(profile, swapWidthAndHeight)
        val config = ZegoVideoConfig()
        config.codecID = ZegoVideoCodecID.DEFAULT
        config.captureHeight = videoProfile.height
        config.captureWidth = videoProfile.width
        config.encodeHeight = videoProfile.height
        config.encodeWidth = videoProfile.width
        config.fps = videoProfile.frameRate
        config.bitrate = videoProfile.bitrate
        mRtcEngine?.setVideoConfig(config)
        return 0
    }

    /**
     * Records both stream maps before playing, so callbacks for this stream can resolve its uid.
     * Audience role 2 at latency level 1 plays L3 only; every other case plays RTC only. The view
     * is filled with ASPECT_FILL.
     */
    override fun setupRemoteVideo(surface: Surface?, surfaceTexture: SurfaceTexture?, width: Int, height: Int, renderMode: Int, uid: String?, streamId: String?): Int {
        userStreamIdMap[streamId] = uid
        uidToStreamIdMap[uid] = streamId
        val config = ZegoPlayerConfig()
        if (mCurrRoleMode == 2 && mAudienceLatencyLevel == 1) {
            config.resourceMode = ZegoStreamResourceMode.ONLY_L3
        } else {
            config.resourceMode = ZegoStreamResourceMode.ONLY_RTC
        }
        //播放视频,并显示
        val canvas = ZegoCanvas(surface)
        canvas.viewMode = ZegoViewMode.ASPECT_FILL
        mRtcEngine?.startPlayingStream(streamId, canvas, config)
        return 0
    }

    fun startPreview(): Int {
        mRtcEngine?.startPreview()
        return 0
    }

    override fun stopPreview(): Int {
        mRtcEngine?.stopPreview()
        return 0
    }

    /**
     * Does nothing when the uid has no stream mapped, and still returns 0.
     */
    override fun muteRemoteAudioStream(uid: String?, muted: Boolean): Int {
        val streamId =  getStreamIdByUid(uid)
        if (streamId != null) {
            mRtcEngine?.mutePlayStreamAudio(streamId, muted)
        }
        return 0
    }


    override fun muteAllRemoteAudioStreams(muted: Boolean): Int {
        mRtcEngine?.muteAllPlayStreamAudio(muted)
        return 0
    }

    override fun muteRemoteVideoStream(uid: String?, muted: Boolean): Int {
        val streamId =  getStreamIdByUid(uid)
        if (streamId != null) {
            mRtcEngine?.mutePlayStreamVideo(streamId, muted)
        }
        return 0
    }

    override fun setMediaSideCallback(mediaSideCallback: IRtcSeiCallBack?): Int {
        this.mediaSideCallback = mediaSideCallback
        return 0
    }

    /**
     * Any non-null callback is refused with -1, after logging. Passing null returns 0 and changes
     * nothing.
     */
    override fun setLocalAudioFrameCallback(localAudioFrameCallback: IRtcLocalAudioFrameCallback?): Int {
        if (localAudioFrameCallback != null) {
            logMessage(TAG, "action=setLocalAudioFrameCallbackUnsupported,provider=zego")
            return -1
        }
        return 0
    }

    /**
     * Each call restarts the mixed-audio observer and replaces the handler. Each frame's remaining
     * bytes are copied out, which consumes the buffer, and delivered as 48 kHz mono 16-bit. If
     * audioFrameCallback is null, the observer runs but frames are discarded.
     */
    override fun setAudioFrameCallback(audioFrameCallback: IRtcAudioCallBack?): Int {
        val param = ZegoAudioFrameParam()
        param.channel = ZegoAudioChannel.MONO
        param.sampleRate = ZegoAudioSampleRate.ZEGO_AUDIO_SAMPLE_RATE_48K
        mRtcEngine?.startAudioDataObserver(ZegoAudioDataCallbackBitMask.MIXED.value(), param)
        mRtcEngine?.setAudioDataHandler(object : IZegoAudioDataHandler() {
            override fun onMixedAudioData(data: ByteBuffer?, dataLength: Int, param: ZegoAudioFrameParam?) {
                if (data == null) {
                    return
                }
                val bytes = ByteArray(data.remaining())
                data.get(bytes)
                // Frames are mono 16-bit at 48 kHz, as the observer was started with.
                audioFrameCallback?.onAudioFrame(bytes, 48000, 1, 16)
            }
        })
        return 0
    }

    /**
     * An interval of 0 or less stops sound-level monitoring. Otherwise monitoring restarts at that
     * interval with VAD off. The smooth argument is not read.
     */
    override fun enableAudioVolumeIndication(interval: Int, smooth: Int): Int {
        if (interval <= 0) {
            mRtcEngine?.stopSoundLevelMonitor()
        } else {
            val config = ZegoSoundLevelConfig()
            config.millisecond = interval
            config.enableVAD = false
            mRtcEngine?.startSoundLevelMonitor(config)
        }
        return 0
    }

    /**
     * Role and latency level are always recorded, but publishing changes only when the role
     * actually changes and login has succeeded. A change made before login is therefore not
     * replayed by a later identical call. Role 1 marks a pending promotion, publishes, and adds
     * the CDN relay. Role 2 marks a pending demotion and stops publishing.
     */
    override fun setClientRole(rtcJoinBean: RtcJoinBean, role: Int, audienceLatencyLevel: Int, rtmpUrl: String?): Int {
        mOldRoleMode = mCurrRoleMode
        mCurrRoleMode = role
        mAudienceLatencyLevel = audienceLatencyLevel
        if (mCurrRoleMode != mOldRoleMode) {
            if (mLoginSuc.get()) {
                when (role) {
                    1 -> {
                        mChangeRoleToPublish.set(true)
                        mRtcEngine?.startPublishingStream(mStreamID)
                        mRtcEngine?.addPublishCdnUrl(mStreamID, mRtmpAddr, object : IZegoPublisherUpdateCdnUrlCallback {
                            override fun onPublisherUpdateCdnUrlResult(errorCode: Int) {
                                LogManagerLite.getInstance().log(TAG, "onPublisherUpdateCdnUrlResult errorCode = $errorCode")
                            }
                        })
                    }
                    2 -> {
                        mChangeRoleToStopPublish.set(true)
                        mRtcEngine?.stopPublishingStream()
                    }
                }
            }
        }
        return 0
    }

    /**
     * Flattens a JSON object into string pairs for setEngConfig; for example {"a":1} becomes
     * a→"1". An empty object applies nothing. A parse failure only prints a stack trace, and the
     * method still returns 0.
     */
    override fun setParameters(params: String): Int {
        try {
            val jb = JSONObject(params)
            val keys = jb.keys()
            val param = HashMap<String, String>()
            while (keys.hasNext()) {
                val key = keys.next()
                param[key] = jb.optString(key)
            }
            if (param.size > 0)
                setEngConfig(param)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Logs in with the token from construction. On success it publishes mStreamID and adds the CDN
     * relay, whatever the current role. On failure it reports onError with code 3601 from the
     * callback thread through mCallback. The channel, uid and streamMode are not stored.
     */
    override fun joinChannel(channelName: String?, optionalUid: String?, streamMode: Int): Int {
        //加入房间
        val userInfo = ZegoUser(optionalUid)
        val config = ZegoRoomConfig()
        config.token = mJoinRoomToken
        // Re-arms the leaveChannel fallback for this session.
        isCallbackLeaveChannel.set(false)
        mRtcEngine?.loginRoom(channelName, userInfo, config, object : IZegoRoomLoginCallback {
            override fun onRoomLoginResult(errorCode: Int, extendedData: JSONObject?) {
                LogManagerLite.getInstance().log(TAG, "joinChannel loginRoom onRoomLoginResult $errorCode")
                if (errorCode == 0) {
                    mLoginSuc.set(true)
                    //开始推流
                    mRtcEngine?.startPublishingStream(mStreamID)
                    mRtcEngine?.addPublishCdnUrl(mStreamID, mRtmpAddr, object : IZegoPublisherUpdateCdnUrlCallback {
                        override fun onPublisherUpdateCdnUrlResult(errorCode: Int) {
                            LogManagerLite.getInstance().log(TAG, "joinChannel addPublishCdnUrl result = $errorCode")
                        }
                    })
                } else {
                    mLoginSuc.set(false)
                    mCallback?.onError(3601, errorCode)
                }
            }
        })
        return 0
    }

    fun setupLocalVideo(view: View?, renderMode: Int, uid: String?): Int {
        return 0
    }

    /**
     * Clears the first-frame marker before stopping, so a later replay of the same stream is
     * reported as a first frame again. The uid is not read.
     */
    override fun removeRemoteVideo(streamId: String?, uid: String?): Int {
        if (streamId != null) {
            notifyFirstRemoteFrameMap.remove(streamId)
            mRtcEngine?.stopPlayingStream(streamId)
        }
        return 0
    }

    /**
     * Invalidates spectrum subscriptions and login state, stops the retry timer, then stops
     * publishing, removes the CDN relay and logs out. If the engine never reported START, nothing
     * will report STOP. In that case a coroutine waits 5 s and, unless a STOP arrived meanwhile,
     * reports the leave itself with the publish duration.
     */
    override fun leaveChannel(): Int {
        spectrum.invalidate()
        mLoginSuc.set(false)
        notifyFirstRemoteFrameMap.clear()
        cancelAutoConnectionLost()
        mRtcEngine?.let {
            it.stopPublishingStream()
            it.removePublishCdnUrl(mStreamID, mRtmpAddr, object : IZegoPublisherUpdateCdnUrlCallback {
                override fun onPublisherUpdateCdnUrlResult(errorCode: Int) {
                    LogManagerLite.getInstance().log(TAG, "leaveChannel() onPublisherUpdateCdnUrlResult $errorCode")
                }
            })
            it.logoutRoom()
            LogManagerLite.getInstance().log(TAG, "leaveChannel() isEngineStateStart = ${isEngineStateStart.get()}")
            if (!isEngineStateStart.get()) {
                GlobalScope.launch(Dispatchers.IO) {
                    delay(5 * 1000.toLong())
                    if (!isCallbackLeaveChannel.get()) {
                        LogManagerLite.getInstance().log(TAG, "leaveChannel() 因为引擎没有启动，自动动补结束回调")
                        isEngineStateStart.set(false)
                        val duration = (System.currentTimeMillis() - startPublishTime) / 1000
                        withContext(Dispatchers.Main) {
                            notifyLeaveChannel(this@ZegoRtcEngine, duration)
                        }
                    }
                }
            }

        }
        return 0
    }

    /**
     * A song loaded with shouldPlay false has never started, so it needs start(); otherwise
     * resume() is used. The playing state (4) is dispatched at once instead of waiting for the
     * player's own state update.
     */
    override fun resumeMusic() {
        spectrum.setCanProduce(myUid, true)
        logMusicApi("resumeMusic", "stage=enter,preparedButNotStarted=$mPreparedButNotStarted")
        val callbackSession = currentMusicCallbackSession
        if (mPreparedButNotStarted) {
            mediaPlayer?.start()
        } else {
            mediaPlayer?.resume()
        }
        mPreparedButNotStarted = false
        mIsMusicPlaying.set(true)
        dispatchMusicState(callbackSession, 4, 0, "resumeMusic", false)
        logMusicApi("resumeMusic", "stage=afterResume")
    }

    /**
     * In the prepared-but-not-started case there is nothing to pause on the player. Only the flag
     * and the paused state (2) change.
     */
    override fun pauseMusic() {
        spectrum.setCanProduce(myUid, false)
        logMusicApi("pauseMusic", "stage=enter,preparedButNotStarted=$mPreparedButNotStarted")
        val callbackSession = currentMusicCallbackSession
        if (mPreparedButNotStarted) {
            mIsMusicPlaying.set(false)
            dispatchMusicState(callbackSession, 2, 0, "pauseMusic", false)
            logMusicApi("pauseMusic", "stage=preparedPause")
            return
        }
        mediaPlayer?.pause()
        mIsMusicPlaying.set(false)
        dispatchMusicState(callbackSession, 2, 0, "pauseMusic", false)
        logMusicApi("pauseMusic", "stage=afterPause")
    }

    /**
     * Captures the session before invalidating it, then dispatches the stopped state (3) with
     * allowClosed true so the now-closed session still reaches the listener. It also drops any
     * queued reload, so a pending start is discarded.
     */
    override fun stopMusic() {
        spectrum.setCanProduce(myUid, false)
        logMusicApi("stopMusic", "stage=enter")
        val callbackSession = currentMusicCallbackSession
        mPendingMusicStartRequest = null
        mAwaitingStopForReload = false
        mAwaitingStopGeneration = 0L
        mediaPlayer?.stop()
        mPreparedButNotStarted = false
        mIsMusicPlaying.set(false)
        mCurrentMusicUrl = null
        mCurrentMusicPositionMs = 0L
        mCurrentMusicDurationMs = 0L
        mHasDispatchedTrackChangedForCurrentSong = false
        mLastDispatchedTrackIndexForCurrentSong = -1
        clearPendingTrackApply()
        invalidateMusicCallbackSession("stopMusic")
        dispatchMusicState(callbackSession, 3, 0, "stopMusic", true)
        logMusicApi("stopMusic", "stage=afterStop")
    }

    /**
     * Applies the default volume on first use and makes sure a player exists. Then it either
     * queues the request behind a stop of the currently loaded song, or starts it at once.
     */
    override fun startMusic(songId: String, url: String, startPos: Long, defaultTrackIndex: Int, shouldPlay: Boolean) {
        spectrum.setCanProduce(myUid, false)
        spectrum.setCanProduce(myUid, shouldPlay)
        logMusicApi(
            "startMusic",
            "stage=enter,songId=$songId,url=$url,startPos=$startPos,defaultTrackIndex=$defaultTrackIndex,shouldPlay=$shouldPlay",
        )
        ensurePlayMusicVolumeInitialized()
        initMediaPlayerIfNeeded()
        val request = PendingMusicStartRequest(songId, url, startPos, defaultTrackIndex, shouldPlay)
        if (queueMusicStartUntilStoppedIfNeeded(request)) {
            logMusicApi("startMusic", "stage=queuedForReload,nextSongId=${request.songId}")
            return
        }
        startMusicInternal(request)
    }

    /**
     * The position is stored even when no player exists. The seek result is ignored.
     */
    override fun seekMusic(positionMs: Long) {
        mCurrentMusicPositionMs = positionMs
        mediaPlayer?.seekTo(positionMs) {}
        logMusicApi("seekMusic", "positionMs=$positionMs")
    }

    /**
     * Validates against the player's current track count; with 2 tracks, indexes 0 and 1 succeed,
     * and 2 or -1 return -1. A count of 0, as before the resource has loaded, rejects everything.
     */
    override fun selectAudioTrack(index: Int): Int {
        val trackCount = getAudioTrackNumber()
        if (trackCount <= 0) {
            logMusicApi("selectAudioTrack", "index=$index,result=-1,reason=trackCountUnavailable")
            return -1
        }
        if (index < 0 || index >= trackCount) {
            logMusicApi("selectAudioTrack", "index=$index,result=-1,reason=outOfRange,trackCount=$trackCount")
            return -1
        }
        mediaPlayer?.setAudioTrackIndex(index)
        mCurrentTrackIndex = index
        dispatchAudioTrackChangedIfNeeded(index)
        logMusicApi("selectAudioTrack", "index=$index,result=0")
        return 0
    }

    /**
     * The volume is clamped to 0..1; for example 1.5 becomes 1. Marking it as set keeps
     * ensurePlayMusicVolumeInitialized from overwriting it with the default.
     */
    override fun setPlayMusicVolume(volume: Float): Int {
        mPlayMusicVolume = volume.coerceIn(0f, 1f)
        hasSetPlayMusicVolume = true
        applyZegoMusicVolume()
        logMusicApi("setPlayMusicVolume", "volume=$mPlayMusicVolume")
        return 0
    }

    override fun setMusicListener(listener: IRtcMusicListener?) {
        mMusicListener = listener
        logMusicApi("setMusicListener", "listener=${listener?.javaClass?.name ?: "null"}")
    }

    override fun getAudioTrackNumber(): Int {
        return mediaPlayer?.audioTrackCount ?: 0
    }

    override fun getCameraVideoSource(): IRtcVideoSourceEvent? {
        return mCameraVideoSource
    }

    /**
     * Suspends until the spectrum controller has released. Engine and player are left alone.
     */
    suspend fun release() {
        spectrum.release()
    }

    /**
     * Engine destruction runs inside spectrum.close's block. releaseZego is not read.
     */
    override fun releaseEngine(releaseZego: Boolean) {
        spectrum.close {
            ZegoExpressEngine.destroyEngine {
                LogManagerLite.getInstance().log(TAG, "releaseEngine")
            }
        }
    }

    /**
     * State is reset inside spectrum.close's block, so the first-publish and leave-fallback flags
     * are back to their initial values. mRtcEngine and mediaPlayer are not cleared here.
     */
    override fun destroy() {
        spectrum.close {
            invalidateMusicCallbackSession("destroy")
            cancelAutoConnectionLost()
            isFristPublishSucess.set(true)
            isEngineStateStart.set(false)
            isCallbackLeaveChannel.set(false)
            mCameraVideoSource = null
            mRtcHandler = null
            mCallback = null
        }
    }

    /**
     * The audio-mixing group is implemented as no-ops that report 0. Background music goes through
     * the media player methods instead.
     */
    override fun stopAudioMixing(): Int = 0
    override fun pauseAudioMixing(): Int = 0
    override fun resumeAudioMixing(): Int = 0
    override fun getAudioMixingDuration(): Int = 0
    override fun getAudioMixingCurrentPosition(): Int = 0
    override fun setAudioMixingPosition(position: Int): Int = 0
    override fun adjustAudioMixingVolume(volume: Int): Int = 0
    override fun adjustAudioMixingPublishVolume(volume: Int): Int = 0
    override fun adjustAudioMixingPlayoutVolume(volume: Int): Int = 0
    override fun getAudioMixingPublishVolume(): Int = 0
    override fun getAudioMixingPlayoutVolume(): Int = 0

    override fun startAudioMixing(filePath: String?, loopback: Boolean, cycle: Int, startPos: Int): Int = 0

    override fun enableSoundPositionIndication(enabled: Boolean): Int = 0
    override fun enableInEarMonitoring(enabled: Boolean):Int {
        mRtcEngine?.enableHeadphoneMonitor(enabled)
        return 0
    }
    override fun setSubscribeAudioBlocklist(uidList: IntArray?): Int = 0
    override fun setSubscribeVideoBlocklist(uidList: IntArray?): Int = 0
    override fun setAudioProfile(profile: Int, scenario: Int): Int = 0
    override fun useHardwareEncoder(hdEncode: Boolean): Int {
        mRtcEngine?.enableHardwareEncoder(hdEncode)
        return 0
    }
    /**
     * Maps app preset numbers 0..14 onto SDK presets. Any other value, such as 15 or -1, falls
     * back to NONE.
     */
    override fun setReverbPreset(type: Int): Int {
        val preset = when (type) {
            0 -> ZegoReverbPreset.NONE
            1 -> ZegoReverbPreset.SOFT_ROOM
            2 -> ZegoReverbPreset.LARGE_ROOM
            3 -> ZegoReverbPreset.CONCERT_HALL
            4 -> ZegoReverbPreset.VALLEY
            5 -> ZegoReverbPreset.RECORDING_STUDIO
            6 -> ZegoReverbPreset.BASEMENT
            7 -> ZegoReverbPreset.KTV
            8 -> ZegoReverbPreset.POPULAR
            9 -> ZegoReverbPreset.ROCK
            10 -> ZegoReverbPreset.VOCAL_CONCERT
            11 -> ZegoReverbPreset.GRAMO_PHONE
            12 -> ZegoReverbPreset.ENHANCED_KTV
            13 -> ZegoReverbPreset.ENHANCED_ROCK
            14 -> ZegoReverbPreset.ENHANCED_MISTY
            else -> ZegoReverbPreset.NONE
        }
        mRtcEngine?.setReverbPreset(preset)
        return 0
    }

    fun setChannelProfile(profile: Int): Int = 0
    override fun blackUid(uid: String): Int = 0
    override fun unBlackUid(uid: String): Int = 0
    override fun setRemoteVideoStreamType(uid: String?, streamType: Int): Int = 0

    override fun getParameter(key: String?, args: String?): String? = null

    override fun setInEarMonitoringVolume(volume: Int): Int {
        mRtcEngine?.setHeadphoneMonitorVolume(volume)
        return 0
    }

    /**
     * Replaces the player without registering an event handler or applying the volume. Those
     * happen on the next startMusicInternal and applyZegoMusicVolume.
     */
    fun setMediaPlayer(mediaPlayer: ZegoMediaPlayer?) {
        this.mediaPlayer = mediaPlayer
    }

    fun getMediaPlayer(): ZegoMediaPlayer? {
        return mediaPlayer
    }

    fun getCurrentSongId(): String {
        return mCurrentSongId
    }

    fun getCurrentMusicPositionMs(): Long {
        return mCurrentMusicPositionMs
    }

    fun getCurrentMusicUrl(): String? {
        return mCurrentMusicUrl
    }

    fun getCurrentTrackIndex(): Int {
        return mCurrentTrackIndex
    }

    /**
     * Returns 0 when no player exists. Progress callbacks retry while the stored duration is still
     * 0 or less.
     */
    private fun getZegoMediaDurationMs(): Long {
        return mediaPlayer?.getTotalDuration() ?: 0L
    }

    override fun getPlayMusicVolume(): Float {
        return mPlayMusicVolume
    }

    fun isMusicPlaying(): Boolean = mIsMusicPlaying.get()

    /**
     * Null or empty data returns -10085 without touching the engine. Otherwise the payload is sent
     * with type byte 1.
     */
    override fun sendMediaSideInfo(data: ByteArray?): Int {
        if (data == null || data.isEmpty()) {
            return -10085
        }
        return sendSEI(1.toByte(), data)
    }

    /**
     * Returns -10087 when SeiUtils cannot build a payload, and 0 otherwise, even if the engine is
     * null.
     */
    private fun sendSEI(type: Byte, data: ByteArray): Int {
        val buildData = SeiUtils.buildSeiPayload(type, data)
        if (buildData != null) {
            mRtcEngine?.sendSEI(buildData)
        } else {
            return -10087
        }
        return 0
    }

    /**
     * Applies the 0.6 default only if no caller has set a volume, so an explicit setting survives
     * later startMusic calls.
     */
    private fun ensurePlayMusicVolumeInitialized() {
        if (!hasSetPlayMusicVolume) {
            setPlayMusicVolume(0.6f)
        }
    }

    /**
     * Scales 0..1 to the player's 0..200 range; 0.6 gives 120 and 1.0 gives 200. Without a player
     * it returns before logging.
     */
    private fun applyZegoMusicVolume() {
        val player = mediaPlayer ?: return
        val volumeInt = (mPlayMusicVolume * 200f).toInt().coerceIn(0, 200)
        player.setVolume(volumeInt)
        logMusicApi("applyZegoMusicVolume", "volumeFloat=$mPlayMusicVolume,volumeInt=$volumeInt")
    }

    /**
     * Returns null unless a reload is waiting. The NO_PLAY path passes its session's generation,
     * which must equal the awaited one, while the timer fallback passes null. Whichever arrives
     * first clears the flag, so the other finds nothing and the request starts once.
     */
    private fun consumePendingMusicStartRequest(stoppedGeneration: Long? = null): PendingMusicStartRequest? {
        if (!mAwaitingStopForReload) {
            return null
        }
        if (stoppedGeneration != null && mAwaitingStopGeneration != stoppedGeneration) {
            logMusicApi(
                "consumePendingMusicStartRequest",
                "result=skipStaleStop,stoppedGeneration=$stoppedGeneration,awaitingGeneration=$mAwaitingStopGeneration",
            )
            return null
        }
        mAwaitingStopForReload = false
        mAwaitingStopGeneration = 0L
        val request = mPendingMusicStartRequest
        mPendingMusicStartRequest = null
        return request
    }

    /**
     * Skips a repeat of the index already reported for this song, and skips entirely when there is
     * no current session. The listener receives the session's song ID and the player's track
     * count.
     */
    private fun dispatchAudioTrackChangedIfNeeded(index: Int) {
        if (mHasDispatchedTrackChangedForCurrentSong && mLastDispatchedTrackIndexForCurrentSong == index) {
            return
        }
        val callbackSession = currentMusicCallbackSession ?: return
        if (!isCurrentMusicCallbackSession(callbackSession, "dispatchAudioTrackChanged", null, index)) return
        mHasDispatchedTrackChangedForCurrentSong = true
        mLastDispatchedTrackIndexForCurrentSong = index
        mMusicListener?.onAudioTrackChanged(callbackSession.songId, index, getAudioTrackNumber())
    }

    private fun clearPendingTrackApply() {
        mPendingTrackApplySongId = null
        mPendingTrackApplyRetryCount = 0
    }

    /**
     * The new generation comes from the shared counter. Publishing the session as current makes it
     * the only one whose callbacks pass isCurrentMusicCallbackSession.
     */
    private fun createMusicCallbackSession(songId: String, url: String): MusicCallbackSession {
        val session = MusicCallbackSession(
            generation = musicCallbackGeneration.incrementAndGet(),
            songId = songId,
            url = url,
            createdAtMs = System.currentTimeMillis(),
        )
        currentMusicCallbackSession = session
        logMusicApi("musicCallbackSession", "stage=create,${describeMusicCallbackSession(session)}")
        return session
    }

    private fun describeMusicCallbackSession(session: MusicCallbackSession): String {
        return "generation=${session.generation},songId=${session.songId},url=${session.url},createdAtMs=${session.createdAtMs}"
    }

    /**
     * Drops progress from stale sessions before telling the listener.
     */
    private fun dispatchMusicPosition(
        session: MusicCallbackSession,
        positionMs: Long,
        durationMs: Long,
        source: String,
    ) {
        if (!isCurrentMusicCallbackSession(session, source, positionMs, null)) return
        mMusicListener?.onMusicPositionChanged(session.songId, positionMs, durationMs)
    }

    /**
     * Values follow mapMusicState (4 playing, 2 paused, 3 stopped, 5 ended, -1 error), plus 1
     * after a successful load. A null session is logged as missingSession and dropped.
     */
    private fun dispatchMusicState(
        session: MusicCallbackSession?,
        state: Int,
        error: Int,
        source: String,
        allowClosed: Boolean,
    ) {
        if (session == null) {
            logMusicCallbackDrop(source, null, currentMusicCallbackSession, "missingSession", null, state)
            return
        }
        // allowClosed skips the staleness check; stopMusic passes true because it has just
        // invalidated the session it reports on.
        if (!allowClosed && !isCurrentMusicCallbackSession(session, source, null, state)) return
        mMusicListener?.onMusicStateChanged(session.songId, state, error)
    }

    private fun dispatchMusicCompleted(session: MusicCallbackSession, source: String) {
        if (!isCurrentMusicCallbackSession(session, source, null, null)) return
        mMusicListener?.onMusicPlayCompleted(session.songId)
    }

    /**
     * The queued request starts on the main thread, whether it came from NO_PLAY or from the timer
     * fallback.
     */
    private fun handleMusicStopBeforeReload(request: PendingMusicStartRequest, source: String) {
        logMusicApi(
            "handleMusicStopBeforeReload",
            "source=$source,nextSongId=${request.songId},nextUrl=${request.url},defaultTrackIndex=${request.defaultTrackIndex}",
        )
        GlobalScope.launch(Dispatchers.Main) {
            logMusicApi(
                "handleMusicStopBeforeReload",
                "source=$source,stage=startAfterStopCallback,nextSongId=${request.songId}",
            )
            startMusicInternal(request)
        }
    }

    /**
     * A song counts as loaded if a URL is recorded, it sits prepared-but-not-started, or it is
     * playing. PLAY_ENDED and stopMusic clear all three, so the next start loads directly.
     */
    private fun hasLoadedMusicResource(): Boolean {
        return !mCurrentMusicUrl.isNullOrEmpty() || mPreparedButNotStarted || mIsMusicPlaying.get()
    }

    /**
     * Creates the player once, with 50 ms progress callbacks, and then asks the spectrum
     * controller to retry. If the engine is null, the player stays null.
     */
    private fun initMediaPlayerIfNeeded() {
        if (mediaPlayer == null) {
            mediaPlayer = mRtcEngine?.createMediaPlayer()
            mediaPlayer?.setProgressInterval(50)
            spectrum.retry()
        }
    }

    /**
     * Clearing the current session makes every callback from it fail the check. Bumping the
     * counter keeps the next session from reusing a generation. Returns the closed session, or
     * null if none was open.
     */
    private fun invalidateMusicCallbackSession(reason: String): MusicCallbackSession? {
        val session = currentMusicCallbackSession ?: return null
        currentMusicCallbackSession = null
        musicCallbackGeneration.incrementAndGet()
        logMusicApi("musicCallbackSession", "stage=invalidate,reason=$reason,${describeMusicCallbackSession(session)}")
        return session
    }

    /**
     * A session is current only if both generation and song ID match the live one. A mismatch is
     * logged, with de-duplication, as staleSession.
     */
    private fun isCurrentMusicCallbackSession(
        session: MusicCallbackSession,
        source: String,
        positionMs: Long?,
        state: Int?,
    ): Boolean {
        val current = currentMusicCallbackSession
        if (current != null && current.generation == session.generation && current.songId == session.songId) {
            return true
        }
        logMusicCallbackDrop(source, session, current, "staleSession", positionMs, state)
        return false
    }

    /**
     * Each music log line carries the calling thread and a full state snapshot, so the order of
     * events can be rebuilt from logs.
     */
    private fun logMusicApi(api: String, detail: String) {
        val message = buildString {
            append("api=$api")
            append(",threadId=${Thread.currentThread().id}")
            append(",state={")
            append("songId=$mCurrentSongId")
            append(",url=${mCurrentMusicUrl ?: "null"}")
            append(",positionMs=$mCurrentMusicPositionMs")
            append(",durationMs=$mCurrentMusicDurationMs")
            append(",trackIndex=$mCurrentTrackIndex")
            append(",defaultTrackIndex=$mDefaultTrackIndex")
            append(",shouldPlayWhenReady=$mShouldPlayWhenReady")
            append(",preparedButNotStarted=$mPreparedButNotStarted")
            append(",awaitingStopForReload=$mAwaitingStopForReload")
            append(",hasPendingStart=${mPendingMusicStartRequest != null}")
            append(",isMusicPlaying=${mIsMusicPlaying.get()}")
            append(",playVolume=$mPlayMusicVolume")
            append(",hasMediaPlayer=${mediaPlayer != null}")
            append("}")
            if (detail.isNotEmpty()) {
                append(",detail={$detail}")
            }
        }
        logMessage(TAG, message)
    }

    /**
     * Logs a dropped music callback once per generation, source and reason. Positions and states
     * are appended only when given.
     */
    private fun logMusicCallbackDrop(
        source: String,
        session: MusicCallbackSession?,
        current: MusicCallbackSession?,
        reason: String,
        positionMs: Long?,
        state: Int?,
    ) {
        if (!shouldLogMusicCallbackDrop(source, session, reason)) return
        val detail = buildString {
            append("source=$source")
            append(",reason=$reason")
            append(",session=${session?.let { describeMusicCallbackSession(it) } ?: "null"}")
            append(",current=${current?.let { describeMusicCallbackSession(it) } ?: "null"}")
            if (positionMs != null) {
                append(",positionMs=$positionMs")
            }
            if (state != null) {
                append(",state=$state")
            }
        }
        logMusicApi("musicCallbackDrop", detail)
    }

    /**
     * Any nonzero error code maps to -1 whatever the state. Unknown state names map to null, and
     * callers then dispatch nothing.
     */
    private fun mapMusicState(stateName: String?, errorCode: Int): Int? {
        if (errorCode != 0) return -1
        return when (stateName) {
            "PLAYING" -> 4
            "PAUSED" -> 2
            "NO_PLAY" -> 3
            "PLAY_ENDED" -> 5
            else -> null
        }
    }

    /**
     * Acts only when the player reports exactly one track; it selects index 0 and reports it
     * through the de-duplicating dispatcher.
     */
    private fun maybeDispatchSingleTrackChanged() {
        if (getAudioTrackNumber() != 1) return
        mCurrentTrackIndex = 0
        dispatchAudioTrackChangedIfNeeded(0)
    }

    /**
     * Returns true when the start has been queued and false when the caller should start now.
     * While a reload is already waiting, the new request just replaces the queued one. If a song
     * is loaded, the request is queued, the old session closed, and the player stopped. NO_PLAY or
     * a 120 ms timer then starts the newest request.
     */
    private fun queueMusicStartUntilStoppedIfNeeded(request: PendingMusicStartRequest): Boolean {
        if (mAwaitingStopForReload) {
            mPendingMusicStartRequest = request
            LogManagerLite.getInstance().log(
                TAG,
                "startMusic replace pending request while waiting stop, currentSongId=$mCurrentSongId, nextSongId=${request.songId}, currentUrl=${mCurrentMusicUrl ?: "null"}",
            )
            logMusicApi("queueMusicStartUntilStoppedIfNeeded", "stage=replacePending,nextSongId=${request.songId}")
            return true
        }
        if (!hasLoadedMusicResource()) {
            return false
        }

        mPendingMusicStartRequest = request
        mAwaitingStopForReload = true
        // Read before invalidation, so it equals the closed session's generation, which that
        // session's NO_PLAY handler passes to consumePendingMusicStartRequest.
        mAwaitingStopGeneration = currentMusicCallbackSession?.generation ?: 0L
        spectrum.setCanProduce(myUid, false)
        invalidateMusicCallbackSession("queueMusicStartUntilStoppedIfNeeded")

        LogManagerLite.getInstance().log(
            TAG,
            "startMusic stop current player before reload, currentSongId=$mCurrentSongId, nextSongId=${request.songId}, currentUrl=${mCurrentMusicUrl ?: "null"}, nextUrl=${request.url}",
        )
        logMusicApi(
            "queueMusicStartUntilStoppedIfNeeded",
            "stage=stopBeforeReload,nextSongId=${request.songId},nextUrl=${request.url}",
        )
        mediaPlayer?.stop()
        // Fallback in case the player never reports NO_PLAY after stop()
        GlobalScope.launch(Dispatchers.Main) {
            // After ZEGO_MUSIC_STOP_SETTLE_DELAY_MS (120 ms), passing null skips the generation
            // match. The first of NO_PLAY or this timer consumes the request.
            delay(ZEGO_MUSIC_STOP_SETTLE_DELAY_MS)
            val pendingRequest = consumePendingMusicStartRequest(null)
            if (pendingRequest != null) {
                handleMusicStopBeforeReload(pendingRequest, "delayedStopFallback")
            }
        }
        return true
    }

    /**
     * Installs a new handler for each song. Each handler closes over its own session, which is how
     * callbacks from an older song are recognised as stale.
     */
    private fun registerMusicEventHandler(session: MusicCallbackSession) {
        mediaPlayer?.setEventHandler(object : IZegoMediaPlayerEventHandler() {
            override fun onMediaPlayerStateUpdate(
                mediaPlayer: ZegoMediaPlayer?,
                state: ZegoMediaPlayerState?,
                errorCode: Int,
            ) {
                val stateName = state?.name
                val isCurrentSessionCallback = isCurrentMusicCallbackSession(
                    session = session,
                    source = "onMediaPlayerStateUpdate",
                    positionMs = null,
                    state = errorCode,
                )
                if (isCurrentSessionCallback) {
                    spectrum.setCanProduce(myUid, state == ZegoMediaPlayerState.PLAYING)
                }
                // A NO_PLAY from an already closed session still passes while a start is queued,
                // so the reload can go ahead. Other stale callbacks return here.
                val hasPendingStart = state == ZegoMediaPlayerState.NO_PLAY && mPendingMusicStartRequest != null
                if (!isCurrentSessionCallback && !hasPendingStart) return
                val mappedState = mapMusicState(stateName, errorCode)
                when (state) {
                    ZegoMediaPlayerState.PLAYING -> {
                        mPreparedButNotStarted = false
                        mediaPlayer?.enableAux(true)
                        mIsMusicPlaying.set(true)
                    }
                    ZegoMediaPlayerState.PLAY_ENDED -> {
                        mPreparedButNotStarted = false
                        mIsMusicPlaying.set(false)
                        mCurrentMusicUrl = null
                        mCurrentMusicPositionMs = 0L
                        clearPendingTrackApply()
                        if (isCurrentSessionCallback) {
                            dispatchMusicCompleted(session, "onMediaPlayerStateUpdate")
                        }
                    }
                    ZegoMediaPlayerState.NO_PLAY -> {
                        mPreparedButNotStarted = false
                        mIsMusicPlaying.set(false)
                    }
                    else -> {
                        if (stateName == "PAUSED") {
                            mPreparedButNotStarted = false
                            mIsMusicPlaying.set(false)
                        }
                    }
                }
                // Only the current session's listener sees the state. A stale NO_PLAY updates
                // flags and starts the queued song without reporting.
                if (mappedState != null && isCurrentSessionCallback) {
                    dispatchMusicState(session, mappedState, errorCode, "onMediaPlayerStateUpdate", false)
                }
                // Closed after the completion and state 5 have been dispatched, so any later
                // callbacks from the finished song are dropped.
                if (state == ZegoMediaPlayerState.PLAY_ENDED && isCurrentSessionCallback) {
                    invalidateMusicCallbackSession("onMediaPlayerPlayEnded")
                }
                if (state == ZegoMediaPlayerState.NO_PLAY) {
                    consumePendingMusicStartRequest(session.generation)?.let {
                        handleMusicStopBeforeReload(it, "onMediaPlayerNoPlay")
                    }
                }
            }

            // Arrives about every 50 ms. The duration is fetched lazily until the player returns a
            // positive value. Each tick also retries a pending default track before reporting the
            // position.
            override fun onMediaPlayerPlayingProgress(mediaPlayer: ZegoMediaPlayer, millisecond: Long) {
                if (!isCurrentMusicCallbackSession(session, "onMediaPlayerPlayingProgress", millisecond, null)) return
                mCurrentMusicPositionMs = millisecond
                if (mCurrentMusicDurationMs <= 0L) {
                    mCurrentMusicDurationMs = getZegoMediaDurationMs()
                }
                tryApplyPendingDefaultTrack("onMediaPlayerPlayingProgress")
                dispatchMusicPosition(session, millisecond, mCurrentMusicDurationMs, "onMediaPlayerPlayingProgress")
            }

            override fun onMediaPlayerFrequencySpectrumUpdate(
                mediaPlayer: ZegoMediaPlayer,
                spectrum: FloatArray?,
            ) {
                // Identity checks drop spectrum from a replaced player or a superseded session.
                // Frames are forwarded with source 2.
                if (mediaPlayer !== getMediaPlayer()) return
                if (currentMusicCallbackSession !== session) return
                this@ZegoRtcEngine.spectrum.onNativeSpectrum(
                    myUid,
                    spectrum,
                    SpectrumNormalizer.Vendor.ZEGO,
                    2,
                    spectrumEpoch,
                )
            }
        })
    }

    /**
     * De-duplicates drop logs by generation, source and reason. Once more than 200 keys have built
     * up, the set is emptied and reseeded with the current key, so memory stays bounded and old
     * keys may log again.
     */
    private fun shouldLogMusicCallbackDrop(source: String, session: MusicCallbackSession?, reason: String): Boolean {
        val key = "${session?.generation ?: -1L}:$source:$reason"
        synchronized(musicCallbackDropLogLock) {
            if (!musicCallbackDropLogKeys.add(key)) return false
            if (musicCallbackDropLogKeys.size > 200) {
                musicCallbackDropLogKeys.clear()
                musicCallbackDropLogKeys.add(key)
            }
            return true
        }
    }

    /**
     * Resets all per-song state, opens a new session, registers its handler, and only then loads,
     * so every load and state callback is checked against this session. A negative default track
     * selects 0 and leaves nothing pending.
     */
    private fun startMusicInternal(request: PendingMusicStartRequest) {
        logMusicApi(
            "startMusicInternal",
            "songId=${request.songId},url=${request.url},startPos=${request.startPos},defaultTrackIndex=${request.defaultTrackIndex},shouldPlay=${request.shouldPlay}",
        )
        mDefaultTrackIndex = request.defaultTrackIndex
        mCurrentSongId = request.songId
        mCurrentMusicUrl = request.url
        mCurrentMusicPositionMs = request.startPos
        mCurrentMusicDurationMs = 0L
        mCurrentTrackIndex = request.defaultTrackIndex.takeIf { it >= 0 } ?: 0
        mHasDispatchedTrackChangedForCurrentSong = false
        mLastDispatchedTrackIndexForCurrentSong = -1
        mShouldPlayWhenReady = request.shouldPlay
        mPreparedButNotStarted = false
        mPendingTrackApplySongId = request.songId.takeIf { request.defaultTrackIndex >= 0 }
        mPendingTrackApplyRetryCount = 0
        mIsMusicPlaying.set(false)
        val callbackSession = createMusicCallbackSession(request.songId, request.url)
        registerMusicEventHandler(callbackSession)
        mediaPlayer?.loadResource(request.url) { errorCode ->
            logMusicApi("onLoadResource", "songId=${request.songId},errorCode=$errorCode")
            // A load that finishes after a stop or another start belongs to a closed session and
            // is ignored.
            if (!isCurrentMusicCallbackSession(callbackSession, "onLoadResource", null, null)) return@loadResource
            // On success the order is: report loaded (1), apply the pending track, seek to
            // startPos, apply the volume, then start or hold paused. On failure the code reports
            // -1 with the error and closes the session.
            if (errorCode == 0) {
                dispatchMusicState(callbackSession, 1, 0, "onLoadResource", false)
                tryApplyPendingDefaultTrack("onLoadResource")
                mediaPlayer?.seekTo(request.startPos) {}
                applyZegoMusicVolume()
                if (mShouldPlayWhenReady) {
                    mPreparedButNotStarted = false
                    mediaPlayer?.start()
                    mIsMusicPlaying.set(true)
                    logMusicApi("onLoadResource", "stage=autoStart")
                } else {
                    mPreparedButNotStarted = true
                    mIsMusicPlaying.set(false)
                    dispatchMusicState(callbackSession, 2, 0, "onLoadResource", false)
                    logMusicApi("onLoadResource", "stage=preparedPause")
                }
            } else {
                mPreparedButNotStarted = false
                mIsMusicPlaying.set(false)
                clearPendingTrackApply()
                dispatchMusicState(callbackSession, -1, errorCode, "onLoadResource", false)
                invalidateMusicCallbackSession("onLoadResourceError")
                logMusicApi("onLoadResource", "stage=error,errorCode=$errorCode")
            }
        }
    }

    /**
     * Applies the requested default track once the player knows its track count. A stale song ID
     * clears the request. With a target out of range and a count other than 1, it retries up to 5
     * times on later callbacks and then falls back to track 0. For example, target 1 with one
     * track falls back right away.
     */
    private fun tryApplyPendingDefaultTrack(source: String) {
        val pendingSongId = mPendingTrackApplySongId ?: return
        if (pendingSongId != mCurrentSongId) {
            logMusicApi(
                "tryApplyPendingDefaultTrack",
                "source=$source,result=skipStaleSong,pendingSongId=$pendingSongId,currentSongId=$mCurrentSongId,retryCount=$mPendingTrackApplyRetryCount",
            )
            clearPendingTrackApply()
            return
        }
        val targetTrackIndex = mDefaultTrackIndex
        val trackCount = getAudioTrackNumber()
        if (targetTrackIndex < 0 || targetTrackIndex >= trackCount) {
            // The track count may not be known yet; retry on later progress callbacks
            if (trackCount != 1 && mPendingTrackApplyRetryCount < ZEGO_PENDING_TRACK_PROGRESS_RETRY_MAX_COUNT) {
                mPendingTrackApplyRetryCount += 1
                logMusicApi(
                    "tryApplyPendingDefaultTrack",
                    "source=$source,result=keepPending,trackCount=$trackCount,trackIndex=$targetTrackIndex,retryCount=$mPendingTrackApplyRetryCount",
                )
                return
            }
            mCurrentTrackIndex = 0
            dispatchAudioTrackChangedIfNeeded(0)
            logMusicApi(
                "tryApplyPendingDefaultTrack",
                "source=$source,result=fallbackDefaultTrack,trackCount=$trackCount,trackIndex=$targetTrackIndex,retryCount=$mPendingTrackApplyRetryCount",
            )
            clearPendingTrackApply()
            return
        }
        mediaPlayer?.setAudioTrackIndex(targetTrackIndex)
        mCurrentTrackIndex = targetTrackIndex
        dispatchAudioTrackChangedIfNeeded(targetTrackIndex)
        logMusicApi(
            "tryApplyPendingDefaultTrack",
            "source=$source,result=applied,trackCount=$trackCount,trackIndex=$targetTrackIndex,retryCount=$mPendingTrackApplyRetryCount",
        )
        clearPendingTrackApply()
    }

    /**
     * Snapshot of a startMusic call, so the call can be queued during a reload and replayed
     * unchanged.
     */
    private data class PendingMusicStartRequest(
        val songId: String,
        val url: String,
        val startPos: Long,
        val defaultTrackIndex: Int,
        val shouldPlay: Boolean,
    )

    /**
     * Identifies one song's callback lifetime; generation and songId are the fields compared. url
     * and createdAtMs appear only in logs.
     */
    private data class MusicCallbackSession(
        val generation: Long,
        val songId: String,
        val url: String,
        val createdAtMs: Long,
    )

    companion object {
        /**
         * Timer fallback for starting the queued song when the player never reports NO_PLAY after
         * stop().
         */
        private const val ZEGO_MUSIC_STOP_SETTLE_DELAY_MS = 120L
        /**
         * Limit on how many times tryApplyPendingDefaultTrack keeps a default track pending before
         * falling back to track 0.
         */
        private const val ZEGO_PENDING_TRACK_PROGRESS_RETRY_MAX_COUNT = 5
    }
}
