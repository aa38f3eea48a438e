package com.qihoo.videocloud;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.livecloud.view.elgcore.effectshader.QHVCEditQualityEffect;
import com.qihoo.videocloud.subtitle.QHVCSubtitleManager;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    private int mPlayType;

    private PreStartStatus mPreStartStatus;

    private int mSurfaceX;
    private int mSurfaceY;
    private int mSurfaceWidth;
    private int mSurfaceHeight;

    private int videoWidth;
    private int videoHeight;

    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;

    private SurfaceTexture mSurfaceTextureCheck;
    private SurfaceTexture mSurfaceTextCache;

    /**
     * This field is volatile because setSuspend and start read it without holding any lock.
     */
    private volatile int mCurrentState = 0;

    /**
     * 是否使用了指定 surface
     */
    private boolean mUseSwapSurface;

    /**
     * This lock guards mPlayerId, mPlayerControl and direct JPlayer calls, including those made
     * from EGL callbacks.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();

    private long mPlayerId = 0L;

    private PlayerControl mPlayerControl;

    /*
       播流过程中各种信息回调
     */
    private ListenerInfo mListenerInfo;

    private Surface mSurfaceRead;
    /**
     * use surface when use soft first frame callback
     */
    private Surface mSurfaceReadForSoft;

    /**
     * 扩展参数
     */
    private Map<String, Object> mExpectOption;


    private SurfaceTextureEGLSurface.GLThreadListener mGLThreadListener;

    private SurfaceRenderListener mSurfaceRenderListener;

    private long mPlayerStartTime;

    /**
     * The value 2 selects relay playback in start.
     */
    private int mReturnProto = 8;
    private int mPlayMode = 1;

    /**
     * This is static, so soft first-frame mode is shared by every player instance.
     */
    private static final AtomicBoolean mUseSoftFirstFrame = new AtomicBoolean(false);

    private String mObjTag = "";

    private boolean mEnableUndistort;

    private int mDistortType;
    private Map<Integer, Integer> mDistorParam;

    /**
     * Set on the first rendered frame so that message 105 is sent only once.
     */
    private boolean mIsFirstFrame;
    private long mStartRenderTime;
    private long mStatBeginTick;

    /**
     * 绑定Surface Texture
     */
    @Override
    public synchronized void setSurface(String from, SurfaceTexture surfaceTextureCheck) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer synchronized void setSurface from = " + from + " texture = " + surfaceTextureCheck);
        // A stopped player (state 5) ignores new textures unless the stop is part of an internal
        // restart. mPreStartStatus must be non-null here.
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
        // Only a repeated null is dropped. The first null after a real texture still goes on to
        // detach the surface below.
        if (mSurfaceTextureCheck == surfaceTextureCheck && surfaceTextureCheck == null) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "mSurfaceTextureCheck == texture && texture == null. return???");
            return;
        }

        // Only a non-null texture marks the surface as set and cancels pending message 112. A null
        // call leaves both as they were.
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
                // The old Surface is detached from the native player before it is released, so the
                // player never holds a released Surface.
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

        // This flag is never cleared here. Once it is set, every later call takes the swap path,
        // even if filters, subtitles or the render listener are removed.
        mUseSwapSurface = true;
        if (surfaceTextureCheck != null) {
            mSurfaceTextCache = surfaceTextureCheck;

            if (mSurfaceRead != null) {
                // The soft first-frame surface is re-attached under mPlayerLock, the same lock
                // that guards the other native player calls.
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
                // The EGL surface is built once and reused. Its listeners capture the `from` of
                // the call that created them, so later callbacks pass that first tag.
                if (mSurfaceTextureEGLSurface == null) {
                    SurfaceTextureEGLSurface.SurfaceTextureListener surfaceTextureSoftListener = null;
                    // The soft listener exists only when soft first-frame mode is on; otherwise
                    // null is passed to init.
                    if (mUseSoftFirstFrame.get()) {
                        surfaceTextureSoftListener = new SurfaceTextureEGLSurface.SurfaceTextureListener() {
                            private void onFirstFrameRendered() {
                                reportPlayStart();
                                // reportPlayStart runs on every first-frame event. Only the first
                                // event sends message 105 and records the render time.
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
                                // First-frame events are dropped while mSnapSwithSurface is set.
                                if (!mSnapSwithSurface.get()) {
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
                                        // reportPlayStart runs on every first-frame event. Only
                                        // the first event sends message 105 and records the render
                                        // time.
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
                            // The flag is cleared before seeking, so the seek runs once per pause.
                            // Any Throwable from the seek is discarded.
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

                                // A hardware-decoding player keeps its native surface setting when
                                // the texture goes away. Only a software player is detached.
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
                                    PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer onSurfaceTextureDestroyed" + surfaceTexture);
                                }
                            }
                        }
                    }, mSurfaceRenderListener, surfaceTextureSoftListener, mGLThreadListener);
                }
            }
            // All cached settings are pushed on every call, so values set before the EGL surface
            // existed still take effect.
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setSurface(surfaceTextureCheck);
                mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
                mSurfaceTextureEGLSurface.setFilterValues(mBrightnessValue, mContrastValue, mSaturationValue);
                mSurfaceTextureEGLSurface.setSubtitleManager(mQHVCSubtitleManager);
                mSurfaceTextureEGLSurface.enableUndistort(mEnableUndistort);
                mSurfaceTextureEGLSurface.setUndistorType(mDistortType, mDistorParam);
                mSurfaceTextureEGLSurface.setVideoWxH(videoWidth, videoHeight);
                mSurfaceTextureEGLSurface.setQualityFilters(qualityEffects);
                // The data callback is attached only in decoder mode 11, and mode 11 always forces
                // the swap path above.
                if (dataCallBackListener != null && getDecoderMode() == 11) {
                    int frameType = 0;
                    if (mExpectOption.containsKey("callback_param_frame_type")) {
                        // The option must hold an Integer, or the cast throws ClassCastException.
                        // It defaults to 0 when absent. mExpectOption must be non-null here.
                        frameType = (int) mExpectOption.get("callback_param_frame_type");
                    }
                    PlayerLogger.i("QHVCPlayer", mObjTag, "mSurfaceTextureEGLSurface setOnDataCallBackListener");
                    mSurfaceTextureEGLSurface.setOnDataCallBackListener(dataCallBackListener, mExpectWidth, mExpectHeight, frameType, mExpectFps);
                }
            }
        } else {
            boolean isHardPlayer = false;
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null && 1 == mPlayerControl.getUseHwDecoder()) {
                    isHardPlayer = true;
                }
            } finally {
                mPlayerLock.unlock();
            }
            // A hardware-decoding player keeps its native surface setting when the texture goes
            // away. Only a software player is detached.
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

    @Override
    public int setSurfaceViewport(final int x, final int y, final int width, final int height) {
        // This uses the same monitor as setSurface, so the viewport cannot change in the middle of
        // a setSurface call. Values are kept even without an EGL surface and applied on the next
        // setSurface.
        synchronized (this) {
            mSurfaceX = x;
            mSurfaceY = y;
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setSurfaceViewport(x, y, width, height);
            }
        }
        // This always reports success.
        return 0;
    }

    @Override
    public int setSuspend(final boolean suspend) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "setsuspend " + suspend);
        // Only states outside this list, such as 3 and 4, may suspend. The others get 1007.
        if (mCurrentState == -1
                || mCurrentState == 2
                || mCurrentState == 0
                || mCurrentState == 1
                || mCurrentState == 5) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[pause] invalid status = " + mCurrentState);
            return 1007;
        }

        // With no player control the call does nothing but still reports success.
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
        mUserRotate = mode;
    }

    /**
     * 调节声音大小
     */
    @Override
    public int setVolume(float volume) {
        PlayerLogger.i("QHVCPlayer", mObjTag, "[setVolume] volume = " + volume);
        mPlayerLock.lock();
        try {
            // A player id of 0 means no native player exists yet.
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
        // Any auth status other than 1 is reported to the listener as error 1011 together with the
        // raw status, and playback does not start.
        int ret = QHVCAppAuth.getInstance().getAuthStatus();
        if (ret != 1) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "QHVCPlayer auth fail! errCode=" + ret);
            mListenerInfo.onErrorSafeCall(1011, ret);
            return 1011;
        }
        mPreStartStatus.isNeedStartNativeEngine = false;
        isPlayComplete = false;
        mPlayerStartTime = System.currentTimeMillis();
        if (mCurrentState == 4) {
            // For a live stream with the default mPlayMode of 1, bits 4 and 0x10 are clear, so
            // start from pause returns 0 without resuming.
            if (!isVod() && (4 & mPlayMode) == 0 && (0x10 & mPlayMode) == 0) {
                return 0;
            }

            PlayerLogger.i("QHVCPlayer", mObjTag, "play start from pause " + isVod() + " isIot:" + ((4 & mPlayMode) != 0));
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    PlayerLogger.d("QHVCPlayer", mObjTag, "play");
                    // pause(0) is the resume call. The state moves to 3 only when a player control
                    // exists.
                    int ret2 = mPlayerControl.pause(0);
                    PlayerLogger.d("QHVCPlayer", mObjTag, "start pause ret=" + ret2);
                    setCurState(3);
                }
            } finally {
                mPlayerLock.unlock();
            }
        } else if (mCurrentState <= 1) {
            return 1007;
        } else {
            // The lock is taken outside the try block, so the early return must unlock it by hand.
            mPlayerLock.lock();
            if (mPlayerId != 0) {
                PlayerLogger.i("QHVCPlayer", mObjTag, "player already start");
                mPlayerLock.unlock();
                return 1007;
            }
            // initPlayerControl runs while mPlayerLock is held.
            initPlayerControl(mPlayType);
            try {
                if (mPlayerControl != null) {
                    // A stopped player (5) or state 6 is reset to 2 so that the branch below
                    // restarts it.
                    if (mCurrentState == 5 || mCurrentState == 6) {
                        setCurState(2);
                    }
                    if (mCurrentState == 2) {
                        // Relay protocol 2 takes precedence over the VOD and live checks. The
                        // default value of 8 never selects relay.
                        if (mReturnProto == 2) {
                            relayPlay();
                        } else if (isVod()) {
                            // VOD restarts from mSeekTo, which starts at 0.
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
        // Recording needs the swap path, so it is switched on first.
        if (!mUseSwapSurface) {
            useSwapSurface("recored", null);
        }
        // This polls every 50 ms until the EGL surface exists. There is no timeout, and an
        // interrupt does not end the wait, so the calling thread blocks until setSurface creates
        // it.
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


    private ConcurrentHashMap<Integer, QHVCEditQualityEffect> qualityEffects;

    private float mBrightnessValue;

    private float mContrastValue;

    private float mSaturationValue;


    private QHVCSubtitleManager mQHVCSubtitleManager;


    private volatile boolean isPlayComplete;

    private volatile IQHVCPlayerAdvanced.DataCallBackListener dataCallBackListener;

    private int mSeekTo = 0;
    private int mExpectWidth;
    private int mExpectHeight;
    private int mExpectFps;
    private String mPlayUrl;

    private AtomicBoolean mSnapPausing;

    private AtomicBoolean mSnapSwithSurface;

    boolean mReleasePlayer;
    private int mUserRotate;
}
