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

/**
 * Player instance that also receives the engine's PlayerCallback events. If no global SDK config
 * exists at construction, most helpers stay null, so callers should create players only after the
 * SDK is configured.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
    private static final String TAG                                         = "QHVCPlayer";
    /**
     * Hardware-decode flags are single bits so they can be combined; H264 and H265 together give
     * 0x0003.
     */
    private static final int PLAYER_HW_FLAG_H264                            = 0x0001;
    private static final int PLAYER_HW_FLAG_H265                            = 0x0002;
    private        String              mObjTag                 = "";
    private        String              mSessionIdInitValue;
    private        String              mSessionId;
    private        int                 mVideoStream            = -1;
    private        long                shareStreamId            = 0;
    private        ListenerInfo         mListenerInfo;
    private        PlayerControl        mPlayerControl;
    private              int       mAdapterFlag                 = 0;
    /**
     * Volatile so a state change made on one thread is seen by the event handler and timer
     * runnables without taking a lock. Every instance starts in STATE_UNINIT.
     */
    private volatile     int       mCurrentState                = STATE_UNINIT;
    private final        ReentrantLock mPlayerLock              = new ReentrantLock();
    private final        ReentrantLock mHandlerLock             = new ReentrantLock();
    private              long      mPlayerId                    = 0;
    private              int       bufferingEventNotifyDelayMS  = 0;
    private              boolean   isBufferingEventNotify       = false;
    private              int       mPlayType;
    private              String    mPlayUrl;
    private              String    mPlayScene;
    private              String       mScheduleUrl                         = "https://schedule.example/";
    private              int          mReturnProto                         = 8;
    private              String       mScheduleEncodeType                  = "h265";
    private              ILiveCloudDisplay mCurrentDisplay;
    private              PlayerSettings mPlayerSettings           = null;
    private              String       mStreamType                          = "all";
    private              int          mDecodeMode                          = 10;
    /**
     * Static, so the value is shared by every player in the process and is changed only through
     * GlobalSettingInit.
     */
    private static final AtomicBoolean mUseSoftFirstFrame         = new AtomicBoolean(false);
    private static final AtomicBoolean mStartImmediately         = new AtomicBoolean(false);
    private volatile     boolean   mHwDecode                           = false;
    private              int       mHwDecodeType                        = 0;
    private              boolean   m264HwDecodeFailed                   = false;
    private              boolean   m265HwDecodeFailed                   = false;
    private              int       mIsHevc                          = 0;
    private              boolean   mFailedHevcplayback          = false;
    private              int       mDelaySecond                         = 0;
    private              int       mRenderMode                          = 0;
    private              int       mPlayMode                            = 1;
    private              int       previewDurationMillis                    = 0;
    private              int       previewLoopTimes                      = -1;
    private              boolean   mAddToGroup                   = false;
    private              int       mGroup                               = 0;
    private              int       mCloudCtrolMode                      = 1;
    private              String       mChannelId;
    private              String       mSn;
    private              String       mProductId;
    private              String       mSign;
    private              boolean      mFormatNotSupport                      = false;
    private              boolean   mBufferingUpdate                 = false;
    private              boolean   mMute                                      = false;
    private              int       mTransportProtocol                   = -1;
    private              boolean   mInBackground                        = false;
    private              float     mPlayBackRate                        = PLAYBACK_RATE_DEFAULT;
    private              int       mSeekTo                              = 0;
    private              boolean   mSeekToAccurate                        = false;
    private              boolean   mIsSeek                              = false;
    private volatile     IQHVCPlayerAdvanced.DataCallBackListener dataCallBackListener;
    private              ByteBuffer   mAACByteBuffer                          = null;
    /**
     * 1024 * 40 gives a 40960-byte AAC buffer.
     */
    private final        int       AAC_BUFFER_SIZE                      = 1024 * 40;
    private              int       mExpectHeight;
    private              int       mExpectWidth;
    private              int       mExpectFps;
    private              Map<String, Object> mExpectOption;
    private              LinkedList<ILiveCloudDisplay> mDisplayList                  = null;
    private boolean firstSetDisplay                                      = false;
    private String decryptKey;
    private boolean mFirstFrame                                         = false;
    private boolean mScreenOnWhilePlaying                               = false;
    private PowerManager.WakeLock mWakeLock                             = null;
    private volatile boolean onlyAudioPlay                              = false;
    private volatile boolean videoReadyMsgReceive                       = false;
    private volatile boolean audioReadyMsgReceive                       = false;
    private volatile boolean isPlayComplete                             = false;
    private Surface mSurfaceRead                                        = null;
    private Surface mSurfaceReadForSoft                                 = null;
    private SurfaceTexture mSurfaceTextCache                            = null;
    private SurfaceTexture mSurfaceTextureCheck                         = null;
    private boolean mUseSwapSurface = false;
    private List<Runnable> mUseSwapSurfaceRunnables;
    private boolean mIsFirstFrame                                     = false;
    private long mAverageBitrate                                        = 0;
    private long mAverageFps                                            = 0;
    private long mAudioBitrate                                          = 0;
    Map<String, Object> mMediaInfoMap                                         = null;
    /**
     * A Hashtable is synchronized and rejects null keys and values, so every stats value written
     * here must be non-null.
     */
    Map<String, Object> mStatsMap                                = new Hashtable<>();
    private int perfStatSecond;
    private int mVodProgressCbGap                          = 1000;
    private long mPlayerStartTime                          = System.currentTimeMillis();
    private long mStartRenderTime                          = System.currentTimeMillis();
    private int mSrcOutSide                                             = 0;
    /**
     * With a 1000 ms interval and a 10000 ms duration, one statistics window spans ten intervals.
     */
    private int avSyncStatisticsInterval                                = 1 * 1000;
    private int avSyncStatisticsDuration                                = 10 * 1000;
    private int avDiffWarningThreshold                                  = 300;
    private long avSyncStatisticsStartTime                              = 0;
    private int avSyncLastAvDiff                                        = 0;
    private int decryptType                        = 0;
    private int       mEntryMode                    = 0;
    /**
     * 10 * 1000 gives a 10000 ms delay report interval.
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
     * One registered SEI filter pairing a UUID string with an SEI type; entries are collected in
     * mTransferSeiRegisters.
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

    private boolean mUseHdRedord                                        = false;
    private int   mSarNum                                               = 0;
    private int   mSarDen                                               = 0;
    private   int mPropertyRotate                                      = 0;
    private   int mUserRotate                                          = 0;

    private float mBrightnessValue                                      = 0.0f;
    private float mContrastValue                                        = 1.0f;
    private float mSaturationValue                                      = 1.0f;
    private boolean mUseFilter                                          = false;
    private boolean mEnableUndistort                                    = false;
    private int   mDistortType                                         = 0;
    private Map<Integer, Integer> mDistorParam;
    /**
     * ConcurrentHashMap also rejects null keys and values, so an effect must be non-null before it
     * is stored.
     */
    private ConcurrentHashMap<Integer, QHVCEditQualityEffect> qualityEffects;
    private AtomicBoolean mSnapPausing                                      = new AtomicBoolean(false);
    private AtomicBoolean mSnapSwithSurface                                 = new AtomicBoolean(false);
    boolean mReleasePlayer                                             = false;

    //清晰度自适应
    QHVCResolutionMgr mResolutionMgr;
    private volatile        boolean            isResolutionAdapt           = false;
    private volatile        DelayListener delayCallBackListener     = null;
    private volatile QHVCSwitchResolutionListener  switchResolutionListener    = null;
    private volatile boolean                   isRecording;
    private volatile boolean                      mIsSwitchFastCheck      = true;
    private volatile boolean                      mIsPrevSwitchFailed     = false;
    private int                                   mLastIndexSwitchTryCount              = 0;

    /**
     * Flags read and written from different threads during start-up, hence volatile. A new
     * instance is created for every player, so the defaults hold at construction.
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

    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;

    private SurfaceTextureEGLSurface.GLThreadListener mGLThreadListener;

    private IQHVCPlayerAdvanced.SurfaceRenderListener mSurfaceRenderListener;

    private OnRecordListener mOnRecordListener;
    private int mSurfaceX;
    private int mSurfaceY;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    AudioInfo                            mAudioInfo;
    QHVCRecorderSDK                      mRecorderSDK;
    QHVCPlayMonitor mPlayMonitor;
    private QHVCSdkConfig             mConfig;
    private Context                     mContext;
    private QHVCSubtitleManager mQHVCSubtitleManager     = new QHVCSubtitleManager();
    private HandlerThread   mHandlerThread;
    private EventHandler    mEventHandler;
    private String          mUserCloudJson                      = null;
    private boolean         enableQualityFilter                 = false;
    private final List<TransferSeiRegisterItem>   mTransferSeiRegisters       = new ArrayList<>();
    private JStatInfo         m_statInfo                              = new JStatInfo();
    private JInstanceSetting     m_instanceSetting                       = null;
    private Timer                mTimer                                  = null;
    private TimerTask            mTimerTask                              = null;

    // 延迟通知缓冲开始事件
    private Runnable delayBufferingEventStartRunable = new Runnable() {
        @Override
        public void run() {
            PlayerLogger.i(TAG, mObjTag, "buffering start event. notify delay: " + bufferingEventNotifyDelayMS);
            // The flag is set before the listener call, so it is already true while the listener
            // runs.
            isBufferingEventNotify = true;
            mListenerInfo.onBufferingEventStartSafeCall();
        }
    };

    private IQHVCPlayerAdvanced.OnTransferSeiDecodeListener m_transferSEIListener = null;

    private boolean mFirstWriteStream = true;

    // 播放中每20秒上报一次时长
    private Runnable durationReportRunnable = new Runnable() {
        @Override
        public void run() {
            // Duration is reported only while playing. In any other state this run does nothing
            // but reschedule.
            if (mCurrentState == STATE_PLAYING) {
                qosDuration();
            }
            // Reschedules itself every 20000 ms regardless of state, so it keeps running until it
            // is removed from the handler.
            postDelayedMsg(this, 20000L);
        }
    };

    private long mEntryTime;

    private static final String JNI_START_LIVE_PARAM_SET_PACKET_CALLBACK = "start_live_param_set_packet_callback";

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
    private static final String KEY_STATS_SEEK_COUNT_INT                                       = "seek";

    /**
     * 统计切换错误原因
     */
    public static final String KEY_STATS_SWITCH_FAILED_REASON_INT                               = "swi_er";

    /**
     * Switch failure reasons are negative so they can be told apart from a success value.
     * SWI_ERR_OTHER, -100, covers every unlisted case.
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
     * Suffixes appended to a session id to mark why a new session was started. Each begins with
     * "__" so it stays distinct from the base id.
     */
    public static final String SESSION_ID_SUFFIX_HEVC_FAILED                     = "__hevc_failed";
    public static final String SESSION_ID_SUFFIX_HW_FAILED                       = "__hw_failed";
    public static final String SESSION_ID_SUFFIX_SWITCH                          = "__switch";

    private QHVCPlayer.NetHelper mNetHelper;

    private static final int DATA_SOURCE_TYPE_NONE                               = 0;
    /**
     * Data source types are bits. Audio is 1, video is 2, and audio plus video is 3.
     */
    private static final int DATA_SOURCE_TYPE_AUDIO                              = (1 << 0);
    private static final int DATA_SOURCE_TYPE_VIDEO                              = (1 << 1);
    private long mStatBeginTick;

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
     * 3500 ms delay before an automatic resolution switch check runs.
     */
    private static final int AUTO_SWITCH_CHECK_DELAY                             = 3500;
    private static final int MSG_STATS_LIVE                                      = 200;
    /**
     * Message ids are not declared in numeric order; 107 sits between 106 and 108. Check the whole
     * list before adding an id so none repeats.
     */
    private static final int MSG_PLAYER_AUDIO_VOLUME_HEIGHT                      = 107;
    private static final int MSG_PLAYER_SWITCH_DO                                = 110;
    private static final int MSG_PLAYER_MONITOR_AV_SYNC                          = 111;
    private static final int MSG_PLAYER_CHECK_IF_TRIGGER_QUERY_SURFACE           = 112;

    private static final String VIDEO_FORMAT_H264                                = "h264";
    private static final String VIDEO_FORMAT_H265                                = "hevc";

    private static final int STATE_UNINIT                                        = 0;
    private static final int STATE_IDLE                                          = 1;
    private static final int STATE_PREPARING                                     = 2;
    private static final int STATE_PLAYING                                       = 3;
    private static final int STATE_PAUSED                                        = 4;
    private static final int STATE_STOP                                          = 5;
    private static final int STATE_COMPLETED                                     = 6;
    /**
     * The error state is -1, outside the 0..6 range of normal states, so it cannot be reached by
     * stepping through the normal sequence.
     */
    private static final int STATE_ERROR                                         = -1;

    /**
     * 60 * 1000 gives a 60000 ms live stats delay.
     */
    private static final long STATS_LIVE_DELAY                                   = 60 * 1000;

    public static final int ENTRY_MODE_NORMAL                            = 0;
    public static final int ENTRY_MODE_FEED                              = 1;

    public static final float FLOAT_EPSINON                              = 0.05f;
    public static final float PLAYBACK_RATE_DEFAULT                      = 1.0f;

    //FILTER
    public static final int FILTER_MODE_USER                             = 0;
    public static final int FILTER_MODE_CLOUD                            = 1;

    /**
     * Static and volatile, so the value is process-wide and a write made on one thread is visible
     * to players on other threads.
     */
    private static volatile boolean mIsSetLent265SoPath = false;


    public QHVCPlayer(@NonNull Context context) {
        // super.hashCode() is Object's identity hash, so the log tag identifies this instance even
        // if hashCode is overridden.
        mObjTag = "" + super.hashCode();
        mEntryTime = PlayerControl.currentTimeMillis();
        mPlayerStartTime = System.currentTimeMillis();

        PlayerLogger.i(TAG, mObjTag, "QHVCPlayer construction");
        PlayerLogger.i(TAG, mObjTag, "QHVCPlayer device=" + Build.BRAND + "_" + Build.MODEL);

        Version.check("2.0.3.0");
        ModuleVersion.setPlayerVersion(QHVCPlayer.getVersion());
        // Keeps only the application context, so the player never holds an Activity context past
        // that Activity's life.
        mContext = context.getApplicationContext();
        setAppContext(mContext);

        mConfig = QHVCSdk.getInstance().getConfig();
        // Returning early leaves mEventHandler, mListenerInfo, mPlayMonitor, mResolutionMgr and
        // mPreStartStatus null, and mScheduleUrl keeps its default.
        if (null == mConfig) {
            PlayerLogger.e(TAG, mObjTag, "global config not init!");
            return;
        }

        String configScheduleUrl = mConfig.getScheduleUrl();
        // Only a non-empty configured URL replaces the default schedule URL.
        if (!TextUtils.isEmpty(configScheduleUrl)) {
            mScheduleUrl = configScheduleUrl;
            PlayerLogger.i(TAG, mObjTag, "schedule url: " + mScheduleUrl);
        }

        // Get the looper of main thread as main event loop.
        Looper looper = Looper.myLooper();
        // Events go to the creating thread's looper if it has one, otherwise to the main looper. A
        // dedicated thread is started only when neither exists.
        if (looper == null) {
            looper = Looper.getMainLooper();
            if (looper == null) {
                // Create our own Looper if this thread is a pure thread.
                mHandlerThread = new HandlerThread("QHVCPlayerEventThread", Process.THREAD_PRIORITY_FOREGROUND);
                // The thread must be started before getLooper, which waits until the thread has
                // created its looper.
                mHandlerThread.start();
                looper = mHandlerThread.getLooper();
            }
        }
        // Every handler message for this player runs on the looper chosen above, so callbacks
        // arrive on that thread.
        mEventHandler = new EventHandler(looper);

        // The listener wrapper holds a reference back to this player.
        mListenerInfo = new ListenerInfo(this);
        mPlayMonitor = new QHVCPlayMonitor();

        //清晰度自适应
        mResolutionMgr = new QHVCResolutionMgr();

        mPreStartStatus = new PreStartStatus();
    }

    /**
     * Static, so the setting applies to every player instance. Any value above 0 turns an option
     * on; 0 or a negative value turns it off. Returns whatever the native global init returns.
     */
    public static int GlobalSettingInit(PlayerGlobalSetting pgs) {
        mUseSoftFirstFrame.set(pgs.getUseSoftFirstFrame() > 0);
        mStartImmediately.set(pgs.getStartImmediately() > 0);
        return JPlayer.GlobalSettingInit(pgs);
    }

    /**
     * Pass-through to the native preload, with no state kept in this class.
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

}
