package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.VideoRecordConfig;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.livecloud.view.elgcore.effectshader.QHVCEditQualityEffect;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Player facade over PlayerControl. Calls into the native player are made under mPlayerLock,
 * mEventHandler is used under mHandlerLock, and the surface fields are swapped under this object's
 * monitor.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {
    private String mObjTag = "";
    private static final AtomicBoolean mUseSoftFirstFrame = new AtomicBoolean(false);
    private final ReentrantLock mPlayerLock = new ReentrantLock();

    private final ReentrantLock mHandlerLock = new ReentrantLock();
    private volatile int mCurrentState = 0;//播放状态
    private Context mContext;
    private EventHandler mEventHandler;

    private ConcurrentHashMap<Integer, QHVCEditQualityEffect> qualityEffects;

    private long mPlayerId = 0;
    private int mIsHevc = 0;
    private boolean mFailedHevcplayback = false;

    private PreStartStatus mPreStartStatus;

    QHVCPlayMonitor mPlayMonitor;

    private long mStatBeginTick;

    private PlayerControl mPlayerControl;
    private int mSeekTo = 0;//record seek destination
    private boolean mIsSeek = false;//is seek

    private boolean firstSetDisplay;

    private int videoWidth;
    private int videoHeight;
    private boolean mFirstFrame;

    private SurfaceTexture mSurfaceTextCache;
    private SurfaceTexture mSurfaceTextureCheck;

    private Surface mSurfaceRead;
    private boolean mUseSwapSurface;
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;

    private List<Runnable> mUseSwapSurfaceRunnables;

    private AtomicBoolean mSnapPausing;
    private AtomicBoolean mSnapSwithSurface;

    private volatile boolean isRecording;
    QHVCRecorderSDK mRecorderSDK;
    private boolean mUseHdRedord;

    private IQHVCPlayerAdvanced.OnRecordListener mOnRecordListener;
    private String mPlayUrl;
    private QHVCSubtitleManager mQHVCSubtitleManager;
    private boolean enableQualityFilter;

    private volatile boolean onlyAudioPlay;
    private volatile boolean isPlayComplete;
    private volatile boolean videoReadyMsgReceive;
    private volatile boolean audioReadyMsgReceive;
    private volatile boolean isResolutionAdapt;//是否未设置切换画质

    private boolean mFirstWriteStream;

    private Runnable durationReportRunnable;

    @Override
    public int startRecorder(String filePath, String fmt, RecordConfig config, IQHVCPlayerAdvanced.OnRecordListener listener) {
        statsCount("rec");

        PlayerLogger.i("QHVCPlayer", mObjTag, "startRecorder filePath=" + filePath + " fmt: " + fmt + " config: " + ((config != null) ? config.toString() : ""));

        if (TextUtils.equals(fmt, "mov")) {
            fmt = "mp4";
        }

        int res = -1;

        // Cleared first so that a rejected start leaves no earlier listener attached to the
        // recorder callbacks.
        mOnRecordListener = null;

        if ("mp4".equals(fmt)) {
            mUseHdRedord = isUseHdRedord(videoWidth, videoHeight);
            PlayerLogger.i("QHVCPlayer", mObjTag, "startRecorder（）---isUseHdRedord ：" + mUseHdRedord + "--getVideoWidth():" + videoWidth + "--getVideoHeight:" + videoHeight);
            PlayerLogger.i("QHVCPlayer", mObjTag, "ILiveCloudPlayer.RECORDER_FORMAT_MP4.equals(fmt):mUseHdRedord" + mUseHdRedord);
        }

        // The hardware recording path draws frames through the swap surface's record target, so
        // the swap surface has to exist before recording starts.
        if (!mUseSwapSurface && mUseHdRedord) {
            useSwapSurface("recored", null);
        }

        if (mPlayerControl != null && mPlayerId != 0 && !TextUtils.isEmpty(filePath)
                && (TextUtils.equals(fmt, "mov") || TextUtils.equals(fmt, "gif") || TextUtils.equals(fmt, "mp4"))) {
            mOnRecordListener = listener;
            // The software path only sets isRecording when both initRecorder and startRecorder
            // return 0.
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
                        // Anything under 10 * 1024 = 10240 bytes, or a missing file, is deleted
                        // and reported as failure code -1 instead of success.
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
                // A zero in the config means "unset" and is filled from the stream. For example, a
                // media bitrate of 500 gives 500 * 1024 * 8 = 4096000. Without one the default is
                // 1024 * 8 * 100 = 819200. HEVC doubles either value, so 500 becomes 8192000.
                if (videoRecordConfig.getVideoBitrate() == 0) {
                    int videoBitrate;
                    if (mediaInfo.containsKey("bitrate")) {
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
                // A non-zero requested rotate is added to the property rotation with no wrap, so
                // 90 + 90 gives 180. Otherwise the player's own rotation is used.
                if (videoRecordConfig.getRotate() != 0) {
                    videoRecordConfig.setOrientation(getPropertyRotate() + videoRecordConfig.getRotate());
                } else {
                    videoRecordConfig.setOrientation(getRotate());
                }
                mRecorderSDK.startRecord(mContext, saveFile.getParent() + "/", saveFile.getName(), videoRecordConfig);
                startRecordAAC();
                // The hardware path reports 0 once recording is requested. Later failures arrive
                // only through onRecordFailed.
                res = 0;
            }
            if (res == 0) {
                isRecording = true;
            }
        }
        // Only negative results are counted as errors. A positive code from initRecorder is
        // returned without setting isRecording.
        if (res < 0) {
            statsCount("rec_er");
        }
        return res;
    }

    @Override
    public int stop(int flag) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer stop. playerId = " + mPlayerId);

        dotPlayDuration();
        // The state is set to 5 before the native close, so writeStream rejects new data without
        // waiting for mPlayerLock.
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
        synchronized (this) {
            // The release order depends on mUseSoftFirstFrame. When it is false, mSurfaceRead is
            // released before the EGL swap surface. When it is true, it is released after it.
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
        // The next playback starts without the swap surface unless something requests it again.
        mUseSwapSurface = false;
        switchResolutionStopInternal(-5);
        PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer stop end");
        return 0;
    }

    @Override
    public int stopRecorder() {
        PlayerLogger.i("QHVCPlayer", mObjTag, "stopRecorder");
        if (!mUseHdRedord) {
            int ret = -1;
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null && mPlayerId != 0) {
                    // isRecording is cleared before the native stop, even when that stop then
                    // fails.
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
            // Detaches the recorder surface from the swap surface, so frames are no longer drawn
            // into it.
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setRecordSurface(null);
            }
            isRecording = false;
            return 0;
        }
    }

    /**
     * Only detaches the record surface. mRecorderSDK and isRecording are left unchanged.
     */
    public void stopRecorder2() {
        if (mSurfaceTextureEGLSurface != null) {
            mSurfaceTextureEGLSurface.setRecordSurface(null);
        }
    }

    @Override
    public void switchResolution(int resolution, QHVCSwitchResolutionListener listener) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "switch resolution. index = " + resolution);
        // Any switch already in progress is stopped and adaptive switching is turned off before
        // the manual switch. Pending 109 and 110 messages are dropped so they cannot act after it.
        switchResolutionStopInternal(-1);
        isResolutionAdapt = false;
        removeHandlerMsg(109);
        removeHandlerMsg(110);
        switchResolutionImpl(resolution, listener, false, false);
        statsSwitch(false, "2");
    }

    @Override
    public int switchResolutionStop(String type) {
        return switchResolutionStopInternal(-1);
    }

    @Override
    public int switchSubtitles(int index) {
        PlayerLogger.i("QHVCPlayer", "switchSubtitles " + index);
        // mQHVCSubtitleManager must be set before this is called.
        return mQHVCSubtitleManager.switchSubtitles(index);
    }

    /**
     * Simulates a hardware decoder error message.
     */
    public void test_hard_decoder_error() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer test_hard_decoder_error");
        this.onPlayerMsgHandle(getPlayerId(), -800, 0, 0, 0);
    }

    @Override
    public void useQualityFilter(boolean b) {
        enableQualityFilter = b;
        if (b) {
            // Each enable starts with a new empty map, so effects added earlier are dropped.
            qualityEffects = new ConcurrentHashMap<>();
            if (!mUseSwapSurface && mSurfaceTextureEGLSurface == null) {
                // The cache is read before useSwapSurface because that call clears
                // mSurfaceTextCache. It is then reattached to the new swap path.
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
        // Only sets the flag. No surface is detached or created here.
        mUseSwapSurface = b;
    }

    @Override
    public int writeStream(long id, int type, long data, int length, long timestamp, long duration, int stream_index, long pts) {
        // Only packets of type 1 or 2 count for the first-packet log, and it is logged even if the
        // state check below rejects the packet.
        if (mFirstWriteStream && (type == 1 || type == 2)) {
            mFirstWriteStream = false;
            PlayerLogger.d("QHVCPlayer", mObjTag, "first writeStream packaet arrive time " + (System.currentTimeMillis() - mStatBeginTick) + " " + stream_index);
        }
        // States 0 and 5 reject without taking the lock. The player id is checked again under the
        // lock, because stop clears it.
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

    private void sendMsg(int what, Object obj) {
        sendMsg(what, 0, 0, obj);
    }

    private void useSwapSurface(String caller, Runnable runnable) {
        if (!mUseSwapSurface) {
            // The display surface is detached before the cached surfaces are dropped and
            // mSurfaceRead is released.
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
        // The runnable is queued only while the swap surface is missing or has no first frame yet.
        // Otherwise it is not queued here.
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
        PlayerLogger.i("QHVCPlayer", mObjTag, "seekTo=" + msec + " accurate: " + accurate);

        if (isLive()) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "live not support 'seekTo(int millis)'");
            return 1007;
        }
        // States -1, 0, 5 and 1 are rejected with the same code that is returned for live sources.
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
                // The native result is only logged. A seek counts as done whenever a control
                // exists.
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
            // A seek ends any resolution switch in progress.
            switchResolutionStopInternal(-4);
        }

        return res ? 0 : 1007;
    }

    @Override
    public int setDataSource(int filetype, @NonNull String url, @NonNull String appid,
                             @NonNull String appsign, @Nullable Map<String, Object> headers,
                             String playUrl, int handleType) {
        // playUrl, handleType and the schedule flag are stored only when the base call returns 0
        // and playUrl is non-empty. mPreStartStatus must be non-null at that point.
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
        PlayerLogger.i("QHVCPlayer", mObjTag, "snapshot listener=" + listener);

        if (listener == null) {
            return false;
        }

        // Only states 3 and 4 allow a snapshot. The texture-view capture is tried first.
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
            // The cache is read before useSwapSurface clears it, so the current output can be
            // restored on the swap path.
            SurfaceTexture textureCache = mSurfaceTextCache;
            useSwapSurface("snapshot", null);
            if (textureCache != null) {
                setSurface("snapshot", textureCache);
            }
            if (mCurrentState == 4) {//截图时处于暂停状态需要刷新一次画面
                mSnapPausing.set(true);
            }
            // The runnable runs synchronously on both branches. There is no deferred path here.
            runnable.run();

        } else {
            runnable.run();
        }

        return true;
    }

    private void sendMsg(int what, int arg1, int arg2) {
        sendMsg(what, arg1, arg2, null);
    }

    private void sendMsg(int what, int arg1, int arg2, Object obj) {
        // The lock keeps mEventHandler from being replaced or cleared between the null check and
        // the send. When it is null, the message is dropped.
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
}
