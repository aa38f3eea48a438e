/*
 * Wraps a native player engine (PlayerControl and JPlayer) behind the IQHVCPlayerAdvanced API for
 * live and on-demand playback, and receives the engine's callbacks through PlayerCallback. A
 * caller configures a source with setDataSource. prepareAsync then either resolves a play URL
 * through scheduling or uses the source directly, and checkIfStartNativeEngine waits until
 * preparation, scheduling and a surface (or audio-only mode) are all ready before start() opens
 * the native player. Native messages arrive on engine threads in onPlayerMsg and are re-posted to
 * an EventHandler, where onPlayerMsgHandle turns them into listener calls, state changes and
 * decoder fallbacks. mPlayerLock guards mPlayerControl and mPlayerId, mHandlerLock guards
 * mEventHandler, and mCurrentState tracks the STATE_ lifecycle, while resolution switching, a GL
 * swap surface for filters, snapshots and recording, and statistics reporting are built on top of
 * this core.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.NonNull;
import com.qihoo.livecloud.config.JInstanceSetting;
import com.qihoo.livecloud.config.PlayerGlobalSetting;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.livecloud.utils.JStatInfo;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.livecloud.view.elgcore.effectshader.QHVCEditQualityEffect;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.resolution.QHVCResolutionMgr;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import android.annotation.SuppressLint;
import com.qihoo.livecloud.tools.BaseToolConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;
import java.util.HashMap;
import java.util.Iterator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import android.content.pm.PackageManager;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.utils.JTranserSEIUIDecodeNotify;
import java.io.File;
import android.view.TextureView;
import android.view.View;
import com.qihoo.videocloud.view.QHVCTextureView;
import com.qihoo.videocloud.model.QualityEffect;
import android.graphics.RectF;
import android.os.Message;
import com.qihoo.videocloud.model.MediaInformation;
import com.qihoo.videocloud.model.PlayerStatus;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import androidx.annotation.Nullable;
import com.qihoo.livecloud.tools.MD5;
import java.util.Random;
import com.qihoo.livecloud.view.elgcore.effectshader.QHVCEditQualityDrawer;
import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.VideoRecordConfig;
import java.util.Arrays;
import android.os.Handler;
import com.qihoo.videocloud.api.QHVCNet;
import com.qihoo.videocloud.p2p.P2PServerHelper;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
    private static final String TAG                                         = "QHVCPlayer";
    /**
     * Bit flags for hardware decoding by codec. They match the 1 and 2 bits that setUseHw ORs into
     * its mask, so a mask of 3 lets both H.264 and H.265 use hardware.
     */
    private static final int PLAYER_HW_FLAG_H264                            = 0x0001;
    private static final int PLAYER_HW_FLAG_H265                            = 0x0002;
    /**
     * Per-instance log tag set in the constructor from Object's identity hash. Every log call
     * passes it, so logs from several players running at once can be told apart.
     */
    private        String              mObjTag                 = "";
    /**
     * Session id fixed at prepareAsync. Fallback paths append a SESSION_ID_SUFFIX_ value to this
     * base rather than to the current mSessionId, so suffixes never pile up across repeated
     * fallbacks.
     */
    private        String              mSessionIdInitValue;
    /**
     * Current statistics session id. It comes from the sessionId option, or prepareAsync generates
     * it as an MD5 of the time plus a random int. It is replaced on decoder fallback and when a
     * resolution switch adopts the second player's session.
     */
    private        String              mSessionId;
    /**
     * -1 means no shared stream. A value of 0 or more makes setPlayerId call setShared with it,
     * mPlayUrl and shareStreamId on every open.
     */
    private        int                 mVideoStream            = -1;
    /**
     * Set from the shareStreamId option. When it is non-zero, a hardware decoder failure also
     * reports error 1012/10008 to the app before the software fallback.
     */
    private        long                shareStreamId            = 0;
    private        ListenerInfo         mListenerInfo;
    /**
     * Native engine wrapper. initPlayerControl creates it lazily, switchResolutionDoImpl replaces
     * it with the second player's control, and release nulls it. Every access here that can race
     * with native callbacks takes mPlayerLock first.
     */
    private        PlayerControl        mPlayerControl;
    /**
     * Only the value 1 is forwarded to the engine, by setAdapterDecoderFlag in setPlayerId. Any
     * other value leaves the engine default.
     */
    private              int       mAdapterFlag                 = 0;
    /**
     * Holds one of the STATE_ constants. It is volatile because native callback threads, the
     * progress timer thread and the event handler all read it. setCurState writes it with a log
     * line, while switchResolutionDoImpl writes it directly.
     */
    private volatile     int       mCurrentState                = STATE_UNINIT;
    /**
     * Reentrant lock, so start, setPlayerId and the open methods can call helpers that take it
     * again (initPlayerControl, setPlayMode, setUseQy265dec) without deadlocking themselves.
     */
    private final        ReentrantLock mPlayerLock              = new ReentrantLock();
    /**
     * Guards mEventHandler so posts from native threads do not race release or finalize when they
     * null it. A post after that point is silently dropped.
     */
    private final        ReentrantLock mHandlerLock             = new ReentrantLock();
    /**
     * Native player handle, where 0 means no native player is open. getHandle truncates it to int
     * for listener callbacks, and most ListenerInfo calls skip themselves when that int is 0.
     */
    private              long      mPlayerId                    = 0;
    /**
     * When greater than 0, a buffering start is announced to the ordinary buffering listener only
     * after this many milliseconds of continuous buffering. Progress and stop events then pass
     * only if that start was announced.
     */
    private              int       bufferingEventNotifyDelayMS  = 0;
    /**
     * True once the delayed buffering start has been announced. internalBufferingEventStop clears
     * it, and internalBufferingEventProgress reads it to decide whether progress is passed on.
     */
    private              boolean   isBufferingEventNotify       = false;
    /**
     * 0 means live and 1 means VOD, as tested by isLive and isVod. Set once by setDataSource.
     */
    private              int       mPlayType;
    private              String    mPlayUrl;
    private              String    mPlayScene;
    /**
     * Scheduling endpoint for live sources. The SDK config overrides this default in the
     * constructor, and the scheduleUrl option overrides it in setDataSource.
     */
    private              String       mScheduleUrl                         = "https://schedule.example/";
    /**
     * Protocol used to open the engine. The value 2 sends start() to relayPlay and selects the
     * GL-synchronised path in setPlayBackRate. prepareAsync sets 2 or 8 itself, and a scheduling
     * success overwrites it with the server's protocol.
     */
    private              int          mReturnProto                         = 8;
    /**
     * Encode type sent with the scheduling request; the option only accepts h264 or h265.
     */
    private              String       mScheduleEncodeType                  = "h265";
    private              ILiveCloudDisplay mCurrentDisplay;
    /**
     * Cloud-control settings merged with user JSON. It stays null until initPlayerSetting parses a
     * config, and many checks fall back to defaults or skip their feature while it is null.
     */
    private              PlayerSettings mPlayerSettings           = null;
    /**
     * "audio", "video" or anything else for both. cStreamType maps it to 0, 1 or 2 for the engine,
     * and the "audio" value also lets the engine start without a surface.
     */
    private              String       mStreamType                          = "all";
    /**
     * 10 is software decode and 11 hardware decode, as getDecoderMode and setUseHw read them.
     * setDecoderMode lets 11 through only when settings and the device allow hardware decoding.
     */
    private              int          mDecodeMode                          = 10;
    /**
     * Process-wide flag set by GlobalSettingInit. When true, the swap surface path is forced and
     * an extra Surface is handed to the engine for software-decoded first frames.
     */
    private static final AtomicBoolean mUseSoftFirstFrame         = new AtomicBoolean(false);
    /**
     * Process-wide flag set by GlobalSettingInit. When true, a live source with no surface yet is
     * reported prepared at once instead of waiting for a surface.
     */
    private static final AtomicBoolean mStartImmediately         = new AtomicBoolean(false);
    /**
     * Whether the engine is decoding in hardware. setUseHw sets it from the requested mask and
     * reportPlayStart refreshes it from the engine. While it is true, resolution switching and
     * automatic checks are refused.
     */
    private volatile     boolean   mHwDecode                           = false;
    private              int       mHwDecodeType                        = 0;
    /**
     * Set when hardware decoding of that codec fails, so that setUseHw no longer offers hardware
     * for it for the rest of this instance's life. Each instance starts with both flags clear.
     */
    private              boolean   m264HwDecodeFailed                   = false;
    private              boolean   m265HwDecodeFailed                   = false;
    /**
     * 1 when the stream is H.265. The value comes from scheduling or from the handleType argument.
     * It is passed to openLivePlayer and reported to listeners as info 2007.
     */
    private              int       mIsHevc                          = 0;
    /**
     * Set by resumePlay after an H.265 failure and cleared by stop. In the shown code it only
     * changes the label the scheduling callback passes to checkIfStartNativeEngine.
     */
    private              boolean   mFailedHevcplayback          = false;
    private              int       mDelaySecond                         = 0;
    /**
     * Layout used by getTransformMatrix: 0 fits the video inside the surface, 1 fills the surface,
     * and any other value stretches. The renderMode option accepts 0 to 2.
     */
    private              int       mRenderMode                          = 0;
    /**
     * Bit mask from the playMode option, also forwarded to the engine. Bit 4 allows pause on live,
     * and bit 4 or bit 0x10 lets start() resume a paused live stream.
     */
    private              int       mPlayMode                            = 1;
    /**
     * When greater than 0, each open passes it to setPreviewDuration. Only the previewDuration
     * option sets it, and only when the play type is 0.
     */
    private              int       previewDurationMillis                    = 0;
    private              int       previewLoopTimes                      = -1;
    /**
     * addToGroup stores a request here when no PlayerControl exists yet. setPlayerId replays it
     * once and then clears the flag.
     */
    private              boolean   mAddToGroup                   = false;
    private              int       mGroup                               = 0;
    /**
     * Control mode passed to every PlayerSettings parse; the option accepts 1 to 3.
     */
    private              int       mCloudCtrolMode                      = 1;
    private              String       mChannelId;
    /**
     * Source address. Once it is non-empty, setDataSource refuses further calls. With no play URL
     * and no scheduling, prepareAsync copies it into mPlayUrl.
     */
    private              String       mSn;
    private              String       mProductId;
    private              String       mSign;
    /**
     * Set by the format-not-supported error (-930), so that the init failure (-1001) that follows
     * is swallowed once instead of raising a second error.
     */
    private              boolean      mFormatNotSupport                      = false;
    /**
     * True from the first buffer status in replayStatusUpdate until the next play status. It tells
     * start, progress and stop apart.
     */
    private              boolean   mBufferingUpdate                 = false;
    /**
     * Desired mute state, kept even while no native player exists. setPlayerId, buffering stop and
     * switchResolutionDoImpl reapply it to the engine.
     */
    private              boolean   mMute                                      = false;
    /**
     * -1 means unset and the engine default is used. Otherwise the transport_protocol option holds
     * 0, 1 or 2 and each open passes it to setTransport.
     */
    private              int       mTransportProtocol                   = -1;
    /**
     * Background state last requested through disableRender. setPlayerId reapplies it to each new
     * native player, and decoder fallbacks re-send it.
     */
    private              boolean   mInBackground                        = false;
    private              float     mPlayBackRate                        = PLAYBACK_RATE_DEFAULT;
    /**
     * Start position in ms for the next VOD open through replay. seekTo and the position option
     * set it, and the decoder fallbacks reset or refresh it.
     */
    private              int       mSeekTo                              = 0;
    /**
     * Whether VOD opens and seeks ask for an exact position, from the positionAccurate option.
     */
    private              boolean   mSeekToAccurate                        = false;
    /**
     * Marks a seek in flight. The next buffering stop in replayStatusUpdate reports seek complete
     * and clears it, and while it is set automatic resolution checks are skipped.
     */
    private              boolean   mIsSeek                              = false;
    private volatile     IQHVCPlayerAdvanced.DataCallBackListener dataCallBackListener;
    /**
     * Direct buffer the engine fills with audio while audio capture runs. onMessage forwards audio
     * frames only while this field is non-null.
     */
    private              ByteBuffer   mAACByteBuffer                          = null;
    /**
     * 40960 bytes, the same figure startRecordAAC passes as a literal.
     */
    private final        int       AAC_BUFFER_SIZE                      = 1024 * 40;
    /**
     * The frame callback request is remembered here so that setPlayerId can register it again on
     * every newly opened native player.
     */
    private              int       mExpectHeight;
    private              int       mExpectWidth;
    private              int       mExpectFps;
    private              Map<String, Object> mExpectOption;
    private              LinkedList<ILiveCloudDisplay> mDisplayList                  = null;
    /**
     * True when a display is waiting for a handle. setPlayerId hands the new id to mCurrentDisplay
     * once, and stop and resumePlay set it again for the next open.
     */
    private boolean firstSetDisplay                                      = false;
    private String decryptKey;
    /**
     * True once startRender has been called for the current play. setDisplay uses it to start a
     * newly chosen display right away, and stop clears it.
     */
    private boolean mFirstFrame                                         = false;
    /**
     * When true at start(), initPlayerControl holds a bright-screen wake lock, and release frees
     * it.
     */
    private boolean mScreenOnWhilePlaying                               = false;
    private PowerManager.WakeLock mWakeLock                             = null;
    /**
     * True after an audio-ready message reported a stream without video. A later video-ready then
     * only starts the display instead of reporting play start again.
     */
    private volatile boolean onlyAudioPlay                              = false;
    private volatile boolean videoReadyMsgReceive                       = false;
    private volatile boolean audioReadyMsgReceive                       = false;
    /**
     * Stops completion from being announced twice. start, seekTo and liveFlushBuffer clear it, and
     * automatic resolution checks are skipped while it is true.
     */
    private volatile boolean isPlayComplete                             = false;
    /**
     * Surface the engine decodes into. It wraps either the caller's SurfaceTexture directly or the
     * swap texture created by SurfaceTextureEGLSurface. A non-null value is one way for
     * checkIfStartNativeEngine to see that a surface is ready.
     */
    private Surface mSurfaceRead                                        = null;
    /**
     * Extra Surface for software-decoded first frames, used only when mUseSoftFirstFrame is set.
     * The GL surface's soft listener creates and releases it.
     */
    private Surface mSurfaceReadForSoft                                 = null;
    /**
     * Last caller texture. The direct path compares against it to detect a new texture, and
     * snapshot and quality filters rebind it after switching to the swap surface.
     */
    private SurfaceTexture mSurfaceTextCache                            = null;
    /**
     * Texture passed to the last setSurface call. A second null in a row is ignored by comparing
     * against it.
     */
    private SurfaceTexture mSurfaceTextureCheck                         = null;
    /**
     * When true, frames are drawn through SurfaceTextureEGLSurface before they reach the caller's
     * texture. Filters, subtitles, snapshots from the GL surface, encoder recording and the soft
     * first frame all need this path.
     */
    private boolean mUseSwapSurface = false;
    /**
     * Tasks that useSwapSurface queued before the GL surface had a first frame. reportPlayStart
     * runs them and then clears the list.
     */
    private List<Runnable> mUseSwapSurfaceRunnables;
    /**
     * Makes the first-frame info and statistic fire once for each prepareAsync.
     */
    private boolean mIsFirstFrame                                     = false;
    /**
     * Latest engine figures from onUpdateStatus, used as fallbacks in the session-stop record.
     * They are reset after a resolution switch closes the old session.
     */
    private long mAverageBitrate                                        = 0;
    private long mAverageFps                                            = 0;
    private long mAudioBitrate                                          = 0;
    /**
     * Media information snapshot taken at play start and after a resolution switch.
     * statsSessionStop reads it when a session ends.
     */
    Map<String, Object> mMediaInfoMap                                         = null;
    /**
     * Hashtable of counters keyed by the KEY_STATS_ strings. statsCount increments them and
     * statsSessionStop reads them.
     */
    Map<String, Object> mStatsMap                                = new Hashtable<>();
    private int perfStatSecond;
    /**
     * Period in ms of the VOD progress and buffered-percent timer. The VOD_PROGRESS_CBGAP option
     * overrides the default.
     */
    private int mVodProgressCbGap                          = 1000;
    /**
     * Reset by start(). The first-frame time and qosDuration measure from it.
     */
    private long mPlayerStartTime                          = System.currentTimeMillis();
    /**
     * Set when the swap surface renders its first frame. dotPlayDuration measures played time from
     * it.
     */
    private long mStartRenderTime                          = System.currentTimeMillis();
    /**
     * 1 when the app feeds media itself through writeStream. prepareAsync then picks protocol 2,
     * and relayPlay adds the relay_param_src_outside flag.
     */
    private int mSrcOutSide                                             = 0;
    /**
     * AV sync monitoring: message 111 samples every avSyncStatisticsInterval ms, and info 2018 is
     * raised when the absolute AV difference stays above avDiffWarningThreshold for longer than
     * avSyncStatisticsDuration. initPlayerSetting replaces the threshold with a settings value of
     * at least 100 and the duration with one of at least 3000.
     */
    private int avSyncStatisticsInterval                                = 1 * 1000;
    private int avSyncStatisticsDuration                                = 10 * 1000;
    private int avDiffWarningThreshold                                  = 300;
    private long avSyncStatisticsStartTime                              = 0;
    private int avSyncLastAvDiff                                        = 0;
    /**
     * Passed with decryptKey to setDecryptKey on each open; the decrypt_type option sets it.
     */
    private int decryptType                        = 0;
    private int       mEntryMode                    = 0;
    /**
     * Interval given to JPlayer.setDelayCallBack when a delay listener is set. setOnDelayListener
     * only accepts values of 1000 or more.
     */
    private int delay_report_interval_ms           = 10 * 1000;

    // SEI信息
    private             int       mEnableAnalyzeSei                = 0; // 是否打开seiparser
    private             int       mEnableAnalyzeSeiDropSeiOutdate  = 1; // 是否打开对过期或者太前的sei丢弃策略
    private             int       mAnalyzeSeiMode                  = 0; // 用于标识那种方式采集的sei
    private int     videoWidth;         //使用中的视频宽度
    private int     videoHeight;        //使用中的视频高度
    private String  mHlsReferer;        // hls防盗链参数
    private String  mHttpHeader;        // http参数

    /**
     * One SEI registration. setupTransferSeiBridge registers every stored item on each newly
     * opened live player, so registrations made earlier still take effect.
     */
    private static class TransferSeiRegisterItem {
        String strUUID;
        int i_seiType;
    };

    // 当前播放源列表
    private String[] mSource;
    //当前动态切换的mSource数组的索引值
    private volatile int mSourceIndex;
    //动态切换索引的缓存值
    private volatile int mSourceIndexCache;
    // 分辨率切换相关： 用户设置的分辨率rids参数
    private String[] mSourceRids;

    /**
     * True when the current recording uses QHVCRecorderSDK fed through the swap surface instead of
     * the engine recorder. stopRecorder takes its branch from this flag.
     */
    private boolean mUseHdRedord                                        = false;
    /**
     * Sample aspect ratio from message -991. onPlayerMsg applies it to the width of the next size
     * change.
     */
    private int   mSarNum                                               = 0;
    private int   mSarDen                                               = 0;
    /**
     * Rotation in degrees from the file property message -601. getRotate, snapshots, recording
     * orientation and getTransformMatrix use it.
     */
    private   int mPropertyRotate                                      = 0;
    private   int mUserRotate                                          = 0;

    /**
     * Neutral filter defaults: brightness 0, contrast 1, saturation 1. They are pushed to the GL
     * surface on every setSurface.
     */
    private float mBrightnessValue                                      = 0.0f;
    private float mContrastValue                                        = 1.0f;
    private float mSaturationValue                                      = 1.0f;
    /**
     * Set when cloud or user filter values pass the range check. Setting it forces the swap
     * surface path in setSurface.
     */
    private boolean mUseFilter                                          = false;
    private boolean mEnableUndistort                                    = false;
    private int   mDistortType                                         = 0;
    private Map<Integer, Integer> mDistorParam;
    /**
     * Quality effects keyed by type. It is null until useQualityFilter(true), and the effect
     * methods check enableQualityFilter before touching it.
     */
    private ConcurrentHashMap<Integer, QHVCEditQualityEffect> qualityEffects;
    /**
     * Set when a snapshot forces the swap surface while paused. When the new swap texture is
     * created, the player seeks to the current position so a frame is drawn for the capture.
     */
    private AtomicBoolean mSnapPausing                                      = new AtomicBoolean(false);
    /**
     * Set by snapshot when it switches to the swap surface. While it is set, first-frame callbacks
     * from the GL surface do not run reportPlayStart again.
     */
    private AtomicBoolean mSnapSwithSurface                                 = new AtomicBoolean(false);
    /**
     * Set by release. From then on setSurface ignores every call.
     */
    boolean mReleasePlayer                                             = false;

    //清晰度自适应
    QHVCResolutionMgr mResolutionMgr;
    /**
     * True while automatic resolution adaptation is on. It decides whether checks 108 and 109 act,
     * and whether switches are counted as automatic or manual.
     */
    private volatile        boolean            isResolutionAdapt           = false;
    private volatile        DelayListener delayCallBackListener     = null;
    private volatile QHVCSwitchResolutionListener  switchResolutionListener    = null;
    private volatile boolean                   isRecording;
    /**
     * Allows one first-screen resolution check after play start. That check clears it, and so does
     * any switch attempt.
     */
    private volatile boolean                      mIsSwitchFastCheck      = true;
    /**
     * Set when a switch is stopped. The next automatic switch then skips one extra level if that
     * is not past the last source.
     */
    private volatile boolean                      mIsPrevSwitchFailed     = false;
    /**
     * Counts automatic switches aimed at the last source. After 2 tries no more are made, and an
     * automatic switch to any other index resets it.
     */
    private int                                   mLastIndexSwitchTryCount              = 0;

    /**
     * Readiness flags that checkIfStartNativeEngine combines: prepareAsync called, scheduling done
     * and a surface set, plus whether the engine still has to start and whether the start is an
     * internal restart after a decoder fallback. The fields are volatile because surface,
     * scheduling and handler threads write them.
     */
    private class PreStartStatus {
        volatile boolean isInternalReStart = false;
        volatile boolean isNeedStartNativeEngine = true;
        volatile boolean isScheduleSuc = false;
        volatile boolean isCallPrepareAsync = false;
        volatile boolean isAlreadySetSurface = false;

        @Override
        public String toString() {
            return "PreStartStatus{" +
                    "isNeedStartNativeEngine=" + isNeedStartNativeEngine +
                    ", isScheduleSuc=" + isScheduleSuc +
                    ", isCallPrepareAsync=" + isCallPrepareAsync +
                    ", isAlreadySetSurface=" + isAlreadySetSurface +
                    '}';
        }
    }
    private PreStartStatus mPreStartStatus;

    /**
     * GL swap-surface renderer. setSurface creates it lazily when the swap path is needed, and
     * stop releases it.
     */
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;

    private SurfaceTextureEGLSurface.GLThreadListener mGLThreadListener;

    private IQHVCPlayerAdvanced.SurfaceRenderListener mSurfaceRenderListener;

    /**
     * Recording listener for the current recording. startRecorder replaces it, and release clears
     * it.
     */
    private OnRecordListener mOnRecordListener;
    /**
     * Viewport set by setSurfaceViewport. A width or height of 0 or less makes getTransformMatrix
     * use the view size instead.
     */
    private int mSurfaceX;
    private int mSurfaceY;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    AudioInfo                            mAudioInfo;
    QHVCRecorderSDK                      mRecorderSDK;
    /**
     * Collects playback statistics through stat calls and answers needSwitchResolution, which
     * gates manual and automatic resolution switches.
     */
    QHVCPlayMonitor mPlayMonitor;
    private QHVCSdkConfig             mConfig;
    private Context                     mContext;
    private QHVCSubtitleManager mQHVCSubtitleManager     = new QHVCSubtitleManager();
    /**
     * Created only when neither the constructing thread nor the main thread has a Looper. release
     * and finalize quit its Looper.
     */
    private HandlerThread   mHandlerThread;
    private EventHandler    mEventHandler;
    /**
     * Control JSON received before settings or a native player existed. initPlayerSetting or
     * initPlayerControl merges it into mPlayerSettings and then clears it.
     */
    private String          mUserCloudJson                      = null;
    private boolean         enableQualityFilter                 = false;
    /**
     * Stored SEI registrations. It is synchronized on itself because registerTransferSei and
     * setupTransferSeiBridge can run on different threads.
     */
    private final List<TransferSeiRegisterItem>   mTransferSeiRegisters       = new ArrayList<>();
    /**
     * Copied in by setStatInfo and handed to StatStart when rtmpLive opens a player.
     */
    private JStatInfo         m_statInfo                              = new JStatInfo();
    /**
     * Cloned copy from setInstanceSetting, applied by rtmpLive to each live open.
     */
    private JInstanceSetting     m_instanceSetting                       = null;
    /**
     * Progress timer thread and its task. initTimer creates them and unInitTimer cancels them;
     * they are rebuilt after cancellation.
     */
    private Timer                mTimer                                  = null;
    private TimerTask            mTimerTask                              = null;

    // 延迟通知缓冲开始事件
    private Runnable delayBufferingEventStartRunable = new Runnable() {
        // Posted by internalBufferingEventStart when a notify delay is set, and removed by
        // internalBufferingEventStop. If it runs, buffering lasted at least
        // bufferingEventNotifyDelayMS, so the start is announced and the flag lets later progress
        // and stop events through.
        @Override
        public void run() {
            PlayerLogger.i(TAG, mObjTag, "buffering start event. notify delay: " + bufferingEventNotifyDelayMS);
            isBufferingEventNotify = true;
            mListenerInfo.onBufferingEventStartSafeCall();
        }
    };

    /**
     * App listener for transfer-SEI payloads. The bridge installed by setupTransferSeiBridge reads
     * it on each notification.
     */
    private IQHVCPlayerAdvanced.OnTransferSeiDecodeListener m_transferSEIListener = null;

    /**
     * Makes the arrival time of the first audio or video packet fed through writeStream get logged
     * once per prepareAsync.
     */
    private boolean mFirstWriteStream = true;

    // 播放中每20秒上报一次时长
    private Runnable durationReportRunnable = new Runnable() {
        // Re-posts itself even when not playing, so the chain keeps ticking while paused but
        // reports only in STATE_PLAYING. stop removes it, and release clears every handler
        // callback.
        @Override
        public void run() {
            if (mCurrentState == STATE_PLAYING) {
                qosDuration();
            }
            postDelayedMsg(this, 20000L);
        }
    };

    /**
     * Entry time taken from PlayerControl at construction and passed to setEntryTime on live
     * opens. Fallback paths and feed entry mode overwrite it with the negative markers shown in
     * the code.
     */
    private long mEntryTime;

    /**
     * Start parameter key asking the engine for packet callbacks. The open methods add it with
     * value 1 only when an OnPacketListener is set.
     */
    private static final String JNI_START_LIVE_PARAM_SET_PACKET_CALLBACK = "start_live_param_set_packet_callback";

    /**
     * Open parameter key that relayPlay sets to 1 when the app feeds data through writeStream.
     */
    private static final String JNI_RELAY_PARAM_SRC_OUTSIDE = "relay_param_src_outside";
    private static final String VERSION_2                               = "0.0.0.0";

    //统计信息
    /**
     * 统计RECORD次数
     */
    private static final String KEY_STATS_RECORD_COUNT_INT                                     = "rec";
    /**
     * 统计RECORD结果信息
     */
    private static final String KEY_STATS_RECORD_FAILED_COUNT_INT                              = "rec_er";
    /**
     * 统计的切换次数
     */
    private static final String KEY_STATS_AUTO_SWITCH_COUNT_INT                                = "sra";
    /**
     * 统计切换结果信息
     */
    private static final String KEY_STATS_AUTO_SWITCH_FAILED_COUNT_INT                         = "sra_er";
    /**
     * 统计手动切换次数
     */
    private static final String KEY_STATS_HAND_SWITCH_COUNT_INT                                = "srm";
    /**
     * 统计手动切换结果信息
     */
    private static final String KEY_STATS_HAND_SWITCH_FAILED_COUNT_INT                         = "srm_er";
    /**
     * 统计创建native对象
     */
    private static final String KEY_STATS_CREATE_NATIVE_INST_COUNT_INT                         = "seq";
    /**
     * Counts completed seeks. onSeekCompleteSafeCall increments it and the session stop reports
     * it.
     */
    private static final String KEY_STATS_SEEK_COUNT_INT                                       = "seek";

    /**
     * 统计切换错误原因
     */
    public static final String KEY_STATS_SWITCH_FAILED_REASON_INT                               = "swi_er";

    /**
     * Reason codes passed to switchResolutionStopInternal. In this code switchResolution and
     * switchResolutionStop use -1, pause -3, seekTo and liveFlushBuffer -4, stop -5,
     * setPlayBackRate -6, and completion or a failed switch -100.
     */
    public static final int SWI_ERR_CLOSE_BY_USER                                = -1;
    public static final int SWI_ERR_INVALID_PARAM                                = -2;
    public static final int SWI_ERR_PAUSE                                        = -3;
    public static final int SWI_ERR_SEEK                                         = -4;
    public static final int SWI_ERR_STOP                                         = -5;
    public static final int SWI_ERR_PLAYBACK_RATE                                = -6;
    public static final int SWI_ERR_OPEN_TIMEOUT                                 = -7;
    public static final int SWI_ERR_SECOND_PLAYER_OPEN_FAILED                    = -8;
    public static final int SWI_ERR_OTHER                                        = -100;

    /**
     * Suffixes for the statistics session that follows a fallback. resumePlay appends the HEVC one
     * to mSessionIdInitValue, and the hardware decoder failure handler appends the HW one.
     */
    public static final String SESSION_ID_SUFFIX_HEVC_FAILED                     = "__hevc_failed";
    public static final String SESSION_ID_SUFFIX_HW_FAILED                       = "__hw_failed";
    public static final String SESSION_ID_SUFFIX_SWITCH                          = "__switch";

    /**
     * P2P helper that reaches QHVCNet through reflection. setDataSource creates it, and calls fall
     * back to engine values when the P2P methods were not found.
     */
    private QHVCPlayer.NetHelper mNetHelper;

    private static final int DATA_SOURCE_TYPE_NONE                               = 0;
    /**
     * Packet type bits. writeStream treats types 1 and 2 as the first real audio or video packet
     * for its timing log.
     */
    private static final int DATA_SOURCE_TYPE_AUDIO                              = (1 << 0);
    private static final int DATA_SOURCE_TYPE_VIDEO                              = (1 << 1);
    /**
     * Time at prepareAsync, used to log first-packet and first-frame delays.
     */
    private long mStatBeginTick;

    /**
     * What codes for EventHandler messages. The code posts these numbers as literals, and the
     * MEDIA_PLAYER_ constants beside EventHandler carry the same values for its switch.
     */
    private static final int MSG_PLAYER_NOTIFY                                   = 100;
    private static final int MSG_PLAYER_PREPARE                                  = 101;
    private static final int MSG_PLAYER_PROGRESS_CHANGE                          = 102;
    private static final int MSG_PLAYER_COMPLETE                                 = 103;
    private static final int MSG_PLAYER_CACHE                                    = 104;
    private static final int MSG_PLAYER_INFO                                     = 105;
    private static final int MSG_PLAYER_ERROR                                    = 106;
    private static final int MSG_PLAYER_FIRST_SCREEN_SWITCH_RESOLUTION_CHECK     = 108;
    private static final int MSG_PLAYER_AUTO_SWITCH_RESOLUTION_CHECK             = 109;
    /**
     * Delay before the first automatic resolution check after play start. Later checks repeat
     * every second while adaptation stays on.
     */
    private static final int AUTO_SWITCH_CHECK_DELAY                             = 3500;
    private static final int MSG_STATS_LIVE                                      = 200;
    private static final int MSG_PLAYER_AUDIO_VOLUME_HEIGHT                      = 107;
    private static final int MSG_PLAYER_SWITCH_DO                                = 110;
    private static final int MSG_PLAYER_MONITOR_AV_SYNC                          = 111;
    private static final int MSG_PLAYER_CHECK_IF_TRIGGER_QUERY_SURFACE           = 112;

    private static final String VIDEO_FORMAT_H264                                = "h264";
    private static final String VIDEO_FORMAT_H265                                = "hevc";

    /**
     * Lifecycle states held in mCurrentState. Checks across the class compare against the literal
     * numbers, so these values must not change.
     */
    private static final int STATE_UNINIT                                        = 0;
    private static final int STATE_IDLE                                          = 1;
    private static final int STATE_PREPARING                                     = 2;
    private static final int STATE_PLAYING                                       = 3;
    private static final int STATE_PAUSED                                        = 4;
    private static final int STATE_STOP                                          = 5;
    private static final int STATE_COMPLETED                                     = 6;
    private static final int STATE_ERROR                                         = -1;

    /**
     * Period of the live statistics report. EventHandler re-posts message 200 with the same 60 s
     * figure.
     */
    private static final long STATS_LIVE_DELAY                                   = 60 * 1000;

    /**
     * Entry modes for setEntryMode. ENTRY_MODE_FEED also replaces mEntryTime with a marker.
     */
    public static final int ENTRY_MODE_NORMAL                            = 0;
    public static final int ENTRY_MODE_FEED                              = 1;

    /**
     * Tolerance around the default rate of 1.0; isDefaultPlayBackRate uses the same 0.05 margin as
     * literals.
     */
    public static final float FLOAT_EPSINON                              = 0.05f;
    public static final float PLAYBACK_RATE_DEFAULT                      = 1.0f;

    //FILTER
    public static final int FILTER_MODE_USER                             = 0;
    /**
     * Filter modes from settings. initPlayerSetting applies settings values only in cloud mode,
     * and setFilterValues accepts values only in user mode.
     */
    public static final int FILTER_MODE_CLOUD                            = 1;

    /**
     * Static, so the H.265 decoder library path is handed to the engine once per process, by the
     * first player that enables that decoder.
     */
    private static volatile boolean mIsSetLent265SoPath = false;


    /**
     * Without a Context the player cannot reach system services or package info, so the argument
     * is required.
     */
    public QHVCPlayer(@NonNull Context context) {
        // super.hashCode() here is Object's identity hash, so each instance gets its own tag.
        mObjTag = "" + super.hashCode();
        mEntryTime = PlayerControl.currentTimeMillis();
        mPlayerStartTime = System.currentTimeMillis();

        PlayerLogger.i(TAG, mObjTag, "QHVCPlayer construction");
        PlayerLogger.i(TAG, mObjTag, "QHVCPlayer device=" + Build.BRAND + "_" + Build.MODEL);

        Version.check("2.0.3.0");
        ModuleVersion.setPlayerVersion(QHVCPlayer.getVersion());
        // Only the application context is kept, so the player never holds on to an Activity.
        mContext = context.getApplicationContext();
        setAppContext(mContext);

        // With no global SDK config the constructor returns here, before the event handler,
        // listener holder, monitor, resolution manager and pre-start flags are created. The SDK
        // must therefore be configured before a player is constructed.
        mConfig = QHVCSdk.getInstance().getConfig();
        if (null == mConfig) {
            PlayerLogger.e(TAG, mObjTag, "global config not init!");
            return;
        }

        String configScheduleUrl = mConfig.getScheduleUrl();
        if (!TextUtils.isEmpty(configScheduleUrl)) {
            mScheduleUrl = configScheduleUrl;
            PlayerLogger.i(TAG, mObjTag, "schedule url: " + mScheduleUrl);
        }

        // Get the looper of main thread as main event loop.
        Looper looper = Looper.myLooper();
        // Events run on the constructing thread's Looper when it has one, otherwise on the main
        // Looper. A dedicated HandlerThread is made only when neither is available, and listener
        // callbacks then arrive on that thread.
        if (looper == null) {
            looper = Looper.getMainLooper();
            if (looper == null) {
                // Create our own Looper if this thread is a pure thread.
                mHandlerThread = new HandlerThread("QHVCPlayerEventThread", Process.THREAD_PRIORITY_FOREGROUND);
                mHandlerThread.start();
                looper = mHandlerThread.getLooper();
            }
        }
        // Every later post goes through this handler, so app callbacks arrive on the chosen
        // Looper's thread.
        mEventHandler = new EventHandler(looper);

        // The listener holder keeps a reference back to this player to read its handle, locks and
        // recording state.
        mListenerInfo = new ListenerInfo(this);
        mPlayMonitor = new QHVCPlayMonitor();

        //清晰度自适应
        mResolutionMgr = new QHVCResolutionMgr();

        mPreStartStatus = new PreStartStatus();
    }

    /**
     * Stores the two process-wide flags before forwarding to the native global init; values above
     * 0 count as enabled. Players created earlier also read the new values on their next surface
     * or start decision.
     */
    public static int GlobalSettingInit(PlayerGlobalSetting pgs) {
        mUseSoftFirstFrame.set(pgs.getUseSoftFirstFrame() > 0);
        mStartImmediately.set(pgs.getStartImmediately() > 0);
        return JPlayer.GlobalSettingInit(pgs);
    }

    /**
     * Forwards the URL to the engine's static preload, which needs no player instance.
     */
    public static void PreloadUrl(String url) {
        JPlayer.PreloadUrl(url);
    }

    // 0: 仅音频, 1: 仅视频, 2: 音视频
    private int cStreamType() {
        if (mStreamType.equals("audio")) {
            return 0;
        } else if (mStreamType.equals("video")) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Gate that starts playback once every precondition holds: prepareAsync was called, scheduling
     * succeeded and the engine has not been started yet. It also needs a surface, an audio-only
     * stream type, or a live source with mStartImmediately; with none of these it posts message
     * 112 so the handler keeps asking for a surface. For an internal restart after a decoder
     * fallback it calls start() itself; otherwise, while PREPARING, it posts 101 so onPrepared
     * reaches the app, which is expected to call start().
     */
    private void checkIfStartNativeEngine(String from) {
        if (mPreStartStatus.isCallPrepareAsync && mPreStartStatus.isScheduleSuc) {
            if (mPreStartStatus.isNeedStartNativeEngine) {
                if (mSurfaceRead != null) {
                    // Cleared before start() or the prepared message is issued, so a later surface
                    // or scheduling callback cannot trigger a second start.
                    mPreStartStatus.isNeedStartNativeEngine = false;
                    if (mPreStartStatus.isInternalReStart) {
                        mPreStartStatus.isInternalReStart = false;
                        PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine -- internal restart");
                        start();
                    } else {
                        if (mCurrentState == 2) {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine -- notify start native player engine");
                            sendMsg(101);
                        } else {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine. mCurrentState = " + mCurrentState);
                        }
                    }
                } else if (TextUtils.equals(mStreamType, "audio")) {
                    mPreStartStatus.isNeedStartNativeEngine = false;
                    if (mPreStartStatus.isInternalReStart) {
                        mPreStartStatus.isInternalReStart = false;
                        PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine -- internal restart -- ONLY_AUDIO");
                        start();
                    } else {
                        if (mCurrentState == 2) {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine -- notify start native player engine -- ONLY_AUDIO");
                            sendMsg(101);
                        } else {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine. mCurrentState = " + mCurrentState + " -- ONLY_AUDIO");
                        }
                    }
                } else if (mStartImmediately.get() && isLive()) {
                    mPreStartStatus.isNeedStartNativeEngine = false;
                    if (mPreStartStatus.isInternalReStart) {
                        mPreStartStatus.isInternalReStart = false;
                        PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine -- internal restart -- StartImmediately");
                        start();
                    } else {
                        if (mCurrentState == 2) {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine -- notify start native player engine -- StartImmediately");
                            // In the immediate-start branch onPrepared runs at once on the current
                            // thread instead of through message 101.
                            mListenerInfo.onPreparedSafeCall();
                        } else {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine. mCurrentState = " + mCurrentState + " -- StartImmediately");
                        }
                    }
                } else {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine. surface = " + mSurfaceRead);
                    // Message 112 makes the handler raise info 2010 every 50 ms until a surface is
                    // set or the engine no longer needs starting.
                    sendMsg(112);
                }
            } else {
                PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine. already notify start");
            }
        } else {
            PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine. param not ready. " + mPreStartStatus.toString() + " surface = " + mSurfaceRead);
        }
    }

    /**
     * Requests a server address for the current session with the configured delay, sign, encode
     * type and stream type; the answer arrives asynchronously. On success (event 4 with an
     * address) the callback takes the protocol, play URL and H.265 flag, returns to PREPARING,
     * marks scheduling done and re-runs the start gate. On failure (event 5) it enters ERROR and
     * posts error 1001/10002.
     */
    private void doPrepare(int obtainServerWay) {
        PlayerLogger.i("QHVCPlayer", mObjTag, " doPrepare, sid=" + mSessionId + " mScheduleUrl=" + mScheduleUrl
                + " mDelaySecond=" + mDelaySecond
                + ",encodeType: " + mScheduleEncodeType
                + ",streamType:" + mStreamType);
        Schedule.scheduleDoscheduling(mSessionId, mScheduleUrl, mDelaySecond, "0", null, 0, 1, null, null, mSign,
                mScheduleEncodeType, "sd", mStreamType, new ScheduleCallBack() {
                    @Override
                    public void scheduleState(int event, int status_code, String id, ServerAddrs serverAddress) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "enent=" + event
                                + " sid=" + id
                                + " serverAddress: " + (serverAddress != null ? serverAddress.toString() : " null"));

                        // 4: scheduling succeeded, 5: scheduling failed
                        if (event == 4 && serverAddress != null) {
                            PlayerLogger.d("QHVCPlayer", serverAddress.toString());
                            mReturnProto = serverAddress.getProto();
                            mPlayUrl = serverAddress.getMainAddr();
                            mIsHevc = serverAddress.getIsH265();

                            setCurState(2);
                            mPreStartStatus.isScheduleSuc = true;
                            if (mFailedHevcplayback) {
                                checkIfStartNativeEngine("scheduleSucCallback_FailedHevcplayback");
                            } else {
                                checkIfStartNativeEngine("scheduleSucCallback");
                            }
                        } else if (event == 5) {
                            setCurState(-1);
                            sendMsg(106, 1001, 10002);
                        }
                    }
                });
    }

    /**
     * Reports the time from mPlayerStartTime, which start() resets, to the first rendered frame as
     * statistic 3101, with play type, mode and product id. A non-positive difference is logged and
     * nothing is sent.
     */
    private void dotFirstFrameTime() {
        String bsid = mConfig.getGodSeesBsid();
        long firstFrameTime = System.currentTimeMillis() - mPlayerStartTime;
        if (firstFrameTime > 0) {
            Map<String, String> extras = new HashMap<>();
            extras.put("fsrt", String.valueOf(firstFrameTime));
            extras.put("playtype", String.valueOf(mPlayType));
            extras.put("playmode",String.valueOf(mPlayMode));
            if(!TextUtils.isEmpty(mProductId)){
                extras.put("product_id",mProductId);
            }
            Stats.notifyCommonStat(mSessionId, bsid, 3101, 0, extras);
        } else {
            PlayerLogger.w("QHVCPlayer", mObjTag, " dotFirstFrameTime failed, first frame time error, time: " + firstFrameTime);
        }
    }

    /**
     * Reports the wall time since mStartRenderTime as statistic 3102. It is skipped when there is
     * no bsid or session id, and stop calls it on every stop.
     */
    private void dotPlayDuration() {
        String bsid = mConfig.getGodSeesBsid();
        if (!TextUtils.isEmpty(bsid) && !TextUtils.isEmpty(mSessionId)) {
            long playDuration = System.currentTimeMillis() - mStartRenderTime;
            Map<String, String> extras = new HashMap<>();
            extras.put("playduration", String.valueOf(playDuration));
            extras.put("playtype", String.valueOf(mPlayType));
            extras.put("playmode",String.valueOf(mPlayMode));
            if(!TextUtils.isEmpty(mProductId)){
                extras.put("product_id",mProductId);
            }
            Stats.notifyCommonStat(mSessionId, bsid, 3102, 0, extras);
        }
    }

    /**
     * Compares by identity rather than equals, under the list's monitor, so the same display
     * object is recognised even if its class overrides equals.
     */
    private boolean find(ILiveCloudDisplay display) {
        if (mDisplayList == null || mDisplayList.size() <= 0) {
            return false;
        }

        boolean bContains = false;
        synchronized (mDisplayList) {
            Iterator iterator = mDisplayList.iterator();
            while (iterator.hasNext()) {
                ILiveCloudDisplay displayInList = (ILiveCloudDisplay) iterator.next();
                if (displayInList == display) {
                    bContains = true;
                    break;
                }
            }
            return bContains;
        }
    }

    /**
     * Returns -1 when no engine or native player exists; otherwise the engine fills audioInfo and
     * its return code comes back.
     */
    private int getAudioInfo(AudioInfo audioInfo) {
        mPlayerLock.lock();
        try {
            if (mPlayerControl == null)
                return -1;
            if (mPlayerId == 0)
                return -1;
            return mPlayerControl.getAudioInfo(mPlayerId, audioInfo);
        } finally {
            mPlayerLock.unlock();
        }

    }

    /**
     * Truncates the 64-bit native id to int. Listener calls receive this value and most of them
     * skip themselves when it is 0.
     */
    private int getHandle() {
        return (int) mPlayerId;
    }

    public static String getNativeVersion() {
        return PlayerControl.getNativeVersion();
    }

    /**
     * Adds file rotation and user rotation and subtracts 360 once. With both parts below 360 the
     * result stays in 0..359; for example, 270 + 180 = 450 gives 90.
     */
    private int getRotate() {
        int rotate = getPropertyRotate() + getUserRotate();
        return rotate >= 360 ? rotate - 360 : rotate;
    }

    /**
     * Returns -1 without a native player; otherwise the engine's current flag for that H.265
     * decoder.
     */
    private int getUseLent265dec() {
        mPlayerLock.lock();
        try {
            if (mPlayerId == 0)
                return -1;
            if (mPlayerControl == null)
                return -1;
            return mPlayerControl.getUseLent265dec(mPlayerId);
        } finally {
            mPlayerLock.unlock();
        }
    }

    private int getUseQy265dec() {
        mPlayerLock.lock();
        try {
            if (mPlayerId == 0)
                return -1;
            if (mPlayerControl == null)
                return -1;
            return mPlayerControl.getUseQy265dec(mPlayerId);
        } finally {
            mPlayerLock.unlock();
        }
    }

    public static String getVersion() {
        return BaseToolConfig.GetUnifiedVersion();
    }

    /**
     * Creates the PlayerControl once and pushes user, channel, SN and session id into it on every
     * start. It takes the bright-screen wake lock when requested and merges any pending user
     * control JSON into the settings. Exceptions are logged and swallowed so start() can continue;
     * the type argument is used only in the log.
     */
    @SuppressLint("Wakelock")
    private void initPlayerControl(int type) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "initPlayerControl playType=" + playTypeStr(type));
        mPlayerLock.lock();
        try {
            if (mPlayerControl == null) {
                mPlayerControl = new PlayerControl();
            }

            mPlayerControl.setUid(mConfig.getUserId());
            mPlayerControl.setCid(mChannelId);
            mPlayerControl.setSN(mSn);
            mPlayerControl.setSid(mSessionId);
            if (mScreenOnWhilePlaying) {
                if (mWakeLock == null) {
                    PowerManager pm = (PowerManager) mContext
                            .getSystemService(Context.POWER_SERVICE);
                    // The wake lock is created once and reused. release() frees it only while
                    // mScreenOnWhilePlaying is still true.
                    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                            getClass().getName());
                }
                if (!mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                }
            }

            if (mPlayerSettings != null && !TextUtils.isEmpty(mUserCloudJson)) {
                PlayerSettings ps = PlayerSettings.internalFromJsonStr2(mPlayerSettings, mUserCloudJson, mCloudCtrolMode);
                if (ps != null) {
                    mPlayerSettings = ps;
                    PlayerLogger.d("QHVCPlayer", "set user player setting success 2 mUserCloudJson=" + mUserCloudJson);
                    mUserCloudJson = null;
                }
            }

        } catch (Exception e) {
            PlayerLogger.e("QHVCPlayer", e.getMessage());
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Builds mPlayerSettings from the cloud config and layers pending user JSON on top. Cloud-mode
     * filter values apply only if all three are in range (brightness -0.2..0.35, contrast
     * 0.9..1.6, saturation 0.15..2.0); for example, contrast 1.8 turns the filter off entirely. AV
     * sync limits are taken only at 100 ms and 3000 ms or more, the decode mode is normalised, and
     * a positive max analyze duration is written into the settings.
     */
    private void initPlayerSetting(int maxAnalyzeDuration, int decodeMode) {
        PlayerSettings ps = PlayerSettings.fromJsonStr(CloudControlManager.getInstance().getConfigJson(), mCloudCtrolMode);
        if (ps != null) {
            mPlayerSettings = ps;
            if (!TextUtils.isEmpty(mUserCloudJson)) {
                PlayerSettings ps2 = PlayerSettings.internalFromJsonStr2(mPlayerSettings, mUserCloudJson, mCloudCtrolMode);
                if (ps2 != null) {
                    mPlayerSettings = ps2;
                    PlayerLogger.d("QHVCPlayer", "set user player setting success mUserCloudJson=" + mUserCloudJson);
                    mUserCloudJson = null;
                }
            }
        }

        if (mPlayerSettings != null) {
            // Filter mode 1 is FILTER_MODE_CLOUD; user-mode values come later through
            // setFilterValues.
            if (mPlayerSettings.getFilter_enable() == 1 && mPlayerSettings.getFilter_mode() == 1) {
                float brightness = mPlayerSettings.getFilter_brightness();
                float contrast = mPlayerSettings.getFilter_contrast();
                float saturation = mPlayerSettings.getFilter_saturation();

                if (brightness < -0.2F
                        || brightness > 0.35F
                        || contrast < 0.9F
                        || contrast > 1.6F
                        || saturation < 0.15F
                        || saturation > 2.0F) {
                    mUseFilter = false;
                } else {
                    mUseFilter = true;
                    mBrightnessValue = mPlayerSettings.getFilter_brightness();
                    mContrastValue = mPlayerSettings.getFilter_contrast();
                    mSaturationValue = mPlayerSettings.getFilter_saturation();
                }
            }
            if (mPlayerSettings.getAv_diff_warning_threshold() >= 100) {
                avDiffWarningThreshold = mPlayerSettings.getAv_diff_warning_threshold();
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "invalid av_diff_warning_threshold = " + mPlayerSettings.getAv_diff_warning_threshold() + ", must > 100");
            }
            if (mPlayerSettings.getAv_sync_statistics_duration() >= 3000) {
                avSyncStatisticsDuration = mPlayerSettings.getAv_sync_statistics_duration();
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "invalid av_sync_statistics_duration = " + mPlayerSettings.getAv_sync_statistics_duration() + ", must > 3000");
            }
        }
        // Any requested mode other than 10 is treated as 11, and setDecoderMode may still force
        // 10.
        if (decodeMode == 10) {
            setDecoderMode(10);
        } else {
            setDecoderMode(11);
        }

        if (maxAnalyzeDuration > 0) {
            if (mPlayerSettings != null) {
                mPlayerSettings.setMax_analyze_duration(maxAnalyzeDuration);
            }
        }
    }

    /**
     * Starts a java.util.Timer thread that every mVodProgressCbGap ms posts progress (message 102)
     * and buffered percent (message 104) for VOD in PLAYING or PAUSED. The timer is created once
     * and reused until unInitTimer. When the state becomes ERROR the task cancels the timer
     * itself. Only replay calls this, so only VOD opens start it.
     */
    private void initTimer() {
        if (mTimer == null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "initTimer");
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mCurrentState == -1) {
                        PlayerLogger.d("QHVCPlayer", mObjTag, "drop run");
                        unInitTimer();
                        return;
                    }
                    if ((mCurrentState == 3 || mCurrentState == 4) && isVod()) {
                        if (mPlayerControl != null) {
                            if (mCurrentState == 3) {
                                long progress = 0;
                                mPlayerLock.lock();
                                try {
                                    if (mPlayerControl != null) {
                                        progress = mPlayerControl.getPosition();
                                    }
                                } finally {
                                    mPlayerLock.unlock();
                                }

                                if (progress != 0) {
                                    // high 32 bits: current position, low 32 bits: total duration
                                    final int currentTime = (int) (progress >> 32);
                                    // For example, progress = (5000L << 32) | 60000 gives
                                    // currentTime 5000 and totalTime 60000. A result of 0 was
                                    // already skipped above, so a 0/0 progress is never posted.
                                    final int totalTime = (int) progress;

                                    if (totalTime > 0) {
                                        PlayerLogger.d("QHVCPlayer", mObjTag, "[" + Thread.currentThread().getName() + "]" + " onProgressChange duration : " + totalTime + " progress : " + currentTime);
                                        sendMsg(102, totalTime, currentTime);

                                        QHVCPlayMonitor monitor = mPlayMonitor;
                                        if (monitor != null) {
                                            monitor.stat(1, totalTime, currentTime, null);
                                        }
                                    }
                                }
                            }
                        }

                        // The buffered percent uses the P2P helper's cache duration when the
                        // helper exists, which itself falls back to the engine; otherwise it asks
                        // the engine directly.
                        if (mPlayerControl != null) {
                            final int duration = getDuration();
                            final int current = getCurrentPosition();
                            long what = -1;
                            if (mNetHelper != null) {
                                what = mNetHelper.getCacheDuration();
                            } else {
                                mPlayerLock.lock();
                                try {
                                    if (mPlayerControl != null) {
                                        what = mPlayerControl.getCacheDuration();
                                    }
                                } finally {
                                    mPlayerLock.unlock();
                                }
                            }
                            if (duration != 0 && current != 0 && what > 0) {
                                PlayerLogger.d("QHVCPlayer", mObjTag, "duration: " + duration + " current position: " + current + " cacheDuration: " + what);
                                // For example, position 30000 ms, cache 6000 ms and duration 60000
                                // ms give (30000 + 6000) * 100 / 60000 = 60. Anything above 100 is
                                // clamped to 100.
                                int bufferedPercent = (current + (int) what) * 100 / duration;
                                bufferedPercent = bufferedPercent > 100 ? 100 : bufferedPercent;

                                sendMsg(104, bufferedPercent, 0);
                                QHVCPlayMonitor monitor = mPlayMonitor;
                                if (monitor != null) {
                                    monitor.stat(0, (int) what, 0, null);
                                }
                            }
                        }
                    }
                }
            };
            try {
                // scheduleAtFixedRate throws for a non-positive period, for example a
                // VOD_PROGRESS_CBGAP option of 0. The exception is only logged and no progress
                // callbacks run.
                mTimer.scheduleAtFixedRate(mTimerTask, 0, mVodProgressCbGap);
            } catch (Exception e) {
                Logger.w("QHVCPlayer", mObjTag, "initTimer scheduleAtFixedRate exception = " + e.getMessage());
            }
        }
    }
    
    /**
     * With a notify delay set, progress passes only after the delayed start was announced, so
     * listeners never see progress without a start.
     */
    private void internalBufferingEventProgress(int progress) {
        if (bufferingEventNotifyDelayMS > 0) {
            if (isBufferingEventNotify) {
                mListenerInfo.onBufferingEventProgressSafeCall(progress);
            }
        } else {
            mListenerInfo.onBufferingEventProgressSafeCall(progress);
        }
    }

    /**
     * The real-buffering listener hears the start at once whenever the handle is non-zero. The
     * ordinary listener hears it immediately, or, with a delay set, only if buffering outlasts the
     * delay.
     */
    private void internalBufferingEventStart() {
        if (mListenerInfo.onRealBufferingEventListener != null) {
            int handle = getHandle();
            if (handle != 0) {
                mListenerInfo.onRealBufferingEventListener.onRealBufferingStart(handle);
            }
        }
        if (bufferingEventNotifyDelayMS > 0) {
            postDelayedMsg(delayBufferingEventStartRunable, bufferingEventNotifyDelayMS);
        } else {
            mListenerInfo.onBufferingEventStartSafeCall();
        }
    }

    /**
     * Cancels a pending delayed start, so a short stall produces neither start nor stop for the
     * ordinary listener; for example, with a 500 ms delay a 300 ms stall stays silent. The
     * real-buffering listener still hears both.
     */
    private void internalBufferingEventStop() {
        if (mListenerInfo.onRealBufferingEventListener != null) {
            int handle = getHandle();
            if (handle != 0) {
                mListenerInfo.onRealBufferingEventListener.onRealBufferingStop(handle);
            }
        }
        if (bufferingEventNotifyDelayMS > 0) {
            if (isBufferingEventNotify) {
                mListenerInfo.onBufferingEventStopSafeCall();
            }
            isBufferingEventNotify = false;
            removeHandlerCallback(delayBufferingEventStartRunable);
        } else {
            mListenerInfo.onBufferingEventStopSafeCall();
        }
    }

    /**
     * Compares the handler's Looper with the calling thread's, so switchResolutionStopInternal can
     * destroy the second player inline or post it.
     */
    private boolean isEventHandlerThread() {
        mHandlerLock.lock();
        try {
            return mEventHandler != null && mEventHandler.getLooper() == Looper.myLooper();
        } finally {
            mHandlerLock.unlock();
        }
    }

    private boolean isLive() {
        return mPlayType == 0;
    }

    private boolean isVod() {
        return mPlayType == 1;
    }

    /**
     * VOD never needs scheduling. Live needs it only when the SN is set and
     * Schedule.scheduleIsNecessary agrees.
     */
    private boolean isNeedSchedule() {
        if (isVod()) {
            return false;
        }
        boolean needSchedule = false;
        if (!TextUtils.isEmpty(mSn)) {
            needSchedule = Schedule.scheduleIsNecessary(mSn);
            PlayerLogger.i("QHVCPlayer", mObjTag, "need schedule=" + needSchedule);
        }
        return needSchedule;
    }

    /**
     * Opens the engine for protocol 2, used for scheduled relay sources and for app-fed data
     * (mSrcOutSide 1). On success it posts info 2000/20001, binds the id, applies settings,
     * decryption, preview, transport, SEI parsing and the current surface, then starts. A zero id
     * enters ERROR and posts error 1002/10005; start() calls this while already holding the
     * reentrant lock.
     */
    private void relayPlay() {
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                PlayerLogger.i("QHVCPlayer", mObjTag, "replay play. mIsHevc=" + mIsHevc + " srcOutSide=" + mSrcOutSide +
                        " onPacketListener=" + mListenerInfo.onPacketListener);
                Map<String, Object> extras = null;
                if (mSrcOutSide == 1) {
                    extras = new HashMap<>();
                    extras.put("relay_param_src_outside", 1);
                }
                long playerId = mPlayerControl.openLivePlayer(0, 0, mIsHevc, extras);
                if (playerId != 0) {
                    sendMsg(105, 2000, 20001);
                    setPlayerId(playerId);
                    if (mPlayerSettings != null) {
                        mPlayerControl.playerSetting(mPlayerSettings);
                    }
                    if (!TextUtils.isEmpty(decryptKey)) {
                        mPlayerControl.setDecryptKey(playerId, decryptKey, decryptType);
                    }
                    mPlayerControl.setCallback(this);
                    if (previewDurationMillis > 0) {
                        mPlayerControl.setPreviewDuration(playerId, previewDurationMillis);
                    }

                    if (mTransportProtocol != -1) {
                        mPlayerControl.setTransport(mTransportProtocol);
                    }
                    mPlayerControl.enableAnalyzeSei(playerId, mEnableAnalyzeSei, mEnableAnalyzeSeiDropSeiOutdate, mAnalyzeSeiMode);
                    if (mSurfaceRead != null) {
                        mPlayerControl.setSurface("openLivePlayer_startNativePlayerEngine", playerId, mSurfaceRead);
                    }
                    Map<String, Object> liveParams = null;
                    if (mListenerInfo.onPacketListener != null) {
                        liveParams = new HashMap<>();
                        liveParams.put("start_live_param_set_packet_callback", 1);
                    }
                    mPlayerControl.startLive(liveParams);
                } else {
                    setCurState(-1);
                    sendMsg(106, 1002, 10005);
                }
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Opens VOD through openHls at seekTo, and starts the progress timer first. Settings and the
     * callback are applied before the id is checked; with a zero id only the log line follows and
     * no error is posted from here.
     */
    private void replay(int seekTo) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "replay. seekTo=" + seekTo);
        initTimer();
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                long playerId = mPlayerControl.openHls(
                                mPlayUrl, 1, seekTo, true,
                        mSeekToAccurate ? 1 : 0);
                setPlayerId(playerId);
                if (mPlayerSettings != null) {
                    mPlayerControl.playerSetting(mPlayerSettings);
                }
                mPlayerControl.setCallback(this);
                if (playerId != 0) {
                    if (!TextUtils.isEmpty(decryptKey)) {
                        mPlayerControl.setDecryptKey(playerId, decryptKey, decryptType);
                    }
                    if (!TextUtils.isEmpty(mHlsReferer)) {
                        mPlayerControl.setReferer(playerId, mHlsReferer);
                    }
                    if (!TextUtils.isEmpty(mHttpHeader)) {
                        mPlayerControl.setHttpHeader(playerId, mHttpHeader);
                    }

                    if (previewDurationMillis > 0) {
                        mPlayerControl.setPreviewDuration(playerId, previewDurationMillis);
                    }

                    mPlayerControl.enableAnalyzeSei(playerId, mEnableAnalyzeSei, mEnableAnalyzeSeiDropSeiOutdate, mAnalyzeSeiMode);
                    if (mSurfaceRead != null) {
                        mPlayerControl.setSurface("openHls_startNativePlayerEngine", playerId, mSurfaceRead);
                    }
                    Map<String, Object> liveParams = null;
                    if (mListenerInfo.onPacketListener != null) {
                        liveParams = new HashMap<>();
                        liveParams.put("start_live_param_set_packet_callback", 1);
                    }
                    mPlayerControl.startLive(liveParams);
                }
                PlayerLogger.i("QHVCPlayer", mObjTag, "open hls playerId=" + playerId + " seekto=" + seekTo);
            }
        } catch (Exception e) {
            PlayerLogger.e("QHVCPlayer", e.getMessage());
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Before opening VOD, records the SN's P2P vendor as an extra statistics parameter when the
     * helper reports one.
     */
    private void replayProxy(int seekTo) {
        if (mNetHelper != null) {
            String p2pVendor = mNetHelper.getP2pVendorByUrl(mSn);
            if (!TextUtils.isEmpty(p2pVendor)) {
                Map<String, String> extParams = new HashMap<>();
                extParams.put("p2p_key", p2pVendor);
                Stats.notifyAddExtParams(mSessionId, extParams);
            }
        }
        replay(seekTo);
    }

    /**
     * Turns status messages (-996) into buffering events. The first buffer status (stat 1) starts
     * buffering, and later ones report progress as downloadBytes * 100 / duration clamped to 100;
     * for example, 3000 of 6000 gives 50. The next play status (stat 0) stops buffering and, if a
     * seek was pending, reports seek complete.
     */
    private void replayStatusUpdate(long downloadBytes, long duration, int stat) {
        if (stat == 1) { // buffer
            if (mBufferingUpdate) {
                int progress = 0;
                if (duration > 0 && downloadBytes > 0) {
                    progress = (int) (downloadBytes * 100 / duration);
                }
                if (progress > 100) {
                    progress = 100;
                }
                PlayerLogger.v("QHVCPlayer", mObjTag, "buffering event. progress: " + progress);
                internalBufferingEventProgress(progress);
                return;
            } else {
                mBufferingUpdate = true;
                PlayerLogger.i("QHVCPlayer", mObjTag, "buffering event. START");
                if (mPlayMonitor != null) {
                    mPlayMonitor.stat(4, 0, 0, null);
                }
                internalBufferingEventStart();
            }
        }

        if (stat == 0) { //play
            if (mBufferingUpdate) {
                mBufferingUpdate = false;
                PlayerLogger.i("QHVCPlayer", mObjTag, "buffering event. STOP");
                if (mPlayMonitor != null) {
                    mPlayMonitor.stat(4, 1, 0, null);
                }
                internalBufferingEventStop();
                if (mIsSeek) {
                    mIsSeek = false;
                    mListenerInfo.onSeekCompleteSafeCall();
                }
            }
        }
    }

    /**
     * Returns "VOD" only for type 1; every other value logs as LIVE.
     */
    private String playTypeStr(int type) {
        return type == 1 ? "VOD" : "LIVE";
    }

    /**
     * Runs when playback becomes visible or audible. It starts the minute live stats, refreshes
     * the hardware flag, reports info 2001, snapshots media info, starts duration reports,
     * schedules the VOD resolution checks and starts the AV sync monitor. When a swap surface
     * exists without a frame yet, it only logs, because the GL surface's first-frame callback
     * calls it again. Queued swap-surface runnables run in both cases.
     */
    private void reportPlayStart() {
        if (isLive()) {
            // Removing before sending keeps a single minute-stats chain even though this method
            // can run more than once per play.
            removeHandlerMsg(200);
            sendMsgDelayed(200, 100);
        }

        if (mSurfaceTextureEGLSurface == null || mSurfaceTextureEGLSurface.isFirstFrameAvailable()) {
            int switchBufferingFirst = 0;
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    if (mPlayerControl.getUseHwDecoder() == 1) {
                        mHwDecode = true;
                    } else {
                        mHwDecode = false;
                    }
                }
            } finally {
                mPlayerLock.unlock();
            }
            mListenerInfo.onInfoSafeCall(2001, 20001);
            PlayerLogger.i("QHVCPlayer", mObjTag,
                    "QHVCPlayer reportPlayStart mCallback.onInfo");

            mMediaInfoMap = getMediaInformation();
            if (!TextUtils.isEmpty(mSessionId)) {
                Object pixFmt = mMediaInfoMap.get("video_decode_pix_format");
                if (pixFmt != null && pixFmt instanceof String) {
                    String pixFmtStr = (String)pixFmt;
                    if (!TextUtils.isEmpty(pixFmtStr)) {
                        Stats.notifyCommonStat(mSessionId, "video_format", 412, 0, "vdec_pix_fmt=" + pixFmtStr);
                    }
                }

                qosDuration();
                postDelayedMsg(durationReportRunnable, 20 * 1000);
            }
            if (isVod() && isResolutionAdapt) {
                if (mPlayerSettings != null) {
                    switchBufferingFirst = mPlayerSettings.getSwitch_buffering_first();
                }
                PlayerLogger.i("QHVCPlayer", mObjTag,
                        "QHVCPlayer send msg for first screen switch resolution check. switch_buffering_first = " + switchBufferingFirst);
                // For example, switch_buffering_first 1000 posts the first-screen check at 1000 ms
                // and the first automatic check at 4500 ms. Without it, only the automatic check
                // is posted, at 3500 ms.
                if (switchBufferingFirst != 0) {
                    sendMsgDelayed(108, switchBufferingFirst);
                    sendMsgDelayed(109, switchBufferingFirst + 3500);
                } else {
                    sendMsgDelayed(109, 3500);
                }
            }
            // Message 111 starts the AV sync loop, which re-posts itself every
            // avSyncStatisticsInterval ms.
            sendMsg(111);
        } else {
            PlayerLogger.i("QHVCPlayer", mObjTag,
                    "QHVCPlayer reportPlayStart wait");
        }
        // The runnables run whether or not the GL surface already had its frame, and the list is
        // emptied so each runs once.
        if (mUseSwapSurfaceRunnables != null) {
            for (Runnable runnable : mUseSwapSurfaceRunnables) {
                runnable.run();
            }
            mUseSwapSurfaceRunnables.clear();
        }
    }

    /**
     * Restarts after an H.265 failure under a new session built from the base id. It resets
     * display hand-off and first-frame state, and requests scheduling again only when the stream
     * was flagged H.265.
     */
    private void resumePlay() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "resume play h264 mIsHevc=" + mIsHevc);
        mSessionId = mSessionIdInitValue + "__hevc_failed";
        statsSessionStart(mSessionId);
        firstSetDisplay = true;
        mFirstFrame = false;
        mFailedHevcplayback = true;
        if (mIsHevc == 1) {
            doPrepare(1);
        }
    }

    /**
     * Returns a rotated copy and recycles the source when a new bitmap was made; with rotate 0 the
     * input comes back untouched. Callers must not use the input bitmap after a non-zero rotation.
     */
    private Bitmap rotaingBitmap(int rotate, Bitmap bitmap) {
        if (rotate == 0) {
            return bitmap;
        }
        PlayerLogger.i("QHVCPlayer", mObjTag, "rotaing bitmap. rotate=" + rotate);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return rotated;
    }

    private void postMsg(Runnable runnable) {
        postDelayedMsg(runnable, 0);
    }

    /**
     * Every handler access goes through mHandlerLock and is dropped without error once release or
     * finalize has nulled mEventHandler.
     */
    private void postDelayedMsg(Runnable runnable, long delayMills) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.postDelayed(runnable, delayMills);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    /**
     * Used to destroy a second player ahead of any queued switch messages.
     */
    private void postAtFrontOfQueueMsg(Runnable runnable) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.postAtFrontOfQueue(runnable);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private void removeHandlerCallback(Runnable runnable) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.removeCallbacks(runnable);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    private void removeHandlerMsg(int what) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.removeMessages(what);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    /**
     * Reports the time since the last start() with a stream type code (0 audio, 1 video, 2 both)
     * and a coarse status. ERROR, UNINIT and STOP count as stop; PREPARING, PAUSED and COMPLETED
     * as pause; anything else as playing.
     */
    private void qosDuration() {
        String type;
        switch (mStreamType) {
            case "audio":
                type = "0";
                break;
            case "video":
                type = "1";
                break;
            default:
                type = "2";
                break;
        }
        String status;
        switch (mCurrentState) {
            case -1:
            case 0:
            case 5:
                status = "stop";
                break;
            case 2:
            case 4:
            case 6:
                status = "pause";
                break;
            case 3:
            default:
                status = "playing";
                break;
        }
        long playDuration = System.currentTimeMillis() - mPlayerStartTime;
        Map<String, String> map = new HashMap<>();
        map.put("play_du", String.valueOf(playDuration));
        map.put("play_type", type);
        map.put("status", status);
        Stats.notifyCommonStat(mSessionId, "play_duration", 413, 0, map);
    }

    /**
     * Locks the list object read before nulling and re-checks the field, so a concurrent find on
     * the same list never sees it cleared mid-iteration.
     */
    private void releaseDisplayList() {
        LinkedList<ILiveCloudDisplay> displayList = mDisplayList;
        if (displayList != null) {
            synchronized (displayList) {
                if (mDisplayList != null) {
                    mDisplayList.clear();
                    mDisplayList = null;
                }
            }
        }
    }

    /**
     * Loads the native libraries ahead of time, so the first player avoids that delay.
     */
    public static void preLoad() {
        // preLoad so
        LocalSoLoadManager.getInstance().loadSo("transcore","viewer", "qhffmpeg", "jplayer");
    }

    private boolean isUseFilter() {
        return mUseFilter;
    }

    /**
     * Hands the surface to the engine under mPlayerLock, then, for a non-null surface, re-runs the
     * start gate, because a surface can be the last missing precondition. The gate runs after the
     * lock is released.
     */
    private void setSurfaceSync(String where, long playId, Surface surface) {
        mPlayerLock.lock();
        try {
            JPlayer.setSurface(where, playId, surface);
        } finally {
            mPlayerLock.unlock();
        }
        if (surface != null) {
            checkIfStartNativeEngine("setSurfaceSync");
        }
    }

    private void sendMsg(final int what) {
        sendMsg(what, 0, 0, null);
    }

    /**
     * Used for the repeating checks (108, 109, 112, 200), each of which removes or re-posts its
     * own message.
     */
    private void sendMsgDelayed(final int what, long delayMillis) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.sendEmptyMessageDelayed(what, delayMillis);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    /**
     * Opens the live engine on mPlayUrl. On success it applies the instance setting, statistics,
     * entry time and the SEI bridge, then settings, decryption, preview, transport, headers and
     * SEI parsing. With mUseSoftFirstFrame the soft Surface is handed over before the main one.
     * Info 2000/20001 is posted even when the open returns 0; setPlayerId then records 0 and
     * startLive is not called.
     */
    private void rtmpLive() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "rtmpLive");

        long playId = 0;

        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                playId = mPlayerControl.openVideoUrl(mPlayUrl);

                if (playId != 0) {
                    if (m_instanceSetting != null) {
                        mPlayerControl.setInstanceSetting(m_instanceSetting);
                    }
                    mPlayerControl.StatStart(m_statInfo);
                    mPlayerControl.setEntryTime(this.mEntryTime);
                    PlayerLogger.i("QHVCPlayer", mObjTag, "openVideoUrl setupTransferSeiBridge");
                    setupTransferSeiBridge(playId);
                }
                PlayerLogger.i("QHVCPlayer", mObjTag, "openVideoUrl playerId : " + playId);
                sendMsg(105, 2000, 20001);
                setPlayerId(playId);
                if (mPlayerSettings != null) {
                    mPlayerControl.playerSetting(mPlayerSettings);
                }
                mPlayerControl.setCallback(this);
                if (playId != 0) {
                    if (!TextUtils.isEmpty(decryptKey)) {
                        mPlayerControl.setDecryptKey(playId, decryptKey, decryptType);
                    }
                    if (previewDurationMillis > 0) {
                        mPlayerControl.setPreviewDuration(playId, previewDurationMillis);
                    }
                    if (mTransportProtocol != -1) {
                        mPlayerControl.setTransport(mTransportProtocol);
                    }

                    if (!TextUtils.isEmpty(this.mHttpHeader)) {
                        mPlayerControl.setHttpHeader(playId, mHttpHeader);
                    }

                    mPlayerControl.enableAnalyzeSei(playId, mEnableAnalyzeSei, mEnableAnalyzeSeiDropSeiOutdate, mAnalyzeSeiMode);

                    if (mUseSoftFirstFrame.get()) {
                        if (mSurfaceReadForSoft != null) {
                            PlayerLogger.i("QHVCPlayer", mPlayerId, "JPlayer.setSurface" +
                                    " from=openVideoUrl_startNativePlayerEngine" +
                                    " playerId=" + playId +
                                    " surfaceForSoft=" + mSurfaceReadForSoft);
                            JPlayer.setSurfaceForSoft("openVideoUrl_startNativePlayerEngine", playId, mSurfaceReadForSoft);
                        }
                    }
                    if (mSurfaceRead != null) {
                        mPlayerControl.setSurface("openVideoUrl_startNativePlayerEngine", playId, mSurfaceRead);
                    }

                    Map<String, Object> map = null;
                    if (mListenerInfo.onPacketListener != null) {
                        map = new HashMap<>();
                        map.put("start_live_param_set_packet_callback", 1);
                    }

                    mPlayerControl.startLive(map);
                }
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    private void setAppContext(Context context) {
        PlayerControl.setAppContext(context);
    }

    /**
     * Writes the state and logs its name. Values outside the STATE_ constants, including 0, log as
     * UNINIT.
     */
    private void setCurState(int state) {
        mCurrentState = state;
        String stateStr = "UNINIT";
        switch (mCurrentState) {
            case -1:
                stateStr = "ERROR";
                break;
            case 1:
                stateStr = "IDLE";
                break;
            case 2:
                stateStr = "PREPARING";
                break;
            case 4:
                stateStr = "PAUSED";
                break;
            case 3:
                stateStr = "PLAYING";
                break;
            case 5:
                stateStr = "STOP";
                break;
            case 6:
                stateStr = "COMPLETED";
                break;
            default:
                break;
        }
        PlayerLogger.i("QHVCPlayer", mObjTag, "CurState=" + stateStr);
    }

    private void setDecoderMode(int type) {
        // 强制默认软解
        mDecodeMode = 10;
        // Hardware decoding (11) is honoured only when settings allow it and the device enables at
        // least one of H.264 or H.265 hardware decoding. For example, setDecoderMode(11) with
        // use_hw_decode 0 leaves mode 10.
        if (mPlayerSettings != null) {

            if (mPlayerSettings.getUse_hw_decode() == 1) {
                int h264Hw = GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH264();
                int h265Hw = GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH265();
                if (h264Hw != 0 || h265Hw != 0) {
                    mDecodeMode = type;
                }
            }
        }
    }

    /**
     * 设置播放模式
     *
     * @param mode 播放模式
     * @return 错误码
     */
    private int setPlayMode(int mode) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setPlayMode mode=" + mode);
        int ret = 0;
        mPlayerLock.lock();
        try {
            // Returns 1007 when no native player is open; the request is then lost, but
            // setPlayerId applies mPlayMode on the next open.
            if (mPlayerId != 0 && mPlayerControl != null) {
                mPlayerControl.setPlayMode(mPlayMode);
            } else {
                ret = 1007;
                PlayerLogger.w("QHVCPlayer", mObjTag, "player not init.");
            }
        } finally {
            mPlayerLock.unlock();
        }
        return ret;
    }

    /**
     * Central hook after each native open. It binds the id and reapplies mute, sharing, adapter
     * flag, decoder choices and stream type, then hands the handle to a display set earlier,
     * reapplies background state, a pending group and play mode, and registers frame, delay and
     * perf callbacks. It is also called with 0, in which case the decoder helpers return early.
     */
    private void setPlayerId(long playerId) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setPlayerId playerId=" + playerId);
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mPlayerControl.setPlayerId(playerId);
                PlayerLogger.i("QHVCPlayer", mObjTag, "setPlayerId mMute= " + mMute);
                mPlayerControl.setMute(mMute);
                if (mVideoStream >= 0) {
                    mPlayerControl.setShared(playerId, mVideoStream, mPlayUrl, shareStreamId);
                }
                if (mAdapterFlag == 1) {
                    mPlayerControl.setAdapterDecoderFlag(playerId, mAdapterFlag);
                }
            }
            // setUseHw reads mDecodeMode and the per-codec failure flags, so a fallback's
            // setDecoderMode(10) and failure marks take effect on the next open.
            setUseHw(mPlayerControl, mSessionId);
            mPlayerId = playerId;
            setUseQy265dec(mPlayerControl, mPlayerId, false);
            setUseLent265dec(mPlayerControl, mPlayerId, false);
            mPlayerControl.setStreamType(cStreamType());
        } finally {
            mPlayerLock.unlock();
        }

        if (firstSetDisplay) {
            if (mCurrentDisplay != null) {
                mCurrentDisplay.setHandle(playerId);
            }
            firstSetDisplay = false;
        }
        // disableRender returns 1007 without throwing when the id is 0; the catch covers
        // exceptions from the engine call.
        try {
            disableRender(mInBackground);
        } catch (IllegalStateException e) {
            Logger.e("QHVCPlayer", e.getMessage());
        }

        if (mAddToGroup) {
            mAddToGroup = false;
            addToGroup(mGroup);
        }
        
        setPlayMode(mPlayMode);


        // Native frame callbacks apply only to software decoding; with hardware decoding
        // setSurface hands frames out from the GL surface instead.
        if (dataCallBackListener != null && getDecoderMode() == 10) {
            mPlayerLock.lock();
            try {
                PlayerLogger.i("QHVCPlayer", mObjTag, "setFrameDataCallBack");
                JPlayer.setFrameDataCallBack(mPlayerId, mExpectWidth, mExpectHeight, mExpectFps, mExpectOption);
            } finally {
                mPlayerLock.unlock();
            }
        }

        if (delayCallBackListener != null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "delayCallBackListener");
            JPlayer.setDelayCallBack(mPlayerId, delay_report_interval_ms);
        }

        if (mListenerInfo != null && mListenerInfo.perfStatListener != null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "perfStatListener");
            JPlayer.setPerfStatCallBack(mPlayerId, perfStatSecond);
        }
    }

    private void setPreviewDurationMillis(int previewDurationMillis) {
        this.previewDurationMillis = previewDurationMillis;
    }

    /**
     * When checkSettings is false, as in both calls in this file, the flag sent is 0. When true,
     * the settings flag is kept only if the device supports the decoder; otherwise a plugin
     * download starts and 0 is sent.
     */
    private void setUseQy265dec(PlayerControl playerControl, long playerId, boolean checkSettings) {
        if (playerId == 0 || playerControl == null) {
            return;
        }
        int useQy265dec = 0;

        if (checkSettings) {
            if (mPlayerSettings != null) {
                useQy265dec = mPlayerSettings.getUse_qy265dec();
            }

            if (useQy265dec != 0) {
                boolean support = QHVCQyCodec.supportQy265dec(mContext);
                if (support) {
                    useQy265dec = 1;
                } else {
                    useQy265dec = 0;
                    QHVCQyCodec.downloadAndInstall(mContext);
                }
            }
        }

        PlayerLogger.i("QHVCPlayer", mObjTag, "setUseQy265dec playerId: " + playerId + " flags: " + useQy265dec);

        mPlayerLock.lock();
        try {
            if (playerId != 0) {
                mPlayerControl.setUseQy265dec(playerId, useQy265dec);
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Sends the flag only when it resolves to 1. On the first such send in the process it also
     * sets the library path: the install path when the library is packaged in the APK, else the
     * plugin directory. An empty install path leaves the static flag unset, so the next player
     * tries again.
     */
    private void setUseLent265dec(PlayerControl playerControl, long playerId, boolean checkSettings) {
        if (playerId == 0 || playerControl == null) {
            return;
        }

        int useLent265dec = 0;
        if (checkSettings && mPlayerSettings != null) {
            useLent265dec = mPlayerSettings.getUse_lent265decode();
            if (useLent265dec != 0) {
                useLent265dec = QHVCLentCodec.supportLent265dec(mContext) ? 1 : 0;
                if (useLent265dec == 0) { // 下载插件
                    QHVCLentCodec.downloadAndInstall(mContext);
                }
            }
        }

        PlayerLogger.i("QHVCPlayer", mObjTag, "setUseLent265dec playerId: " + playerId + " flags: " + useLent265dec);

        mPlayerLock.lock();
        try {
            if (playerId != 0 && useLent265dec == 1) {
                if (!mIsSetLent265SoPath) {
                    String path;
                    if (QHVCLentCodec.isLentSoInApk(mContext)) {
                        path = QHVCLentCodec.getLentSoInstallPath(mContext);
                        if (!TextUtils.isEmpty(path)) {
                            mPlayerControl.setUseLent265SoPath(playerId, path);
                            mIsSetLent265SoPath = true;
                        }
                    } else {
                        path = QHVCLentCodec.getPluginDir() + "lenthevcdec" + File.separator;
                        mPlayerControl.setUseLent265SoPath(playerId, path);
                        mIsSetLent265SoPath = true;
                    }
                }
                mPlayerControl.setUseLent265dec(playerId, useLent265dec);
            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    /**
     * Builds a mask of codecs allowed to use hardware: bit 1 is H.264 and bit 2 is H.265. Each bit
     * is set only in decode mode 11, when device settings enable that codec and it has not failed
     * on this instance before; for example, both enabled with H.264 failed gives 0b10. The mask,
     * decode type and package name go to the engine, the decision is reported as a statistic, and
     * mHwDecode mirrors whether any bit is set.
     */
    private void setUseHw(PlayerControl playerControl, String sessionId) {
        String packageName = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            packageName = packageManager.getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        PlayerLogger.d("QHVCPlayer", mObjTag, "packageName=" + packageName);

        int useHwDecode = 0; // 0 false, 1 h264 hw, 2 h265 hw, 3 h264 h265 hw
        if (mDecodeMode == 11) {
            if (GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH264() != 0) {
                if (!m264HwDecodeFailed) {
                    useHwDecode |= 1;
                } else {
                    PlayerLogger.w("QHVCPlayer", mObjTag, "app lifecycle h264 already hw decode failed. not try");
                }
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "device in h264 blacklist. " + Build.BRAND + "_" + Build.MODEL);
            }

            if (GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH265() != 0) {
                if (!m265HwDecodeFailed) {
                    useHwDecode |= 2;
                } else {
                    PlayerLogger.w("QHVCPlayer", mObjTag, "app lifecycle h265 already hw decode failed. not try");
                }
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "device in h265 blacklist. " + Build.BRAND + "_" + Build.MODEL);
            }
        }

        PlayerLogger.i("QHVCPlayer", mObjTag, "hw decode flag: 0b" + Integer.toBinaryString(useHwDecode));

        if (playerControl == null) {
            return;
        }

        boolean b_hwdecode = useHwDecode != 0;
        if (!TextUtils.isEmpty(sessionId)) {
            String strDecodeInfo = "b_hwdecode=" + ((b_hwdecode) ? '1' : '0');
            Stats.notifyCommonStat(sessionId, "decodemd", 402, 0, strDecodeInfo);
        }

        mHwDecode = (useHwDecode != 0);
        playerControl.setUseHwDecoderPriority(useHwDecode, mHwDecodeType, packageName);
    }

    /**
     * Bridges the engine's transfer-SEI decode callback to the app listener and registers every
     * UUID stored by registerTransferSei. Only rtmpLive calls it, so registrations take effect on
     * live opens.
     */
    private void setupTransferSeiBridge(long playerId) {
        if (mPlayerControl == null || playerId == 0) {
            return;
        }
        {
            final JTranserSEIUIDecodeNotify notify = new JTranserSEIUIDecodeNotify() {
                @Override
                public void onTransferSEINotify(String uuid, ByteBuffer byteBuffer, int len, boolean reliable) {
                    if (m_transferSEIListener != null) {
                        int handle = QHVCPlayer.this.getHandle();
                        if (handle != 0) {
                            m_transferSEIListener.onTransferSeiDecode(
                                    handle,
                                    uuid, byteBuffer, len, reliable);
                        }
                    }
                }
            };

            int retTransferSei = mPlayerControl.setTransferSEIDecodeCb(playerId
                    , notify
            );
            if (retTransferSei != 0) {
                PlayerLogger.w("QHVCPlayer", mObjTag, "setTransferSEIDecodeCb failed ret=" + retTransferSei + " playerId=" + playerId);
            }
        }

        // register transfer sei by uuid on start
        synchronized (mTransferSeiRegisters) {
            // Registration runs under the list's monitor, so a concurrent registerTransferSei
            // cannot change the list while it is iterated.
            for (TransferSeiRegisterItem item : mTransferSeiRegisters) {
                int retTransferSei = mPlayerControl.registerTransferSEI(playerId, item.strUUID, item.i_seiType);
                PlayerLogger.i("QHVCPlayer", mObjTag, "registerTransferSEI on start uuid=" + item.strUUID + " ret=" + retTransferSei);
            }
        }
    }

    /**
     * Captures from the GL swap surface. After a state check it sets a one-shot snapshot listener,
     * then calls onFrameAvailable with the cached texture to force a draw. On success the bitmap
     * is transformed by getTransformMatrix to match the display layout. Both results are posted to
     * the event handler so the app listener runs on its Looper.
     */
    private void snapshotWithSwapSurface(final QHVCSnapshotListener l) {
        if (mCurrentState != 3
                && mCurrentState != 4) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface state=" + mCurrentState);
            l.onError(1007, "当前播放器状态无效");
            return;
        }

        if (mSurfaceTextureEGLSurface != null) {
            mSurfaceTextureEGLSurface.snapshot(new SurfaceTextureEGLSurface.SurfaceTextureSnapshotListener() {
                @Override
                public void onError(final int errCode, final String errMsg) {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface err="+errCode+", msg="+errMsg);
                    postMsg(new Runnable() {
                        @Override
                        public void run() {
                            l.onError(errCode, errMsg);
                        }
                    });
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface bitmap="+bitmap);
                    long st = System.currentTimeMillis();
                    Matrix matrix = null;
                    if (mCurrentDisplay != null && mCurrentDisplay instanceof View) {
                        matrix = getTransformMatrix((View) mCurrentDisplay);
                    } else {
                        matrix = getTransformMatrix(null);
                    }
                    if (matrix != null) {
                        bitmap = Bitmap.createBitmap(bitmap
                                , 0, 0, bitmap.getWidth(), bitmap.getHeight()
                                , matrix, true);
                    }

                    PlayerLogger.d("QHVCPlayer", mObjTag, "snapshot egl_surface transform bitmap=" + bitmap
                            + ", time=" + (System.currentTimeMillis() - st));
                    PlayerLogger.d("QHVCPlayer", mObjTag, "snapshot egl_surface scale bitmap=" + bitmap
                            + ", time=" + (System.currentTimeMillis() - st));
                    final Bitmap finalBitmap = bitmap;
                    postMsg(new Runnable() {
                        @Override
                        public void run() {
                            l.onSuccess(finalBitmap);
                        }
                    });
                }
            });

            // 触发截图
            mSurfaceTextureEGLSurface.onFrameAvailable(mSurfaceTextCache);
        } else {
            // Without a GL surface there is nothing to read, so the listener gets 1007 at once on
            // the calling thread.
            PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface not support");
            l.onError(1007, null);
        }
    }

    /**
     * Fast path when the display is a TextureView. It reads a bitmap at the video size, swapping
     * width and height for a 90 or 270 file rotation (1920x1080 becomes 1080x1920), and rotates it
     * by file plus user rotation. It returns false when the display is not a TextureView or no
     * bitmap comes back, so snapshot falls back to the swap surface.
     */
    private boolean snapshotWithTextureView(final QHVCSnapshotListener l) {
        if (mCurrentDisplay == null
                || !(mCurrentDisplay instanceof TextureView)) {
            return false;
        }

        int w = videoWidth;
        int h = videoHeight;
        int rotate = getRotate();
        PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot video source rotate="+rotate);
        if (getPropertyRotate() == 90 || getPropertyRotate() == 270) {
            w = videoHeight;
            h = videoWidth;
        }
        TextureView view = (TextureView) mCurrentDisplay;
        long st = System.currentTimeMillis();
        final Bitmap bitmap = view.getBitmap(w, h);
        if (bitmap != null) {
            Bitmap out = rotaingBitmap(rotate, bitmap);
            PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot texture_view bitmap=" + out + ", time=" + (System.currentTimeMillis() - st));
            if (out != null) {
                final Bitmap finalBitmap = out;
                postMsg(new Runnable() {
                    @Override
                    public void run() {
                        l.onSuccess(finalBitmap);
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Allocates the 40 KB direct buffer once and asks the engine to fill it with audio. onMessage
     * then forwards each filled frame while the buffer field is set. Without an open native player
     * only the buffer is prepared.
     */
    private void startRecordAAC() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "startRecordAAC");
        if ( mAACByteBuffer == null){
            mAACByteBuffer = ByteBuffer.allocateDirect(40960);   //40k buffer
        }
        try {
            if (null != mPlayerControl && 0 != mPlayerId) {
                mPlayerControl.startRecordAAC(mAACByteBuffer, 40960, System.currentTimeMillis());
            }
        }catch (Exception e) {
            PlayerLogger.e("QHVCPlayer", e.getMessage());
        }

    }

    /**
     * The buffer reference is cleared even when no engine is open, which turns off audio
     * forwarding in onMessage.
     */
    private void stopRecordAAC() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "stopRecordAAC");
        try {
            if (null != mPlayerControl && 0 != mPlayerId) {
                mPlayerControl.stopRecordAAC();
            }
            mAACByteBuffer = null;
        }catch (Exception e){
            PlayerLogger.e("QHVCPlayer", e.getMessage());
        }
    }

    /**
     * Increments a counter in mStatsMap, starting at 1 for a new key.
     */
    private void statsCount(String key) {
        if (mStatsMap != null) {
            Integer exists = (Integer) mStatsMap.get(key);
            if (exists != null) {
                int count = exists + 1;
                mStatsMap.put(key, count);
            } else {
                mStatsMap.put(key, 1);
            }
        }
    }

    /**
     * Runs on a fresh thread each minute for live playback. It reports bitrates, fps, size and
     * codec, falling back to the averages from onUpdateStatus where media info lacks a value. With
     * empty media info an empty record is still sent.
     */
    private void statsLiveFixedTime() {
        Map<String, String> infoMap = new HashMap<>();

        Map<String, Object> mediaInfoMap = getMediaInformation();
        if (mediaInfoMap != null && !mediaInfoMap.isEmpty()) {
            infoMap.put("vbr", Long.toString(mAverageBitrate));
            infoMap.put("abr", Long.toString(mAudioBitrate));

            Integer fpsValue = (Integer) mediaInfoMap.get("video_fps");
            if (fpsValue != null && fpsValue > 0) {
                infoMap.put("fps", fpsValue.toString());
            } else {
                infoMap.put("fps", Long.toString(mAverageFps));
            }

            Integer vw = (Integer) mediaInfoMap.get("video_width");
            Integer vh = (Integer) mediaInfoMap.get("video_height");
            if (vw != null && vh != null) {
                infoMap.put("wh", vw.toString() + "x" + vh.toString());
            } else {
                infoMap.put("wh", "0x0");
            }

            String vformat = (String) mediaInfoMap.get("video_format");
            if (vformat != null) {
                infoMap.put("codec", vformat);
            } else {
                infoMap.put("codec", "unknown");
            }
        }
        Stats.notifyCommonStat(mSessionId, "live_info", 411, 0, infoMap);

    }

    /**
     * Despite its parameter name, callers pass the session id, which opens a statistics session
     * with module, versions, play type and optional scene.
     */
    private void statsSessionStart(@NonNull String url) {
        Map<String, String> extra = new HashMap<>();
        extra.put("module", "player");
        extra.put("sdk_ver", QHVCPlayer.getVersion());
        extra.put("so_ver", QHVCPlayer.getNativeVersion());
        extra.put("playtype", String.valueOf(mPlayType));
        if(!TextUtils.isEmpty(mPlayScene)) {
            extra.put("playscene", mPlayScene);
        }
        Stats.sessionStart(url, mConfig.getUserId(), mChannelId, mConfig.getNetworkType(), mSn, extra);
    }

    /**
     * Static, so the caller passes in snapshots of state. Media fields fall back to measured
     * averages or zeros when missing or not Integer, and counters default to 0. With isBackPress
     * true, seq is sent as "last". A switch failure reason is sent once and then removed from
     * statsMap.
     */
    public static void statsSessionStop(@NonNull String sessionId, boolean isBackPress
            , boolean isHardware, Map<String, Object> mediaInfoMap, Map<String, Object> statsMap
            , long averageBitrate, long averageFps) {
        Map<String, String> infoMap = new HashMap<>();
        // du|vbr|abr|codec|fps|wh|
        if (mediaInfoMap != null) {
            Object du = mediaInfoMap.get("video_duration");
            if (du != null && (du instanceof Integer)) {
                infoMap.put("du", du.toString());
            } else {
                infoMap.put("du", "0");
            }

            Object vbr = mediaInfoMap.get("bitrate");
            if ( vbr != null && (vbr instanceof Integer) && (Integer)vbr > 0) {
                infoMap.put("vbr", vbr.toString());
            } else {
                // The bitrate from onUpdateStatus is divided by 1000 here; for example, 1500000 is
                // reported as 1500.
                infoMap.put("vbr", Long.toString(averageBitrate / 1000));
            }
            Object abr = mediaInfoMap.get("audio_bitrate");
            if ( abr != null && (abr instanceof Integer) && (Integer)abr > 0) {
                infoMap.put("abr", abr.toString());
            } else {
                infoMap.put("abr", "0");
            }
            Object fpsValue = mediaInfoMap.get("video_fps");
            if (fpsValue != null && (fpsValue instanceof Integer) && (Integer)fpsValue > 0) {
                infoMap.put("fps", fpsValue.toString());
            } else {
                infoMap.put("fps", Long.toString(averageFps));
            }
            Object vw = mediaInfoMap.get("video_width");
            Object vh = mediaInfoMap.get("video_height");
            if (vw != null && vh != null && vw instanceof Integer && vh instanceof Integer) {
                infoMap.put("wh", vw.toString() + "x" + vh.toString());
            } else {
                infoMap.put("wh", "0x0");
            }
            Object vformat = mediaInfoMap.get("video_format");
            if (vformat != null && (vformat instanceof String)) {
                infoMap.put("codec", vformat.toString());
            } else {
                infoMap.put("codec", "");
            }
        }

        // seek|rec|seq|sra|srm|swi_er
        if (statsMap != null) {
            Object seek = statsMap.get("seek");
            if (seek != null && seek instanceof Integer) {
                infoMap.put("seek", seek.toString());
            } else {
                infoMap.put("seek", "0");
            }
            Object rec = statsMap.get("rec");
            if (rec != null && rec instanceof Integer) {
                infoMap.put("rec", rec.toString());
            } else {
                infoMap.put("rec", "0");
            }
            Object recEr = statsMap.get("rec_er");
            if (recEr != null && recEr instanceof Integer) {
                infoMap.put("rec_er", recEr.toString());
            } else {
                infoMap.put("rec_er", "0");
            }

            if (!isBackPress) {
                Object seq = statsMap.get("seq");
                if (seq != null && seq instanceof Integer) {
                    infoMap.put("seq", seq.toString());
                } else {
                    infoMap.put("seq", "0");
                }
            } else {
                infoMap.put("seq", "last");
            }

            Object sra = statsMap.get("sra");
            if (sra != null && sra instanceof Integer) {
                infoMap.put("sra", sra.toString());
            } else {
                infoMap.put("sra", "0");
            }
            Object sraEr = statsMap.get("sra_er");
            if (sraEr != null && sraEr instanceof Integer) {
                infoMap.put("sra_er", sraEr.toString());
            } else {
                infoMap.put("sra_er", "0");
            }

            Object srm = statsMap.get("srm");
            if (srm != null && srm instanceof Integer) {
                infoMap.put("srm", srm.toString());
            } else {
                infoMap.put("srm", "0");
            }
            Object srmEr = statsMap.get("srm_er");
            if (srmEr != null && srmEr instanceof Integer) {
                infoMap.put("srm_er", srmEr.toString());
            } else {
                infoMap.put("srm_er", "0");
            }

            Object swiEr = statsMap.get("swi_er");
            if (swiEr != null && swiEr instanceof Integer) {
                infoMap.put("swi_er", swiEr.toString());
                // remove throws UnsupportedOperationException on an unmodifiable map; the reason
                // then stays in the map.
                try {
                    statsMap.remove("swi_er");
                } catch (UnsupportedOperationException ignore) {

                }
            }
        }
        if (isHardware) {
            infoMap.put("hw", "1");
        } else {
            infoMap.put("hw", "0");
        }

        Stats.sessionStop(sessionId, infoMap);
    }

    /**
     * Reports a switch attempt; the second argument records which check or call triggered it, such
     * as "1" for the first-screen check.
     */
    private void statsSwitch(boolean autoSwitch, String extraInfo) {
        Map<String, String> infoMap = new HashMap<>();
        if (autoSwitch) {
            infoMap.put("sw_auto", "1");
        } else {
            infoMap.put("sw_auto", "0");
        }
        infoMap.put("sw_fg", extraInfo);
        Stats.notifyCommonStat(mSessionId, "switch", 410, 0, infoMap);
    }

    /**
     * Runs on message 110 once the second player has reached the switch point. It acts only when
     * the manager status is 5, which onPlayerOpened sets. Status 6 marks the swap as under way,
     * and the swap is tried only while playing, in the foreground and not recording; anything else
     * ends as a switch error.
     */
    private void switchResolutionDo() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "switch resolution do");
        if (mPlayerControl != null
                && mResolutionMgr != null
                && mResolutionMgr.getSwitchStatus() == 5) {
            removeHandlerMsg(110);
            mResolutionMgr.updateStatus(6);
            if (isPlaying() && !mInBackground && !isRecording) {
                if (switchResolutionDoImpl() == 0) {
                    switchResolutionSuccess(0, mPlayUrl);
                } else {
                    switchResolutionError(-1, "real switch error");
                }
            } else {
                switchResolutionError(-1, "real switch error. invalid state");
            }
        }
    }

    /**
     * Swaps the prepared second player in for the first. It mutes and pauses the first, pauses
     * surface rendering and closes the old statistics session, then switches control, id and
     * session, rebinds display, play mode, URL and mute, and updates source index and SN. Playback
     * resumes through start() by forcing PAUSED, with a seek back to the old position if they
     * differ by more than 200 ms. The old control closes on a new thread under mPlayerLock, which
     * waits until this method releases the lock.
     */
    private int switchResolutionDoImpl() {
        mPlayerLock.lock();
        try {
            Logger.i("QHVCPlayer", mObjTag, "switch resolution begin");
            QHVCResolutionMgr.SecondPlayerInfo secondPlayerInfo = mResolutionMgr.getSecondPlayer();
            long secondPlayerId = secondPlayerInfo.playerId;
            PlayerControl secondPlayerControl = secondPlayerInfo.control;
            int secondPlayerPosition = secondPlayerInfo.position;
            String secondPlayUrl = secondPlayerInfo.url;
            String secondSessionId = secondPlayerInfo.sessionId;
            if (mPlayerControl == null
                    || secondPlayerId == 0
                    || secondPlayerControl == null
                    || secondPlayUrl  == null) {
                return -1;
            }

            if (!isPlaying()) {
                return -1;
            }

            // 再暂停第一个player
            int currentPosition = getCurrentPosition();
            // The mute state is taken from mMute before the first player is muted, so the new
            // player gets the user's real setting.
            boolean isMute = mMute;
            mPlayerControl.setMute(true);
            mPlayerControl.pause(-1);

            // 暂停surface渲染
            if (mCurrentDisplay instanceof QHVCTextureView) {
                ((QHVCTextureView) mCurrentDisplay).pauseSurface();
            }

            if (!TextUtils.isEmpty(mSessionId)) {
                statsSessionStop(mSessionId, false, mHwDecode, mMediaInfoMap, mStatsMap
                        , mAverageBitrate, mAverageFps);
                mAverageBitrate = 0;
                mAudioBitrate = 0;
                mAverageFps = 0;
            }

            // The first control is kept in a local so it can be closed after mPlayerControl points
            // at the second player.
            final PlayerControl cacheFirstPlayerCtrl = this.mPlayerControl;
            // 切换播放器
            mPlayerControl = secondPlayerControl;
            // Clearing and then setting the callback makes sure the second control reports to this
            // player.
            mPlayerControl.setCallback(null);
            mPlayerId = secondPlayerId;
            mPlayerControl.setCallback(this);
            this.mSessionId = secondSessionId;


            // 恢复播放器设置
            mCurrentDisplay.setHandle(secondPlayerId);
            setPlayMode(this.mPlayMode);
            mPlayUrl = secondPlayUrl;
            mPlayerControl.setMute(isMute);
            mMute = isMute;
            this.mSourceIndex = this.mSourceIndexCache;
            if (this.mSourceRids != null
                    && this.mSourceIndex >= 0 && this.mSourceIndex < this.mSourceRids.length) {
                mSn = mSource[this.mSourceIndex];
            }
            if (mNetHelper != null && this.mSourceRids != null
                    && this.mSourceIndex >= 0 && this.mSourceIndex < this.mSourceRids.length) {
                mNetHelper.setDataSource(mSourceRids[mSourceIndex], mSource[mSourceIndex]);
            }
            // Setting PAUSED directly, without setCurState, makes start() take its
            // resume-from-pause path, which unpauses the new engine instead of opening another.
            mCurrentState = 4;
            start();

            // For example, old position 60000 ms and second player at 60150 ms: the 150 ms gap is
            // tolerated. At 60300 ms the 300 ms gap triggers an exact seek to 60000.
            if (currentPosition >= 0) {
                int seekPos = secondPlayerPosition - currentPosition;
                int offsetSeekPosThreshold = 200;
                if (Math.abs(seekPos) > offsetSeekPosThreshold) {
                    Logger.e("QHVCPlayer", mObjTag, "do seekTo. position: " + currentPosition
                            + " second player position: " + secondPlayerPosition
                            + " diff: " + seekPos);
                    mPlayerControl.seekTo(currentPosition, true);
                }
            }

            // 恢复surface渲染
            if (mCurrentDisplay instanceof QHVCTextureView) {
                ((QHVCTextureView) mCurrentDisplay).resumeSurface();
            }

            if (mInBackground) {
                mPlayerControl.setInBackground(mInBackground);
            }

            PlayerLogger.d("QHVCPlayer", mObjTag, "second player playing... index = " + mSourceIndex);

            // 释放第一个player
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mPlayerLock.lock();
                    try {
                        if(cacheFirstPlayerCtrl != null) {
                            PlayerLogger.d("QHVCPlayer", mObjTag, "release switch. first player close: " + String.valueOf(cacheFirstPlayerCtrl));
                            cacheFirstPlayerCtrl.close(0);
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }
                }
            }).start();
            Logger.i("QHVCPlayer", mObjTag, "switch resolution end");
        } finally {
            mPlayerLock.unlock();
        }
        return 0;
    }

    /**
     * Cancels a started switch with reason -100, and records the failure with the monitor in
     * either case.
     */
    private void switchResolutionError(int ret, String errmsg) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution failed. " + ret + " " + errmsg);

        if (mResolutionMgr != null
                && !mResolutionMgr.isUnStart()) {

            switchResolutionStopInternal(-100);
        }
        if (mPlayMonitor != null) {
            mPlayMonitor.stat(3, -1, 0
                    , null);
        }
    }

    /**
     * Validates a switch request: software decoding, a valid index different from the current one,
     * playing, the monitor agrees and no switch is running. It then picks the second player's
     * start. Adaptive switches stop caching and use the returned timestamp, or the current
     * position when that is negative. Manual switches start 5 s of play time ahead, scaled by
     * rate, when that much is cached; for example, rate 1.5 gives 7500, so with 9000 cached at
     * position 20000 the target is 27500, otherwise the current position.
     */
    private void switchResolutionImpl(int sourceIndex, final IQHVCPlayerAdvanced.QHVCSwitchResolutionListener listener, final boolean isResolutionAdapt, boolean strictSwitch) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution impl. index: " + sourceIndex + " isAdapt: " + isResolutionAdapt);
        this.mIsSwitchFastCheck = false;
        if (mHwDecode) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "failed. not support hw decode");
            if (listener != null) {
                listener.onError(-1, "not support hw decode");
            }
            return;
        }
        if (mSource != null && sourceIndex >= 0 && sourceIndex <= mSource.length - 1 && mSourceIndex != sourceIndex) {
            if (!isPlaying()) {
                PlayerLogger.i("QHVCPlayer", mObjTag, "failed. player not in playing...");
                if (listener != null) {
                    listener.onError(-1, "player not in playing...");
                }
            } else if (mPlayMonitor == null || mPlayMonitor.needSwitchResolution(mContext, isResolutionAdapt, strictSwitch)) {
                if (mResolutionMgr == null || mResolutionMgr.isUnStart()) {
                    if (listener != null) {
                        listener.onPrepare();
                    }
                    long stopCacheTimestamps;
                    int stopCacheRet;
                    int currentPosition = getCurrentPosition();
                    long cacheDuration = 0;
                    long[] param = new long[1];
                    this.mPlayerLock.lock();
                    try {
                        if (mPlayerControl != null) {
                            cacheDuration = mPlayerControl.getCacheDuration();
                        }
                        // The engine stops caching ahead and writes the timestamp where it stopped
                        // into param[0]. switchResolutionStopInternal resumes caching if the
                        // switch is abandoned.
                        stopCacheRet = mPlayerControl.stopCache(param, 1);
                    } finally {
                        this.mPlayerLock.unlock();
                    }
                    stopCacheTimestamps = param[0];
                    PlayerLogger.i("QHVCPlayer", mObjTag, "stop cache. ret: " + stopCacheRet + " timestamp: " + stopCacheTimestamps);
                    if (isResolutionAdapt) {
                        if (stopCacheRet == 0) {
                            if (stopCacheTimestamps >= 0) {
                                switchResolutionImplP2pConvertUrl(sourceIndex, listener, (int) stopCacheTimestamps, 0);
                            } else {
                                switchResolutionImplP2pConvertUrl(sourceIndex, listener, getCurrentPosition(), 0);
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(-2, "stop cache failed! " + stopCacheRet);
                            }
                            if (mPlayMonitor != null) {
                                mPlayMonitor.resetStat();
                            }
                        }
                    } else {
                        int switchCacheDuration = (int) (mPlayBackRate * 5000);
                        if (cacheDuration > switchCacheDuration) {
                            switchResolutionImplP2pConvertUrl(sourceIndex, listener, currentPosition + switchCacheDuration, 0);
                        } else {
                            switchResolutionImplP2pConvertUrl(sourceIndex, listener, currentPosition, 0);
                        }
                    }
                } else {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "failed. switch resolution doing...");
                    if (listener != null) {
                        listener.onError(-1, "switch resolution doing...");
                    }
                }
            } else {
                PlayerLogger.i("QHVCPlayer", mObjTag, "failed. not need switch");
                if (listener != null) {
                    listener.onError(-1, "");
                }
            }
        } else {
            PlayerLogger.i("QHVCPlayer", mObjTag, "switch failed. invalid param source = " + mSource + ", index = " + sourceIndex + ", currentIndex = " + mSourceIndex);
            if (listener != null) {
                listener.onError(-1, "invalid param");
            }
        }
    }

    /**
     * Looks up the URL for the index and starts the switch. An index past the source list is
     * dropped with only a log, and the listener is not called.
     */
    private void switchResolutionImplP2pConvertUrl(final int sourceIndex, final IQHVCPlayerAdvanced.QHVCSwitchResolutionListener listener, int switchToPosition, final long switchTimeout) {
        if (sourceIndex > mSource.length - 1) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "switchResolutionBeginProxy index error!!!");
            return;
        }
        String url = mSource[sourceIndex];
        switchResolutionStart(sourceIndex, listener, switchToPosition, switchTimeout, url);
    }

    /**
     * Counts the attempt, remembers target index and listener, and has the resolution manager open
     * a second player. When it reports opened, a paused player stops the switch and a non-playing
     * one errors. Otherwise message 110 is scheduled for when playback reaches the second player's
     * first position; for example, 30500 - 30000 gives 500 ms, or 250 ms at rate 2.0, and a
     * non-positive delay posts at once.
     */
    private void switchResolutionStart(int targetSourceIndex, final IQHVCPlayerAdvanced.QHVCSwitchResolutionListener listener, int targetPostion, long timeout, String url) {
        statsCount(isResolutionAdapt ? "sra" : "srm");
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch begin. index: " + targetSourceIndex + " curPos: " + getCurrentPosition() + " switchPos: " + targetPostion + " switchTimeMillis: " + timeout);
        this.mSourceIndexCache = targetSourceIndex;
        this.switchResolutionListener = listener;
        mResolutionMgr.switchResolution(mContext, this, mConfig, mChannelId, mSessionIdInitValue, mPlayerSettings, targetSourceIndex, url, targetPostion, new QHVCResolutionMgr.OnSwitchListener() {
            @Override
            public void onPlayerOpened(long playerId, PlayerControl control, int firstPosition, String errorMessage) {
                statsCount("seq");
                if (mResolutionMgr != null) {
                    mResolutionMgr.updateStatus(5);
                }
                if (mEventHandler != null && mPlayerControl != null) {
                    if (isPaused()) {
                        switchResolutionStopInternal(-100);
                    } else if (!isPlaying()) {
                        switchResolutionError(-1, "");
                    } else {
                        long currentPostion = getCurrentPosition();
                        long delayMillis = firstPosition - currentPostion;
                        if (!QHVCPlayer.isDefaultPlayBackRate(mPlayBackRate)) {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "playback rate: " + mPlayBackRate + " old delay: " + delayMillis);
                            delayMillis = (int) (delayMillis / mPlayBackRate);
                        }
                        PlayerLogger.i("QHVCPlayer", mObjTag, "second player pos: " + firstPosition + " current pos: " + currentPostion + "real switch delay: " + delayMillis);
                        if (delayMillis > 0) {
                            sendMsgDelayed(110, delayMillis);
                        } else {
                            sendMsgDelayed(110, 0);
                        }
                    }
                } else {
                    switchResolutionError(-1, "");
                }
            }

            @Override
            public void onError(final int errCode, final String errMsg) {
                switchResolutionError(errCode, errMsg);
            }
        }, isResolutionAdapt, timeout, mPlayBackRate, mEnableAnalyzeSei, mEnableAnalyzeSeiDropSeiOutdate, mAnalyzeSeiMode);
    }

    /**
     * Cancels a switch only when the manager has started one. It marks the failure for the next
     * automatic pick, counts the error, drops a pending 110 and sets status 8, then destroys the
     * second player on the handler thread, at the front of the queue when called from elsewhere.
     * It resets monitor stats, reports -2 to the switch listener and resumes caching on the first
     * player. It returns 0 in every case.
     */
    private int switchResolutionStopInternal(final int retcode) {
        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "stop switch rsolution. reason: " + retcode);
            mIsPrevSwitchFailed = true;
            statsCount(isResolutionAdapt ? "sra_er" : "srm_er");
            removeHandlerMsg(110);
            if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
                mResolutionMgr.updateStatus(8);
                if (isEventHandlerThread()) {
                    mResolutionMgr.destory(retcode);
                } else {
                    postAtFrontOfQueueMsg(new Runnable() {
                        @Override
                        public void run() {
                            mResolutionMgr.destory(retcode);
                        }
                    });
                }
            }
            if (mPlayMonitor != null) {
                mPlayMonitor.resetStat();
            }
            if (switchResolutionListener != null) {
                switchResolutionListener.onError(-2, "stop reason: " + retcode);
            }
            this.mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    int ret = mPlayerControl.resumeCache();
                    PlayerLogger.i("QHVCPlayer", mObjTag, "id: " + mPlayerId + " resumme cache ret: " + ret);
                }
            } finally {
                this.mPlayerLock.unlock();
            }
        }
        return 0;
    }

    /**
     * Marks status 7 and resets the manager. When the rate counts as default it reapplies it and
     * refreshes media info. It then calls onStart and onSuccess with the new index and URL; the
     * URL argument is only compared with the source at mSourceIndex for a log line.
     */
    private void switchResolutionSuccess(int index, String url) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution suc. idx:" + mSourceIndex + " url: " + mSource[mSourceIndex]);
        if (url == null || !url.equals(mSource[mSourceIndex])) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution success. url not match!!!");
        }
        if (mResolutionMgr != null) {
            mResolutionMgr.updateStatus(7);
        }
        if (mResolutionMgr != null) {
            mResolutionMgr.resetValue();
        }
        if (isDefaultPlayBackRate(mPlayBackRate)) {
            this.mPlayerLock.lock();
            try {
                if (null != mPlayerControl) {
                    mPlayerControl.setPlayBackRate(mPlayBackRate);
                    mMediaInfoMap = getMediaInformation();
                }
            } finally {
                this.mPlayerLock.unlock();
            }
        }
        if (switchResolutionListener != null) {
            switchResolutionListener.onStart();
            switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);
        }
        if (mPlayMonitor != null) {
            mPlayMonitor.stat(3, 0, 0, null);
        }
    }

    /**
     * Cancels and drops both objects. The next initTimer builds new ones, since a cancelled Timer
     * cannot be scheduled again.
     */
    private void unInitTimer() {
        if (mTimer != null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "unInitTimer");
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Defers the group id until a PlayerControl exists. Once one exists, the call reaches the
     * engine only when settings enable open_addgroup. It returns 0 in every case.
     */
    @Override
    public int addToGroup(int groupId) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "call addToGroup=" + groupId);
        this.mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                if ((mPlayerSettings != null ? mPlayerSettings.getOpen_addgroup() : 0) == 1) {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "do addToGroup=" + groupId);
                    mPlayerControl.addToGroup(groupId);
                }
            } else {
                mAddToGroup = true;
                mGroup = groupId;
            }
        } finally {
            this.mPlayerLock.unlock();
        }
        return 0;
    }

    /**
     * Requires useQualityFilter(true), and pushes the emptied map to the GL surface so drawing
     * stops at once.
     */
    @Override
    public void clearQualityFilters() {
        if (!enableQualityFilter) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "clearQualityFilters useQualityFilter is not open");
            return;
        }
        qualityEffects.clear();
        if (null != mSurfaceTextureEGLSurface) {
            mSurfaceTextureEGLSurface.setQualityFilters(qualityEffects);
        }
    }

    /**
     * Records background state and forwards it only while a native player is open; background and
     * foreground transitions also go to statistics. Returns 1007 without a player or without a
     * session id, even though the engine call has then already been made.
     */
    @Override
    public int disableRender(boolean inBackground) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "disableRender=" + inBackground);
        this.mPlayerLock.lock();
        int ret;
        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                mInBackground = inBackground;
                mPlayerControl.setInBackground(inBackground);
                if (TextUtils.isEmpty(mSessionId)) {
                    ret = 1007;
                } else {
                    ret = 0;
                    if (inBackground) {
                        Stats.userBackground(mSessionId);
                    } else {
                        Stats.userForeground(mSessionId);
                    }
                }
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "player not init.");
                ret = 1007;
            }
        } finally {
            this.mPlayerLock.unlock();
        }
        return ret;
    }

    @Override
    public int enableBufferingLogic(boolean enable) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "enableBufferingLogic enable=" + enable);
        int ret = 0;
        this.mPlayerLock.lock();
        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                mPlayerControl.enableBufferingLogic(mPlayerId, enable ? 1 : 0);
            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "enableBufferingLogic set fail. native engine not start!");
                ret = 1007;
            }
        } finally {
            this.mPlayerLock.unlock();
        }
        return ret;
    }

    @Override
    public void enableUndistort(boolean isEnable) {
        this.mEnableUndistort = isEnable;
        if (null != mSurfaceTextureEGLSurface) {
            mSurfaceTextureEGLSurface.enableUndistort(isEnable);
        }
    }

    /**
     * Drops pending messages and quits the event handler's looper
     * when the GC destroys the player instance.
     */
    @Override
    protected void finalize() {
        this.mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.removeCallbacksAndMessages(null);
                // The Looper is quit only for this player's own HandlerThread, never for the main
                // Looper.
                if (mHandlerThread != null) {
                    Looper looper = mEventHandler.getLooper();
                    if (looper != Looper.getMainLooper()) {
                        looper.quit();
                    }
                    mHandlerThread = null;
                }
                mEventHandler = null;
            }
        } finally {
            this.mHandlerLock.unlock();
        }
    }

    /**
     * Live only; does nothing when no native player is open.
     */
    public void flushLiveDecoder() {
        if (mPlayerId <= 0 || !isLive()) {
            return;
        }
        this.mPlayerLock.lock();
        try {
            JPlayer.flushLiveDecoder(mPlayerId);
        } finally {
            this.mPlayerLock.unlock();
        }
    }

    /**
     * Lists every effect type QHVCEditQualityEffect knows, with default intensity, whether or not
     * filtering is on.
     */
    @Override
    public List<QualityEffect> getAllQualityFilters() {
        List<Integer> typeList = QHVCEditQualityEffect.getTypeList();
        List<QualityEffect> qualityFilterList = new ArrayList<>();
        for (int i = 0; i < typeList.size(); i++) {
            qualityFilterList.add(new QualityEffect(typeList.get(i)));
        }
        return qualityFilterList;
    }

    /**
     * Reads the engine without mPlayerLock; any exception is logged and 0 is returned.
     */
    @Override
    public long getCacheDuration() {
        long cache = 0;
        try {
            if (mPlayerControl != null) {
                cache = mPlayerControl.getCacheDuration();
            }
        } catch (Exception e) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "getCacheDuration = " + e.getMessage());
        }
        PlayerLogger.d("QHVCPlayer", mObjTag, "getCacheDuration = " + cache);
        return cache;
    }

    /**
     * Live playback returns 0 here; getLiveCurrentTimestamp gives a live position instead.
     */
    @Override
    public int getCurrentPosition() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "getCurrentPosition");
        long ret = 0;
        if (isVod()) {
            this.mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    ret = mPlayerControl.getPosition();
                }
            } finally {
                this.mPlayerLock.unlock();
            }
            if (ret != 0) {
                // in vod player, the high 32 bits hold the current position
                // while the low 32 bits hold the duration
                return (int) (ret >> 32);
            }
        }
        return 0;
    }

    /**
     * Returns null when filtering is off or no effect is set, never an empty list.
     */
    @Override
    public List<QualityEffect> getCurrentQualityFilters() {
        if (!enableQualityFilter) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "getQualityFilters useQualityFilter is not open");
            return null;
        }
        if (null == qualityEffects || qualityEffects.size() == 0) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "getQualityFilters the effect is empty");
            return null;
        }
        List<QualityEffect> qualityFilterList = new ArrayList<>();
        Iterator iterator = qualityEffects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, QHVCEditQualityEffect> entry = (Map.Entry<Integer, QHVCEditQualityEffect>) iterator.next();
            qualityFilterList.add(new QualityEffect(entry.getKey(), entry.getValue().getIntensity()));
        }
        return qualityFilterList;
    }

    @Override
    public long getCurrentStreamTime() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "getCurrentStreamTime");
        this.mPlayerLock.lock();
        try {
            return mPlayerControl != null ? mPlayerControl.getcurrentstreamtime() : 0L;
        } finally {
            this.mPlayerLock.unlock();
        }
    }

    /**
     * Reports the engine's actual decoder once a PlayerControl exists (11 for hardware, else 10),
     * and the requested mode before that.
     */
    @Override
    public int getDecoderMode() {
        this.mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                if (mPlayerControl.getUseHwDecoder() == 1) {
                    return 11;
                }
                return 10;
            }
        } finally {
            this.mPlayerLock.unlock();
        }
        return mDecodeMode;
    }

    /**
     * Returns the low 32 bits of the packed position, which hold the VOD duration in ms; it is 0
     * for live or when the engine has no data.
     */
    @Override
    public int getDuration() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "getDuration");
        long ret = 0;
        if (isVod()) {
            this.mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    ret = mPlayerControl.getPosition();
                }
            } finally {
                this.mPlayerLock.unlock();
            }
            if (ret != 0) {
                return (int) ret;
            }
        }
        return 0;
    }

    /**
     * 播放器消息。
     */
    public static class PlayerMsg {
        /**
         * Holds one native message so onPlayerMsg can hand it to EventHandler as msg.obj.
         */
        public PlayerMsg(long playerId, int command, long para1, long para2, int user) {
            this.playerId = playerId;
            this.command = command;
            this.para1 = para1;
            this.para2 = para2;
            this.user = user;
        }

        /** playerId */
        public long playerId;

        /** 消息Id */
        public int command;

        /** 附加参数1 */
        public long para1;

        /** 附加参数2 */
        public long para2;

        /** user */
        public int user;
    }

    /**
     * P2P任务信息。
     */
    public class P2pTaskInfo {
        /** downSpeed 实时下载速度 */
        public long downSpeed;

        /** p2pDownSpeed p2p下载速度 */
        public long p2pDownSpeed;

        /** cdnDownSpeed cdn下载速度 */
        public long cdnDownSpeed;

        /** p2pDownSize p2p下载大小 */
        public long p2pDownSize;

        /** cdnDownSize cdn下载大小 */
        public long cdnDownSize;

        /** cachedSize 当前已下载的数据大小 */
        public long cachedSize;

        /** totalSize 视频文件总大小 */
        public long totalSize;

        /** cacheFinish 是否全部下载完成 */
        public boolean cacheFinish;

        @Override
        public String toString() {
            return "TaskInfo{" + "downSpeed=" + downSpeed + ", p2pDownSpeed=" + p2pDownSpeed
                    + ", cdnDownSpeed=" + cdnDownSpeed + ", p2pDownSize=" + p2pDownSize + ", cdnDownSize="
                    + cdnDownSize + ", cachedSize=" + cachedSize + ", totalSize=" + totalSize + ", cacheFinish="
                    + cacheFinish + '}';
        }
    }

    /**
     * 获取硬解码器名称
     * */
    public String getHwDecoderName() {
        if (null == mPlayerControl)
            return "";
        return mPlayerControl.getHwDecoderName();
    }


    /**
     * For live, getPosition(true) returns a stream timestamp; VOD returns 0.
     */
    @Override
    public long getLiveCurrentTimestamp() {
        PlayerLogger.d("QHVCPlayer", "getLiveCurrentPosition");
        if (isLive()) {
            long position = 0L;
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    position = mPlayerControl.getPosition(true);
                }
            } finally {
                mPlayerLock.unlock();
            }
            return position;
        }
        return 0L;
    }

    /**
     * real_play_url is always present. Engine fields appear only with an open native player, and
     * P2P fields only for VOD with a helper whose query returns 0. Callers that unbox values must
     * check for missing keys first.
     */
    @Override
    public Map<String, Object> getMediaInformation() {
        Map<String, Object> mediaInformation = new HashMap<>();
        if (mPlayerControl != null && mPlayerId != 0) {
            MediaInformation info = new MediaInformation();
            mPlayerControl.getMediaInformation(mPlayerId, info);
            mediaInformation.put("video_duration", getDuration());
            mediaInformation.put("video_width", info.getVideoWidth());
            mediaInformation.put("video_height", info.getVideoHeight());
            mediaInformation.put("video_fps", info.getVideoFps());
            mediaInformation.put("video_format", info.getVideoDecodeName());
            mediaInformation.put("video_decode_pix_format", info.getVideoDecodePixFmt());//传解码出的帧格式
            mediaInformation.put("audio_format", info.getAudioDecodeName());
            mediaInformation.put("audio_channel", info.getAudioChannel());
            mediaInformation.put("audio_sample_rate", info.getAudioSampleRate());
            mediaInformation.put("bitrate", info.getBitrate());
            mediaInformation.put("audio_bitrate", info.getAudioBitrate());
            mediaInformation.put("video_decoder_name", info.getHwCodecName());
        }

        mediaInformation.put("real_play_url", this.mPlayUrl);
        // 播放类型1: p2p
        if (mNetHelper != null && mPlayType == 1) {
            P2pTaskInfo taskInfo = new P2pTaskInfo();
            if (mNetHelper.getP2pTaskInfo(mSn, taskInfo) == 0) {
                mediaInformation.put("p2ptask_download_speed", taskInfo.downSpeed);
                mediaInformation.put("p2ptask_p2p_download_speed", taskInfo.p2pDownSpeed);
                mediaInformation.put("p2ptask_cdn_download_speed", taskInfo.cdnDownSpeed);
                mediaInformation.put("p2ptask_p2p_download_size", taskInfo.p2pDownSize);
                mediaInformation.put("p2ptask_cnd_download_size", taskInfo.cdnDownSize);
                mediaInformation.put("p2ptask_cache_size", taskInfo.cachedSize);
                mediaInformation.put("p2ptask_total_size", taskInfo.totalSize);
                mediaInformation.put("p2ptask_cache_finish", taskInfo.cacheFinish);
            }
        }
        return mediaInformation;
    }

    @Override
    public long getPlayerId() {
        return mPlayerId;
    }

    /**
     * Queries the engine with the current id under mPlayerLock, including when no native player is
     * open.
     */
    public PlayerStatus getPlayerStatus() {
        mPlayerLock.lock();
        try {
            return JPlayer.getPlayStatus(mPlayerId);
        } finally {
            mPlayerLock.unlock();
        }
    }

    @Override
    public int getPropertyRotate() {
        return mPropertyRotate;
    }


    public boolean getRecordingState() {
        return isRecording;
    }

    @Override
    public int getRenderMode() {
        return mRenderMode;
    }

    /**
     * Computes a matrix that maps the swap surface's full-frame capture to what the display shows.
     * The viewport, or the view size when it is unset, is the source rectangle; the video-aspect
     * rectangle inside it chosen by render mode is the target. A scale by the larger
     * video-to-surface ratio and the file rotation about the centre follow. It returns null while
     * the video size is unknown; for example, fit mode with a 1080x1920 view and 1920x1080 video
     * gives h = 1080 / 1.778 + 0.5 ≈ 608, a centred 1080x608 area.
     */
    protected  Matrix getTransformMatrix(View view) {
        float scaleX, scaleY;
        if (videoWidth == 0 && videoHeight == 0) {
            return null;
        }

        float videoAspectRatio = (float)videoWidth / (float)videoHeight;
        int rotation = mPropertyRotate;
        float surfaceX = mSurfaceX;
        float surfaceY = mSurfaceY;
        int actualWidth = mSurfaceWidth;
        int actualHeight = mSurfaceHeight;

        // The viewport size set by setSurfaceViewport takes priority; the view's size is used only
        // while the viewport is unset.
        if (view != null && (actualWidth <= 0 || actualHeight <= 0)) {
            //未设置surface尺寸时使用view的尺寸
            actualWidth = view.getWidth();
            actualHeight = view.getHeight();
        }
        // For a 90 or 270 file rotation, aspect ratio and surface sides are swapped before
        // fitting, so the fit is computed in the rotated frame.
        if (rotation == 90 || rotation == 270) {
            videoAspectRatio = 1.0f / videoAspectRatio;
            int temp = actualHeight;
            actualHeight = actualWidth;
            actualWidth = temp;
        }
        float w = actualWidth;
        float h = actualHeight;

        // Render mode 2, or any other value, keeps the whole surface, which stretches the video to
        // it.
        switch (mRenderMode) {
            case 0: { // 等比适应
                if (w <= h * videoAspectRatio) { // w/h <= videoAspectRatio
                    h = (int) (w / videoAspectRatio + 0.5f);
                } else { // w/h > videoAspectRatio
                    w = (int) (h * videoAspectRatio + 0.5f);
                }
                break;
            }
            case 1: { // 等比填充
                if (w >= h * videoAspectRatio) { // w/h >= videoAspectRatio
                    h = (int) (w / videoAspectRatio + 0.5f);
                } else { // w/h < videoAspectRatio
                    w = (int) (h * videoAspectRatio + 0.5f);
                }
                break;
            }
        }

        RectF surfaceDimensions = new RectF(surfaceX, surfaceY, actualWidth, actualHeight);
        RectF previewRect = new RectF(surfaceX + (surfaceDimensions.width() - w) / 2, surfaceY + (surfaceDimensions.height() - h) / 2,
                surfaceX + (surfaceDimensions.width() - w) / 2 + w, surfaceY + (surfaceDimensions.height() - h) / 2 + h);
        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer getTransformMatrix previewRect [%f, %f, %f, %f]", surfaceDimensions.left, surfaceDimensions.top,
                surfaceDimensions.right, surfaceDimensions.bottom);

        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer getTransformMatrix surfaceDimensions [%f, %f, %f, %f]", previewRect.left, previewRect.top,
                previewRect.right, previewRect.bottom);

        // The larger ratio is used for both axes, so the scaled capture keeps its aspect ratio.
        scaleX = (float) videoWidth / surfaceDimensions.width();
        scaleY = (float) videoHeight / surfaceDimensions.height();
        float scale = Math.max(scaleX, scaleY);
        try {
            Matrix matrix = new Matrix();
            if (view != null) {
                Matrix rawMatrix = view.getMatrix();
                if (rawMatrix != null) {
                    PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer getTransformMatrix rawMatrix=" + rawMatrix);
                    matrix.set(rawMatrix);
                }
            }
            matrix.setRectToRect(surfaceDimensions, previewRect, Matrix.ScaleToFit.FILL);
            matrix.postScale(scale, scale);
            matrix.postRotate(rotation, surfaceDimensions.centerX(), surfaceDimensions.centerY());
            PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer getTransformMatrix " + matrix);
            return matrix;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getUserRotate() {
        return mUserRotate;
    }

    /**
     * Returns -1 when no native player is open; otherwise the engine's volume.
     */
    @Override
    public float getVolume() {
        mPlayerLock.lock();
        try {
            if (mPlayerId == 0) {
                return -1f;
            }

            if (mPlayerControl == null) {
                return -1f;
            }

            return mPlayerControl.getVolume();
        } finally {
            mPlayerLock.unlock();
        }
    }

    @Override
    public boolean isMute() {
        return mMute;
    }

    @Override
    public boolean isPaused() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "isPaused");
        return mCurrentState == 4;
    }

    @Override
    public boolean isPlaying() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "isPlaying");
        return mCurrentState == 3;
    }

    /**
     * 判断是否使用硬编码录制
     */
    public boolean isUseHdRedord(int width,int heigth){

        // The encoder recorder is used only when settings allow hardware recording and the device
        // enables H.264 hardware encoding. With software decoding the frame must also be at least
        // 360x640 in either orientation; for example, 1280x720 passes and 480x320 does not.
        if(mPlayerSettings==null)
            return false;

        int blacklistSupport = GPWebrtcSettings.getInstance().getEnableLiveHwEncodeH264();
        int use_hw_record = mPlayerSettings.getUse_hw_record();
        boolean sizeFit = false;
        if (( width >= 360 && heigth >= 640 ) || (heigth >= 360 && width >= 640)) {
            sizeFit = true;
        }


        PlayerLogger.i("QHVCPlayer", mObjTag, "use_hw_record=" + use_hw_record + " --blackListSupport: " + blacklistSupport + "-- Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT+"--sizeFit:"+sizeFit+"--width:"+width+"--heigth:"+heigth);

        if (getDecoderMode() == 11) {
            return (use_hw_record != 0 && blacklistSupport != 0);
        } else {
            return (use_hw_record != 0  && blacklistSupport != 0 && sizeFit);
        }
    }


    /**
     * 直播刷新接口
     * @return 错误码
     */
    public int liveFlushBuffer() {
        // Valid in PREPARING, PLAYING, PAUSED and COMPLETED. It flushes by an exact seek to 0,
        // done under the GL thread manager's monitor when a swap surface exists so that surface is
        // told of the flush in the same step. It leaves COMPLETED for PLAYING and cancels any
        // resolution switch with reason -4.
        if ((mCurrentState == -1)
                || (mCurrentState == 0)
                || (mCurrentState == 1)
                || (mCurrentState == 5)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[liveFlushBuffer] invalid status = " + mCurrentState);
            return 1007;
        }

        boolean result = false;
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mIsSeek = true;
                if (mCurrentState == 6) {
                    setCurState(3);
                }
                isPlayComplete = false;
                if (mSurfaceTextureEGLSurface != null) {
                    synchronized (mSurfaceTextureEGLSurface.getGLThreadManager()) {
                        int seekReturn = mPlayerControl.seekTo(0, true);
                        PlayerLogger.i("QHVCPlayer", mObjTag,
                                "liveFlushBuffer seekReturn="
                                        + seekReturn);
                        mSurfaceTextureEGLSurface.notifyMediaCodecFlush();
                    }
                } else {
                    int seekReturn = mPlayerControl.seekTo(0, true);
                    PlayerLogger.i("QHVCPlayer", mObjTag,
                            "mSurfaceTextureEGLSurface == null liveFlushBuffer seekReturn="
                                    + seekReturn);
                }
                result = true;
            }
        } finally {
            mPlayerLock.unlock();
        }

        if (result) {
            if (mPlayMonitor != null) {
                mPlayMonitor.stat(6, 0, 0, null);
            }
            switchResolutionStopInternal(-4);
        }

        return result ? 0 : 1007;
    }

    /**
     * Forwarded straight to the listener holder; sizes are logged as 0 for null arrays.
     */
    @Override
    public void onCustomizeSeiMeta(long player, byte[] uuid, byte[] data) {
        PlayerLogger.d("QHVCPlayer", mObjTag, "onCustomizeSeiMeta playerId=" + player
                + " uuid_len=" + (uuid != null ? uuid.length : 0)
                + " data_len=" + (data != null ? data.length : 0));

        mListenerInfo.onCustomizeSeiMetaSafeCall(uuid, data);
    }

    /**
     * Forwarded only while a delay listener is set; setPlayerId registers the native side.
     */
    @Override
    public void onDelayCallBack(long playerId, long delayInMs, long networkCost, long decodeCost) {
        PlayerLogger.d("QHVCPlayer", mObjTag, "onDelayCallBack playerId=" + playerId);
        if (delayCallBackListener != null) {
            delayCallBackListener.onDelay(delayInMs, networkCost, decodeCost);
        }
    }

    @Override
    public void onFrameDataCallBack(long playerId, int format, int width, int height, byte[] data) {
        PlayerLogger.d("QHVCPlayer", mObjTag, "onFrameDataCallBack------------------------------- playerId=" + playerId);
        if (dataCallBackListener != null) {
            dataCallBackListener.OnFrameDataCallBack(format, width, height, data);
        }
    }

    /**
     * Engine audio callback. When what is 1 and the capture buffer is set, the filled buffer goes
     * to the PCM listener and, if a recorder is running, to the recorder with the engine's audio
     * format. data1 is passed as the third argument, which onAudioFrameDataSafeCall uses as the
     * buffer limit.
     */
    @Override
    public void onMessage(long playerId, int msgType, int what, int extra, int data1, long data2, long pts) {
        if (1 == what && null != this.mAACByteBuffer) {
            mListenerInfo.onAudioFrameDataSafeCall(msgType, extra, data1, this.mAACByteBuffer, pts);

            if (mAudioInfo == null) {
                mAudioInfo = new AudioInfo();
            }

            try{
                if(null != mPlayerControl) {
                    mPlayerControl.getAudioInfo(playerId, mAudioInfo);
                }

                /**直播流录制*/
                if(null != mRecorderSDK) {
                    mRecorderSDK.writeAudioData(this.mAACByteBuffer, data1, pts, mAudioInfo.getChannel(),
                            mAudioInfo.getBitsPerSample(), mAudioInfo.getSampleRate());
                }
            }catch (Exception e){
                PlayerLogger.d("QHVCPlayer", mObjTag, "audio aac data callback. e = " + e.getMessage());
            }

        }

    }

    /**
     * Lets the app replace or inspect each packet before the engine uses it; without a listener
     * the packet value comes back unchanged.
     */
    @Override
    public long onPacketCallBack(long playerId, long para1, long packet) {
        if (null != mListenerInfo && null != mListenerInfo.onPacketListener) {
            return mListenerInfo.onPacketListener.onPacket(getHandle(), para1, packet);
        }
        return packet;
    }

    /**
     * Builds a property map for the perf listener. The hardware codec name is added only in decode
     * mode 11 with an open player.
     */
    @Override
    public void onPerfStatCallBack(long playerId, long avgDelay, long maxDelay, long avgDecodeDelay, long deviaoDelay) {
        PlayerLogger.d("QHVCPlayer", mObjTag, "onPerfStatCallBack playerId=" + playerId);
        if (mListenerInfo != null && mListenerInfo.perfStatListener != null) {
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("avg_delay", avgDelay);
            properties.put("max_delay", maxDelay);
            properties.put("avg_decoder_delay", avgDecodeDelay);
            properties.put("avg_render_delay", deviaoDelay);
            properties.put("decode_mode", mDecodeMode);

            if (mPlayerControl != null && mPlayerId != 0 && mDecodeMode == 11) {
                MediaInformation info = new MediaInformation();
                mPlayerControl.getMediaInformation(mPlayerId, info);
                String decoder_name = info.getHwCodecName();
                if (!TextUtils.isEmpty(decoder_name)) {
                    properties.put("decode_name", decoder_name);
                }
            }

            mListenerInfo.onPerfStatSafeCall(properties);
        }
    }

    /**
     * Runs on engine threads. It drops video-ready (-999) outside PREPARING and status updates
     * (-996) after COMPLETED, then hands the message to the event handler. Aspect ratio messages
     * (-991) only store the ratio. Size changes (-995) record the raw size for the swap surface,
     * correct the width by the ratio and jump the queue, so listeners see the new size before
     * queued messages.
     */
    @Override
    public void onPlayerMsg(long playerId, int msgId, long param1, long param2, int user) {
        boolean need_deal_msg = true;
        if (msgId == -999 && mCurrentState != 2) {
            need_deal_msg = false;
        }
        if (msgId == -996 && mCurrentState == 6) {
            need_deal_msg = false;
        }

        // 10: JPLAYER_MSG_START_SUCCESS
        if (msgId == 10) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "onPlayerMsg JPLAYER_MSG_START_SUCCESS");
        }

        if (need_deal_msg) {
            mHandlerLock.lock();
            try {
                if (mEventHandler != null) {
                    // -991: JPLAYER_MSG_VIDEO_SAR, -995: JPLAYER_MSG_VIDEO_SIZE_CHANGE
                    if (msgId == -991) {
                        mSarNum = (int)param1;
                        mSarDen = (int)param2;
                        PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEO_SAR mSarNum=" + mSarNum + " mSarDen=" + mSarDen);
                    } else if (msgId == -995) {
                        videoWidth = (int)param1;
                        videoHeight = (int)param2;
                        if (mSurfaceTextureEGLSurface != null) {
                            mSurfaceTextureEGLSurface.setVideoWxH(videoWidth, (int)param2);
                        }

                        PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEO_SIZE_CHANGE videoWidth=" + videoWidth + " videoHeight=" + videoHeight);
                        // 按像素宽高比修正视频宽度
                        if (mSarNum > 0 && mSarDen > 0) {
                            // For example, width 720 with a 4:3 sample aspect ratio becomes 720 *
                            // 4 / 3 = 960; the height is left as reported.
                            videoWidth = videoWidth * mSarNum / mSarDen;
                        }

                        // 100: MSG_PLAYER_NOTIFY
                        Message msg = mEventHandler.obtainMessage(100, new PlayerMsg(playerId, msgId, videoWidth, videoHeight, user));
                        // Sent to the front of the queue, so a size change is handled before
                        // messages queued earlier.
                        mEventHandler.sendMessageAtFrontOfQueue(msg);
                        PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEO_SIZE_CHANGE end videoWidth=" + videoWidth + " videoHeight=" + videoHeight);
                    } else {
                        if (msgId == 10) {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "onPlayerMsg JPLAYER_MSG_START_SUCCESS MSG_PLAYER_NOTIFY");
                        }

                        mEventHandler.obtainMessage(100, new PlayerMsg(playerId, msgId, param1, param2, user)).sendToTarget();
                    }
                } else {
                    PlayerLogger.w("QHVCPlayer", mObjTag, "event handler is null. filter msg. playerId="
                            + playerId + " command=" + msgId + " para1=" + param1 + " para2=" + param2 + " user=" + user);
                }
            } finally {
                mHandlerLock.unlock();
            }
        }
    }

    /**
     * Maps each native player command to listener notifications, logging and decoder fallback.
     */
    @Override
    public void onPlayerMsgHandle(long playerId, int command, long para1, long para2, int user) {
        // Filled only by the hardware decoder failure branch, for its statistic and failure flag.
        String videoFormat = "";

        PlayerLogger
                .i("QHVCPlayer", mObjTag, "onPlayerMsgHandle, playerId: " + playerId + ", command: " + command
                        + ", para1: " + para1 + ", para2: " + para2 + ", user: " + user);
        //network or hevc sei msg
        if (command >= -3500 && command <= -3000) {
            mListenerInfo.onInfoSafeCall(command, (int) para2);
            PlayerLogger.i("QHVCPlayer", mObjTag, "network command: " + command + " param2 " + para2);
        }

        //decoder error msg
        if (command == -800 || command == -799) {
            // Decoder failures go to the info listener first; the switch cases below then run the
            // fallback.
            mListenerInfo.onInfoSafeCall(command, (int) para2);
            PlayerLogger.i("QHVCPlayer", mObjTag, "decoder error command: " + command + " param2 " + para2);
        }

        switch (command) {
            case 10: //player start success
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_START_SUCCESS");
                mListenerInfo.onInfoSafeCall(2017, 20001);
                break;
            case -947: //codec switch
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_CODECSWITCH param=" + (int) para1);
                mListenerInfo.onCodecSwitchSafeCall((int) para1);
                break;
            // -974 marks the end of playback. VOD gets a final 100% progress, the state becomes
            // COMPLETED, and completion is announced once per play.
            case -974:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_CONNECT_COMPLETE");
                if (mCurrentState == 3 && this.isVod()) { // vod. seek complete
                    mPlayerLock.lock();
                    long progress = 0;
                    try {
                        if (mPlayerControl != null) {
                            progress = mPlayerControl.getPosition();
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }
                    if (progress != 0) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "msg complete. onProgressChange total : " + (int) progress + " pro : "
                                + (int) (progress >> 32));
                    }

                    PlayerLogger.i("QHVCPlayer", mObjTag, "msg complete. vod. handle progress 100%");
                    int duration = getDuration();

                    mListenerInfo.setOnProgressChangeSafeCall(duration, duration);
                }
                setCurState(6);
                qosDuration();
                if (!isPlayComplete) {
                    isPlayComplete = true;
                    mListenerInfo.onCompletionSafeCall();
                }
                break;
            // Connection failure: the state becomes ERROR, and para1 selects the extra code given
            // to the error listener.
            case -975:
                setCurState(-1);
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_CONNECT_FAILED. para1: " + para1 + " param2: " + para2);
                if (0 == para1) {
                    mListenerInfo.onErrorSafeCall(1002, 10006);
                    //connection done
                } else if (1 == para1) {
                    mListenerInfo.onErrorSafeCall(1002, 10009);
                    //get metadata failed
                } else {
                    mListenerInfo.onErrorSafeCall(1002, 10000);
                }
                break;
            // Cache result: info 2006 with 20002 when para1 is 1, otherwise 20003.
            case -929:
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEOCACHE playerId=" + playerId + " para1=" + para1);
                if (para1 == 1) {
                    mListenerInfo.onInfoSafeCall(2006, 20002);
                } else {
                    PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEOCACHE FAILED");
                    mListenerInfo.onInfoSafeCall(2006, 20003);
                }
                break;
            case -950: //start buffering
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_STARTBUFFERING");
                // Buffering messages outside PLAYING are ignored, so stalls during preparation or
                // pause produce no events.
                if (mCurrentState != 3) {
                    break;
                }
                internalBufferingEventStart();
                break;
            case -949: //stop buffering
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_STOPBUFFERING");
                if (mCurrentState != 3) {
                    break;
                }
                internalBufferingEventStop();
                break;
            // Video ready moves PREPARING to PLAYING, starts the display once, starts sound and
            // reports play start. If audio was reported first as audio-only, a later video-ready
            // only clears that flag and starts the display.
            case -999:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEO_IS_READY. para1: " + para1);
                if (!onlyAudioPlay) {
                    if (mCurrentState == 2) {
                        setCurState(3);
                        if (mCurrentDisplay != null) {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "startRender playerId : " + mPlayerId);
                            if (!mFirstFrame) {
                                mCurrentDisplay.startRender();
                                mFirstFrame = true;
                            }
                        }
                        mPlayerLock.lock();
                        try {
                            if (mPlayerControl != null) {
                                mPlayerControl.playSound();
                            }
                        } finally {
                            mPlayerLock.unlock();
                        }
                        reportPlayStart();
                        PlayerLogger.i("QHVCPlayer", mObjTag, "mIsHevc=" + mIsHevc);
                        if (mIsHevc == 1) {
                            mListenerInfo.onInfoSafeCall(2007, 20004);
                        }
                    }
                } else {
                    onlyAudioPlay = false;
                    if (isPlaying() && mCurrentDisplay != null) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "startRender playerId : " + mPlayerId);
                        if (!mFirstFrame) {
                            mCurrentDisplay.startRender();
                            mFirstFrame = true;
                        }
                    }
                }
                break;
            // Audio ready reapplies a non-default rate. For an audio-only stream (para1 0) or
            // stream type audio it becomes the play start, instead of waiting for video.
            case -992:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_AUDIO_IS_READY para1: " + para1);
                if (!isDefaultPlayBackRate(mPlayBackRate)) {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "receive audio is ready, set playback rate: " + mPlayBackRate);
                    mPlayerLock.lock();
                    try {
                        if (mPlayerControl != null) {
                            mPlayerControl.setPlayBackRate(mPlayBackRate);
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }
                }
                audioReadyMsgReceive = true;
                if (0 == para1 || TextUtils.equals(mStreamType, "audio")) {
                    onlyAudioPlay = true;
                    if (mCurrentState == 2) {
                        setCurState(3);
                        mPlayerLock.lock();
                        try {
                            if (mPlayerControl != null) {
                                mPlayerControl.playSound();
                            }
                        } finally {
                            mPlayerLock.unlock();
                        }
                        reportPlayStart();
                        PlayerLogger.i("QHVCPlayer", mObjTag, "mIsHevc=" + mIsHevc);
                        if (mIsHevc == 1) {
                            mListenerInfo.onInfoSafeCall(2007, 20004);
                        }
                    }
                } else {
                    onlyAudioPlay = false;
                }
                break;
            case -997:
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_AUDIO_IS_SILENT");
                break;
            case -998:
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEO_RESOLUTION");
                break;
            // The ratio is pushed into QHVCTextureView only when events run on the main Looper,
            // since views belong to the UI thread; an exception there is ignored so the size
            // listener is still called.
            case -995: // video size changed
                int width = (int) para1;
                int height = (int) para2;
                try {
                    if (mEventHandler != null && Looper.getMainLooper() == mEventHandler.getLooper()) {
                        if (mCurrentDisplay != null && mCurrentDisplay instanceof QHVCTextureView) {
                            ((QHVCTextureView) mCurrentDisplay).setVideoRatio((float) width / height);
                        }
                    }
                } catch (Exception e) {
                }
                mListenerInfo.onVideoSizeChangedSafeCall(width, height);
                break;
            // Init failure: ignored once after a format error, otherwise ERROR with error
            // 1002/10004.
            case -1001:
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_NO_INIT_FAIL");
                if (mFormatNotSupport) {
                    mFormatNotSupport = false;
                    break;
                }
                setCurState(-1);
                mListenerInfo.onErrorSafeCall(1002, 10004);
                break;
            // para1 1 asks for a surface (info 2010). para1 3 is the first rendered frame,
            // reported once per prepareAsync together with its statistic. 2 and 4 map to infos
            // 2011 and 2013.
            case -994:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_DVRENDER playerId=" + playerId + " para1=" + para1 + " para2=" + para2);
                if (para1 == 1) {
                    PlayerLogger.w("QHVCPlayer", mObjTag, "JPLAYER_MSG_DVRENDER QUERY_SURFACE");
                    mListenerInfo.onInfoSafeCall(2010, 20001);
                } else if (para1 == 2) {
                    mListenerInfo.onInfoSafeCall(2011, 20001);
                } else if (para1 == 3) {
                    if (!mIsFirstFrame) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "first frame render time=" + (System.currentTimeMillis() - mStatBeginTick) + ", url=" + mPlayUrl);
                        mIsFirstFrame = true;
                        mListenerInfo.onInfoSafeCall(2012, 20001);
                        dotFirstFrameTime();
                    }
                } else if (para1 == 4) {
                    mListenerInfo.onInfoSafeCall(2013, 20001);
                }
                break;
            case -700:
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_DVRENDER_RESETSURFACE playerId=" + playerId + " para1=" + para1 + " para2=" + para2);
                mListenerInfo.onInfoSafeCall(2014, 20001);
                break;
            case -899: //player is busy
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_BUSY");
                break;
            case -948: // file open
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_FILE_OPEN. para1=" + para1 + " para2=" + para2);
                mListenerInfo.onInfoSafeCall(2019, 20001);
                break;
            // Stored for getRotate, snapshots, recording orientation and getTransformMatrix.
            case -601: // file property rotate
                mPropertyRotate = (int) para1;
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_FILE_PROPERTY_ROTATE mPropertyRotate=" + mPropertyRotate);
                break;
            // Software decoder unsupported. On the handler thread it stops, forces software mode,
            // keeps background state, resets the seek position and sets the pre-start flags for an
            // internal restart, then posts 112. Once a surface is set again,
            // checkIfStartNativeEngine calls start(), which reopens from STOP through PREPARING.
            case -799: // sw decoder is not support
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_SW_DECODER_IS_NOT_SUPPORT playerId=" + playerId + " para1=" + para1 + " para2=" + para2);
                postMsg(new Runnable() {
                    public void run() {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_SW_DECODER_IS_NOT_SUPPORT stop, not report");
                        mEntryTime = -5;
                        try {
                            stop(0);
                        } catch (IllegalStateException e) {
                            Logger.e("QHVCPlayer", e.getMessage());
                        }

                        try {
                            setDecoderMode(10);
                            PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_SW_DECODER_IS_NOT_SUPPORT QHVCPlayer setDecoderMode(LIVECLOUD_SOFT_DECODE_MODE) seekValue = " + 0);
                            if (mInBackground) {
                                try {
                                    disableRender(true);
                                } catch (IllegalStateException e) {
                                    Logger.e("QHVCPlayer", e.getMessage());
                                }
                                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_SW_DECODER_IS_NOT_SUPPORT QHVCPlayer setInBackground(true)");
                            }
                            mSeekTo = 0;
                            // Synchronized on the player because setSurface, which reads these
                            // flags, is synchronized on it too.
                            synchronized (QHVCPlayer.this) {
                                mPreStartStatus.isNeedStartNativeEngine = true;
                                mPreStartStatus.isAlreadySetSurface = false;
                                mPreStartStatus.isInternalReStart = true;
                            }
                            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer JPLAYER_MSG_SW_DECODER_IS_NOT_SUPPORT ----> query surface ---> restart");
                            // MSG_PLAYER_CHECK_IF_TRIGGER_QUERY_SURFACE
                            sendMsg(112);
                            PlayerLogger.i("QHVCPlayer", mObjTag, "MSG_PLAYER_CHECK_IF_TRIGGER_QUERY_SURFACE end");
                        } catch (IllegalStateException e) {
                            Logger.e("QHVCPlayer", e.getMessage());
                        }
                    }
                });
                break;
            // Hardware decoder failed; ignored in software mode. Otherwise it reports the URL,
            // codec and decoder name, and marks that codec failed so setUseHw will not retry it.
            // On the handler thread it closes the session, stops, forces software decoding,
            // reapplies background state, and restarts through the surface query under a
            // __hw_failed session.
            case -800: // hw decoder is not support
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT playerId=" + playerId + " para1=" + para1 + " para2=" + para2);
                if (mDecodeMode == 10) {
                    break;
                }
                if (shareStreamId != 0) {
                    mListenerInfo.onErrorSafeCall(1012, 10008);
                }

                String enUrl = "";
                try {
                    enUrl = URLEncoder.encode(mPlayUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    PlayerLogger.e("QHVCPlayer", e.getMessage());
                }
                if (!TextUtils.isEmpty(enUrl) && !TextUtils.isEmpty(mChannelId)) {
                    videoFormat = (String) getMediaInformation().get("video_format");
                    if (videoFormat == null) {
                        videoFormat = "";
                    }
                    String hwDecoderName = getHwDecoderName();
                    String stat_extra = "b_url=" + enUrl + "&b_ishevc="
                            + mIsHevc + "&codec=" + videoFormat;
                    if (!TextUtils.isEmpty(hwDecoderName)) {
                        stat_extra = stat_extra + "&hwdecoder=" + hwDecoderName;
                    }
                    Stats.notifyCommonStat(mSessionId, "hwdecodefail",
                            403,
                            (int) para2, stat_extra);
                    if (TextUtils.equals(videoFormat, "h264")) {
                        m264HwDecodeFailed = true;
                    } else if (TextUtils.equals(videoFormat, "hevc")) {
                        m265HwDecodeFailed = true;
                    }
                }

                postMsg(new Runnable() {
                    public void run() {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT stop");
                        int seekValue = mSeekTo;
                        // A para2 of -807 resumes from the current position instead of the saved
                        // seek position.
                        if (para2 == -807L) {
                            seekValue = getCurrentPosition();
                            mEntryTime = -1;
                        }
                        statsSessionStop(mSessionId, false, mHwDecode, mMediaInfoMap, mStatsMap, mAverageBitrate, mAverageFps);
                        try {
                            stop(0);
                        } catch (IllegalStateException e) {
                            Logger.e("QHVCPlayer", e.getMessage());
                        }

                        try {
                            setDecoderMode(10);
                            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer setDecoderMode(LIVECLOUD_SOFT_DECODE_MODE) seekValue = " + seekValue);
                            if (mInBackground) {
                                try {
                                    disableRender(true);
                                } catch (IllegalStateException e) {
                                    Logger.e("QHVCPlayer", e.getMessage());
                                }
                                PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer setInBackground(true)");
                            }
                            mSeekTo = seekValue;
                            mSessionId = mSessionIdInitValue + "__hw_failed";
                            statsSessionStart(mSessionId);
                            synchronized (QHVCPlayer.this) {
                                mPreStartStatus.isNeedStartNativeEngine = true;
                                mPreStartStatus.isAlreadySetSurface = false;
                                mPreStartStatus.isInternalReStart = true;
                            }
                            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT ----> query surface ---> restart");
                            // MSG_PLAYER_CHECK_IF_TRIGGER_QUERY_SURFACE
                            sendMsg(112);
                        } catch (IllegalStateException e) {
                            Logger.e("QHVCPlayer", e.getMessage());
                        }
                    }
                });
                break;
            // H.265 playback failed. The stop runs first on the handler; 2.5 s later the restart
            // flags are set and resumePlay requests scheduling again under the __hevc_failed
            // session when the stream was H.265.
            case -920: //h265 not support
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_FAILED_HEVCPLAYBACK");
                if (mIsHevc == 1) {
                    mListenerInfo.onInfoSafeCall(2007, 20005);
                }
                if (mEventHandler != null) {
                    postMsg(new Runnable() {
                        public void run() {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "stop play h265");
                            statsSessionStop(mSessionId, false, mHwDecode, mMediaInfoMap, mStatsMap, mAverageBitrate, mAverageFps);

                            if (mCurrentDisplay != null) {
                                mCurrentDisplay.stopRender();
                            }
                            try {
                                stop(0);
                            } catch (IllegalStateException e) {
                                Logger.e("QHVCPlayer", e.getMessage());
                            }
                        }
                    });
                    postDelayedMsg(new Runnable() {
                        public void run() {
                            synchronized (QHVCPlayer.this) {
                                mPreStartStatus.isNeedStartNativeEngine = true;
                                mPreStartStatus.isAlreadySetSurface = false;
                                mPreStartStatus.isInternalReStart = true;
                            }
                            QHVCPlayer.this.resumePlay();
                        }
                    }, 2500L);
                }
                break;
            case -972:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_STATUS_SEEK. " + para1);
                if (para1 == -1) {
                    mListenerInfo.onInfoSafeCall(2009, 20001);
                }
                break;
            case -996:
                PlayerLogger.v("QHVCPlayer", mObjTag, "JPLAYER_MSG_STATUS_UPDATE=" + playerId + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
                replayStatusUpdate(para1, para2, user);
                break;
            case -979: //session has been exit
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_SESSION_CLOSED");
                mListenerInfo.onInfoSafeCall(2004, 20001);
                break;
            case -978:
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_SESSION_CONNECTED");
                break;
            case -987:
                PlayerLogger.w("QHVCPlayer", mObjTag, "JPLAYER_MSG_RECORD_INVALID_FILE playerId=" + playerId);
                if (this.mOnRecordListener != null)
                    this.mOnRecordListener.onRecordFailed(-1);
                break;
            case -500:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_RECORD_SUCCUSS playerId=" + playerId);
                if (this.mOnRecordListener != null)
                    this.mOnRecordListener.onRecordSuccess();
                break;
            case -1000:
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_SUBSCRIBE_FAILED");
                setCurState(-1);
                mListenerInfo.onErrorSafeCall(1002, 10007);
                break;
            // Sets the flag that makes the -1001 init failure following this error be swallowed
            // once.
            case -930: //format not support
                setCurState(-1);
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_ERROR_FORMATNOTSUPPORT");
                mFormatNotSupport = true;
                mListenerInfo.onErrorSafeCall(1003, (int) para1);

                break;
            case -931: // file not open
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_ERROR_FILENOTOPEN playerId=" + playerId + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
                mListenerInfo.onErrorSafeCall(1004, (int) para1);

                break;
            case -973:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_CONNECT_INBACKGOURND");
                mListenerInfo.onInfoSafeCall(2005, 20001);
                break;
            default:
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_OTHER playerId=" + playerId + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
                break;
        }
    }

    /**
     * Live can pause only when play mode bit 4 is set. Pausing is accepted in PLAYING, PAUSED and
     * COMPLETED. With a control present it pauses the engine, enters PAUSED, reports duration and
     * cancels any resolution switch with reason -3. It returns 0 even when no PlayerControl
     * exists.
     */
    @Override
    public int pause() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "pause");

        if (isLive() && ((mPlayMode & 4) == 0)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "live or non iot mode not support 'pause()'");
            return 1007;
        }

        boolean doReleaseEngine = false;

        if (mCurrentState == 0
                || mCurrentState == 5
                || mCurrentState == -1
                || mCurrentState == 2
                || mCurrentState == 1)
        {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[pause] invalid status = " + mCurrentState);
            return 1007;
        }

        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mPlayerControl.pause(-1);
                setCurState(4);
                qosDuration();
                doReleaseEngine = true;
            }

        } finally {
            mPlayerLock.unlock();
        }

        if (doReleaseEngine) {
            switchResolutionStopInternal(-3);
        }

        return 0;
    }


    /**
     * Only acts while the encoder recorder is recording; buffering start calls it through the
     * listener holder.
     */
    public void pauseRecord() {
        if (mRecorderSDK != null && mRecorderSDK.isRecording()) {
            mRecorderSDK.pauseRecording();
        }
    }


    /**
     * Creates a session id when none was supplied and starts statistics, then takes one of three
     * routes. A known play URL goes straight to the start gate. A live SN that needs scheduling
     * requests it, and the gate runs from the callback. Otherwise the SN becomes the URL, with
     * protocol 2 for app-fed data and 8 otherwise. It returns 0 in every case; failures arrive
     * through listeners.
     */
    @Override
    public int prepareAsync() {

        PlayerLogger.i("QHVCPlayer", mObjTag, "prepareAsync");
        mStatBeginTick = System.currentTimeMillis();
        mFirstWriteStream = true;
        mIsFirstFrame = false;


        if (TextUtils.isEmpty(mSessionId)) {

            mSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
        }
        mSessionIdInitValue = mSessionId;

        statsSessionStart(mSessionIdInitValue);

        if (!TextUtils.isEmpty(mPlayUrl)) {
            mReturnProto = 8;
            setCurState(2);
            mPreStartStatus.isCallPrepareAsync = true;
            checkIfStartNativeEngine("prepareAsync");
        } else if (isNeedSchedule()) {
            mPreStartStatus.isCallPrepareAsync = true;
            doPrepare(0);
        } else {
            PlayerLogger.d("QHVCPlayer", mObjTag, "isNeedSchedule not mCallback");

            mPlayUrl = mSn;
            if (mSrcOutSide == 1) {
                mReturnProto = 2;
            } else {
                mReturnProto = 8;
            }
            setCurState(2);
            mPreStartStatus.isCallPrepareAsync = true;
            checkIfStartNativeEngine("prepareAsync");
        }

        return 0;
    }

    /**
     * Keeps one registration per UUID, so registering again replaces the SEI type. Returns 1006
     * for an empty UUID.
     */
    @Override
    public int registerTransferSei(String strUUID, int i_seiType) {
        if (TextUtils.isEmpty(strUUID))
            return 1006;

        TransferSeiRegisterItem item = new TransferSeiRegisterItem();
        item.strUUID = strUUID;
        item.i_seiType = i_seiType;

        synchronized (mTransferSeiRegisters) {
            int nReplaceIndex = -1;
            for (int idx = 0; idx < mTransferSeiRegisters.size(); idx++) {
                if (TextUtils.equals(mTransferSeiRegisters.get(idx).strUUID, strUUID)) {
                    nReplaceIndex = idx;
                    break;
                }
            }
            if (nReplaceIndex != -1) {
                mTransferSeiRegisters.set(nReplaceIndex, item);
            } else {
                mTransferSeiRegisters.add(item);
            }

        }
        return 0;
    }

    /**
     * Cancels P2P tasks for every source and the SN, then clears and quits the event loop so no
     * late callbacks run. It releases the wake lock, stops the engine if not already stopped, ends
     * scheduling and statistics, and drops displays, subtitles and listeners. With the handler
     * gone first, native messages arriving later are dropped in onPlayerMsg, and mReleasePlayer
     * blocks further surfaces.
     */
    @Override
    public void release() {

        PlayerLogger.i("QHVCPlayer", mObjTag, "release");

        if (mSource != null && mSource.length > 0 && mNetHelper != null) {
            for (int i = 0; i < mSource.length; ++i) {
                mNetHelper.cancelP2pTask(mSource[i]);
            }
        }

        if (!TextUtils.isEmpty(mSn)) {
            if (mNetHelper != null) {
                mNetHelper.cancelP2pTask(mSn);
            }
        }


        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                mEventHandler.removeCallbacksAndMessages(null);

                if (mHandlerThread != null) {
                    Looper looper = mEventHandler.getLooper();
                    if (looper != Looper.getMainLooper()) {
                        looper.quit();
                    }

                    mHandlerThread = null;
                }

                mEventHandler = null;
            }
        } finally {
            mHandlerLock.unlock();
        }

        mPlayerLock.lock();
        // The wake lock is released under mPlayerLock, the same lock initPlayerControl holds when
        // it acquires it.
        if (mScreenOnWhilePlaying) {
            if (mWakeLock != null) {
                mWakeLock.release();
            }
            mScreenOnWhilePlaying = false;
        }

        try {


            if (mPlayerControl != null) {

                if (mCurrentState != 5) {
                    PlayerLogger.w("QHVCPlayer", mObjTag, "before release not call stop?");
                    stop();
                }

                mPlayerControl = null;
            }
        } finally {
            mPlayerLock.unlock();
        }


        if (!TextUtils.isEmpty(mSessionId)) {
            Schedule.scheduleDestroy(mSessionId);
            statsSessionStop(mSessionId, true, mHwDecode, mMediaInfoMap, mStatsMap, mAverageBitrate, mAverageFps);
        }
        setCurState(0);

        releaseDisplayList();
        mQHVCSubtitleManager.setPlayer(null);
        mQHVCSubtitleManager.destory();
        mCurrentDisplay = null;
        mUseSwapSurface = false;
        mOnRecordListener = null;
        mPlayBackRate = 1.0f;
        mSurfaceRenderListener = null;
        mReleasePlayer = true;

    }

    /**
     * The current display cannot be removed; another display is removed only if it is listed.
     */
    public void removeDisplay(ILiveCloudDisplay display) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "removeDisplay " + display);
        if (display == null) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "display is null");
            return;
        }

        if (mCurrentDisplay != null && mCurrentDisplay == display) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "removeDisplay display is mCurrentDisplay");
            return;
        }

        if (mDisplayList != null && mDisplayList.size() > 0) {
            if (mDisplayList.contains(display)) {
                mDisplayList.remove(display);
            }
        }
    }

    /**
     * Accepts only known effect types and pushes the reduced map to the GL surface.
     */
    @Override
    public void removeQualityFilter(int effectType) {

        if (enableQualityFilter) {
            if (QHVCEditQualityEffect.getTypeList().contains(effectType)) {
                qualityEffects.remove(effectType);

                if (mSurfaceTextureEGLSurface != null) {
                    mSurfaceTextureEGLSurface.setQualityFilters(qualityEffects);
                }

            } else {
                PlayerLogger.w("QHVCPlayer", mObjTag, "removeQualityFilter effect type cannot be null");
            }

        } else {
            PlayerLogger.w("QHVCPlayer", mObjTag, "removeQualityFilter useQualityFilter is not open");
        }

    }

    /**
     * Only acts while the encoder recorder is recording; buffering stop calls it through the
     * listener holder.
     */
    public void resumerRecord() {
        if (mRecorderSDK != null && mRecorderSDK.isRecording()) {
            mRecorderSDK.resumeRecording();
        }
    }

    @Override
    public int seekTo(int msec) {
        return seekTo(msec, false);
    }

    /**
     * Accepted in PLAYING, PAUSED and COMPLETED, the same states as pause.
     */
    @Override
    public void setAudioIdleSpeed(final float rate) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setAudioIdleSpeed " + rate);

        if (mCurrentState == 0
                || mCurrentState == 5
                || mCurrentState == -1
                || mCurrentState == 2
                || mCurrentState == 1)
        {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[pause] invalid status = " + mCurrentState);
            return;
        }

        if (mPlayerControl != null) {
            mPlayerControl.setAudioIdleSpeed(rate);
        }

    }

    /**
     * Before settings or a native player exist, the JSON is stored, replacing any earlier one, and
     * merged on the next start. Afterwards it is merged into the current settings and pushed to
     * the engine. A parse that returns null leaves the settings unchanged.
     */
    @Override
    public void setControlParameter(String jsonStr) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setControlParameter json=" + jsonStr);

        if (TextUtils.isEmpty(jsonStr)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "setControlParameter error json is null");
            return;
        }

        if (mPlayerSettings == null || mPlayerId == 0) {
            // 播放器尚未初始化, 先记录下来
            mUserCloudJson = jsonStr;
            PlayerLogger.i("QHVCPlayer", mObjTag, "setControlParameter earlier than options or play");
            return;
        }

        try {
            mPlayerLock.lock();

            PlayerLogger.d("QHVCPlayer", mObjTag, "setControlParameter settings=" + jsonStr + " oldValue=" + mPlayerSettings.toString());

            PlayerSettings settings = PlayerSettings.internalFromJsonStr2(mPlayerSettings, jsonStr, mCloudCtrolMode);
            if (settings != null) {
                mPlayerSettings = settings;

                PlayerLogger.d("QHVCPlayer", mObjTag, "setControlParameter newValue=" + mPlayerSettings.toString());

                if (mPlayerId > 0) {
                    mPlayerControl.playerSetting(mPlayerSettings);
                }

            }
        } finally {
            mPlayerLock.unlock();
        }
    }

    @Override
    public int setDataSource(int playType, @NonNull String sn, @NonNull String channelId, @NonNull String sign, @Nullable Map<String, Object> cloudCtrolMap) {
        return setDataSource(playType, null, sn, channelId, sign, cloudCtrolMap);
    }

    /**
     * Keeps a list of displays with one current. The first display becomes current and gets the
     * handle now or at the next setPlayerId. A later display stops the current one's rendering and
     * takes over, restarting rendering when a frame was already shown. A display already in the
     * list keeps the handle it had, while a new one is given the current handle.
     */
    @Override
    public void setDisplay(ILiveCloudDisplay display) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setDisplay " + display);

        if (display == null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "display is null");
            return;
        }

        if (mDisplayList == null) {
            mDisplayList = new LinkedList<>();
        }

        if (mCurrentDisplay == null) {
            // 1.如果display不在列表中
            if (!find(display)) {
                mDisplayList.add(display);
            }

            // 设置为mCurrentDisplay
            mCurrentDisplay = display;

            // 如果native engine已开启
            if (mPlayerId != 0) {
                display.setHandle(mPlayerId);
            } else {
                // 不处理，等待设置mPlayerHandle
                firstSetDisplay = true;
            }

        } else // (mCurrentDisplay != null)
        {
            // 1.如果display在列表中
            if (find(display)) {
                // 如果display不是当前的mCurrentDisplay
                if (mCurrentDisplay != display) {
                    // 1.停止之前的mCurrentDisplay
                    mCurrentDisplay.stopRender();

                    // 2.重新设置mCurrentDisplay
                    mCurrentDisplay = display;

                    // 3.唤醒render线程
                    if (mFirstFrame) {
                        display.startRender();
                    }
                }
            } else {
                // 1.停止之前的mCurrentDisplay
                mCurrentDisplay.stopRender();

                // 2.将display加入mDisplayList
                mDisplayList.add(display);

                // 2.设置display为mCurrentDisplay
                mCurrentDisplay = display;

                // 设置AVHandle
                if (mPlayerId != 0) {
                    mCurrentDisplay.setHandle(mPlayerId);
                }

                if (mFirstFrame) {
                    // 唤醒当前mCurrentDisplay的render线程
                    mCurrentDisplay.startRender();
                }
            }
        }
    }


    /**
     * Feed mode replaces the entry time with a marker before the next live open.
     */
    public void setEntryMode(int mode) {
        mEntryMode = mode;

        if (mode == 1) {
            mEntryTime = -3;
        }
    }

    @Override
    public void setFilterValues(float brightness, float contrast, float saturation) {

        // Ranges match those in initPlayerSetting. For example, brightness 0.4 rejects the whole
        // call and keeps the previous values.
        if (mPlayerSettings == null) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "QHVCPlayer setFilterValues playerSettings is null");
            return;
        }

        if (mPlayerSettings.getFilter_enable() == 0) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "QHVCPlayer setFilterValues filter_enable is false");
            return;
        }

        if (mPlayerSettings.getFilter_mode() != 0) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "QHVCPlayer setFilterValues filter mode is cloud");
            return;
        }

        // 超出取值范围时忽略
        if (brightness < -0.2f || brightness > 0.35f ||
                contrast < 0.9f || contrast > 1.6f ||
                saturation < 0.15f || saturation > 2.0f) {
            return;
        }

        mUseFilter = true;
        mBrightnessValue = brightness;
        mContrastValue = contrast;
        mSaturationValue = saturation;

        if (mSurfaceTextureEGLSurface != null) {
            mSurfaceTextureEGLSurface.setFilterValues(mBrightnessValue, mContrastValue, mSaturationValue);
        }


    }

    @Override
    public int setFontConfig(String fontConfig) {


        PlayerLogger.i("QHVCPlayer", "setFontConfig" + fontConfig);
        return mQHVCSubtitleManager.setFontConfig(fontConfig);

    }

    public void setGLThreadListener(SurfaceTextureEGLSurface.GLThreadListener listener) {
        mGLThreadListener = listener;
    }

    /**
     * Stores a clone, so later changes to the caller's object do not reach the engine. A clone
     * failure is rethrown as a RuntimeException.
     */
    @Override
    public void setInstanceSetting(JInstanceSetting setting) {
        if (setting != null) {
            try {
                m_instanceSetting = (JInstanceSetting) setting.clone();
            } catch (CloneNotSupportedException e) {
                PlayerLogger.i("QHVCPlayer", "setInstanceSetting exception");
                throw new RuntimeException(e);

            }
        }
    }

    /**
     * The desired state is stored before the player check, so an early call still applies at the
     * next setPlayerId even though it returns 1007. Repeating the current value returns 0 without
     * touching the engine.
     */
    @Override
    public int setMute(boolean mute) {

        PlayerLogger.i("QHVCPlayer", mObjTag, "setMute mMute=" + mMute + " mute=" + mute);

        if (mMute == mute) {
            return 0;
        }

        mMute = mute;

        mPlayerLock.lock();
        try {
            if (mPlayerControl == null || mPlayerId == 0) {
                PlayerLogger.w("QHVCPlayer", mObjTag, "play not init.");
                return 1007;
            }

            mPlayerControl.setMute(mute);
        } finally {
            mPlayerLock.unlock();
        }

        return 0;
    }


    /**
     * SEI type 0x0b is decoded as UTF-8 text for the log only; the listener always gets the raw
     * bytes.
     */
    @Override
    public void onSeiMeta(long playerId, long sei_type, byte[] data, int size) {
        if (sei_type == 0x0b) {
            String temp = "";
            try {
                temp = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            PlayerLogger.d("QHVCPlayer", mObjTag, "onSeiMeta type=" + sei_type + " length: " + temp.length() + " data=" + temp);
        } else {
            PlayerLogger.d("QHVCPlayer", mObjTag, "onSeiMeta type=" + sei_type + " length: " + data.length + " data=" + data);
        }

        if (mListenerInfo != null && mListenerInfo.onSeiMetaListener != null) {
            mListenerInfo.onSeiMetaListener.onSeiMeta(getHandle(), sei_type, data);
        }
    }


    /**
     * Only logs the values, and only for live when settings are absent or enable play state
     * upload.
     */
    @Override
    public void onUpdateGPPlayState(long playerId, long nt, long bvt, long bat) {
        if (isLive()) {
            if (mPlayerSettings == null || mPlayerSettings.getGp_play_state_upload() != 0) {
                PlayerLogger.d("QHVCPlayer", mObjTag, "onUpdateGPPlayerState " + "nt = " + nt + ", bvt = " + bvt + ", bat = " + bat);
            }
        }

    }

    /**
     * Acts only while PLAYING. It stores fps, total bitrate and audio bitrate for statistics and
     * forwards the native values positionally to the net stats listener.
     */
    @Override
    public void onUpdateStatus(long playerId,
                               int vbps,
                               int abps,
                               int vfps,
                               int afps,
                               int fps,
                               int bitrate,
                               int param1,
                               int param2,
                               int ex) {
        if (mCurrentState == 3) {

            PlayerLogger.i("QHVCPlayer", mObjTag, "onUpdateStatus. NativePlayerId=" + playerId + " vbps=" + vbps + " abps=" + abps + " vfps=" + vfps + " afps=" + afps + " fps=" + fps
                    + " bitrate=" + bitrate + " param1=" + param1 + " param2=" + param2 + " ex=" + ex);

            mAverageFps = fps;
            mAverageBitrate = bitrate;


            mAudioBitrate = abps;

            mListenerInfo.onPlayerNetStatsSafeCall(vbps, mAudioBitrate, vfps, afps, mAverageFps, mAverageBitrate, param1, param2, ex);
        }
    }


    @Override
    public void onUserDefineData(long playerId, byte[] data, int length) {
        PlayerLogger.d("QHVCPlayer", mObjTag, "onUserDefineData playerId=" + playerId + " length=" + length);

        mListenerInfo.onUserDefinedDataSafeCall(data);
    }

	/**
	 * The listener setters store into ListenerInfo without locking; callbacks on other threads
	 * read whatever value is current.
	 */
	@Override
	public void setOnCompletionListener(OnCompletionListener completionListener) {
		mListenerInfo.onCompletionListener = completionListener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener preparedListener) {
		mListenerInfo.onPreparedListener = preparedListener;
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener) {
		mListenerInfo.onBufferingUpdateListener = bufferingUpdateListener;
	}

	@Override
	public void setOnInfoListener(OnInfoListener infoListener) {
		mListenerInfo.onInfoListener = infoListener;
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener videoSizeChangedListener) {
		mListenerInfo.onVideoSizeChangedListener = videoSizeChangedListener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener errorListener) {
		mListenerInfo.onErrorListener = errorListener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener) {
		mListenerInfo.onSeekCompleteListener = seekCompleteListener;
	}


	/**
	 * A non-null listener starts audio capture at once. Clearing it stops capture only when a
	 * listener had been set.
	 */
	@Override
	public void setOnAudioPCMListener(OnAudioPCMListener onAudioPCMListener) {
		PlayerLogger.i("QHVCPlayer", mObjTag, "call setOnAudioPCMListener = " + onAudioPCMListener);

		if (onAudioPCMListener == null) {
			if (mListenerInfo.onAudioPCMListener != null) {
				stopRecordAAC();
				mListenerInfo.onAudioPCMListener = onAudioPCMListener;
			}
		} else {
			mListenerInfo.onAudioPCMListener = onAudioPCMListener;
			startRecordAAC();
		}
	}

	/**
	 * Live only. A listener with a positive period starts message 107, which polls the volume and
	 * re-posts itself each period while the listener stays set. A null listener or non-positive
	 * period stops polling.
	 */
	@Override
	public int setOnAudioVolumeListener(OnAudioVolumeListener listener, long period) {
		PlayerLogger.i("QHVCPlayer", mObjTag, "setOnAudioVolumeListener listener=" + listener + " period=" + period);
		if (!isLive()) {
			PlayerLogger.w("QHVCPlayer", mObjTag, "only support live!");
			return 1007;
		}

		mHandlerLock.lock();
		try {
			if (listener != null && period > 0) {
				mListenerInfo.onAudioVolumeListener = listener;
				mListenerInfo.onAudioVolumePeriod = period;
				removeHandlerMsg(107);
				sendMsg(107);
			} else {
				mListenerInfo.onAudioVolumeListener = null;
				mListenerInfo.onAudioVolumePeriod = 0L;
				removeHandlerMsg(107);
			}
		} finally {
			mHandlerLock.unlock();
		}
		return 0;
	}

	/**
	 * Stores the request for later opens. With an open player it registers native frame callbacks
	 * in software mode, or cancels them for a null listener. In hardware mode it hands the request
	 * to the GL surface with the optional frame type.
	 */
	@Override
	public void setOnFrameDateCallBack(int width,int height,int fps, Map<String, Object> option, DataCallBackListener datacallbacklistener) {
		PlayerLogger.i("QHVCPlayer", mObjTag,"setOnFrameDateCallBack width=" + width + ",height=" + height + ",fps=" + fps + ",dataCallBackListener=" + datacallbacklistener);
		dataCallBackListener = datacallbacklistener;
		mExpectWidth = width;
		mExpectHeight = height;
		mExpectFps = fps;
		mExpectOption = option;
		if (mPlayerId != 0) {

			if (getDecoderMode() == 10) {
				if (datacallbacklistener != null) {
					PlayerLogger.i("QHVCPlayer", mObjTag,"setFrameDataCallBack");
					JPlayer.setFrameDataCallBack(mPlayerId, mExpectWidth, mExpectHeight, mExpectFps, mExpectOption);

				} else {
					PlayerLogger.i("QHVCPlayer", mObjTag,"cancelFrameDataCallBack");
					JPlayer.cancelFrameDataCallBack(mPlayerId);
				}
			} else if (mSurfaceTextureEGLSurface != null) {
				int paramFrameType = 0;
				if (mExpectOption != null && mExpectOption.containsKey("callback_param_frame_type")) {
					paramFrameType = (Integer) mExpectOption.get("callback_param_frame_type");
				}
				mSurfaceTextureEGLSurface.setOnDataCallBackListener(datacallbacklistener, mExpectWidth, mExpectHeight, paramFrameType, mExpectFps);
			}
		}
	}

	/**
	 * Intervals under 1000 ms are ignored and the previous interval stays; the listener is stored
	 * either way.
	 */
	@Override
	public void setOnDelayListener(int report_interval_ms,DelayListener delaycallbacklistener) {
		PlayerLogger.i("QHVCPlayer", mObjTag,"setOnDelayCallBack report_interval_ms=" + report_interval_ms + ",delayCallBackListener=" + delaycallbacklistener);
		delayCallBackListener = delaycallbacklistener;
		if (report_interval_ms >= 1000)
			delay_report_interval_ms = report_interval_ms;
	}

	/**
	 * The period is handed to the engine by setPlayerId, so it takes effect on the next open.
	 */
	@Override
	public void setOnPerfStatListener(int nSecond, PerfStatListener perfstatlistener) {
		PlayerLogger.i("QHVCPlayer", mObjTag,"setOnPerfStatListener nSecond=" + nSecond + ",perfStatListener=" + perfstatlistener);
		mListenerInfo.perfStatListener = perfstatlistener;
		perfStatSecond = nSecond;
	}

	/**
	 * Stores and applies the rate only with an open native player. For protocol 2 with a swap
	 * surface, the change and the surface flush happen under the GL thread manager's monitor. A
	 * successful change cancels any resolution switch with reason -6 and is recorded by the
	 * monitor.
	 */
	@Override
	public int setPlayBackRate(float rate) {
		PlayerLogger.i("QHVCPlayer", mObjTag,"setPlayBackRate rate=" + rate);
		boolean setSucc = false;

		mPlayerLock.lock();
		try {
			if (mPlayerControl == null || mPlayerId == 0) {
				setSucc = false;
			} else {
				mPlayBackRate = rate;
				if (mReturnProto == 2 && mSurfaceTextureEGLSurface != null) {
					setSucc = true;
					synchronized (mSurfaceTextureEGLSurface.getGLThreadManager()) {
						mPlayerControl.setPlayBackRate(rate);
						mSurfaceTextureEGLSurface.notifyMediaCodecFlush();
						PlayerLogger.i("QHVCPlayer", mObjTag,"setPlayBackRate rate=" + rate + " mReturnProto == Constants.EProto.EPROTO_RELAY");
					}
				} else {
					setSucc = true;
					mPlayerControl.setPlayBackRate(rate);
				}
			}
		} finally {
			mPlayerLock.unlock();
		}
		if (setSucc) {
			switchResolutionStopInternal(-6);

			if (mPlayMonitor != null) {
				mPlayMonitor.stat(7, 0, 0, rate);
			}
		}
		return setSucc ? 0 : 1007;
	}

	/**
	 * Requires useQualityFilter(true) and a non-zero type, and LUT types need their image file to
	 * exist. There is one effect per type, replaced when set again.
	 */
	@Override
	public void setQualityFilter(QualityEffect effect) {
		if (!enableQualityFilter) {
			PlayerLogger.w("QHVCPlayer", mObjTag,"setQualityFilter useQualityFilter is not open");
			return;
		}

		int type = effect.getType();

		if (type == 0) {
			PlayerLogger.w("QHVCPlayer", mObjTag,"setQualityFilter effect type cannot be null");
			return;
		}

		QHVCEditQualityEffect tempEffect = new QHVCEditQualityEffect(type);
		float intensity = effect.getIntensity();
		tempEffect.setIntensity(intensity);

		if (QHVCEditQualityDrawer.isLutShader(type)) {
			String lutPath = tempEffect.getPath();
			PlayerLogger.w("QHVCPlayer", mObjTag,"setQualityFilter the lut path=" + lutPath);
			if (lutPath == null || !new File(lutPath).exists()) {
				PlayerLogger.w("QHVCPlayer", mObjTag,"setQualityFilter the lut effect image is not exist");
				return;
			}
		}

		qualityEffects.put(type, tempEffect);

		if (mSurfaceTextureEGLSurface != null) {
			mSurfaceTextureEGLSurface.setQualityFilters(qualityEffects);
		}
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		PlayerLogger.i("QHVCPlayer", mObjTag,"ScreenOnWhilePlaying=" + screenOn);
		// Read on the next start() by initPlayerControl; changing it mid-play does not take or
		// free the wake lock.
		this.mScreenOnWhilePlaying = screenOn;
	}

	@Override
	public void setStatInfo(JStatInfo info) {
		// Copies the values into the existing object, so the caller may reuse its own instance
		// afterwards.
		if(null != info) {
			m_statInfo.copy(info);
		}
	}


	@Override
	public void setStatDevice(String device) {
		if(null != mPlayerControl) {
			mPlayerControl.SetStatDevice(device);
		}
	}

	/**
	 * Stops a running switch, stores mode and listener, and when enabling during playback
	 * schedules the first automatic check at 3500 ms plus switch_buffering_first. Disabling
	 * removes pending checks. It returns 0 in every case.
	 */
	@Override
	public int setResolutionAdapt(boolean isAdapt, final QHVCSwitchResolutionListener listener) {
		PlayerLogger.i("QHVCPlayer", mObjTag,"resolution adapt. isAdapt: " + isAdapt);
		if (mResolutionMgr != null) {

			if(!mResolutionMgr.isUnStart()) {
				switchResolutionStop("resolution adapt. stop last switch!");
			}

			isResolutionAdapt = isAdapt;
			this.switchResolutionListener = listener;
			if (isAdapt) {
				if (isPlaying()) {
					removeHandlerMsg(109);
					int switch_buffering_first = mPlayerSettings != null ? mPlayerSettings.getSwitch_buffering_first() : 0;
					int delayTime =  3500 + switch_buffering_first;
					sendMsgDelayed(109, delayTime);
				}
			} else {
				removeHandlerMsg(109);
			}

			if (mPlayMonitor != null) {
				mPlayMonitor.stat(5, 0, 0, null);
			}
		}
		return 0;
	}

	@Override
	public void setOnTransferSeiDecodeListener(OnTransferSeiDecodeListener listener) {
		m_transferSEIListener = listener;
	}

	@Override
	public void setOnCodecSwitchListener(OnCodecSwitchListener listener) {
		mListenerInfo.onCodecSwitchListener = listener;
	}

	@Override
	public void setOnRealBufferingEventListener(OnRealBufferingEventListener listener) {
		mListenerInfo.onRealBufferingEventListener = listener;
	}

	@Override
	public void setOnBufferingEventListener(OnBufferingEventListener listener) {
		mListenerInfo.onBufferingEventListener = listener;
	}

	/**
	 * Binds this player to the subtitle manager. An empty or null list returns -1 without touching
	 * it.
	 */
	@Override
	public int setSubtitles(String[] subtitles, int offsetms) {
		if (subtitles != null && subtitles.length > 0) {
			for (int i = 0; i < subtitles.length; i++) {
				PlayerLogger.i("QHVCPlayer", "setSubtitles" + subtitles[i] + " " + offsetms);
			}

			mQHVCSubtitleManager.setPlayer(this);
			return mQHVCSubtitleManager.setSubtitles(subtitles, offsetms);
		}
		return -1;
	}

	/**
	 * Applies this player's decoder, stream type and play mode choices to another control, such as
	 * a switch's second player. The path argument is passed where setUseHw expects a session id
	 * for its statistic.
	 */
	public void setPlayerControlConfig(PlayerControl playerControl, long id, String path) {
		PlayerLogger.i("QHVCPlayer", mObjTag, "set player control config.");
		if (playerControl == null || id == 0) {
			return;
		}

		setUseHw(playerControl, path);
		setUseQy265dec(playerControl, id, false);
		setUseLent265dec(playerControl, id, false);
		playerControl.setStreamType(cStreamType());
		playerControl.setPlayMode(mPlayMode);
	}



	@Override
	public void setOnPacketListener(final OnPacketListener onPacketListener) {
		mListenerInfo.onPacketListener = onPacketListener;
	}

	@Override
	public void setOnUserDefinedDataListener(final OnUserDefinedDataListener listener) {
		mListenerInfo.onUserDefinedDataListener = listener;
	}

	@Override
	public void setOnPlayerNetStatsListener(final OnPlayerNetStatsListener listener) {
		mListenerInfo.onPlayerNetStatsListener = listener;
	}

	@Override
	public void setOnCustomizeSeiMetaListener(final OnCustomizeSeiMetaListener listener) {
		mListenerInfo.onCustomizeSeiMetaListener = listener;
	}

	@Override
	public void setOnSeiMetaListener(final OnSeiMetaListener listener) {
		mListenerInfo.onSeiMetaListener = listener;
	}

	@Override
	public void setOnProgressChangeListener(onProgressChangeListener onProgressChangeListener) {
		mListenerInfo.onProgressChangeListener = onProgressChangeListener;
	}

    /**
     * 绑定Surface Texture
     */
    @Override
    public synchronized void setSurface(String from, SurfaceTexture surfaceTextureCheck) {
        // Synchronized on the player, as are stop and useSwapSurface, so surface fields change
        // under one monitor.
        PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer synchronized void setSurface from = " + from + " texture = " + surfaceTextureCheck);
        // After stop, surfaces are ignored unless an internal restart after a decoder fallback is
        // waiting for one.
        if (mCurrentState == 5 && !mPreStartStatus.isInternalReStart) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer setSurface return mCurrentState == STATE_STOP");
            return;
        }
        PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer check swap surface this="
                + this + " getDecoderMode()=" + getDecoderMode() + " mUseSwapSurface=" + mUseSwapSurface + " isUseFilter()=" + isUseFilter()
                + " mSurfaceRenderListener=" + mSurfaceRenderListener);
        if (mReleasePlayer) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer setSurface return mReleasePlayer == true");
            return;
        }
        // A second null in a row is ignored.
        if (mSurfaceTextureCheck == surfaceTextureCheck && surfaceTextureCheck == null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "mSurfaceTextureCheck == texture && texture == null. return???");
            return;
        }

        // A real texture counts as set and cancels the surface polling message 112.
        if (surfaceTextureCheck != null) {
            mPreStartStatus.isAlreadySetSurface = true;
            removeHandlerMsg(112);
        }
        mSurfaceTextureCheck = surfaceTextureCheck;

        // Render straight to the given texture when no swap surface is needed
        if (!mUseSoftFirstFrame.get() && getDecoderMode() != 11 && !mUseSwapSurface && !isUseFilter()
                && !mQHVCSubtitleManager.useSubtitle() && mSurfaceRenderListener == null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer not use swap surface");
            if (surfaceTextureCheck != null) {
                // A new texture replaces the old Surface: the engine is detached first and the old
                // Surface released, then a Surface for the new texture is created.
                if (surfaceTextureCheck != mSurfaceTextCache) {
                    mSurfaceTextCache = surfaceTextureCheck;
                    if (mSurfaceRead != null) {
                        setSurfaceSync("reset", mPlayerId, null);
                        mSurfaceRead.release();
                        mSurfaceRead = null;
                    }
                }
                if (mSurfaceRead == null) {
                    mSurfaceRead = new Surface(surfaceTextureCheck);
                }
                setSurfaceSync(from, mPlayerId, mSurfaceRead);
            } else {
                setSurfaceSync(from, mPlayerId, null);
            }
            return;
        }

        // From here on the swap surface stays in use for this player until stop clears the flag.
        mUseSwapSurface = true;
        if (surfaceTextureCheck != null) {
            mSurfaceTextCache = surfaceTextureCheck;

            // With a swap Surface already made, the engine only needs it bound again; the caller's
            // new texture goes to the GL surface below.
            if (mSurfaceRead != null) {
                if (mUseSoftFirstFrame.get() && mSurfaceReadForSoft != null) {
                    mPlayerLock.lock();
                    try {
                        PlayerLogger.i("QHVCPlayer", mPlayerId, "JPlayer.setSurface from=" + from + " playerId=" + mPlayerId +
                                " surfaceForSoft=" + mSurfaceReadForSoft);
                        JPlayer.setSurfaceForSoft(from, mPlayerId, mSurfaceReadForSoft);
                    } finally {
                        mPlayerLock.unlock();
                    }
                }
                setSurfaceSync(from, mPlayerId, mSurfaceRead);
            } else {
                // The GL surface is created once. Its callbacks bind the engine Surface when its
                // texture exists and unbind it when the texture is destroyed.
                if (mSurfaceTextureEGLSurface == null) {
                    SurfaceTextureEGLSurface.SurfaceTextureListener surfaceTextureSoftListener = null;
                    if (mUseSoftFirstFrame.get()) {
                        surfaceTextureSoftListener = new SurfaceTextureEGLSurface.SurfaceTextureListener() {
                            private void onFirstFrameRendered() {
                                reportPlayStart();
                                if (!mIsFirstFrame) {
                                    PlayerLogger.i("QHVCPlayer", mObjTag, "first frame render time=" +
                                            (System.currentTimeMillis() - mStatBeginTick) + ", url=" + mPlayUrl);
                                    sendMsg(105, 2012, 20001);
                                    mIsFirstFrame = true;
                                    mStartRenderTime = System.currentTimeMillis();
                                    dotFirstFrameTime();
                                }
                            }

                            @Override
                            public void onFirstFrameAvailable() {
                                PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer onFirstFrameForSoftAvailable");
                                if (!mSnapSwithSurface.get()) {
                                    // The first-frame work is posted to the event handler, so
                                    // reportPlayStart and the info run on its Looper rather than
                                    // the GL thread.
                                    postMsg(() -> onFirstFrameRendered());
                                }
                            }

                            @Override
                            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                                mSurfaceReadForSoft = new Surface(surfaceTexture);
                                mPlayerLock.lock();
                                try {
                                    JPlayer.setSurfaceForSoft(from, mPlayerId, mSurfaceReadForSoft);
                                } finally {
                                    mPlayerLock.unlock();
                                }
                                PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer onSurfaceTextureForSoftCreated" + surfaceTexture);
                            }

                            @Override
                            public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                                if (mSurfaceReadForSoft != null) {
                                    mPlayerLock.lock();
                                    try {
                                        JPlayer.setSurfaceForSoft(from, mPlayerId, null);
                                    } finally {
                                        mPlayerLock.unlock();
                                    }
                                    mSurfaceReadForSoft.release();
                                    mSurfaceReadForSoft = null;
                                    PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer onSurfaceTextureForSoftDestroyed" + surfaceTexture);
                                }
                            }
                        };
                    }
                    mSurfaceTextureEGLSurface = new SurfaceTextureEGLSurface();
                    mSurfaceTextureEGLSurface.init(new SurfaceTextureEGLSurface.SurfaceTextureListener() {
                        @Override
                        public void onFirstFrameAvailable() {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer onFirstFrameAvailable");
                            if (!mSnapSwithSurface.get()) {
                                postMsg(new Runnable() {
                                    @Override
                                    public void run() {
                                        reportPlayStart();
                                        if (!mIsFirstFrame) {
                                            PlayerLogger.i("QHVCPlayer", mObjTag, "first frame render time=" +
                                                    (System.currentTimeMillis() - mStatBeginTick) + ", url=" + mPlayUrl);
                                            sendMsg(105, 2012, 20001);
                                            mIsFirstFrame = true;
                                            mStartRenderTime = System.currentTimeMillis();
                                            dotFirstFrameTime();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                            mSurfaceRead = new Surface(surfaceTexture);
                            setSurfaceSync(from, mPlayerId, mSurfaceRead);
                            PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer onSurfaceTextureCreated" + surfaceTexture);
                            // A snapshot taken while paused needs a fresh frame, so the new
                            // texture triggers a seek to the current position; errors from that
                            // seek are ignored.
                            if (mSnapPausing.get()) {
                                mSnapPausing.set(false);
                                try {
                                    seekTo(getCurrentPosition(), true);
                                } catch (Throwable e) {
                                }
                            }
                        }

                        @Override
                        public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                            if (mSurfaceRead != null) {
                                mSurfaceRead.release();
                                mSurfaceRead = null;

                                boolean isHardPlayer = false;
                                mPlayerLock.lock();
                                try {
                                    // Only software-decoding players are detached when the texture
                                    // is destroyed; a hardware-decoding engine keeps its binding.
                                    if (mPlayerControl != null && 1 == mPlayerControl.getUseHwDecoder()) {
                                        isHardPlayer = true;
                                    }
                                } finally {
                                    mPlayerLock.unlock();
                                }
                                if (!isHardPlayer) {
                                    setSurfaceSync(from, mPlayerId, null);
                                    PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer onSurfaceTextureDestroyed" + surfaceTexture);
                                }
                            }
                        }
                    }, mSurfaceRenderListener, surfaceTextureSoftListener, mGLThreadListener);
                }
            }
            // Every call pushes all GL state again: viewport, filter, subtitles, undistortion,
            // video size, quality effects and, for hardware decoding, the frame callback. This
            // applies whether the GL surface was just created or already existed.
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setSurface(surfaceTextureCheck);
                mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
                mSurfaceTextureEGLSurface.setFilterValues(mBrightnessValue, mContrastValue, mSaturationValue);
                mSurfaceTextureEGLSurface.setSubtitleManager(mQHVCSubtitleManager);
                mSurfaceTextureEGLSurface.enableUndistort(mEnableUndistort);
                mSurfaceTextureEGLSurface.setUndistorType(mDistortType, mDistorParam);
                mSurfaceTextureEGLSurface.setVideoWxH(videoWidth, videoHeight);
                mSurfaceTextureEGLSurface.setQualityFilters(qualityEffects);
                if (dataCallBackListener != null && getDecoderMode() == 11) {
                    int frameType = 0;
                    if (mExpectOption != null && mExpectOption.containsKey("callback_param_frame_type")) {
                        // The option must hold an Integer, or the cast throws ClassCastException.
                        // It defaults to 0 when absent or when no option map was given.
                        frameType = (int) mExpectOption.get("callback_param_frame_type");
                    }
                    PlayerLogger.i("QHVCPlayer", mObjTag, "mSurfaceTextureEGLSurface setOnDataCallBackListener");
                    mSurfaceTextureEGLSurface.setOnDataCallBackListener(dataCallBackListener, mExpectWidth, mExpectHeight, frameType, mExpectFps);
                }
            }
        } else {
            // A null texture detaches a software-decoding engine and clears the GL surface's
            // output.
            boolean isHardPlayer = false;
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null && 1 == mPlayerControl.getUseHwDecoder()) {
                    isHardPlayer = true;
                }
            } finally {
                mPlayerLock.unlock();
            }
            if (!isHardPlayer) {
                setSurfaceSync(from, mPlayerId, null);
                PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer setSurface null");
            }
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setSurface(null);
            }
        }
    }

    @Override
    public void setSurfaceRenderListener(SurfaceRenderListener listener) {
        mSurfaceRenderListener = listener;
    }

    /**
     * Synchronized with setSurface, so a GL surface created there picks up the values stored here.
     */
    @Override
    public int setSurfaceViewport(final int x, final int y, final int width, final int height) {
        synchronized (this) {
            mSurfaceX = x;
            mSurfaceY = y;
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setSurfaceViewport(x, y, width, height);
            }
        }
        return 0;
    }

    /**
     * Accepted in PLAYING, PAUSED and COMPLETED; it returns 0 without a control.
     */
    @Override
    public int setSuspend(final boolean suspend) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setsuspend " + suspend);
        if (mCurrentState == -1
                || mCurrentState == 2
                || mCurrentState == 0
                || mCurrentState == 1
                || mCurrentState == 5) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[pause] invalid status = " + mCurrentState);
            return 1007;
        }

        if (mPlayerControl == null) {
            return 0;
        }
        mPlayerControl.setSuspend(suspend);
        return 0;
    }

    /**
     * 视频纠正算法
     */
    @Override
    public void setUndistorType(int type, Map<Integer, Integer> angles) {
        // Stored so setSurface can push the type and angles to a GL surface created later.
        mDistortType = type;
        mDistorParam = angles;
        if (mSurfaceTextureEGLSurface != null) {
            mSurfaceTextureEGLSurface.setUndistorType(type, angles);
        }
    }

    /**
     * 修改渲染画面
     */
    @Override
    public void setUserRotate(int mode) {
        // Read by getRotate for snapshots and recording orientation; nothing is sent to the engine
        // here.
        mUserRotate = mode;
    }

    /**
     * 调节声音大小
     */
    @Override
    public int setVolume(float volume) {
        // Returns 1007 when no native player is open, and the volume is then not stored for later.
        PlayerLogger.i("QHVCPlayer", mObjTag, "[setVolume] volume = " + volume);
        mPlayerLock.lock();
        try {
            if (mPlayerId == 0 || mPlayerControl == null) {
                PlayerLogger.w("QHVCPlayer", mObjTag, "[setVolume] play not init.");
                return 1007;
            }

            mPlayerControl.setVolume(volume);
        } finally {
            mPlayerLock.unlock();
        }

        return 0;
    }


    /**
     * 已废弃的截图接口
     *
     * @param fileName 相对应路径下的文件名
     * @return 始终返回 false
     */
    @Override
    public boolean snapshot(String fileName) {
        // Returns false without capturing; the listener overload does the capture.
        PlayerLogger.e("QHVCPlayer", mObjTag, "snapshot. api deprecated! use: boolean snapshot(final QHVCSnapshotListener snapshotListener)");
        return false;
    }

    /**
     * 播放器初始化成功之后才调用有效
     *
     * @return 错误码
     */
    @Override
    public int start() {

        PlayerLogger.i("QHVCPlayer", mObjTag, "play start");
        // Any authorization status other than 1 blocks the start with error 1011.
        int ret = QHVCAppAuth.getInstance().getAuthStatus();
        if (ret != 1) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "QHVCPlayer auth fail! errCode=" + ret);
            mListenerInfo.onErrorSafeCall(1011, ret);
            return 1011;
        }
        // Cleared first, so checkIfStartNativeEngine cannot start a second time while this start
        // is under way.
        mPreStartStatus.isNeedStartNativeEngine = false;
        isPlayComplete = false;
        mPlayerStartTime = System.currentTimeMillis();
        // From PAUSED, VOD or a play mode with bit 4 or 0x10 resumes the engine; any other live
        // pause returns 0 without resuming.
        if (mCurrentState == 4) {
            if (!isVod() && (4 & mPlayMode) == 0 && (0x10 & mPlayMode) == 0) {
                return 0;
            }

            PlayerLogger.i("QHVCPlayer", mObjTag, "play start from pause " + isVod() + " isIot:" + ((4 & mPlayMode) != 0));
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    PlayerLogger.d("QHVCPlayer", mObjTag, "play");
                    int ret2 = mPlayerControl.pause(0);
                    PlayerLogger.d("QHVCPlayer", mObjTag, "start pause ret=" + ret2);
                    setCurState(3);
                }
            } finally {
                mPlayerLock.unlock();
            }
        } else if (mCurrentState <= 1) {
            // UNINIT, IDLE and ERROR (0, 1 and -1) are rejected with 1007.
            return 1007;
        } else {
            // Otherwise a native player is opened once; an existing id means it is already
            // started. The lock is taken outside try for the early return, so that path unlocks by
            // hand.
            mPlayerLock.lock();
            if (mPlayerId != 0) {
                PlayerLogger.i("QHVCPlayer", mObjTag, "player already start");
                mPlayerLock.unlock();
                return 1007;
            }
            initPlayerControl(mPlayType);
            try {
                if (mPlayerControl != null) {
                    // A stopped or completed player reopens through PREPARING.
                    if (mCurrentState == 5 || mCurrentState == 6) {
                        setCurState(2);
                    }
                    if (mCurrentState == 2) {
                        if (mReturnProto == 2) {
                            relayPlay();
                        } else if (isVod()) {
                            replayProxy(mSeekTo);
                        } else if (isLive()) {
                            rtmpLive();
                        }
                    }
                }
            } finally {
                mPlayerLock.unlock();
            }
        }
        return 0;
    }

    /**
     * 启动录屏，传入录制用的SurfaceTexture
     */
    public void startRecord(SurfaceTexture surfaceTexture) {
        // Polls every 50 ms until the GL surface exists, which needs a setSurface with a texture;
        // the calling thread is blocked until then.
        if (!mUseSwapSurface) {
            useSwapSurface("recored", null);
        }
        while (mSurfaceTextureEGLSurface == null) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        PlayerLogger.i("QHVCPlayer", mObjTag, "startRecord " + " playerId=" + mPlayerId);
        mSurfaceTextureEGLSurface.setRecordSurface(surfaceTexture);
    }

    /**
     * "mov" is recorded as mp4. For mp4, isUseHdRedord chooses between the engine recorder and the
     * encoder recorder. The encoder path switches to the swap surface, feeds the recorder's input
     * surface from it, fills in missing settings and starts AAC capture for audio. It returns the
     * engine result or 0, and counts failures.
     */
    @Override
    public int startRecorder(String filePath, String fmt, RecordConfig config, IQHVCPlayerAdvanced.OnRecordListener listener) {
        statsCount("rec");

        PlayerLogger.i("QHVCPlayer", mObjTag, "startRecorder filePath=" + filePath + " fmt: " + fmt + " config: " + ((config != null) ? config.toString() : ""));

        if (TextUtils.equals(fmt, "mov")) {
            fmt = "mp4";
        }

        int res = -1;

        mOnRecordListener = null;

        if ("mp4".equals(fmt)) {
            mUseHdRedord = isUseHdRedord(videoWidth, videoHeight);
            PlayerLogger.i("QHVCPlayer", mObjTag, "startRecorder（）---isUseHdRedord ：" + mUseHdRedord + "--getVideoWidth():" + videoWidth + "--getVideoHeight:" + videoHeight);
            PlayerLogger.i("QHVCPlayer", mObjTag, "ILiveCloudPlayer.RECORDER_FORMAT_MP4.equals(fmt):mUseHdRedord" + mUseHdRedord);
        }

        if (!mUseSwapSurface && mUseHdRedord) {
            useSwapSurface("recored", null);
        }

        if (mPlayerControl != null && mPlayerId != 0 && !TextUtils.isEmpty(filePath)
                && (TextUtils.equals(fmt, "mov") || TextUtils.equals(fmt, "gif") || TextUtils.equals(fmt, "mp4"))) {
            mOnRecordListener = listener;
            if (!mUseHdRedord) {
                mPlayerLock.lock();
                try {
                    if (mPlayerControl != null) {
                        res = mPlayerControl.initRecorder(filePath, fmt, config);

                        if (res == 0) {
                            res = mPlayerControl.startRecorder();
                        }
                    }
                } finally {
                    mPlayerLock.unlock();
                }
            } else {
                final File saveFile = new File(filePath);
                mRecorderSDK = QHVCRecorderSDK.getInstance();
                mRecorderSDK.setSurfaceTextureListener(new QHVCRecorderSDK.SurfaceTextureListener() {
                    @Override
                    public void onFrameAvailable() {
                        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCRecorderSDK onFrameAvailable ");
                    }

                    @Override
                    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCRecorderSDK onSurfaceTextureCreated");
                        // wait until the swap surface exists
                        while (mSurfaceTextureEGLSurface == null) {
                            // Runs on the recorder's thread and waits there until setSurface has
                            // built the GL surface.
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mSurfaceTextureEGLSurface.setRecordSurface(surfaceTexture);
                    }

                    @Override
                    public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCRecorderSDK onSurfaceTextureDestroyed ");
                    }
                });
                mRecorderSDK.setRecordResultCallback(new QHVCRecorderSDK.RecordResultCallBack() {
                    @Override
                    public void onRecordFailed(int errCode) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "on record failed. use hw record= " + mUseHdRedord +
                                "，errCode：" + errCode);
                        if (mOnRecordListener != null) {
                            mOnRecordListener.onRecordFailed(errCode);
                        }
                    }

                    @Override
                    public void onRecordSuccess() {
                        // A success with a missing file or one under 10 KB is treated as a
                        // failure, and the file is deleted.
                        if (!saveFile.exists() || saveFile.length() < 10 * 1024) {

                            PlayerLogger.i("QHVCPlayer", mObjTag, "on record success, but file is empty.");
                            saveFile.delete();
                            onRecordFailed(-1);

                        } else {

                            PlayerLogger.i("QHVCPlayer", mObjTag, "on record success. use hw record= " + mUseHdRedord);
                            if (mOnRecordListener != null) {
                                mOnRecordListener.onRecordSuccess();
                            }
                        }
                    }
                });

                Map<String, Object> mediaInfo = getMediaInformation();
                VideoRecordConfig videoRecordConfig = null;
                if (config != null && config instanceof VideoRecordConfig) {
                    videoRecordConfig = (VideoRecordConfig) config;
                }
                if (videoRecordConfig == null) {
                    videoRecordConfig = new VideoRecordConfig();
                    if (config != null) {
                        videoRecordConfig.setWidth(config.getWidth());
                        videoRecordConfig.setHeight(config.getHeight());
                    }
                }
                if (videoRecordConfig.getVideoBitrate() == 0) {
                    int videoBitrate;
                    if (mediaInfo.containsKey("bitrate")) {
                        // For example, a reported bitrate of 1000 gives 1000 * 1024 * 8 = 8192000;
                        // when the key is absent, 100 is assumed. HEVC sources then double the
                        // figure.
                        videoBitrate = (int) getMediaInformation().get("bitrate") * 1024 * 8;
                    } else {
                        videoBitrate = 1024 * 8 * 100;
                    }
                    if (mediaInfo.containsKey("video_format") && "hevc".compareToIgnoreCase((String) getMediaInformation().get("video_format")) == 0) {
                        videoBitrate *= 2;
                    }
                    videoRecordConfig.setVideoBitrate(videoBitrate);
                }
                if (videoRecordConfig.getiFrameInterval() == 0) {
                    videoRecordConfig.setiFrameInterval(2);
                }
                if (videoRecordConfig.getWidth() == 0) {
                    videoRecordConfig.setWidth(videoWidth);
                }
                if (videoRecordConfig.getHeight() == 0) {
                    videoRecordConfig.setHeight(videoHeight);
                }
                // A rotation in the config is added to the file rotation; otherwise file plus user
                // rotation is used.
                if (videoRecordConfig.getRotate() != 0) {
                    videoRecordConfig.setOrientation(getPropertyRotate() + videoRecordConfig.getRotate());
                } else {
                    videoRecordConfig.setOrientation(getRotate());
                }
                mRecorderSDK.startRecord(mContext, saveFile.getParent() + "/", saveFile.getName(), videoRecordConfig);
                startRecordAAC();
                res = 0;
            }
            if (res == 0) {
                isRecording = true;
            }
        }
        if (res < 0) {
            statsCount("rec_er");
        }
        return res;
    }

    @Override
    public int stop(int flag) {
        // Reports duration and enters STOP, cancels the timer and duration reports, and closes the
        // engine with flag. It resets ready flags and the id, and frees surfaces and the GL
        // surface under the player's monitor. With mUseSoftFirstFrame the engine Surface is
        // released after the GL surface, otherwise before. Any resolution switch is cancelled with
        // reason -5.
        PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer stop. playerId = " + mPlayerId);

        dotPlayDuration();
        setCurState(5);
        qosDuration();
        removeHandlerCallback(durationReportRunnable);

        mFailedHevcplayback = false;

        unInitTimer();

        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mPlayerControl.close(flag);
            }
        } finally {
            mPlayerLock.unlock();
        }

        onlyAudioPlay = false;
        audioReadyMsgReceive = false;
        videoReadyMsgReceive = false;

        firstSetDisplay = true;
        mFirstFrame = false;
        mPlayerId = 0;
        // The same monitor setSurface holds, so a surface arriving during stop cannot rebind
        // fields that are being released.
        synchronized (this) {
            if (!mUseSoftFirstFrame.get() && (mSurfaceRead != null)) {
                mSurfaceRead.release();
                mSurfaceRead = null;
            }
            mSurfaceTextCache = null;
            mSurfaceTextureCheck = null;

            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.release();
                mSurfaceTextureEGLSurface = null;
            }

            if (mUseSoftFirstFrame.get() && mSurfaceRead != null) {
                mSurfaceRead.release();
                mSurfaceRead = null;
            }
        }
        mUseSwapSurface = false;
        switchResolutionStopInternal(-5);
        PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer stop end");
        return 0;
    }

    @Override
    public int stopRecorder() {
        // The engine recorder path returns the engine's result and counts failures. The encoder
        // path stops the recorder and audio capture, unhooks the recording surface and returns 0.
        PlayerLogger.i("QHVCPlayer", mObjTag, "stopRecorder");
        if (!mUseHdRedord) {
            int ret = -1;
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null && mPlayerId != 0) {
                    isRecording = false;
                    ret = mPlayerControl.stopRecorder();
                }
                if (ret < 0) {
                    statsCount("rec_er");
                }
            } finally {
                mPlayerLock.unlock();
            }

            return ret;
        } else {
            if (mRecorderSDK != null) {
                mPlayerLock.lock();
                mRecorderSDK.stopRecording();
                mRecorderSDK = null;
                mPlayerLock.unlock();
                stopRecordAAC();
            }
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setRecordSurface(null);
            }
            isRecording = false;
            return 0;
        }
    }

    /**
     * Only unhooks the recording surface from the GL surface; the recorder itself keeps running.
     */
    public void stopRecorder2() {
        if (mSurfaceTextureEGLSurface != null) {
            mSurfaceTextureEGLSurface.setRecordSurface(null);
        }
    }

    @Override
    public void switchResolution(int resolution, QHVCSwitchResolutionListener listener) {
        // Manual switch: it cancels any running switch, turns adaptation off, removes pending
        // checks and switch execution, then starts the switch as non-adaptive.
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution. index = " + resolution);
        switchResolutionStopInternal(-1);
        isResolutionAdapt = false;
        removeHandlerMsg(109);
        removeHandlerMsg(110);
        switchResolutionImpl(resolution, listener, false, false);
        statsSwitch(false, "2");
    }

    @Override
    public int switchResolutionStop(String type) {
        // Uses reason -1 and returns 0 in every case; the type text is not passed on.
        return switchResolutionStopInternal(-1);
    }

    @Override
    public int switchSubtitles(int index) {
        PlayerLogger.i("QHVCPlayer", "switchSubtitles " + index);
        return mQHVCSubtitleManager.switchSubtitles(index);
    }

    /**
     * Simulates a hardware decoder error message.
     */
    public void test_hard_decoder_error() {
        // Feeds the hardware decoder failure code through the normal handler, which is the same
        // path the fallback takes.
        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer test_hard_decoder_error");
        this.onPlayerMsgHandle(getPlayerId(), -800, 0, 0, 0);
    }

    @Override
    public void useQualityFilter(boolean b) {
        // Enabling makes a new effect map and, when there is no GL surface, switches to the swap
        // surface and binds the last texture again so effects can be drawn. Disabling drops all
        // effects.
        enableQualityFilter = b;
        if (b) {
            qualityEffects = new ConcurrentHashMap<>();
            if (!mUseSwapSurface && mSurfaceTextureEGLSurface == null) {
                SurfaceTexture textureCache = mSurfaceTextCache;
                useSwapSurface("QualityFilter", null);
                if (textureCache != null) {
                    setSurface("QualityFilter", textureCache);
                }
            }
        } else {
            if (qualityEffects != null) {
                qualityEffects.clear();
            }
            qualityEffects = null;
        }
    }

    @Override
    public void useSwapSurface(boolean b) {
        // Only sets the flag; setSurface builds the GL surface on its next call.
        mUseSwapSurface = b;
    }

    @Override
    public int writeStream(long id, int type, long data, int length, long timestamp, long duration, int stream_index, long pts) {
        // App-fed data path. Types 1 and 2 are the audio and video bits of the DATA_SOURCE_TYPE_
        // constants; the first such packet's delay since prepareAsync is logged once.
        if (mFirstWriteStream && (type == 1 || type == 2)) {
            mFirstWriteStream = false;
            PlayerLogger.d("QHVCPlayer", mObjTag, "first writeStream packaet arrive time " + (System.currentTimeMillis() - mStatBeginTick) + " " + stream_index);
        }
        // Data is rejected with -1 in UNINIT or STOP, or when no native player is open.
        if (mCurrentState == 0 || mCurrentState == 5) {
            return -1;
        }

        int res = -1;
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                res = mPlayerControl.writeStream(id, type, data, length, timestamp, duration, stream_index, pts);
            }
        } finally {
            mPlayerLock.unlock();
        }

        return res;
    }

    /**
     * Passes obj with zero arguments; the other overloads fill in the defaults in the same way.
     */
    private void sendMsg(int what, Object obj) {
        sendMsg(what, 0, 0, obj);
    }

    private void useSwapSurface(String caller, Runnable runnable) {
        // Detaches the engine from the direct Surface, releases it and forgets the texture, so the
        // next setSurface builds the GL path. The runnable is queued for reportPlayStart until the
        // GL surface has a first frame; callers in this file pass null.
        if (!mUseSwapSurface) {
            setSurface(caller, null);
            synchronized (this) {
                mUseSwapSurface = true;
                mSurfaceTextureCheck = null;
                mSurfaceTextCache = null;
                if (mSurfaceRead != null) {
                    mSurfaceRead.release();
                    mSurfaceRead = null;
                }
            }
        }
        if (mSurfaceTextureEGLSurface == null || !mSurfaceTextureEGLSurface.isFirstFrameAvailable()) {
            if (runnable != null) {
                if (mUseSwapSurfaceRunnables == null) {
                    mUseSwapSurfaceRunnables = new ArrayList<>();
                }
                mUseSwapSurfaceRunnables.add(runnable);
            }
        }
    }

    @Override
    public int seekTo(int msec, boolean accurate) {
        // VOD only, and valid in PREPARING, PLAYING, PAUSED and COMPLETED. It marks a pending seek
        // so the next buffering stop reports seek complete, leaves COMPLETED for PLAYING, and
        // cancels any resolution switch with reason -4.
        PlayerLogger.i("QHVCPlayer", mObjTag, "seekTo=" + msec + " accurate: " + accurate);

        if (isLive()) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "live not support 'seekTo(int millis)'");
            return 1007;
        }
        if (mCurrentState == -1
                || mCurrentState == 0
                || mCurrentState == 5
                || mCurrentState == 1) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[seekTo] invalid status = " + mCurrentState);
            return 1007;
        }

        boolean res = false;
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mSeekTo = msec;
                mIsSeek = true;
                if (mCurrentState == 6) {
                    setCurState(3);// seeking after completion leaves the completed state
                }
                isPlayComplete = false;
                int seekReturn = mPlayerControl.seekTo(msec, accurate);
                PlayerLogger.i("QHVCPlayer", mObjTag, "seekReturn=" + seekReturn);
                res = true;
            }
        } finally {
            mPlayerLock.unlock();
        }

        if (res) {
            if (mPlayMonitor != null) {
                mPlayMonitor.stat(6, 0, 0, null);
            }
            switchResolutionStopInternal(-4);
        }

        return res ? 0 : 1007;
    }

    @Override
    public int setDataSource(int filetype, @NonNull String url, @NonNull String appid,
                             @NonNull String appsign, @Nullable Map<String, Object> headers,
                             String playUrl, int handleType) {
        // A given play URL skips scheduling, so prepareAsync starts from it directly with
        // handleType as the H.265 flag.
        int res = setDataSource(filetype, null, url, appid, appsign, headers);

        if (res == 0 && !TextUtils.isEmpty(playUrl)) {
            this.mPlayUrl = playUrl;
            mIsHevc = handleType;
            mPreStartStatus.isScheduleSuc = true;
        }
        return res;
    }

    @Override
    public boolean snapshot(final IQHVCPlayerAdvanced.QHVCSnapshotListener listener) {
        // Tries the TextureView path first. Otherwise it makes sure a swap surface exists, binding
        // the cached texture again and flagging a refresh when paused, then captures from it. It
        // returns true once a capture has been started; results come through the listener.
        PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot listener=" + listener);

        if (listener == null) {
            return false;
        }

        if (mCurrentState != 3 && mCurrentState != 4) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot state=" + mCurrentState);
            listener.onError(1007, "当前播放器状态无效");
            return false;
        }

        if (snapshotWithTextureView(listener)) {
            return true;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                snapshotWithSwapSurface(listener);
            }
        };

        if (!mUseSwapSurface || mSurfaceTextureEGLSurface == null) {

            PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot egl_surface swap surface not valid");
            mSnapSwithSurface.set(true);
            SurfaceTexture textureCache = mSurfaceTextCache;
            useSwapSurface("snapshot", null);
            if (textureCache != null) {
                setSurface("snapshot", textureCache);
            }
            if (mCurrentState == 4) {//截图时处于暂停状态需要刷新一次画面
                mSnapPausing.set(true);
            }
            runnable.run();

        } else {
            runnable.run();
        }

        return true;
    }

    private void sendMsg(int what, int arg1, int arg2) {
        sendMsg(what, arg1, arg2, null);
    }

    /**
     * All message sends go through mHandlerLock and are dropped once the handler has been
     * released.
     */
    private void sendMsg(int what, int arg1, int arg2, Object obj) {
        mHandlerLock.lock();
        try {
            if (mEventHandler != null) {
                Message msg = mEventHandler.obtainMessage(what, arg1, arg2, obj);
                mEventHandler.sendMessage(msg);
            }
        } finally {
            mHandlerLock.unlock();
        }
    }

    /**
     * 设置数据源. 此函数只会调用一次
     *
     * @param playType  播放类型
     * @param rid       资源id, 可为空
     * @param sn        sn
     * @param channelId channelId
     * @param sign      签名串
     * @param options   自定义选项
     * @return 0 成功, 否则为错误码
     */
    private int setDataSource(int playType, @Nullable String rid, @NonNull String sn, @NonNull String channelId,
                              @NonNull String sign,
                              @Nullable Map<String, Object> options) {
        // Validates and stores the source, reads each recognised option key and ignores values of
        // the wrong type, then builds the settings. Returns 1006 for a second call, an empty SN or
        // an empty channel id.
        PlayerLogger.i("QHVCPlayer", mObjTag, "[setDataSource] sn="+ sn + " playType=" + playTypeStr(playType));
        if (!TextUtils.isEmpty(mSn)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] cannot call many times!");
            return 1006;
        }

        if (TextUtils.isEmpty(sn)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] sn is empty!!!");
            return 1006;
        }

        mPlayType = playType;
        mSn = sn;

        // Scheduling readiness is preset here, so a source that needs no scheduling already counts
        // as scheduled at prepareAsync.
        mPreStartStatus.isScheduleSuc = !isNeedSchedule();
        mChannelId = channelId;
        // The SN is already stored when an empty channel id is rejected, so this instance will
        // refuse any further setDataSource call.
        if (TextUtils.isEmpty(channelId)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] channelId is empty!!!");
            return 1006;
        }

        mSign = sign;

        // Double-checked creation; the helper's constructor does the reflection lookups once.
        if (mNetHelper == null) {
            synchronized (NetHelper.class) {
                if (mNetHelper == null) {
                    mNetHelper = new NetHelper();
                }
            }
        }

        if (!TextUtils.isEmpty(rid)) {
            mNetHelper.setDataSource(rid, sn);
        }

        mQHVCSubtitleManager.setVideoPath(mSn);

        /* KEY_OPTION_ENABLE_ANALYZE_STREAM_DURATION */
        int maxAnalyzeDuration = 0;
        int decodeMode = mDecodeMode;
        if (options != null && !options.isEmpty()) {
            Object temp;
            PlayerLogger.i("QHVCPlayer", mObjTag, options.toString());

            /* KEY_OPTION_ENABLE_POSITION */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.position");
            if (temp != null && (temp instanceof Integer)) {
                if (mPlayType == 1) {
                    mSeekTo = (int) temp;
                } else {
                    PlayerLogger.e("QHVCPlayer", mObjTag, "set data source. option position invalid!");
                }
            }

            /* KEY_OPTION_ENABLE_POSITION_ACCURATE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.positionAccurate");
            if (temp != null && (temp instanceof Boolean)) {
                mSeekToAccurate = (boolean) temp;
            }

            /* KEY_OPTION_SCHEDULE_URL */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.scheduleUrl");
            if (temp != null && (temp instanceof String)) {
                mScheduleUrl = (String) temp;
            }

            /* KEY_OPTION_RENDER_MODE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.renderMode");
            if (temp != null && (temp instanceof Integer)) {
                int value = (int) temp;
                if (value >= 0 && value <= 2) {
                    mRenderMode = value;
                }
            }

            /* KEY_OPTION_MUTE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.mute");
            if (temp != null && (temp instanceof Boolean)) {
                mMute = (boolean) temp;
            }

            /* KEY_OPTION_PLAY_MODE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.playMode");
            if (temp != null && temp instanceof Integer) {
                mPlayMode = (int) temp;
                PlayerLogger.i("QHVCPlayer", mObjTag, "set play mode: 0b" + Integer.toBinaryString(mPlayMode));
            }

            /* KEY_OPTION_STREAM_TYPE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.streamType");
            if (temp != null && (temp instanceof String)) {
                mStreamType = (String) temp;
            }

            /* KEY_OPTION_VOD_PREVIEW_DURATION */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.previewDuration");
            if (temp != null && (temp instanceof Integer)) {
                if (mPlayType == 0) {
                    previewDurationMillis = (int) temp;
                } else {
                    PlayerLogger.e("QHVCPlayer", mObjTag, "set data source. option preview duration invalid!");
                }
            }

            /* KEY_OPTION_ENABLE_DECODE_MODE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.decodeMode");
            if (temp != null && (temp instanceof Integer)) {
                decodeMode = (int) temp;
            }

            /* KEY_OPTION_ENABLE_FORCE_P2P */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.force_p2p");
            if (temp != null) {
                PlayerLogger.w("QHVCPlayer", mObjTag, "com.qihoo.videocloud.QHVCPlayer.force_p2p not support");
            }

            /* KEY_OPTION_ENABLE_ANALYZE_STREAM_DURATION */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.max_analyze_duration");
            if (temp != null && (temp instanceof Integer)) {
                maxAnalyzeDuration = (int) temp;
            }

            /* KEY_OPTION_ENABLE_SESSION_ID */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.sessionId");
            if (temp != null && (temp instanceof String)) {
                String sessionId = (String) temp;
                if (!TextUtils.isEmpty(sessionId)) {
                    mSessionId = sessionId;
                }
            }

            /* KEY_OPTION_TRANSPORT_PROTOCOL */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.transport_protocol");
            if (temp != null && (temp instanceof Integer)) {
                Integer transport = (Integer) temp;
                if (transport == 0 || transport == 1 || transport == 2) {
                    mTransportProtocol = transport;
                } else {
                    PlayerLogger.w("QHVCPlayer", "transport protocol invalid");
                }
            }

            /* com.qihoo.videocloud.QHVCPlayer.schedule_encode_type */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.schedule_encode_type");
            if (temp != null && (temp instanceof String)) {
                String encodeType = (String) temp;
                if (TextUtils.equals(encodeType, "h264") || TextUtils.equals(encodeType, "h265")) {
                    mScheduleEncodeType = encodeType;
                }
            }

            /* KEY_OPTION_WRITE_STREAM */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.writeStream");
            if (temp != null && (temp instanceof Integer)) {
                Integer writeStream = (Integer) temp;
                if (writeStream == 0 || writeStream == 1) {
                    mSrcOutSide = writeStream;
                } else {
                    PlayerLogger.w("QHVCPlayer", "KEY_OPTION_SRC_OUTSIDE config invalid");
                }
            }

            /* KEY_OPTION_HLS_REFERER */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.hls_referer");
            if (temp != null && (temp instanceof String)) {
                String hlsReferer = (String) temp;
                if (!TextUtils.isEmpty(hlsReferer)) {
                    mHlsReferer = hlsReferer;
                }
            }

            /* KEY_OPTION_HTTP_HEADER */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.http_header");
            // Each header entry becomes "key:value\r\n"; for example, {Referer=a} gives
            // "Referer:a\r\n". The result is passed to setHttpHeader on VOD and live opens.
            if (temp != null && (temp instanceof Map)) {
                mHttpHeader = "";
                StringBuffer buf = new StringBuffer();
                Map<?, ?> headers = (Map<?, ?>) temp;
                for (Map.Entry<?, ?> entry : headers.entrySet()) {
                    buf.append(entry.getKey());
                    buf.append(":");
                    buf.append(entry.getValue());
                    buf.append("\r\n");
                }
                mHttpHeader = buf.toString();
            }

            /* KEY_OPTION_DECRYPT_TYPE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.decrypt_type");
            if (temp != null && (temp instanceof Integer)) {
                decryptType = (int) temp;
            }

            /* KEY_OPTION_DECRYPT_KEY */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.decrypt_key");
            if (temp != null && (temp instanceof String)) {
                String key = (String) temp;
                if (!TextUtils.isEmpty(key)) {
                    decryptKey = key;
                }
            }

            /* KEY_OPTION_ENABLE_ANALYZE_SEI */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.enableAnalyzeSei");
            if (temp != null && (temp instanceof Boolean)) {
                mEnableAnalyzeSei = (boolean)temp ? 1 : 0;
            }

            /* KEY_OPTION_ENABLE_ANALYZE_SEI_DROPSEIOUTDATE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.enableAnalyzeSeiDropSeiOutDate");
            if (temp != null && (temp instanceof Boolean)) {
                mEnableAnalyzeSeiDropSeiOutdate = (boolean)temp ? 1 : 0;
            }

            /* KEY_OPTION_ANALYZE_SEI_MODE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.analyzeSeiMode");
            if (temp != null && (temp instanceof Integer)) {
                int mode = (int)temp;
                if (mode >= 0 && mode <= 1) {
                    mAnalyzeSeiMode = mode;
                }
            }

            /* KEY_OPTION_BUFFERING_EVENT_NOTIFY_DELAY_MS */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.bufferingEventNotifyDelayMS");
            if (temp != null && (temp instanceof Integer)) {
                bufferingEventNotifyDelayMS = (int)temp;
            }

            /* KEY_OPTION_CLOUD_CONTROL_MODE */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.cloudControlMode");
            if (temp != null && (temp instanceof Integer)) {
                int mode = (int) temp;
                if (mode >= 1 && mode <= 3) {
                    mCloudCtrolMode = mode;
                } else {
                    PlayerLogger.w("QHVCPlayer", "KEY_OPTION_CLOUD_CONTROL_MODE config invalid");
                }
            }

            /* KEY_OPTION_VOD_PROGRESS_CBGAP */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.VOD_PROGRESS_CBGAP");
            if (temp != null && (temp instanceof Integer)) {
                mVodProgressCbGap = (int) temp;
            }
            /* KEY_OPTION_PRODUCT_ID */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.product_id");
            if (temp != null && (temp instanceof String)) {
                String productId = (String) temp;
                if (!TextUtils.isEmpty(productId)) {
                    mProductId = productId;
                }
            }

            /* KEY_OPTION_VIDEO_STREAM_ID */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.video_stream_id");
            if (temp != null && (temp instanceof Integer)) {
                mVideoStream = (int) temp;
            }

            /* CloudControl shareStreamId*/
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.shareStreamId");
            if (temp != null && (temp instanceof Long)) {
                shareStreamId = (long) temp;
            }

            /* KEY_OPTION_ADAPTER_FLAG */
            temp = options.get("com.qihoo.videocloud.QHVCPlayer.adapter_flag");
            if (temp != null && (temp instanceof Integer)) {
                mAdapterFlag = (int) temp;
            }

            /* KEY_OPTION_PLAYSCENE */
            temp = options.get("playscene");
            if (temp != null && (temp instanceof String)) {
                String playscene = (String) temp;
                if (!TextUtils.isEmpty(playscene)) {
                    mPlayScene = playscene;
                }
            }
        }

        // initPlayerSetting runs after the options are read, so decode mode and analyze duration
        // take effect; IDLE then marks the source as set.
        initPlayerSetting(maxAnalyzeDuration, decodeMode);
        setCurState(1);

        return 0;
    }

    @Override
    public int setDataSource(int playType, @NonNull String sn, @NonNull String channelId) {
        return setDataSource(playType, sn, channelId, (Map<String, Object>) null);
    }

    @Override
    public int setDataSource(int playType, @NonNull String sn, @NonNull String channelId, @Nullable Map<String, Object> options) {
        return setDataSource(playType, sn, channelId, "", options);
    }

    /**
     * Multi-source VOD. It validates the arrays and the default index, stores every source for
     * resolution switching, and opens with the default entry.
     */
    @Override
    public int setDataSource(int playType, @Nullable String[] rid, @NonNull String[] sn, int defaultIndex,
                             @NonNull String channelId, @NonNull String sign, @Nullable Map<String, Object> options) {
        if (playType != 1) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] playType != IQHVCPlayerAdvanced.PLAYTYPE_VOD");
            return 1006;
        }

        if (rid == null || sn == null) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] rid or sn is null");
            return 1006;
        }

        if (rid.length != sn.length) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] rid.length != sn.length");
            return 1006;
        }

        if (defaultIndex < 0 || defaultIndex >= sn.length) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] defaultIndex < 0 || defaultIndex >= sources.length");
            return 1006;
        }

        if (!TextUtils.isEmpty(mSn)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[setDataSource] cannot call many times!");
            return 1006;
        }

        PlayerLogger.i("QHVCPlayer", mObjTag, "setDataSource. rids = " + Arrays.toString(rid) + ", sources = " + Arrays.toString(sn));
        mSourceRids = rid;
        mSource = sn;
        mSourceIndex = defaultIndex;

        int ret = setDataSource(playType, rid[defaultIndex], sn[defaultIndex], channelId, sign, options);
        QHVCPlayMonitor playMonitor = mPlayMonitor;
        if (playMonitor != null) {
            playMonitor.stat(2, defaultIndex, 0, sn);
        }
        return ret;
    }

    @Override
    public int stop() {
        return stop(0);
    }

    /**
     * Rates strictly within 0.05 of 1.0 count as default; for example, 0.96 does and 1.05 does
     * not.
     */
    public static boolean isDefaultPlayBackRate(float rate) {
        return  (rate > 0.95f && rate < 1.05f);
    }

    @Override
    public boolean isSystemMediaPlayer() {
        return false;
    }

    /**
     * 播放状态
     */
    private static final int STATE_INITIALIZED = 0;
    /**
     * Alias with the same value as STATE_PLAYING, used by the handler's playing checks.
     */
    private static final int STATE_STARTED = 3;

    /**
     * 消息类型
     */
    private static final int MEDIA_PLAYER_EVENT = 100;
    private static final int MEDIA_PLAYER_PREPARED = 101;//准备播放完成
    private static final int MEDIA_PLAYER_PROGRESS_CHANGE = 102;//进度发生变化
    private static final int MEDIA_PLAYER_PLAYBACK_COMPLETE = 103;//播放完成
    private static final int MEDIA_PLAYER_BUFFERING_UPDATE = 104;//缓冲百分比更新
    private static final int MEDIA_PLAYER_INFO = 105;//信息消息
    private static final int MEDIA_PLAYER_ERROR = 106;//错误消息
    private static final int MEDIA_PLAYER_AUDIO_VOLUME = 107;//实时音量
    private static final int MEDIA_PLAYER_SWITCH_RESOLUTION_FAST_START_CHECK = 108;//首屏切换分辨率检查
    private static final int MEDIA_PLAYER_SWITCH_RESOLUTION_AUTO_CHECK = 109;//主动切分辨率检查
    private static final int MEDIA_PLAYER_SWITCH_RESOLUTION_DO = 110;//主动切分辨率执行
    private static final int MEDIA_PLAYER_AV_SYNC_STATISTICS = 111;//音画同步统计
    private static final int MEDIA_PLAYER_PRESTART_QUERY_SURFACE = 112;//通知查询播放surface是否就绪
    //上报统计
    private static final int MEDIA_PLAYER_LIVE_FIXED_TIME_STATS = 200;

    /**
     * Runs on the Looper chosen in the constructor. Every listener notification and periodic check
     * passes through here, so app callbacks arrive on that thread.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEDIA_PLAYER_EVENT:
                    if (msg.obj != null && (msg.obj instanceof PlayerMsg)) {
                        PlayerMsg o = (PlayerMsg) msg.obj;
                        onPlayerMsgHandle(o.playerId, o.command, o.para1, o.para2, o.user);
                    }
                    break;
                case MEDIA_PLAYER_PREPARED:
                    mListenerInfo.onPreparedSafeCall();
                    break;
                case MEDIA_PLAYER_PROGRESS_CHANGE:
                    mListenerInfo.setOnProgressChangeSafeCall(msg.arg1, msg.arg2);
                    break;
                case MEDIA_PLAYER_PLAYBACK_COMPLETE:
                    mListenerInfo.onCompletionSafeCall();
                    break;
                case MEDIA_PLAYER_BUFFERING_UPDATE:
                    mListenerInfo.onBufferingUpdateSafeCall(msg.arg1);
                    break;
                case MEDIA_PLAYER_INFO:
                    mListenerInfo.onInfoSafeCall(msg.arg1, msg.arg2);
                    break;
                case MEDIA_PLAYER_ERROR:
                    mListenerInfo.onErrorSafeCall(msg.arg1, msg.arg2);
                    break;
                case MEDIA_PLAYER_AUDIO_VOLUME:
                    int v = -1;
                    mPlayerLock.lock();
                    try {
                        // Volume is read only while playing; otherwise -1 is used and no callback
                        // is made.
                        if (mPlayerControl != null && mCurrentState == STATE_STARTED) {
                            v = mPlayerControl.getAudioVolumeHeight();
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }
                    PlayerLogger.d(TAG, mObjTag, "onAudioVolume v = " + v);
                    if (v >= 0) {
                        try {
                            mListenerInfo.onAudioVolumeSafeCall(v);
                        } catch (Exception e) {//避免用户调用接口导致异常
                        }
                    }
                    //这里做个限制，如果定期回调被取消，则不再往下走了
                    mHandlerLock.lock();
                    try {
                        if (mListenerInfo.onAudioVolumeListener != null && mListenerInfo.onAudioVolumePeriod > 0) {
                            removeHandlerMsg(MEDIA_PLAYER_AUDIO_VOLUME);
                            sendMsgDelayed(MEDIA_PLAYER_AUDIO_VOLUME, mListenerInfo.onAudioVolumePeriod);
                        }
                    } finally {
                        mHandlerLock.unlock();
                    }
                    break;
                // One-shot check after play start for adaptive VOD. With under 200 ms cached it
                // jumps to the last source; with 200 to 1999 ms it steps to the next index;
                // otherwise it stays. It is skipped while recording, seeking, in the background or
                // with hardware decoding.
                case MEDIA_PLAYER_SWITCH_RESOLUTION_FAST_START_CHECK: {
                    PlayerLogger.i(TAG, mObjTag, "QHVCPlayer do first screen switch resolution check.");
                    if (!mIsSwitchFastCheck) {
                        return;
                    }
                    mIsSwitchFastCheck = false;

                    if (isPlaying() &&
                            !mHwDecode && !mInBackground && !isPlayComplete && !mIsSeek &&
                            isResolutionAdapt &&
                            mSource != null && mSourceIndex + 1 < mSource.length &&
                            mResolutionMgr != null &&
                            mResolutionMgr.getSwitchStatus() == 0 &&
                            mPlayMonitor != null) {

                        if (isRecording) {
                            return;
                        }

                        long v1 = -1;
                        mPlayerLock.lock();
                        try {
                            if (mPlayerControl != null) {
                                v1 = mPlayerControl.getCacheDuration();
                            }
                        } finally {
                            mPlayerLock.unlock();
                        }
                        PlayerLogger.i(TAG, mObjTag, "QHVCPlayer first screen switch resolution check. cache duration = " + v1);

                        if (v1 >= 0 && v1 < 200) {
                            //直接跳到最后一个分辨率
                            int n = mSource.length - 1;
                            if (n > 0 && n != mSourceIndex) {
                                switchResolutionImpl(n, switchResolutionListener, true, true);
                                statsSwitch(true, "1");
                            }
                            return;
                        }

                        if (v1 >= 200 && v1 < 2000) {
                            //切换下一级
                            int n = mSourceIndex + 1;
                            if (n < mSource.length) {
                                switchResolutionImpl(n, switchResolutionListener, true, true);
                                statsSwitch(true, "1");
                            }
                            return;
                        }
                    }
                }
                break;
                // Runs every second while adaptation is on. When the monitor asks for a switch, it
                // moves to the next index, or one further after a failed switch if that is not
                // past the last. The last index is tried at most twice in a row; for example, with
                // 4 sources at index 1 after a failure, the next pick is 3, the last, so the try
                // counter applies.
                case MEDIA_PLAYER_SWITCH_RESOLUTION_AUTO_CHECK: {
                    if (isPlaying() && !mHwDecode && !mIsSeek && !mInBackground && !isPlayComplete &&
                            isResolutionAdapt &&
                            mSource != null && mSourceIndex + 1 < mSource.length &&
                            mResolutionMgr != null &&
                            mResolutionMgr.getSwitchStatus() == 0 &&
                            mPlayMonitor != null && mPlayMonitor.needSwitchResolution(mContext, true, false) &&
                            !isRecording) {

                        PlayerLogger.i(TAG, mObjTag, "handler msg player auto switch resolution check.");
                        int nextIndex = mSourceIndex + 1;
                        if (mIsPrevSwitchFailed && nextIndex < mSource.length - 1) {
                            nextIndex++;
                        }

                        //最后一个比较特殊，尝试多次切换。
                        if (nextIndex == mSource.length - 1) {
                            if (mLastIndexSwitchTryCount >= 2) {
                                PlayerLogger.i(TAG, mObjTag, "last index switch retry " + mLastIndexSwitchTryCount + " do nothing.");
                            } else {
                                mLastIndexSwitchTryCount++;
                                switchResolutionImpl(nextIndex, switchResolutionListener, true, false);
                                statsSwitch(true, "2");
                            }
                        } else {
                            mLastIndexSwitchTryCount = 0;
                            switchResolutionImpl(nextIndex, switchResolutionListener, true, false);
                            statsSwitch(true, "2");
                        }
                    }

                    //自适应开启时每秒检查一次
                    if (isResolutionAdapt) {
                        removeHandlerMsg(MEDIA_PLAYER_SWITCH_RESOLUTION_AUTO_CHECK);
                        sendMsgDelayed(MEDIA_PLAYER_SWITCH_RESOLUTION_AUTO_CHECK, 1000);
                    }
                }
                break;
                case MEDIA_PLAYER_SWITCH_RESOLUTION_DO:
                    switchResolutionDo();
                    break;
                // Tracks samples above the threshold. The window starts at the first high sample,
                // info 2018 fires when samples stay high for longer than the duration, and the
                // window then restarts; any low sample resets it. For example, with threshold 300
                // and duration 10000, differences of 400 for more than 10 s raise one info, and
                // another after a further 10 s. An exception returns before the message is
                // re-posted, which ends the loop.
                case MEDIA_PLAYER_AV_SYNC_STATISTICS:
                    int avSync = 0;
                    try {
                        //处于播放状态下才检查同步
                        if (mPlayerControl != null && mCurrentState == STATE_STARTED)
                            avSync = Math.abs(mPlayerControl.getAVSync(mPlayerId));
                    } catch (Exception e) {
                        PlayerLogger.w(TAG, mObjTag, "QHVCPlayer avSync. " + e.getMessage());
                        return;
                    }

                    if (mPlayerControl != null && mCurrentState == STATE_STARTED) {
                        if (avSyncStatisticsStartTime == 0) {
                            avSyncStatisticsStartTime = System.currentTimeMillis();
                        }

                        if (avSync > avDiffWarningThreshold) {
                            //check time
                            if (avSyncLastAvDiff > avDiffWarningThreshold) {
                                if (System.currentTimeMillis() - avSyncStatisticsStartTime > avSyncStatisticsDuration) {
                                    //send msg, and then reset time
                                    PlayerLogger.i(TAG, mObjTag, "QHVCPlayer avSync. report msg. av not sync");
                                    mListenerInfo.onInfoSafeCall(2018, 20001);
                                    avSyncLastAvDiff = avSync;
                                    avSyncStatisticsStartTime = System.currentTimeMillis();
                                } else {
                                    avSyncLastAvDiff = avSync;
                                }
                            } else {
                                //re-mark time;
                                avSyncLastAvDiff = avSync;
                                avSyncStatisticsStartTime = System.currentTimeMillis();
                                PlayerLogger.i(TAG, mObjTag, "QHVCPlayer avSync. av diff = " + avSync + ", current time = " + avSyncStatisticsStartTime);
                            }
                        } else {
                            //re-mark time
                            avSyncLastAvDiff = avSync;
                            avSyncStatisticsStartTime = System.currentTimeMillis();
                        }
                    }
                    sendMsgDelayed(MEDIA_PLAYER_AV_SYNC_STATISTICS, avSyncStatisticsInterval);
                    break;
                // With audio-only stream type the start gate runs at once. Otherwise info 2010
                // repeats every 50 ms while the engine still needs starting and no surface has
                // been set.
                case MEDIA_PLAYER_PRESTART_QUERY_SURFACE: {
                    PlayerLogger.i(TAG, mObjTag, "[STATE_PREPARING] QHVCPlayer check if trigger query surface");
                    if (mPreStartStatus.isNeedStartNativeEngine && TextUtils.equals(mStreamType, "audio")) {
                        checkIfStartNativeEngine("only_audio_trigger");
                        return;
                    }

                    if (mPreStartStatus.isNeedStartNativeEngine && mSurfaceRead == null && !mPreStartStatus.isAlreadySetSurface) {
                        PlayerLogger.i(TAG, mObjTag, "QHVCPlayer trigger query surface");
                        mListenerInfo.onInfoSafeCall(2010, 20001);
                        removeHandlerMsg(MEDIA_PLAYER_PRESTART_QUERY_SURFACE);
                        //surface未就绪，50毫秒后再触发surface查询
                        sendMsgDelayed(MEDIA_PLAYER_PRESTART_QUERY_SURFACE, 50);
                    }
                }
                break;
                // statsLiveFixedTime runs on a new thread, off the handler thread.
                case MEDIA_PLAYER_LIVE_FIXED_TIME_STATS:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            statsLiveFixedTime();
                        }
                    }).start();
                    //每分钟上报一次
                    sendMsgDelayed(MEDIA_PLAYER_LIVE_FIXED_TIME_STATS, 60 * 1000);
                    break;
                default:
                    break;
            }
        }
    }

    //p2p相关,需要反射，因为可能不存在。
    private class NetHelper {
        /**
         * These stay null when QHVCNet or a method is missing, and each call then returns a
         * neutral value or falls back to the engine.
         */
        private Method mCancelP2pTaskMethod;
        private Method mGetP2pVendorByUrlMethod;
        private Method mGetFileAvailedSizeMethod;
        private Method mGetP2pTaskInfo;
        private String mRid, mUrl;

        /**
         * Stores the rid and URL used by getCacheDuration; both must be non-empty for the local
         * server query.
         */
        public void setDataSource(String rid, String url) {
            mRid = rid;
            mUrl = url;
        }

        public NetHelper() {
            try {
                //先访问QHVCNet，类不存在时在此处失败
                int logLevel = QHVCNet.QHVC_NET_LOG_LEVEL_NONE;
                mGetFileAvailedSizeMethod = QHVCNet.class.getMethod("getFileAvailedSize", new Class[]{String.class, String.class, int.class,
                        int.class});
                mCancelP2pTaskMethod = QHVCNet.class.getMethod("cancelP2pTask", new Class[]{String.class});
                mGetP2pVendorByUrlMethod = QHVCNet.class.getMethod("getP2pVendorByUrl", new Class[]{String.class});
                mGetP2pTaskInfo = QHVCNet.class.getMethod("getP2pTaskInfo", new Class[]{String.class, P2PServerHelper.TaskInfo.class});
            } catch (Throwable e) {
                PlayerLogger.w(TAG, mObjTag, "3ex: " + e.getMessage());
            }
        }

        /**
         * Returns "" when the method is missing, the URL is empty or the call fails.
         */
        public String getP2pVendorByUrl(String url) {
            if (mGetP2pVendorByUrlMethod == null || TextUtils.isEmpty(url)) {
                return "";
            }

            try {
                String vendor = (String) mGetP2pVendorByUrlMethod.invoke(null, url);
                PlayerLogger.v(TAG, mObjTag, "get p2p vendor=" + vendor + " from url=" + url);
                return vendor;
            } catch (Exception e) {
            }
            return "";
        }

        /**
         * Does nothing when the method is missing or the task id is empty; failures are ignored.
         */
        public void cancelP2pTask(String taskStr) {
            if (mCancelP2pTaskMethod == null || TextUtils.isEmpty(taskStr)) {
                return;
            }

            try {
                mCancelP2pTaskMethod.invoke(null, taskStr);
                PlayerLogger.d(TAG, mObjTag, "cancel p2p task: " + taskStr);
            } catch (Exception e) {
            }
        }

        //提前缓存的大小
        public long getCacheDuration() {
            // Prefers the local server's available size. A missing method, empty rid or URL, a
            // failure or a value of 0 or less falls back to the engine's cache duration, and -1
            // remains when neither source gives a value.
            long cacheDuration = -1;
            if (mGetFileAvailedSizeMethod != null && !TextUtils.isEmpty(mRid) && !TextUtils.isEmpty(mUrl)) {
                try {
                    cacheDuration = (int) mGetFileAvailedSizeMethod.invoke(null, mRid, mUrl, getCurrentPosition(), getDuration());
                    PlayerLogger.v(TAG, mObjTag, "cache duration localserver: " + cacheDuration);
                } catch (Exception e) {
                }
            }

            mPlayerLock.lock();
            try {
                if (cacheDuration <= 0 && mPlayerControl != null) {
                    cacheDuration = mPlayerControl.getCacheDuration();
                    PlayerLogger.v(TAG, mObjTag, "cache duration: " + cacheDuration);
                }
            } finally {
                mPlayerLock.unlock();
            }
            return cacheDuration;
        }

        /**
         * Loads the task class by name, fills a new instance through the reflected call and copies
         * public fields by name into taskInfo. Returns the call's result, or -1 when the method is
         * missing or any step throws.
         */
        public int getP2pTaskInfo(String taskId, P2pTaskInfo taskInfo) {
            int ret = -1;
            if (mGetP2pTaskInfo != null) {
                try {
                    String mP2PClassName = "com.qihoo.videocloud.p2p.P2PServerHelper$TaskInfo";
                    Object[] p2pArgs = new Object[2];
                    p2pArgs[0] = taskId;
                    Class<?> p2pTaskClass = NetHelper.class.getClassLoader().loadClass(mP2PClassName);
                    Object taskInfoObj = p2pTaskClass.newInstance();
                    p2pArgs[1] = taskInfoObj;
                    ret = (Integer) mGetP2pTaskInfo.invoke(null, p2pArgs);
                    if (ret == 0) {
                        Field[] fields = p2pTaskClass.getFields();
                        for (Field field : fields) {

                            if ("downSpeed".compareTo(field.getName()) == 0) {
                                Long downSpeed = field.getLong(taskInfoObj);
                                taskInfo.downSpeed = downSpeed;
                            } else if ("p2pDownSpeed".compareTo(field.getName()) == 0) {
                                Long p2pDownSpeed = field.getLong(taskInfoObj);
                                taskInfo.p2pDownSpeed = p2pDownSpeed;
                            } else if ("cdnDownSpeed".compareTo(field.getName()) == 0) {
                                Long cdnDownSpeed = field.getLong(taskInfoObj);
                                taskInfo.cdnDownSpeed = cdnDownSpeed;
                            } else if ("p2pDownSize".compareTo(field.getName()) == 0) {
                                Long p2pDownSize = field.getLong(taskInfoObj);
                                taskInfo.p2pDownSize = p2pDownSize;
                            } else if ("cdnDownSize".compareTo(field.getName()) == 0) {
                                Long cdnDownSize = field.getLong(taskInfoObj);
                                taskInfo.cdnDownSize = cdnDownSize;
                            } else if ("cachedSize".compareTo(field.getName()) == 0) {
                                Long cachedSize = field.getLong(taskInfoObj);
                                taskInfo.cachedSize = cachedSize;
                            } else if ("totalSize".compareTo(field.getName()) == 0) {
                                Long totalSize = field.getLong(taskInfoObj);
                                taskInfo.totalSize = totalSize;
                            } else if ("cacheFinish".compareTo(field.getName()) == 0) {
                                boolean cacheFinish = field.getBoolean(taskInfoObj);
                                taskInfo.cacheFinish = cacheFinish;
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PlayerLogger.i(TAG, mObjTag, "getTaskInfo error " + e.getMessage());
                }
            }
            return ret;
        }
    }

    /**
     * Holds the app listeners and wraps each call. Most wrappers skip their call when the player
     * handle is 0, so events before a native player opens or after stop are dropped.
     */
    static class ListenerInfo {
        QHVCPlayer qhvcPlayer = null;
        private AudioInfo audioInfo = null;
        private IQHVCPlayer.OnBufferingEventListener onBufferingEventListener = null;
        private IQHVCPlayer.onProgressChangeListener onProgressChangeListener = null;
        private IQHVCPlayer.OnBufferingUpdateListener onBufferingUpdateListener = null;
        private IQHVCPlayer.OnCompletionListener onCompletionListener = null;
        private IQHVCPlayer.OnErrorListener onErrorListener = null;
        private IQHVCPlayer.OnInfoListener onInfoListener = null;
        private IQHVCPlayer.OnPreparedListener onPreparedListener = null;
        private IQHVCPlayer.OnSeekCompleteListener onSeekCompleteListener = null;
        private IQHVCPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = null;
        private IQHVCPlayer.OnRealBufferingEventListener onRealBufferingEventListener = null;

        private IQHVCPlayerAdvanced.OnUserDefinedDataListener onUserDefinedDataListener = null;
        private volatile IQHVCPlayerAdvanced.OnAudioPCMListener onAudioPCMListener = null;
        private long onAudioVolumePeriod = 0;
        private IQHVCPlayerAdvanced.OnAudioVolumeListener onAudioVolumeListener = null;
        private IQHVCPlayerAdvanced.OnPlayerNetStatsListener onPlayerNetStatsListener = null;
        public IQHVCPlayerAdvanced.OnPacketListener onPacketListener = null;
        public IQHVCPlayerAdvanced.PerfStatListener perfStatListener = null;
        public IQHVCPlayerAdvanced.OnCustomizeSeiMetaListener onCustomizeSeiMetaListener = null;

        public IQHVCPlayerAdvanced.OnSeiMetaListener onSeiMetaListener = null;
        public IQHVCPlayer.OnCodecSwitchListener onCodecSwitchListener = null;

        public ListenerInfo(QHVCPlayer qhvcPlayer) {
            this.qhvcPlayer = qhvcPlayer;
        }

        private int getHandle() {
            if (qhvcPlayer != null) {
                return qhvcPlayer.getHandle();
            }

            return 0;
        }

        /**
         * Runs under the player's mHandlerLock, the lock setOnAudioVolumeListener holds when it
         * swaps the listener.
         */
        private void onAudioVolumeSafeCall(int volume) {
            int uid = getHandle();
            if (uid == 0) {
                return;
            }

            if (qhvcPlayer == null) {
                return;
            }

            qhvcPlayer.mHandlerLock.lock();
            try {
                if (onAudioVolumeListener != null) {
                    onAudioVolumeListener.onAudioVolume(uid, volume);
                }
            } finally {
                qhvcPlayer.mHandlerLock.unlock();
            }
        }

        /**
         * Audio format is fetched from the engine on the first frame and cached for this holder.
         */
        private void onAudioFrameDataSafeCall(int codecType, int channelNum, int bitPerSample, ByteBuffer data, long time) {
            if (onAudioPCMListener == null) {
                return;
            }

            int uid = getHandle();
            if (uid == 0) {
                return;
            }

            if (audioInfo == null) {
                audioInfo = new AudioInfo();
                int ret = qhvcPlayer.getAudioInfo(audioInfo);
                if (ret != 0) {
                    PlayerLogger.d("QHVCPlayer", "get audio info failed. ret = " + ret);
                }
            }

            if (audioInfo != null) {
                // Position and limit are reset on the shared buffer before each call, so the
                // listener sees exactly the filled bytes of this frame.
                data.position(0);
                data.limit(bitPerSample);
                if (onAudioPCMListener != null) {
                    onAudioPCMListener.onAudioPCM(uid, codecType, data, time, audioInfo.getChannel(), audioInfo.getSampleRate(), audioInfo.getBitsPerSample());
                }
            }
        }

        private void onBufferingEventStartSafeCall() {
            if (onBufferingEventListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onBufferingEventListener.onBufferingStart(uid);
                }
            }

            // Encoder recording pauses while buffering and resumes at buffering stop.
            if (qhvcPlayer.isRecording) {
                qhvcPlayer.pauseRecord();
            }
        }

        private void onBufferingEventProgressSafeCall(int percent) {
            if (onBufferingEventListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onBufferingEventListener.onBufferingProgress(uid, percent);
                }
            }
        }

        /**
         * Mute is applied again when buffering ends; any failure is logged so the listener still
         * hears the stop.
         */
        private void onBufferingEventStopSafeCall() {
            try {
                qhvcPlayer.mPlayerLock.lock();
                try {
                    if (qhvcPlayer.mPlayerControl != null && qhvcPlayer.mPlayerId != 0) {
                        qhvcPlayer.mPlayerControl.setMute(qhvcPlayer.mMute);
                        PlayerLogger.i("QHVCPlayer", "BufferingEventStop. setMute=" + qhvcPlayer.mMute);
                    }
                } finally {
                    qhvcPlayer.mPlayerLock.unlock();
                }
            } catch (Throwable e) {
                PlayerLogger.i("QHVCPlayer", "BufferingEventStop. setMute exception:" + e.toString());
            }

            if (onBufferingEventListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onBufferingEventListener.onBufferingStop(uid);
                }
            }

            if (qhvcPlayer.isRecording) {
                qhvcPlayer.resumerRecord();
            }
        }

        private void onBufferingUpdateSafeCall(int percent) {
            if (onBufferingUpdateListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onBufferingUpdateListener.onBufferingUpdate(uid, percent);
                }
            }
        }

        /**
         * Completion of VOD cancels any running resolution switch before the listener hears it.
         */
        private void onCompletionSafeCall() {
            if (null != qhvcPlayer && qhvcPlayer.isVod()) {
                qhvcPlayer.switchResolutionStopInternal(-100);
            }
            if (onCompletionListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onCompletionListener.onCompletion(uid);
                }
            }
        }

        /**
         * Errors are delivered even with handle 0, and the listener's return value is passed back.
         */
        private boolean onErrorSafeCall(int what, int extra) {
            if (onErrorListener != null) {
                return onErrorListener.onError(getHandle(), what, extra);
            }
            return false;
        }

        private void onInfoSafeCall(int what, int extra) {
            if (onInfoListener != null) {
                int uid = getHandle();
                // Info 2010 and the two decoder failure codes pass even with handle 0, because the
                // pre-start surface query raises 2010 before any native player exists.
                if (uid != 0 || what == 2010 || what == -800 || what == -799) {
                    onInfoListener.onInfo(uid, what, extra);
                }
            }
        }

        /**
         * onPrepared takes no handle, so it is called without a handle check.
         */
        private void onPreparedSafeCall() {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
        }

        /**
         * The seek counter is incremented whether or not a listener is set.
         */
        private void onSeekCompleteSafeCall() {
            qhvcPlayer.statsCount("seek");
            if (onSeekCompleteListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onSeekCompleteListener.onSeekComplete(uid);
                }
            }
        }

        private void onVideoSizeChangedSafeCall(int width, int height) {
            if (onVideoSizeChangedListener != null) {
                int uid = getHandle();
                if (uid == 0) {
                    return;
                }

                PlayerLogger.i("QHVCPlayer", "onVideoSizeChangedSafeCall"  + width + " " + height);
                onVideoSizeChangedListener.onVideoSizeChanged(uid, width, height);
            }
        }

        private void onUserDefinedDataSafeCall(byte[] content) {
            if (onUserDefinedDataListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onUserDefinedDataListener.onUserDefinedData(uid, content);
                }
            }
        }

        private void onPlayerNetStatsSafeCall(long cdn_bytes, long cdn_net_speed, long download_speed,
                                              long play_pos, long buffer_pos, long buffer_duration,
                                              long video_cache_frames, long audio_cache_frames, long video_cache_duration) {
            if (onPlayerNetStatsListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onPlayerNetStatsListener.onPlayerNetStats(uid, cdn_bytes, cdn_net_speed, download_speed,
                            play_pos, buffer_pos, buffer_duration, video_cache_frames,
                            audio_cache_frames, video_cache_duration);
                }
            }
        }

        private void onPerfStatSafeCall(Map oPerfDict) {
            if (perfStatListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    perfStatListener.onPerfStat(oPerfDict, uid);
                }
            }
        }

        private void onCustomizeSeiMetaSafeCall(byte[] seiMetaData, byte[] uuid) {
            if (onCustomizeSeiMetaListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onCustomizeSeiMetaListener.onCustomizeSeiMeta(uid, seiMetaData, uuid);
                }
            }
        }

        private void setOnProgressChangeSafeCall(int curduration, int totalduration) {
            if (onProgressChangeListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onProgressChangeListener.onProgressChange(uid, curduration, totalduration);
                }
            }
        }

        private void onCodecSwitchSafeCall(int codecType) {
            if (onCodecSwitchListener != null) {
                int uid = getHandle();
                if (uid != 0) {
                    onCodecSwitchListener.onCodecSwitch(uid, codecType);
                }
            }
        }
    }

    /**
     * Source-only marker annotation; it is not kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StatsKey {
    }
}
