package com.qihoo.videocloud;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    private ListenerInfo mListenerInfo;

    private EventHandler mEventHandler;
    private NetHelper mNetHelper;
    private LinkedList<ILiveCloudDisplay> mDisplayList;
    private String mObjTag = "";
    /**
     * Volatile because the state is read from callbacks and handler threads.
     */
    private volatile int mCurrentState = 0;
    private long mPlayerStartTime;
    private int mPlayType;
    private String mPlayUrl;
    private String mSessionId;
    private String mSessionIdInitValue;
    private String mSn;
    private String decryptKey;
    private int decryptType;
    QHVCPlayMonitor mPlayMonitor;
    private PlayerControl mPlayerControl;
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    private final ReentrantLock mHandlerLock = new ReentrantLock();

    /**
     * Zero or less means public buffering events fire immediately.
     */
    private int bufferingEventNotifyDelayMS = 0;
    private boolean isBufferingEventNotify = false;
    private Runnable delayBufferingEventStartRunable;

    private Runnable durationReportRunnable;

    /**
     * Raw buffering start goes straight to onRealBufferingEventListener, and only when getHandle()
     * is non-zero. The public start is delayed when bufferingEventNotifyDelayMS is positive,
     * otherwise fired at once.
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

    private void internalBufferingEventStop() {
        if (mListenerInfo.onRealBufferingEventListener != null) {
            int handle = getHandle();
            if (handle != 0) {
                mListenerInfo.onRealBufferingEventListener.onRealBufferingStop(handle);
            }
        }
        // In delayed mode a public stop is sent only when isBufferingEventNotify is set. The flag
        // is then cleared and a pending delayed start is cancelled, so a stall shorter than the
        // delay never reaches the public listener.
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

    private PlayerSettings mPlayerSettings = null;
    private String mStreamType = "all";
    private volatile boolean mHwDecode = false;
    private int mIsHevc = 0;

    private boolean mFailedHevcplayback = false;

    private int previewDurationMillis = 0;
    private boolean mBufferingUpdate = false;

    /**
     * -1 leaves the transport unset.
     */
    private int mTransportProtocol = -1;

    private volatile boolean isResolutionAdapt;
    private boolean mUseFilter;

    private boolean mSeekToAccurate = false;
    private boolean mIsSeek = false;

    private String mHlsReferer;

    private String mHttpHeader;
    private Surface mSurfaceRead;
    private List<Runnable> mUseSwapSurfaceRunnables;
    private int mSrcOutSide;
    private int mEnableAnalyzeSei;
    private int mEnableAnalyzeSeiDropSeiOutdate;
    private int mAnalyzeSeiMode;

    Map<String, Object> mMediaInfoMap;
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    private boolean firstSetDisplay;

    private boolean mFirstFrame;

    /**
     * Returns false when no handler exists. The lock keeps the handler from being swapped or
     * nulled during the looper check.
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
     * VOD never schedules. Live schedules only with a non-empty mSn that Schedule reports as
     * needing it.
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
     * Runs under mPlayerLock. On a non-zero player id, message 105 is sent before setup, and every
     * option below is applied before startLive so the engine starts fully configured. On a zero
     * id, state goes to -1 and 106 reports 1002/10005.
     */
    private void relayPlay() {
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                PlayerLogger.i("QHVCPlayer", mObjTag, "replay play. mIsHevc=" + mIsHevc + " srcOutSide=" + mSrcOutSide +
                        " onPacketListener=" + mListenerInfo.onPacketListener);
                Map<String, Object> extras = null;
                // The outside-source extra is passed only when mSrcOutSide is 1; otherwise extras
                // stay null.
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
                    // The packet-callback start param is set only when a packet listener exists;
                    // otherwise startLive gets null.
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
     * The timer is initialised before the lock is taken. Settings and callback are applied even
     * for a zero player id, but only a non-zero id gets per-player options and startLive.
     * Exceptions are only logged, and the finally block always releases the lock.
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
     * Tags the session stats with the P2P vendor for mSn, when one is found, before reopening.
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
     * stat 1 starts buffering on the first report and sends progress on later ones. stat 0 ends
     * buffering only if it was active.
     */
    private void replayStatusUpdate(long downloadBytes, long duration, int stat) {
        if (stat == 1) { // buffer
            if (mBufferingUpdate) {
                int progress = 0;
                // Progress is downloadBytes*100/duration in long arithmetic, clamped to 100 and 0
                // when either value is not positive. Example: 3000 and 12000 give 25.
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
                // A pending seek counts as complete when the buffering that followed it ends.
                if (mIsSeek) {
                    mIsSeek = false;
                    mListenerInfo.onSeekCompleteSafeCall();
                }
            }
        }
    }

    private String playTypeStr(int type) {
        return type == 1 ? "VOD" : "LIVE";
    }

    /**
     * For live, message 200 is removed and re-posted 100 ms later, so repeated starts leave only
     * one pending.
     */
    private void reportPlayStart() {
        if (isLive()) {
            removeHandlerMsg(200);
            sendMsgDelayed(200, 100);
        }

        // With an EGL surface, start is reported only once its first frame is available; otherwise
        // it waits.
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
            // Stats and the 20 s duration report are sent only with a non-empty session id.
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
                // A non-zero switch_buffering_first schedules 108 at that delay and 109 at 3500 ms
                // after it. For example, 500 gives 108 at 500 ms and 109 at 4000 ms. Otherwise
                // only 109 is sent, at 3500 ms.
                if (switchBufferingFirst != 0) {
                    sendMsgDelayed(108, switchBufferingFirst);
                    sendMsgDelayed(109, switchBufferingFirst + 3500);
                } else {
                    sendMsgDelayed(109, 3500);
                }
            }
            sendMsg(111);
        } else {
            PlayerLogger.i("QHVCPlayer", mObjTag,
                    "QHVCPlayer reportPlayStart wait");
        }
        // Pending swap-surface tasks run once and are cleared, whether or not start was reported.
        if (mUseSwapSurfaceRunnables != null) {
            for (Runnable runnable : mUseSwapSurfaceRunnables) {
                runnable.run();
            }
            mUseSwapSurfaceRunnables.clear();
        }
    }

    /**
     * The fallback uses a session id suffixed "__hevc_failed" so its stats stay apart from the
     * failed HEVC attempt. Frame and display flags are reset before re-preparing.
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
     * Rotation 0 returns the same instance. Otherwise the source is recycled whenever a new bitmap
     * is made, so callers must use only the returned one.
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
     * Posts are silently dropped when no handler exists. The lock orders them against handler
     * replacement.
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
     * Stream type maps audio to 0, video to 1 and anything else, including "all", to 2. Duration
     * is wall-clock time since mPlayerStartTime.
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
        // States -1, 0 and 5 count as stop, states 2, 4 and 6 as pause, and the rest as playing.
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
     * The list is read into a local and synchronized on, then the field is re-checked, so a
     * concurrent release clears it only once.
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
     * Loads the native libraries ahead of first use.
     */
    public static void preLoad() {
        // preLoad so
        LocalSoLoadManager.getInstance().loadSo("transcore","viewer", "qhffmpeg", "jplayer");
    }

    private boolean isUseFilter() {
        return mUseFilter;
    }
}
