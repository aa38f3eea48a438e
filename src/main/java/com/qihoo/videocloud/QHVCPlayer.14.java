package com.qihoo.videocloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.api.QHVCNet;
import com.qihoo.videocloud.p2p.P2PServerHelper;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.resolution.QHVCResolutionMgr;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 具有分辨率的播放器类
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    private static final String TAG = "QHVCPlayer";

    private volatile boolean isRecording;

    /**
     * 资源地址
     */
    private String[] mSource;

    /**
     * 资源索引
     */
    private volatile int mSourceIndex;

    private volatile IQHVCPlayerAdvanced.QHVCSwitchResolutionListener switchResolutionListener;

    /**
     * 播放状态
     */
    private static final int STATE_INITIALIZED = 0;
    private static final int STATE_STARTED = 3;
    /**
     * Volume and AV sync sampling run only while the state is STATE_STARTED.
     */
    private volatile int mCurrentState = STATE_INITIALIZED;

    /**
     * 唯一标识对象的名字
     */
    private String mObjTag = "";

    /**
     * 播放器实例
     */
    private PlayerControl mPlayerControl;
    private final ReentrantLock mPlayerLock = new ReentrantLock();

    /**
     * 事件处理
     */
    private final ReentrantLock mHandlerLock = new ReentrantLock();

    /**
     * Passed to getAVSync when measuring the audio and video offset.
     */
    private long mPlayerId = 0L;
    private String mStreamType = "all";
    private volatile boolean mHwDecode = false;
    private boolean mInBackground = false;
    private boolean mIsSeek = false;
    private volatile boolean isPlayComplete;
    private Surface mSurfaceRead;
    private int avSyncStatisticsInterval;
    private int avSyncStatisticsDuration;
    private int avDiffWarningThreshold;
    private long avSyncStatisticsStartTime;
    private int avSyncLastAvDiff;
    private volatile boolean isResolutionAdapt;
    private volatile boolean mIsSwitchFastCheck;
    private volatile boolean mIsPrevSwitchFailed;
    private int mLastIndexSwitchTryCount;
    private Context mContext;
    private ListenerInfo mListenerInfo;
    QHVCPlayMonitor mPlayMonitor;
    QHVCResolutionMgr mResolutionMgr;
    private PreStartStatus mPreStartStatus;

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
    private static final int MEDIA_PLAYER_LIVE_FIXED_TIME_STATS = 200; //直播固定时间上报统计，每分钟一次

    //处理msg
    public static class PlayerMsg {
        /**
         * Bundles callback arguments so they can travel as Message.obj to the handler.
         */
        public long playerId;
        public int command;
        public long para1;
        public long para2;
        public int user;

        public PlayerMsg(long playerId, int command, long para1, long para2, int user) {
            this.playerId = playerId;
            this.command = command;
            this.para1 = para1;
            this.para2 = para2;
            this.user = user;
        }
    }

    /**
     * Filled only by NetHelper.getP2pTaskInfo when the reflected call returns 0.
     */
    public class P2pTaskInfo {
        public boolean cacheFinish;
        public long cachedSize;
        public long cdnDownSize;
        public long cdnDownSpeed;
        public long downSpeed;
        public long p2pDownSize;
        public long p2pDownSpeed;
        public long totalSize;

        @Override
        public String toString() {
            return "TaskInfo{downSpeed=" + downSpeed + ", p2pDownSpeed=" + p2pDownSpeed + ", cdnDownSpeed="
                    + cdnDownSpeed + ", p2pDownSize=" + p2pDownSize + ", cdnDownSize=" + cdnDownSize + ", cachedSize="
                    + cachedSize + ", totalSize=" + totalSize + ", cacheFinish=" + cacheFinish + "}";
        }
    }

    /**
     * All listener callbacks here run on the looper passed in, one message at a time.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MEDIA_PLAYER_EVENT:
                    // Only PlayerMsg payloads are forwarded. Anything else in obj is ignored.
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
                    // Volume is read only while started. Otherwise v stays -1 and the listener is
                    // not called.
                    mPlayerLock.lock();
                    try {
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
                case MEDIA_PLAYER_SWITCH_RESOLUTION_FAST_START_CHECK: {
                    PlayerLogger.i(TAG, mObjTag, "QHVCPlayer do first screen switch resolution check.");
                    if (!mIsSwitchFastCheck) {
                        return;
                    }
                    // The flag is cleared before any condition is tested, so this check runs once
                    // per arming even when nothing is switched, including the recording case
                    // below.
                    mIsSwitchFastCheck = false;

                    // A later source must exist (mSourceIndex + 1 < length) and no switch may be
                    // in progress before anything is measured.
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

                        // Cache decides the jump. Below 200 goes straight to the last source, 200
                        // up to 1999 moves one step, and 2000 or more leaves the source alone. For
                        // example, with 4 sources at index 0, a cache of 150 switches to 3 and a
                        // cache of 800 switches to 1.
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
                        // After a failed switch, one more level is skipped, but never past the
                        // last index. For example, with 4 sources at index 0 and a failed previous
                        // switch, the target is 2, not 1.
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
                case MEDIA_PLAYER_AV_SYNC_STATISTICS:
                    int avSync = 0;
                    // An exception returns before the post at the end of this case, so the
                    // periodic AV sync check stops.
                    try {
                        //处于播放状态下才检查同步
                        if (mPlayerControl != null && mCurrentState == STATE_STARTED)
                            avSync = Math.abs(mPlayerControl.getAVSync(mPlayerId));
                    } catch (Exception e) {
                        PlayerLogger.w(TAG, mObjTag, "QHVCPlayer avSync. " + e.getMessage());
                        return;
                    }

                    if (mPlayerControl != null && mCurrentState == STATE_STARTED) {
                        // A start time of 0 means no window is open yet.
                        if (avSyncStatisticsStartTime == 0) {
                            avSyncStatisticsStartTime = System.currentTimeMillis();
                        }

                        // A report needs two samples in a row above the threshold and a run longer
                        // than avSyncStatisticsDuration. Any sample at or below the threshold, or
                        // the first one above it, restarts the window. For example, with a
                        // threshold of 100 and a duration of 3000, samples of 150 taken every 1000
                        // report on the fifth sample, and the window then starts again.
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
                    // Posted again regardless of player state, so sampling continues while the
                    // player is not started.
                    sendMsgDelayed(MEDIA_PLAYER_AV_SYNC_STATISTICS, avSyncStatisticsInterval);
                    break;
                case MEDIA_PLAYER_PRESTART_QUERY_SURFACE: {
                    PlayerLogger.i(TAG, mObjTag, "[STATE_PREPARING] QHVCPlayer check if trigger query surface");
                    // An audio-only stream needs no surface, so the engine is started directly and
                    // polling ends.
                    if (mPreStartStatus.isNeedStartNativeEngine && TextUtils.equals(mStreamType, "audio")) {
                        checkIfStartNativeEngine("only_audio_trigger");
                        return;
                    }

                    // Polls every 50 until a surface is set or the engine no longer needs
                    // starting. The info event fires again on every poll.
                    if (mPreStartStatus.isNeedStartNativeEngine && mSurfaceRead == null && !mPreStartStatus.isAlreadySetSurface) {
                        PlayerLogger.i(TAG, mObjTag, "QHVCPlayer trigger query surface");
                        mListenerInfo.onInfoSafeCall(2010, 20001);
                        removeHandlerMsg(MEDIA_PLAYER_PRESTART_QUERY_SURFACE);
                        //surface未就绪，50毫秒后再触发surface查询
                        sendMsgDelayed(MEDIA_PLAYER_PRESTART_QUERY_SURFACE, 50);
                    }
                }
                break;
                case MEDIA_PLAYER_LIVE_FIXED_TIME_STATS:
                    // The report runs on a new thread each time, so the looper thread is not held
                    // by it. A new thread is created every minute.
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
        private Method mCancelP2pTaskMethod;
        private Method mGetP2pVendorByUrlMethod;
        private Method mGetFileAvailedSizeMethod;
        private Method mGetP2pTaskInfo;
        private String mRid, mUrl;

        public void setDataSource(String rid, String url) {
            mRid = rid;
            mUrl = url;
        }

        /**
         * If QHVCNet or any method is missing, the Throwable is caught and the remaining Method
         * fields stay null. Each wrapper then returns its default ("", -1, or nothing).
         */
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

        public String getP2pVendorByUrl(String url) {
            if (mGetP2pVendorByUrlMethod == null || TextUtils.isEmpty(url)) {
                return "";
            }

            try {
                // The reflected methods are static, so the target is null.
                String vendor = (String) mGetP2pVendorByUrlMethod.invoke(null, url);
                PlayerLogger.v(TAG, mObjTag, "get p2p vendor=" + vendor + " from url=" + url);
                return vendor;
            } catch (Exception e) {
            }
            return "";
        }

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
            long cacheDuration = -1;
            if (mGetFileAvailedSizeMethod != null && !TextUtils.isEmpty(mRid) && !TextUtils.isEmpty(mUrl)) {
                try {
                    // The result must be an Integer, or the cast throws and is swallowed. A
                    // failure keeps -1.
                    cacheDuration = (int) mGetFileAvailedSizeMethod.invoke(null, mRid, mUrl, getCurrentPosition(), getDuration());
                    PlayerLogger.v(TAG, mObjTag, "cache duration localserver: " + cacheDuration);
                } catch (Exception e) {
                }
            }

            mPlayerLock.lock();
            try {
                // A value of 0 or less from the local server, failure included, falls back to the
                // player's own cache value.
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
         * Returns -1 when the method is missing or the call throws. Fields are copied into
         * taskInfo only when the result is 0, and they are matched by name, so unknown fields are
         * ignored.
         */
        public int getP2pTaskInfo(String taskId, P2pTaskInfo taskInfo) {
            int ret = -1;
            if (mGetP2pTaskInfo != null) {
                try {
                    String mP2PClassName = "com.qihoo.videocloud.p2p.P2PServerHelper$TaskInfo";
                    Object[] p2pArgs = new Object[2];
                    p2pArgs[0] = taskId;
                    // TaskInfo is loaded by name and built with newInstance, so it needs an
                    // accessible no-argument constructor.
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

}
