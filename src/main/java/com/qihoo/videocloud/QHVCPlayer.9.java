package com.qihoo.videocloud;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qihoo.livecloud.config.JInstanceSetting;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.livecloud.view.elgcore.effectshader.QHVCEditQualityEffect;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    private String mObjTag = "";
    private volatile int mCurrentState = 0;
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    private final ReentrantLock mHandlerLock = new ReentrantLock();
    QHVCRecorderSDK mRecorderSDK;
    Map<String, Object> mStatsMap;
    Map<String, Object> mMediaInfoMap;
    private long mStatBeginTick;
    private PlayerControl mPlayerControl;


    private int mSrcOutSide;



    private long mPlayerId = 0;
    /**
     * Defaults to 8; prepareAsync sets it to 2 only for an outside source that is played through
     * mSn.
     */
    private int mReturnProto = 8;
    private PlayerSettings mPlayerSettings = null;
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    private String mSessionId;
    private String mSessionIdInitValue;
    private volatile boolean mHwDecode = false;
    private boolean mFirstWriteStream;

    private long mEntryTime;
    private long mAverageBitrate;
    private long mAverageFps;
    private long mAudioBitrate;

    private int mEntryMode;


    private SurfaceRenderListener mSurfaceRenderListener;


    private boolean mIsFirstFrame;


    private NetHelper mNetHelper;


    private String mSn;

    private String mPlayUrl;

    private HandlerThread mHandlerThread;
    private EventHandler mEventHandler;


    private boolean mUseFilter;
    private float mBrightnessValue;
    private float mContrastValue;
    private float mSaturationValue;

    private int mPlayMode = 1;
    private int mCloudCtrolMode = 1;


    private boolean mMute = false;


    //WakeLock Usage
    private boolean mScreenOnWhilePlaying;
    private PowerManager.WakeLock mWakeLock = null;

    private PreStartStatus mPreStartStatus;

    private float mPlayBackRate = 1.0f;

    private JInstanceSetting m_instanceSetting; // setInstanceSetting 过来的参数


    private IQHVCPlayerAdvanced.OnRecordListener mOnRecordListener;


    private LinkedList<ILiveCloudDisplay> mDisplayList;
    private ILiveCloudDisplay mCurrentDisplay;
    private boolean firstSetDisplay;// 是否是第一次设置display


    private String mUserCloudJson;

    boolean mReleasePlayer;
    private SurfaceTextureEGLSurface.GLThreadListener mGLThreadListener;

    private String[] mSource;

    private ConcurrentHashMap<Integer, QHVCEditQualityEffect> qualityEffects;
    private boolean enableQualityFilter;
    private boolean mFirstFrame;


    private QHVCSubtitleManager mQHVCSubtitleManager;

    private boolean mUseSwapSurface;

    private final List<TransferSeiRegisterItem> mTransferSeiRegisters;

    private ListenerInfo mListenerInfo;

    @Override
    public int pause() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "pause");

        // Live streams can pause only when bit 4 of mPlayMode is set; any other live mode returns
        // 1007 before any state is checked.
        if (isLive() && ((mPlayMode & 4) == 0)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "live or non iot mode not support 'pause()'");
            return 1007;
        }

        boolean doReleaseEngine = false;

        // Pausing is refused in states 0, 5, -1, 2 and 1. mCurrentState is volatile and is read
        // here without mPlayerLock.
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
            // Runs only after a pause has actually reached the native player, and only once
            // mPlayerLock has been released.
            switchResolutionStopInternal(-3);
        }

        return 0;
    }


    public void pauseRecord() {
        // Only an active recording is paused. Calling this with no recorder or no recording does
        // nothing.
        if (mRecorderSDK != null && mRecorderSDK.isRecording()) {
            mRecorderSDK.pauseRecording();
        }
    }


    @Override
    public int prepareAsync() {

        PlayerLogger.i("QHVCPlayer", mObjTag, "prepareAsync");
        mStatBeginTick = System.currentTimeMillis();
        mFirstWriteStream = true;
        mIsFirstFrame = false;


        if (TextUtils.isEmpty(mSessionId)) {

            // A new session id is made only when none is set, as the MD5 of the current time plus
            // a random int. An id set before this call is kept.
            mSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
        }
        // Snapshot of the id this session started with; later changes to mSessionId do not affect
        // it.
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

            // With no URL and no scheduling, mSn is used as the play URL. The protocol is 2 for an
            // outside source (mSrcOutSide == 1), otherwise 8.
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

    @Override
    public int registerTransferSei(String strUUID, int i_seiType) {
        // An empty UUID is rejected with 1006 and nothing is registered.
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
            // Registering a UUID that is already present replaces its entry in place, so each UUID
            // appears at most once and keeps its position.
            if (nReplaceIndex != -1) {
                mTransferSeiRegisters.set(nReplaceIndex, item);
            } else {
                mTransferSeiRegisters.add(item);
            }

        }
        return 0;
    }

    @Override
    public void release() {

        PlayerLogger.i("QHVCPlayer", mObjTag, "release");

        // P2P tasks are cancelled for every source and for mSn before the handler and the native
        // player are torn down.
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
                    // The main looper cannot be quit on Android, so only a private handler
                    // thread's looper is stopped. Pending messages are dropped first in either
                    // case.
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
                    // Stopping is forced when release comes before stop. ReentrantLock lets this
                    // thread take mPlayerLock again if stop needs it.
                    stop();
                }

                mPlayerControl = null;
            }
        } finally {
            mPlayerLock.unlock();
        }


        // Schedule teardown and the final stats report happen only if a session was opened. The
        // report uses the fps and bitrate last stored by onUpdateStatus.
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

    public void removeDisplay(ILiveCloudDisplay display) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "removeDisplay " + display);
        if (display == null) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "display is null");
            return;
        }

        // The current display cannot be removed; it must be replaced through setDisplay first.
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

    @Override
    public void removeQualityFilter(int effectType) {

        if (enableQualityFilter) {
            // Only types in the effect type list are removed. The whole remaining map is then
            // pushed to the surface, not just the change.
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

    public void resumerRecord() {
        if (mRecorderSDK != null && mRecorderSDK.isRecording()) {
            mRecorderSDK.resumeRecording();
        }
    }

    @Override
    public int seekTo(int msec) {
        return seekTo(msec, false);
    }

    @Override
    public void setAudioIdleSpeed(final float rate) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setAudioIdleSpeed " + rate);

        // Uses the same state guard as pause: no speed change in states 0, 5, -1, 2 or 1.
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

    @Override
    public void setControlParameter(String jsonStr) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setControlParameter json=" + jsonStr);

        if (TextUtils.isEmpty(jsonStr)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "setControlParameter error json is null");
            return;
        }

        // Before the player exists, only the latest JSON is kept in mUserCloudJson; each earlier
        // call is overwritten.
        if (mPlayerSettings == null || mPlayerId == 0) {
            // 播放器尚未初始化, 先记录下来
            mUserCloudJson = jsonStr;
            PlayerLogger.i("QHVCPlayer", mObjTag, "setControlParameter earlier than options or play");
            return;
        }

        try {
            mPlayerLock.lock();

            PlayerLogger.d("QHVCPlayer", mObjTag, "setControlParameter settings=" + jsonStr + " oldValue=" + mPlayerSettings.toString());

            // New values are merged onto the current settings. A null result leaves the old
            // settings in place.
            PlayerSettings settings = PlayerSettings.internalFromJsonStr2(mPlayerSettings, jsonStr, mCloudCtrolMode);
            if (settings != null) {
                mPlayerSettings = settings;

                PlayerLogger.d("QHVCPlayer", mObjTag, "setControlParameter newValue=" + mPlayerSettings.toString());

                // Settings are pushed to the native player only once it has a positive id;
                // otherwise they are just stored.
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
        // Delegates with null as the second argument.
        return setDataSource(playType, null, sn, channelId, sign, cloudCtrolMap);
    }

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

        // The first display is always added and made current. If the engine has no id yet,
        // firstSetDisplay marks that the handle is still to be set.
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
                    // Only a display that was not yet in the list gets the player handle here. A
                    // display already in the list is assumed to have it.
                    mCurrentDisplay.setHandle(mPlayerId);
                }

                if (mFirstFrame) {
                    // 唤醒当前mCurrentDisplay的render线程
                    mCurrentDisplay.startRender();
                }
            }
        }
    }


    public void setEntryMode(int mode) {
        mEntryMode = mode;

        // Mode 1 sets the entry time to -3; other modes leave it unchanged.
        if (mode == 1) {
            mEntryTime = -3;
        }
    }

    @Override
    public void setFilterValues(float brightness, float contrast, float saturation) {

        if (mPlayerSettings == null) {
            PlayerLogger.w("QHVCPlayer", mObjTag, "QHVCPlayer setFilterValues playerSettings is null");
            return;
        }

        // Manual values apply only when filtering is enabled and filter mode is 0; any other mode
        // is treated as cloud-controlled.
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

        // Values are stored even with no surface yet, so they are not lost before rendering
        // starts.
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

    @Override
    public void setInstanceSetting(JInstanceSetting setting) {
        if (setting != null) {
            try {
                // A clone is stored so that later changes to the caller's object do not reach this
                // player. A null setting is ignored.
                m_instanceSetting = (JInstanceSetting) setting.clone();
            } catch (CloneNotSupportedException e) {
                PlayerLogger.i("QHVCPlayer", "setInstanceSetting exception");
                throw new RuntimeException(e);

            }
        }
    }

    @Override
    public int setMute(boolean mute) {

        PlayerLogger.i("QHVCPlayer", mObjTag, "setMute mMute=" + mMute + " mute=" + mute);

        if (mMute == mute) {
            return 0;
        }

        // mMute is updated before the engine check. A call before init returns 1007 but still
        // records the value, so repeating the same value then returns 0.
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
     * One entry per UUID in mTransferSeiRegisters, which is guarded by its own monitor.
     */
    private static class TransferSeiRegisterItem {
        String strUUID;
        int i_seiType;
    }


    @Override
    public void onSeiMeta(long playerId, long sei_type, byte[] data, int size) {
        // Only SEI type 0x0b is decoded as UTF-8 for the log. Other types log the array reference,
        // not its contents.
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
            // Listeners receive this player's handle, not the native playerId argument.
            mListenerInfo.onSeiMetaListener.onSeiMeta(getHandle(), sei_type, data);
        }
    }


    @Override
    public void onUpdateGPPlayState(long playerId, long nt, long bvt, long bat) {
        if (isLive()) {
            // GP play state is logged only for live streams, and only when settings are absent or
            // upload is not set to 0.
            if (mPlayerSettings == null || mPlayerSettings.getGp_play_state_upload() != 0) {
                PlayerLogger.d("QHVCPlayer", mObjTag, "onUpdateGPPlayerState " + "nt = " + nt + ", bvt = " + bvt + ", bat = " + bat);
            }
        }

    }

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
        // Stats are taken only in state 3. The fps and bitrate kept here are the ones reported by
        // release.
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


}
