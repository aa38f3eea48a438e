package com.qihoo.videocloud;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.livecloud.view.elgcore.effectshader.QHVCEditQualityEffect;
import com.qihoo.videocloud.model.QualityEffect;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.resolution.QHVCResolutionMgr;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
    private String mObjTag = "";
    private long mPlayerId = 0;
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    private final ReentrantLock mHandlerLock = new ReentrantLock();
    private PlayerControl mPlayerControl;
    private QHVCSdkConfig mConfig;
    private PlayerSettings mPlayerSettings = null;
    private EventHandler mEventHandler;
    private HandlerThread mHandlerThread;

    private int mDecodeMode = 10;
    private volatile boolean mHwDecode = false;

    private boolean mAddToGroup = false;
    private int mGroup = 0;
    private boolean mInBackground = false;
    private String mSessionId;
    private String mSessionIdInitValue;
    private String mChannelId;

    private float mPlayBackRate = 1.0f;
    Map<String, Object> mMediaInfoMap;
    private int mEnableAnalyzeSei;
    private int mEnableAnalyzeSeiDropSeiOutdate;
    private int mAnalyzeSeiMode;
    QHVCResolutionMgr mResolutionMgr;
    private volatile boolean isResolutionAdapt;
    private volatile boolean mIsSwitchFastCheck;
    private volatile boolean mIsPrevSwitchFailed;
    QHVCPlayMonitor mPlayMonitor;
    private volatile int mSourceIndex;
    private volatile int mSourceIndexCache;

    private Context mContext;

    private String[] mSource;

    private volatile IQHVCPlayerAdvanced.QHVCSwitchResolutionListener switchResolutionListener;
    private boolean mEnableUndistort;
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    private ConcurrentHashMap<Integer, QHVCEditQualityEffect> qualityEffects;
    private boolean enableQualityFilter;
    private Timer mTimer;
    private TimerTask mTimerTask;

    private void switchResolutionImpl(int sourceIndex, final IQHVCPlayerAdvanced.QHVCSwitchResolutionListener listener, final boolean isResolutionAdapt, boolean strictSwitch) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution impl. index: " + sourceIndex + " isAdapt: " + isResolutionAdapt);
        this.mIsSwitchFastCheck = false;
        // Resolution switching is refused outright while hardware decoding is on.
        if (mHwDecode) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "failed. not support hw decode");
            if (listener != null) {
                listener.onError(-1, "not support hw decode");
            }
            return;
        }
        // The index must lie within mSource and differ from the source already playing. Otherwise
        // the request fails as invalid.
        if (mSource != null && sourceIndex >= 0 && sourceIndex <= mSource.length - 1 && mSourceIndex != sourceIndex) {
            if (!isPlaying()) {
                PlayerLogger.i("QHVCPlayer", mObjTag, "failed. player not in playing...");
                if (listener != null) {
                    listener.onError(-1, "player not in playing...");
                }
            } else if (mPlayMonitor == null || mPlayMonitor.needSwitchResolution(mContext, isResolutionAdapt, strictSwitch)) {
                // Only one switch may run at a time. A manager that has already started rejects a
                // new request.
                if (mResolutionMgr == null || mResolutionMgr.isUnStart()) {
                    if (listener != null) {
                        listener.onPrepare();
                    }
                    long stopCacheTimestamps;
                    int stopCacheRet;
                    // The position is read before the cache is stopped, so the manual target is
                    // measured from where playback was before stopCache.
                    int currentPosition = getCurrentPosition();
                    long cacheDuration = 0;
                    long[] param = new long[1];
                    this.mPlayerLock.lock();
                    try {
                        if (mPlayerControl != null) {
                            cacheDuration = mPlayerControl.getCacheDuration();
                        }
                        stopCacheRet = mPlayerControl.stopCache(param, 1);
                    } finally {
                        this.mPlayerLock.unlock();
                    }
                    stopCacheTimestamps = param[0];
                    PlayerLogger.i("QHVCPlayer", mObjTag, "stop cache. ret: " + stopCacheRet + " timestamp: " + stopCacheTimestamps);
                    if (isResolutionAdapt) {
                        if (stopCacheRet == 0) {
                            // stopCache writes its timestamp into param[0]. A negative value means
                            // there is none, so the live position is used instead.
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
                        // The lead scales with playback speed. At 1.0 it is 5000 ms, and at 1.5 it
                        // is 7500 ms. The switch jumps ahead by that lead only when more than that
                        // much is already cached.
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

    private void switchResolutionImplP2pConvertUrl(final int sourceIndex, final IQHVCPlayerAdvanced.QHVCSwitchResolutionListener listener, int switchToPosition, final long switchTimeout) {
        // Only the upper bound is checked here, because callers pass indexes already checked
        // against zero.
        if (sourceIndex > mSource.length - 1) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "switchResolutionBeginProxy index error!!!");
            return;
        }
        String url = mSource[sourceIndex];
        switchResolutionStart(sourceIndex, listener, switchToPosition, switchTimeout, url);
    }

    private void switchResolutionStart(int targetSourceIndex, final IQHVCPlayerAdvanced.QHVCSwitchResolutionListener listener, int targetPostion, long timeout, String url) {
        statsCount(isResolutionAdapt ? "sra" : "srm");
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch begin. index: " + targetSourceIndex + " curPos: " + getCurrentPosition() + " switchPos: " + targetPostion + " switchTimeMillis: " + timeout);
        // The target index is held in mSourceIndexCache, and mSourceIndex stays on the playing
        // source until the switch succeeds.
        this.mSourceIndexCache = targetSourceIndex;
        // The listener is kept so that a later stop or success can report to the caller that
        // started this switch.
        this.switchResolutionListener = listener;
        mResolutionMgr.switchResolution(mContext, this, mConfig, mChannelId, mSessionIdInitValue, mPlayerSettings, targetSourceIndex, url, targetPostion, new QHVCResolutionMgr.OnSwitchListener() {
            @Override
            public void onPlayerOpened(long playerId, PlayerControl control, int firstPosition, String errorMessage) {
                statsCount("seq");
                if (mResolutionMgr != null) {
                    mResolutionMgr.updateStatus(5);
                }
                if (mEventHandler != null && mPlayerControl != null) {
                    // A pause during the switch cancels it with reason -100. Any other non-playing
                    // state fails it.
                    if (isPaused()) {
                        switchResolutionStopInternal(-100);
                    } else if (!isPlaying()) {
                        switchResolutionError(-1, "");
                    } else {
                        long currentPostion = getCurrentPosition();
                        // The second player starts at firstPosition, so the handover waits until
                        // the current player reaches it. At a non-default rate the media gap
                        // becomes wall time: first 12000, current 10000 and rate 2.0 give 1000 ms.
                        long delayMillis = firstPosition - currentPostion;
                        if (!QHVCPlayer.isDefaultPlayBackRate(mPlayBackRate)) {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "playback rate: " + mPlayBackRate + " old delay: " + delayMillis);
                            delayMillis = (int) (delayMillis / mPlayBackRate);
                        }
                        PlayerLogger.i("QHVCPlayer", mObjTag, "second player pos: " + firstPosition + " current pos: " + currentPostion + "real switch delay: " + delayMillis);
                        // A second player that opened behind the current position gets message 110
                        // right away instead of a negative delay.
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

    private int switchResolutionStopInternal(final int retcode) {
        // This runs only while a switch is in progress, so repeated stops report the error once.
        // It always returns 0.
        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "stop switch rsolution. reason: " + retcode);
            mIsPrevSwitchFailed = true;
            statsCount(isResolutionAdapt ? "sra_er" : "srm_er");
            // Dropping the pending 110 message keeps a handover from firing after the switch was
            // stopped.
            removeHandlerMsg(110);
            if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
                mResolutionMgr.updateStatus(8);
                // On the handler thread the manager is destroyed inline. From any other thread it
                // is posted at the front of the queue so it runs before other queued work.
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
            // resumeCache pairs with the stopCache made when the switch began. Without it the
            // current player would stay with its cache stopped.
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

    private void switchResolutionSuccess(int index, String url) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution suc. idx:" + mSourceIndex + " url: " + mSource[mSourceIndex]);
        // A URL mismatch is only logged. The switch is still reported as a success for
        // mSourceIndex.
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
            // onStart and onSuccess are both delivered here, in that order.
            switchResolutionListener.onStart();
            switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);
        }
        if (mPlayMonitor != null) {
            mPlayMonitor.stat(3, 0, 0, null);
        }
    }

    private void unInitTimer() {
        if (mTimer != null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "unInitTimer");
            mTimer.cancel();
            mTimer = null;
        }
        // The timer and its task are both cancelled and nulled, so repeated calls are no-ops.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    public int addToGroup(int groupId) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "call addToGroup=" + groupId);
        this.mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                // With a control present, the call reaches the engine only when open_addgroup is
                // 1. Otherwise it is dropped, and 0 is still returned.
                if ((mPlayerSettings != null ? mPlayerSettings.getOpen_addgroup() : 0) == 1) {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "do addToGroup=" + groupId);
                    mPlayerControl.addToGroup(groupId);
                }
            } else {
                // With no control yet, the group request is only recorded in mAddToGroup and
                // mGroup.
                mAddToGroup = true;
                mGroup = groupId;
            }
        } finally {
            this.mPlayerLock.unlock();
        }
        return 0;
    }

    @Override
    public void clearQualityFilters() {
        if (!enableQualityFilter) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "clearQualityFilters useQualityFilter is not open");
            return;
        }
        // The map is cleared in place, and the same instance is handed to the surface.
        qualityEffects.clear();
        if (null != mSurfaceTextureEGLSurface) {
            mSurfaceTextureEGLSurface.setQualityFilters(qualityEffects);
        }
    }

    @Override
    public int disableRender(boolean inBackground) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "disableRender=" + inBackground);
        this.mPlayerLock.lock();
        int ret;
        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                mInBackground = inBackground;
                mPlayerControl.setInBackground(inBackground);
                // The background state is applied even when there is no session id. The call then
                // returns 1007 because the change cannot be reported to Stats.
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
            // Both a control and a nonzero player id are required. Either missing gives 1007.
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
        // The flag is kept even with no surface yet.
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
                if (mHandlerThread != null) {
                    Looper looper = mEventHandler.getLooper();
                    // The main looper is never quit, since Android does not allow quitting the
                    // main thread's looper.
                    if (looper != Looper.getMainLooper()) {
                        looper.quit();
                    }
                    // Clearing these makes a second cleanup pass do nothing.
                    mHandlerThread = null;
                }
                mEventHandler = null;
            }
        } finally {
            this.mHandlerLock.unlock();
        }
    }

    public void flushLiveDecoder() {
        // Only live playback with a positive player id is flushed, and anything else returns
        // silently.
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

    @Override
    public List<QualityEffect> getAllQualityFilters() {
        List<Integer> typeList = QHVCEditQualityEffect.getTypeList();
        List<QualityEffect> qualityFilterList = new ArrayList<>();
        // One entry is created per known type, built with the type alone.
        for (int i = 0; i < typeList.size(); i++) {
            qualityFilterList.add(new QualityEffect(typeList.get(i)));
        }
        return qualityFilterList;
    }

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
            // A packed value of 0 means the engine has no position yet. Live streams also always
            // report 0 here.
            if (ret != 0) {
                // in vod player, the high 32 bits hold the current position
                // while the low 32 bits hold the duration
                return (int) (ret >> 32);
            }
        }
        return 0;
    }

    @Override
    public List<QualityEffect> getCurrentQualityFilters() {
        if (!enableQualityFilter) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "getQualityFilters useQualityFilter is not open");
            return null;
        }
        // Null, not an empty list, means either disabled or nothing set.
        if (null == qualityEffects || qualityEffects.size() == 0) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "getQualityFilters the effect is empty");
            return null;
        }
        List<QualityEffect> qualityFilterList = new ArrayList<>();
        // Iteration over the ConcurrentHashMap is weakly consistent, so filters added or removed
        // meanwhile may or may not appear.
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

    @Override
    public int getDecoderMode() {
        this.mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                // With a control, the engine's actual decoder decides the mode: 11 for hardware
                // and 10 for software. Without one, the configured mDecodeMode is returned, which
                // defaults to 10.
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
                // The vod getPosition() value packs two ints, and the cast keeps only the low 32
                // bits, which hold the duration. For example, 0x000005DC0000EA60 gives position
                // 1500 and duration 60000.
                return (int) ret;
            }
        }
        return 0;
    }

}
