package com.qihoo.videocloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.BaseToolConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    /**
     * The field is volatile because it is read from the timer thread and from scheduling
     * callbacks.
     */
    private volatile int mCurrentState = 0;

    private final ReentrantLock mPlayerLock = new ReentrantLock();
    /**
     * This flag is static, so setting it affects every player instance in the process.
     */
    private static final AtomicBoolean mStartImmediately = new AtomicBoolean(false);

    private PlayerControl mPlayerControl;

    private String mObjTag = "";

    private long mPlayerId = 0L;

    private int bufferingEventNotifyDelayMS = 0;
    private boolean isBufferingEventNotify = false;

    private String mScheduleUrl = "https://schedule.example/";

    private int mPlayType;

    private int mReturnProto = 8;
    private String mPlayUrl;
    private String mScheduleEncodeType = "h265";
    private PlayerSettings mPlayerSettings = null;
    private String mStreamType = "all";
    private int mIsHevc = 0;
    private boolean mFailedHevcplayback = false;
    private int mDelaySecond = 0;
    private int mPlayMode = 1;
    private boolean mScreenOnWhilePlaying;
    private PowerManager.WakeLock mWakeLock;
    private Surface mSurfaceRead;
    private Context mContext;
    private QHVCSdkConfig mConfig;
    private LinkedList<ILiveCloudDisplay> mDisplayList;

    private String mProductId;
    private long mPlayerStartTime;
    private long mStartRenderTime;
    private String mSessionId;

    private int mCloudCtrolMode = 1;

    private ListenerInfo mListenerInfo;

    private String mChannelId;
    private String mSn;
    private String mSign;
    private int avSyncStatisticsDuration;
    private int avDiffWarningThreshold;

    private float mBrightnessValue;
    private float mContrastValue;
    private float mSaturationValue;
    private boolean mUseFilter;
    private int mVodProgressCbGap;
    private String mUserCloudJson;

    private Timer mTimer;
    private TimerTask mTimerTask;

    private NetHelper mNetHelper;
    QHVCPlayMonitor mPlayMonitor;

    private PreStartStatus mPreStartStatus;

    private void checkIfStartNativeEngine(String from) {
        // Nothing starts until both prepareAsync has been called and scheduling has succeeded.
        // Whichever of the two finishes last triggers the start.
        if (mPreStartStatus.isCallPrepareAsync && mPreStartStatus.isScheduleSuc) {
            if (mPreStartStatus.isNeedStartNativeEngine) {
                if (mSurfaceRead != null) {
                    // The flag is cleared before starting so that repeated calls (scheduling
                    // callback, surface arrival) start the engine only once.
                    mPreStartStatus.isNeedStartNativeEngine = false;
                    // An internal restart calls start() directly, whatever mCurrentState holds.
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
                            mListenerInfo.onPreparedSafeCall();
                        } else {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine. mCurrentState = " + mCurrentState + " -- StartImmediately");
                        }
                    }
                } else {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine. surface = " + mSurfaceRead);
                    // This path does not clear isNeedStartNativeEngine, so a later call can still
                    // start once a surface is set.
                    sendMsg(112);
                }
            } else {
                PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine. already notify start");
            }
        } else {
            PlayerLogger.i("QHVCPlayer", mObjTag, "[" + from + "] checkIfStartNativeEngine. param not ready. " + mPreStartStatus.toString() + " surface = " + mSurfaceRead);
        }
    }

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

                            // The state must be 2 before checkIfStartNativeEngine runs, because
                            // that method only notifies a start while mCurrentState == 2.
                            setCurState(2);
                            mPreStartStatus.isScheduleSuc = true;
                            if (mFailedHevcplayback) {
                                checkIfStartNativeEngine("scheduleSucCallback_FailedHevcplayback");
                            } else {
                                checkIfStartNativeEngine("scheduleSucCallback");
                            }
                        } else if (event == 5) {
                            setCurState(-1);
                            // Scheduling failure moves to the error state and reports message 106
                            // with codes 1001 and 10002.
                            sendMsg(106, 1001, 10002);
                        }
                    }
                });
    }

    private void dotFirstFrameTime() {
        String bsid = mConfig.getGodSeesBsid();
        // Wall-clock time is used, so a zero or negative difference is logged and not reported.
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

    private void dotPlayDuration() {
        String bsid = mConfig.getGodSeesBsid();
        // Play duration is reported only when both the bsid and the session id are non-empty.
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
     * Displays are matched by reference, not by equals().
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
     * This returns -1 when there is no player control or no native player id yet. Otherwise it
     * returns the native result.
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

    private int getHandle() {
        // The narrowing cast keeps only the low 32 bits of the player id.
        return (int) mPlayerId;
    }

    public static String getNativeVersion() {
        return PlayerControl.getNativeVersion();
    }

    /**
     * A single subtraction brings the sum back under 360, so each part is expected to lie within
     * 0..359. For example, 270 + 180 = 450 gives 90.
     */
    private int getRotate() {
        int rotate = getPropertyRotate() + getUserRotate();
        return rotate >= 360 ? rotate - 360 : rotate;
    }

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

    @SuppressLint("Wakelock")
    private void initPlayerControl(int type) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "initPlayerControl playType=" + playTypeStr(type));
        mPlayerLock.lock();
        try {
            // An existing PlayerControl is reused. Only the ids are set again on each call.
            if (mPlayerControl == null) {
                mPlayerControl = new PlayerControl();
            }

            mPlayerControl.setUid(mConfig.getUserId());
            mPlayerControl.setCid(mChannelId);
            mPlayerControl.setSN(mSn);
            mPlayerControl.setSid(mSessionId);
            // The wake lock keeps the screen bright while playing. It is taken only when screen-on
            // was requested.
            if (mScreenOnWhilePlaying) {
                PowerManager pm = (PowerManager) mContext
                        .getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                        getClass().getName());
                mWakeLock.acquire();
            }

            if (mPlayerSettings != null && !TextUtils.isEmpty(mUserCloudJson)) {
                PlayerSettings ps = PlayerSettings.internalFromJsonStr2(mPlayerSettings, mUserCloudJson, mCloudCtrolMode);
                if (ps != null) {
                    mPlayerSettings = ps;
                    PlayerLogger.d("QHVCPlayer", "set user player setting success 2 mUserCloudJson=" + mUserCloudJson);
                    // The user JSON is cleared after a successful merge so it is applied only
                    // once. If parsing fails, it is kept for a later attempt.
                    mUserCloudJson = null;
                }
            }

        } catch (Exception e) {
            PlayerLogger.e("QHVCPlayer", e.getMessage());
        } finally {
            mPlayerLock.unlock();
        }
    }

    private void initPlayerSetting(int maxAnalyzeDuration, int decodeMode) {
        // Cloud-control settings form the base, and user JSON overrides them. If the cloud JSON
        // does not parse, the previous mPlayerSettings stays in use.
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
            // The filter is considered only when it is enabled and in mode 1.
            if (mPlayerSettings.getFilter_enable() == 1 && mPlayerSettings.getFilter_mode() == 1) {
                float brightness = mPlayerSettings.getFilter_brightness();
                float contrast = mPlayerSettings.getFilter_contrast();
                float saturation = mPlayerSettings.getFilter_saturation();

                // If any one value is out of range, the whole filter is disabled. The stored
                // brightness, contrast and saturation then keep their previous values.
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
            // Values below the minimum are ignored and the previous threshold stays in effect.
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
        // Any decode mode other than 10 falls back to 11.
        if (decodeMode == 10) {
            setDecoderMode(10);
        } else {
            setDecoderMode(11);
        }

        // Only a positive value overrides the max analyze duration from the settings.
        if (maxAnalyzeDuration > 0) {
            if (mPlayerSettings != null) {
                mPlayerSettings.setMax_analyze_duration(maxAnalyzeDuration);
            }
        }
    }

    private void initTimer() {
        if (mTimer == null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "initTimer");
            mTimer = new Timer();
        }
        // The task is created and scheduled only once. A later call with an existing task does
        // nothing.
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Once the state is -1 the task tears the timer down on its own thread and
                    // reports nothing more.
                    if (mCurrentState == -1) {
                        PlayerLogger.d("QHVCPlayer", mObjTag, "drop run");
                        unInitTimer();
                        return;
                    }
                    // Progress and buffering are reported only for VOD in state 3 or 4, and
                    // position only in state 3.
                    if ((mCurrentState == 3 || mCurrentState == 4) && isVod()) {
                        if (mPlayerControl != null) {
                            if (mCurrentState == 3) {
                                long progress = 0;
                                mPlayerLock.lock();
                                try {
                                    // mPlayerControl is checked again under the lock because the
                                    // earlier check ran without it.
                                    if (mPlayerControl != null) {
                                        progress = mPlayerControl.getPosition();
                                    }
                                } finally {
                                    mPlayerLock.unlock();
                                }

                                if (progress != 0) {
                                    // high 32 bits: current position, low 32 bits: total duration
                                    final int currentTime = (int) (progress >> 32);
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

                        if (mPlayerControl != null) {
                            final int duration = getDuration();
                            final int current = getCurrentPosition();
                            long what = -1;
                            // The NetHelper cache duration is preferred whenever a NetHelper
                            // exists. Only otherwise is the player control asked.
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
                                // Buffered percent counts the played part plus the cached part.
                                // For example, duration 60000, current 30000 and cache 10000 give
                                // 66. The result is capped at 100.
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
                // The period is mVodProgressCbGap. Timer rejects a period of zero or less, and
                // that exception is only logged, so no progress is reported.
                mTimer.scheduleAtFixedRate(mTimerTask, 0, mVodProgressCbGap);
            } catch (Exception e) {
                Logger.w("QHVCPlayer", mObjTag, "initTimer scheduleAtFixedRate exception = " + e.getMessage());
            }
        }
    }
    
    private void internalBufferingEventProgress(int progress) {
        // When a notify delay is set, progress is forwarded only after isBufferingEventNotify has
        // been raised. With a delay of zero or less, it is always forwarded.
        if (bufferingEventNotifyDelayMS > 0) {
            if (isBufferingEventNotify) {
                mListenerInfo.onBufferingEventProgressSafeCall(progress);
            }
        } else {
            mListenerInfo.onBufferingEventProgressSafeCall(progress);
        }
    }
}
