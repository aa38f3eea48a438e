/*
 * Runs a Looper thread that owns one RTC engine and performs engine setup, joins, leaves, video
 * changes and teardown on it. When one of those public calls comes from another thread, it packs
 * its arguments into a Message, posts it and returns; the handler unpacks the message and calls
 * the same method again on the worker. The engine is created lazily, first from run() before the
 * ready flag is raised, and creation also wires the SEI and music callbacks and starts a repeating
 * SEI send. Callers start the thread, wait with waitForReady, and end it with exit, which, once
 * the thread has run, blocks for up to about five seconds while the worker tears down.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.engine.logfile.LogManagerLite;
import com.bralefen.apmlibrary.ReportManager;
import com.bralefen.cloudcontrol.info.CloudControlManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.hard.LinkConfig;
import com.bralefen.live.sei.SeiManagerNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.MusicManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.other.CrashScence;
import com.bralefen.personnal.PersonalPartyQuitInfo;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.rtc.IMineRtcListener;
import com.bralefen.rtc.IRtcEngine;
import com.bralefen.rtc.IRtcMusicListener;
import com.bralefen.rtc.IRtcSeiCallBack;
import com.bralefen.rtc.IRtcVideoSourceEvent;
import com.bralefen.rtc.RTCProvider;
import com.bralefen.rtc.info.RtcJoinBean;
import com.bralefen.rtc.manager.MineRtcEngine;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.qihoo.livecloud.tools.Logger;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends Thread so that the check Thread.currentThread() != this tells whether a call arrives
 * from outside, and must be posted, or from the handler, and must execute.
 */
public class WorkerThread extends Thread {

    private static final String TAG = "link_sdk";
    public static final String LOG_SWITCH_KEY = "hostin_log";

    /**
     * Message what codes that WorkerThreadHandler.handleMessage dispatches on; any other code
     * matches no case and is ignored.
     */
    private static final int ACTION_WORKER_THREAD_QUIT = 0x1010; // quit this thread
    private static final int ACTION_WORKER_JOIN_CHANNEL = 0x2010;
    private static final int ACTION_WORKER_LEAVE_CHANNEL = 0x2011;
    private static final int ACTION_WORKER_CONFIG_ENGINE = 0x2012;
    private static final int ACTION_WORKER_CONFIG_ENGINE_EX = 0x2013;
    private static final int ACTION_WORKER_CHANGE_VIDEOINFO = 0x2015;
    private static final int ACTION_WORKER_SENDSEI = 0x2016;

    // interval in ms between two SEI sends
    private static final int SEI_TAKTTIME = 60;

    private final Context mContext;
    /**
     * Listener handed to the engine at creation; the handler also calls onJoinChannelSuccess on it
     * directly when a join returns -17.
     */
    private IMineRtcListener mEngineEventHandler;

    /**
     * Volatile because the worker creates and nulls it while other threads read it in the
     * passthrough setters; those setters copy it to a local first, so the checked reference is the
     * one they call.
     */
    private volatile IRtcEngine mHostInEngine;
    /**
     * Capture-side frame sink obtained from the engine; it is attached on creation, and exit
     * detaches it and drops the reference.
     */
    private IRtcVideoSourceEvent mVideoSource;
    /**
     * Cached texture for providers other than getZego(); it is created on the first
     * getSurfaceTexture call that has a video source, and exit releases it.
     */
    private SurfaceTexture mHostInSurfaceTexture;

    /**
     * Created inside run() after Looper.prepare, so it is null until the thread has started; the
     * asynchronous branches dereference it and therefore need start() to have run first.
     */
    private WorkerThreadHandler mWorkerHandler;
    /**
     * Set true in run() only after engine creation was attempted, and set false at the start of
     * exit; waitForReady polls it.
     */
    private volatile boolean mReady;// boolean flag to confirm the engine is prepared
    /**
     * Set by exit on the worker after teardown and reset by start(); it lets waitForReady stop
     * polling when the thread ends without ever becoming ready.
     */
    private volatile boolean mExited = false;// boolean flag to confirm quit the thread

    /**
     * Passed to createEngine and used to pick the provider; it may be null, in which case the
     * constructor only logs the call stack.
     */
    private RtcJoinBean mRtcJoinBean;

    /**
     * Audio profile and scenario applied at engine creation, unless the live_link_audio_litisheng
     * preference forces profile 5 with scenario 3 instead.
     */
    private int mAudioProfile = 0;
    private int mAudioScenario = 0;
    private boolean mChangeAudioProfile = false;

    public static boolean isLinkHEVC;

    private WorkerEvent mWorkerEvent;

    static long startTime = System.currentTimeMillis();

    /**
     * Only stores configuration; the engine is not created until the thread runs. The rtcType
     * field initializer runs before this body, so the default provider is replaced only when a
     * join bean is given.
     */
    public WorkerThread(int pAudioProfile, int pAudioScenario, RtcJoinBean rtcJoinBean) {
        if(rtcJoinBean == null){
            LogManagerLite.getInstance().log(TAG, "rtcJoinBean is null = " + LivingLog.getCallStack());
        }
        this.mContext = AppEnvLite.getContext();
        this.mEngineEventHandler = HostInCallback.getInstance();
        this.mAudioProfile = pAudioProfile;
        this.mAudioScenario = pAudioScenario;
        this.mChangeAudioProfile = true;
        this.mRtcJoinBean = rtcJoinBean;
        if (mRtcJoinBean != null) {
            rtcType = mRtcJoinBean.getRtcProvider();
        }
        // Marks the crash context as inside a link session; exit sets it back to normal as its
        // last step.
        CrashScence.instance.setLink("link");
    }

   
    /**
     * Last orientation passed to any of the three video configuration methods; it is written only
     * on the worker thread.
     */
    private boolean portrait = true;
    /**
     * Applies a preset video profile and a client role. Off the worker, the six arguments go into
     * data[0..5] in exactly the order the CONFIG_ENGINE case unpacks them, so changing either side
     * means changing both. On the worker it ensures the engine exists, then sets the profile
     * before the role. Muting is only ever switched on here, because false skips the call rather
     * than unmuting.
     */
    public final void configEngine(RtcJoinBean rtcJoinBean, int cRole, int vProfile, boolean vPortrait, boolean muteLocalAudioStream, String extra) {
        if (Thread.currentThread() != this) {
            Logger.w(TAG, "configEngine() - worker thread asynchronously " + cRole + " " + vProfile);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CONFIG_ENGINE;
            Object[] data = new Object[6];
            data[0] = rtcJoinBean;
            data[1] = cRole;
            data[2] = vProfile;
            data[3] = vPortrait;
            data[4] = muteLocalAudioStream;
            data[5] = extra;
            envelop.obj = data;
            mWorkerHandler.sendMessage(envelop);
            return;
        }
        this.portrait = vPortrait;
        // Creates the engine on first use; if creation fails the engine stays null and every
        // engine call below is skipped.
        ensureRtcEngineExReadyLock();
        if (mHostInEngine != null) {
            mHostInEngine.setVideoProfile(vProfile, vPortrait);
            LogManagerLite.getInstance().log(TAG, "setClientRole() cRole:" + cRole + ",2");
            mHostInEngine.setClientRole(rtcJoinBean, cRole, 1, extra);
            if (muteLocalAudioStream) {
                LogManagerLite.getInstance().log(TAG, "7muteLocalAudioStream:" + muteLocalAudioStream);
                mHostInEngine.muteLocalAudioStream(muteLocalAudioStream);
            }
        }
    }

    /**
     * Uses the same posting scheme as configEngine, with nine slots. On the worker it tries an
     * explicit width, height, frame rate and bitrate, and applies the client role and optional
     * mute only when the engine accepts that configuration by returning 0. A non-zero result falls
     * back to profile 33 and leaves the role unset.
     */
    public final void configEngineEx(RtcJoinBean rtcJoinBean, int cRole, int width, int height, int frameRate, int bitrate, boolean vPortrait,
                                     boolean muteLocalAudioStream, String extra) {
        if (Thread.currentThread() != this) {
            Logger.w(TAG, "configEngineEx() - worker thread asynchronously " + cRole
                    + " w=" + width + " h=" + height + " r=" + frameRate + " b=" + bitrate + " portrait=" + vPortrait);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CONFIG_ENGINE_EX;
            Object[] data = new Object[9];
            data[0] = rtcJoinBean;
            data[1] = cRole;
            data[2] = width;
            data[3] = height;
            data[4] = frameRate;
            data[5] = bitrate;
            data[6] = vPortrait;
            data[7] = muteLocalAudioStream;
            data[8] = extra;
            envelop.obj = data;
            mWorkerHandler.sendMessage(envelop);
            return;
        }
        this.portrait = vPortrait;
        ensureRtcEngineExReadyLock();
        if (mHostInEngine == null) {
            return;
        }
        // For the getAgora() provider, a width above 720 or a height above 1280 enables the 1080p
        // parameter first. For example, 1080x1920 triggers it because 1080 > 720, while 720x1280
        // does not.
        if (rtcType == RTCProvider.instance.getAgora() && (width > 720 || height > 1280)) {
            mHostInEngine.setParameters("{\"che.video.mobile_1080p\":true}");
        }
        if (mHostInEngine.setVideoEncoderConfiguration(width, height, frameRate, bitrate, vPortrait) != 0) {
            // The fallback derives orientation from height > width and ignores vPortrait, so
            // 1280x720 gives landscape even when vPortrait is true.
            mHostInEngine.setVideoProfile(33, height > width);
        } else {
            LogManagerLite.getInstance().log(TAG, "setClientRole() cRole:" + cRole + ",1");
            mHostInEngine.setClientRole(rtcJoinBean, cRole, 1, extra);
            if (muteLocalAudioStream) {
                LogManagerLite.getInstance().log(TAG, "8muteLocalAudioStream:" + muteLocalAudioStream);
                mHostInEngine.muteLocalAudioStream(muteLocalAudioStream);
            }
        }
    }

    /**
     * Reconfigures encoding mid-session with the same size check and profile-33 fallback as
     * configEngineEx, but leaves client role and mute untouched.
     */
    public final void changeVideoInfo(int width, int height, int frameRate, int bitrate, boolean portrait) {
        if (Thread.currentThread() != this) {
            Logger.w(TAG, "changeVideoInfo() - worker thread asynchronously "
                    + " w=" + width + " h=" + height + " r=" + frameRate + " b=" + bitrate + " portrait=" + portrait);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CHANGE_VIDEOINFO;
            Object[] data = new Object[5];
            data[0] = width;
            data[1] = height;
            data[2] = frameRate;
            data[3] = bitrate;
            data[4] = portrait;
            envelop.obj = data;
            mWorkerHandler.sendMessage(envelop);
            return;
        }
        this.portrait = portrait;
        ensureRtcEngineExReadyLock();
        if (mHostInEngine == null) {
            return;
        }
        if (rtcType == RTCProvider.instance.getAgora() && (width > 720 || height > 1280)) {
            mHostInEngine.setParameters("{\"che.video.mobile_1080p\":true}");
        }
        if (mHostInEngine.setVideoEncoderConfiguration(width, height, frameRate, bitrate, portrait) != 0) {
            mHostInEngine.setVideoProfile(33, height > width);
        }
    }

    /**
     * Off the worker it returns 0 at once, so the real result is seen only on the worker. There a
     * missing engine yields -1, and any negative result posts a PersonalPartyQuitInfo event on the
     * event bus that carries the code.
     */
    public final int joinChannel(String channel, String rtcChannelKey, int uid) {
        if (Thread.currentThread() != this) {
            LogManagerLite.getInstance().log(TAG, "WorkerThread joinChannel channel = " + channel + ",uid = " + rtcChannelKey + ",streamMode = " + uid);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_JOIN_CHANNEL;
            Object[] data = new Object[3];
            data[0] = channel;
            data[1] = rtcChannelKey;
            data[2] = uid;
            envelop.obj = data;
            mWorkerHandler.sendMessage(envelop);
            return 0;
        }
        ensureRtcEngineExReadyLock();
        int result = mHostInEngine != null ? mHostInEngine.joinChannel(channel, rtcChannelKey, uid) : -1;
        LogManagerLite.getInstance().log(TAG, "joinChannel2，" + " result: " + result +
                "channel = " + channel + ",uid = " + rtcChannelKey + ",streamMode = " + uid);
        if (result < 0) {
            new StringBuilder().append("加入频道失败， result: ").append(result);
            EventBusManager.getInstance().getBus().post(new PersonalPartyQuitInfo("加入频道失败，result: " + result));
        }
        return result;
    }

    /**
     * Reports the leave before asking the engine to leave; with no engine it only logs the
     * channel.
     */
    public final void leaveChannel(String channel) {
        if (Thread.currentThread() != this) {
            LogManagerLite.getInstance().log(TAG, TAG + ":  leaveChannel() - worker thread asynchronously " + channel);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_LEAVE_CHANNEL;
            envelop.obj = channel;
            mWorkerHandler.sendMessage(envelop);
            return;
        }
        if (mHostInEngine != null) {
            ReportManager.reportLeaveChannel(channel);
            int code = mHostInEngine.leaveChannel();
            LogManagerLite.getInstance().log(TAG, TAG + ": ian, WorkerThread leaveChannel code: " + code);
        }
        LogManagerLite.getInstance().log(TAG, TAG + ": ian, WorkerThread leaveChannel() , channel: " + channel);
    }



    /**
     * True from the end of engine setup in run() until exit starts on the worker.
     */
    public boolean isReady() {
        return mReady;
    }

    /**
     * Returns the surface the caller renders into. For getZego() it asks the video source for a
     * texture on every call, caches nothing, and returns null when there is no source. For every
     * other provider, including getTencent(), the first call that has a source creates and caches
     * the texture. Later calls return the cached texture and only pass the new size to the source.
     * With neither a source nor a cache, it returns null.
     */
    public SurfaceTexture getSurfaceTexture(int width, int height) {
        if (rtcType == RTCProvider.instance.getZego()) {
            if (mVideoSource != null) {
                LogManagerLite.getInstance().log(TAG, "getSurfaceTexture zego," +
                        "" + width + "," + height);
                return mVideoSource.getSurfaceTexture(width, height);
            }
        } else if (rtcType == RTCProvider.instance.getTencent()) {
            if (mHostInSurfaceTexture != null) {
                if (mVideoSource != null) {
                    LogManagerLite.getInstance().log(TAG, "getSurfaceTexture tecent 1,"
                            +width + "," + height);
                    // Resizing instead of recreating means repeated calls return the same texture
                    // instance.
                    mVideoSource.updateSize(width, height);
                } else {
                    LogManagerLite.getInstance().log(TAG, "getSurfaceTexture tecent 2,"
                            +width + "," + height);
                }
                return mHostInSurfaceTexture;
            } else {
                if (mVideoSource != null) {
                    LogManagerLite.getInstance().log(TAG, "getSurfaceTexture tecent 3,"
                            + width + "," + height);
                    mHostInSurfaceTexture = mVideoSource.getSurfaceTexture(width, height);
                } else {
                    LogManagerLite.getInstance().log(TAG, "getSurfaceTexture tecent 4,"
                            +width + "," + height);
                }
                return mHostInSurfaceTexture;
            }
        } else {
            if (mHostInSurfaceTexture != null) {
                if (mVideoSource != null) {
                    LogManagerLite.getInstance().log(TAG, "getSurfaceTexture other 5,"
                            + width + "," + height);
                    mVideoSource.updateSize(width, height);
                } else {
                    LogManagerLite.getInstance().log(TAG, "getSurfaceTexture other 6,"
                            + width + "," + height);
                }
                return mHostInSurfaceTexture;
            } else {
                if (mVideoSource != null) {
                    LogManagerLite.getInstance().log(TAG, "getSurfaceTexture other 7，" + width + "," + height);
                    mHostInSurfaceTexture = mVideoSource.getSurfaceTexture(width, height);
                } else {
                    LogManagerLite.getInstance().log(TAG, "getSurfaceTexture other 8，" + width + "," + height);
                }
                return mHostInSurfaceTexture;
            }
        }
        return null;
    }

    /**
     * Like the other audio setters below, this runs on the calling thread rather than the worker
     * and returns -1 when no engine exists.
     */
    public int adjustAudioMixingVolume(int volume) {
        IRtcEngine engine = mHostInEngine;
        if (engine != null) {
            return engine.adjustAudioMixingVolume(volume);
        }
        return -1;
    }

    /**
     * Unlike the direct setters, this is posted to the worker, so it runs after any configure or
     * join messages already queued. Before run() has created the handler, the request is dropped
     * without a log.
     */
    public void enableAudioVolumeIndication(final boolean enable) {
        final Handler handler = mWorkerHandler;
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (mHostInEngine != null) {
                    if (enable) {
                        mHostInEngine.enableAudioVolumeIndication(200, 3);
                    } else {
                        mHostInEngine.enableAudioVolumeIndication(0, 0);
                    }
                }
            }
        });
    }

    public int enableInEarMonitoring(boolean enabled) {
        IRtcEngine engine = mHostInEngine;
        if (engine != null) {
            return engine.enableInEarMonitoring(enabled);
        }
        return -1;
    }

    public int setReverbPreset(int preset) {
        IRtcEngine engine = mHostInEngine;
        if (engine != null) {
            return engine.setReverbPreset(preset);
        }
        return -1;
    }

    public int setInEarMonitoringVolume(int volume) {
        IRtcEngine engine = mHostInEngine;
        if (engine != null) {
            return engine.setInEarMonitoringVolume(volume);
        }
        return -1;
    }

    public int setCaptureVolume(int volume) {
        IRtcEngine engine = mHostInEngine;
        if (engine != null) {
            return engine.setCaptureVolume(volume);
        }
        return -1;
    }

    /**
     * Called only during engine creation, where mHostInEngine has just been assigned.
     */
    private int setUseHardwareEncoder(boolean value) {
        if (mHostInEngine != null) {
            return mHostInEngine.useHardwareEncoder(value);
        }
        return -1;
    }

    /**
     * Falls back to 0.6 when no engine exists, so callers get a volume value rather than an error
     * code.
     */
    public float getPlayMusicVolume() {
        IRtcEngine engine = mHostInEngine;
        if (engine != null) {
            return engine.getPlayMusicVolume();
        }
        return 0.6F;
    }

    public int setPlayMusicVolume(float musicVolume) {
        IRtcEngine engine = mHostInEngine;
        if (engine != null) {
            return engine.setPlayMusicVolume(musicVolume);
        }
        return -1;
    }

    /**
     * From another thread it sets isLock, removes queued SEI sends, and posts QUIT with arg1 set
     * to 1 or 0 for releaseEngine. It then polls every 10 ms for at most 500 rounds, about five
     * seconds or more, until the worker clears isLock. If the handler is null because the thread
     * never ran, it returns without doing anything.
     */
    public final void exit(boolean releaseEngine) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                isLock.set(true);
                LogManagerLite.getInstance().log(TAG, TAG + ":  exit() - worker thread asynchronously...");
                mWorkerHandler.removeMessages(ACTION_WORKER_SENDSEI);
                mWorkerHandler.sendMessage(mWorkerHandler.obtainMessage(ACTION_WORKER_THREAD_QUIT, releaseEngine ? 1 : 0, 0));
                int time = 0;
                // 等待退出标示
                while (time < 500 && isLock.get()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    time++;
                }
            }
            return;
        }
        // Cleared first so that waitForReady callers do not treat a thread being torn down as
        // ready.
        mReady = false;
        // 0. Destroy the video source
        if (mVideoSource != null) {
            mVideoSource.detach();
            mVideoSource = null;
        }
        if (mHostInSurfaceTexture != null) {
            mHostInSurfaceTexture.release();
            mHostInSurfaceTexture = null;
        }

        // 1. release your own resources
        if (mHostInEngine != null) {
            // releaseEngine(false) runs only when requested, but destroy runs for any existing
            // engine; the media side callback is unhooked before destroy.
            if (releaseEngine) {
                mHostInEngine.releaseEngine(false);
            }
            mHostInEngine.setMediaSideCallback(null);
            mHostInEngine.destroy();
            mHostInEngine = null;
        }
        // quit() lets the current message finish, so the remaining steps still run; afterwards
        // Looper.loop() in run() returns and the thread ends.
        Looper.myLooper().quit();
        // release() clears the handler's thread reference, so any message delivered later only
        // logs and returns.
        if (mWorkerHandler != null) {
            mWorkerHandler.removeCallbacksAndMessages(null);
            mWorkerHandler.release();
        }
        if (mWorkerEvent != null) {
            LogManagerLite.getInstance().log(TAG, "link_sdk: start mWorkerEvent.onExit()...");
            mWorkerEvent.onExit();
        }
        // Clearing isLock releases the caller blocked in the asynchronous branch. It happens after
        // onExit, so that caller resumes only after the listener has run.
        isLock.set(false);
        mExited = true;
        LogManagerLite.getInstance().log(TAG, "link_sdk: end, WorkerThead exit()...");
        CrashScence.instance.setLink("normal");
    }


    /**
     * Hand-off flag between the thread calling exit and the worker: set true before the quit is
     * posted and cleared at the end of worker-side exit.
     */
    AtomicBoolean isLock = new AtomicBoolean(false);

    /**
     * The handler must exist before ensureRtcEngineExReadyLock, because engine setup posts the
     * first SEI message through it. mReady is raised only after setup, even when creation returned
     * null, so waitForReady returns once creation has been attempted. Looper.loop() then blocks
     * until exit quits the looper.
     */
    @Override
    public void run() {
        Looper.prepare();
        mWorkerHandler = new WorkerThreadHandler(this);
        ensureRtcEngineExReadyLock();
        mReady = true;
        Looper.loop();
    }

    /**
     * Static nested class, so it holds its WorkerThread only through a field that release() can
     * clear.
     */
    private static final class WorkerThreadHandler extends Handler {

        private WorkerThread mWorkerThread;

        WorkerThreadHandler(WorkerThread thread) {
            this.mWorkerThread = thread;
        }

        public void release() {
            mWorkerThread = null;
        }

        @Override
        public void handleMessage(Message msg) {
            // Once released, the handler logs and drops every message, including queued configure
            // and join requests.
            WorkerThread thread = mWorkerThread;
            if (thread == null) {
                Logger.w(TAG, "handler is already released! " + msg.what);
                return;
            }
            switch (msg.what) {
                // Sends the current SEI payload when there is one and an engine exists, then
                // re-arms itself. Removing first leaves exactly one queued SEI message, and the 60
                // ms delay sets the send rate. The loop stops only when exit removes the message
                // or the looper quits.
                case ACTION_WORKER_SENDSEI:
                    final byte[] payload = SeiManagerNew.getInstance().getSeiPayload();
                    if (payload != null&& mWorkerThread.getHostInEngine() != null) {
                        mWorkerThread.getHostInEngine().sendMediaSideInfo(payload);
                    }
                    removeMessages(ACTION_WORKER_SENDSEI);
                    sendEmptyMessageDelayed(ACTION_WORKER_SENDSEI, SEI_TAKTTIME);
                    break;
                case ACTION_WORKER_JOIN_CHANNEL: {
                    Object[] data = (Object[]) msg.obj;
                    String newChannel = (String) data[0];
                    String mediaChannelKey = (String) data[1];
                    int rtcJointType = (Integer) data[2];
                    int res = thread.joinChannel(newChannel, mediaChannelKey, rtcJointType);
                    // A join result of -17 is handed to the listener as a successful join with uid
                    // 0.
                    if (res == -17) {
                        mWorkerThread.mEngineEventHandler.onJoinChannelSuccess(newChannel, mediaChannelKey, 0);
                    }
                }
                break;
                // arg1 carries releaseEngine as 1 or 0, as set in the asynchronous branch of exit.
                case ACTION_WORKER_THREAD_QUIT: // exit
                    if (msg.arg1 == 1) {
                        thread.exit(true);
                    } else {
                        thread.exit(false);
                    }
                    break;
                case ACTION_WORKER_LEAVE_CHANNEL:
                    thread.leaveChannel((String) msg.obj);
                    break;

                // Slot order must match the packing in configEngine; unboxing throws if a slot
                // holds null or a different type.
                case ACTION_WORKER_CONFIG_ENGINE: {
                    Object[] data = (Object[]) msg.obj;
                    RtcJoinBean bean = (RtcJoinBean) data[0];
                    int cRole = (Integer) data[1];
                    int vProfile = (Integer) data[2];
                    boolean vPortrait = (Boolean) data[3];
                    boolean muteLocalAudioStream = (Boolean) data[4];
                    String extra = (String) data[5];
                    thread.configEngine(bean, cRole, vProfile, vPortrait, muteLocalAudioStream, extra);
                }
                break;
                case ACTION_WORKER_CONFIG_ENGINE_EX: {
                    Object[] data = (Object[]) msg.obj;
                    RtcJoinBean rtcJoinBean = (RtcJoinBean) data[0];
                    int cRole = (Integer) data[1];
                    int width = (Integer) data[2];
                    int height = (Integer) data[3];
                    int frameRate = (Integer) data[4];
                    int bitrate = (Integer) data[5];
                    boolean vPortrait = (Boolean) data[6];
                    boolean muteLocalAudioStream = (Boolean) data[7];
                    String extra = (String) data[8];
                    thread.configEngineEx(rtcJoinBean, cRole, width, height, frameRate, bitrate, vPortrait, muteLocalAudioStream, extra);
                }
                break;
                case ACTION_WORKER_CHANGE_VIDEOINFO: {
                    Object[] data = (Object[]) msg.obj;
                    int width = (Integer) data[0];
                    int height = (Integer) data[1];
                    int frameRate = (Integer) data[2];
                    int bitrate = (Integer) data[3];
                    boolean vPortrait = (Boolean) data[4];
                    thread.changeVideoInfo(width, height, frameRate, bitrate, vPortrait);
                }
                break;
            }
        }
    }

    /**
     * Registered on the engine at creation and unset in exit before destroy; each incoming SEI
     * block is passed with its sender uid to SeiManagerNew for parsing.
     */
    private IRtcSeiCallBack qhLiveCloudMediaSideCallback = new IRtcSeiCallBack() {
        @Override
        public void onRecvMediaSideInfo(String i_strUid, byte[] data, long timemsec) {
            SeiManagerNew.getInstance().parseSei(i_strUid, data);
        }
    };

    /**
     * Forwards engine music events to MusicManager; state changes and position updates also go to
     * SeiManagerNew first.
     */
    private IRtcMusicListener mRtcMusicListener = new IRtcMusicListener() {

        @Override
        public void onMusicPlayCompleted(String messageContent) {
            MusicManager.instance.onRtcPlayCompleted(messageContent);
        }

        @Override
        public void onMusicStateChanged(String state, int errorCode, int state5) {
            SeiManagerNew.getInstance().updateState(state, errorCode);
            MusicManager.instance.onRtcStateChanged(state, errorCode, state5);
        }

        @Override
        public void onMusicPositionChanged(String messageContent, long position, long duration) {
            SeiManagerNew.getInstance().updateProgress(messageContent, position, duration);
            MusicManager.instance.onRtcPositionChanged(messageContent, position, duration);
        }

        @Override
        public void onAudioTrackChanged(String messageContent, int trackIndex, int trackCount) {
            MusicManager.instance.onRtcAudioTrackChanged(messageContent, trackIndex, trackCount);
        }
    };
    /**
     * Holds the default provider until the constructor overrides it from the join bean. It selects
     * the 1080p parameter, the hardware-encoder choice, qpAdjust and texture handling.
     */
    private int rtcType = RTCProvider.instance.getDefaultProvider();


    /**
     * Resets mExited so a new waitForReady blocks again, and starts the underlying thread only
     * when it is neither ready nor alive, so a second call while running starts nothing.
     */
    @Override
    public synchronized void start() {
        mExited = false;
        if (!isReady() && !isAlive()) {
            super.start();
        }
    }

    /**
     * Busy-waits on the calling thread in 20 ms sleeps, returning once run() has finished engine
     * setup or exit has completed. An interrupt is printed and the loop continues, so interrupting
     * does not end the wait.
     */
    public final void waitForReady() {
        while (!mReady && !mExited) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.d(TAG, "wait for " + WorkerThread.class.getSimpleName());
        }
    }

    /**
     * Unlike exit, this keeps mVideoSource set, so getSurfaceTexture and onFrameAvailable still
     * use the same object afterwards.
     */
    public final void detachVideoSource() {
        if (mVideoSource != null) {
            mVideoSource.detach();
        }
    }

    /**
     * Creates the rtc log directory under the base dir when it is missing, and returns the path
     * with a trailing separator so a file name can be appended.
     */
    public static String getRtcLogPath() {
        String dir = FileUtilsLite.getBaseDir() + "/logcache/rtc";
        File destDir = new File(dir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return dir + File.separator;
    }

    /**
     * Read from any thread without locking; returns null before creation and after exit.
     */
    public IRtcEngine getHostInEngine() {
        return mHostInEngine;
    }

    /**
     * Creates and configures the engine once; later calls just return it. It must run on the
     * worker, because the end uses mWorkerHandler to start the SEI loop. If createEngine returns
     * null, it returns early with video source, audio settings and callbacks unset, and the next
     * call tries again.
     */
    private IRtcEngine ensureRtcEngineExReadyLock() {
        if (mHostInEngine == null) {
            LogManagerLite.getInstance().log(TAG, "ensureRtcEngineExReadyLock start");
            mHostInEngine = MineRtcEngine.Companion.getInstance()
                    .createEngine(mContext, mRtcJoinBean, mEngineEventHandler);
            if (mHostInEngine == null) {
                return null;
            }

            mVideoSource = MineRtcEngine.Companion.getInstance()
                    .getVideoSourceEvent(mHostInEngine);
            if (mVideoSource != null) {
                mVideoSource.attach();
                mVideoSource.setVideoTransMode(2);
            }
            mHostInEngine.enableVideo();
            // The cloud switch defaults to true and then forces hardware encoding. When it is
            // false, getAgora() still gets hardware, getZego() gets software, and other providers
            // keep the engine default.
            if (CloudControlManager.getBoolean("linkvideo_hard_code", true)) {
                setUseHardwareEncoder(true);
                LogManagerLite.getInstance().log(TAG, "连麦设置硬编码");
            } else {
                if (rtcType == RTCProvider.instance.getAgora()) {
                    setUseHardwareEncoder(true);
                } else if (rtcType == RTCProvider.instance.getZego()) {
                    setUseHardwareEncoder(false);
                }
                LogManagerLite.getInstance().log(TAG, "连麦设置软编码");
            }
            // This preference overrides the constructor's profile, and further down it also turns
            // on stereo capture.
            boolean isLiTiSheng = PreferenceManagerLite.getBooleanPref("live_link_audio_litisheng", false);
            if (isLiTiSheng) {
                mHostInEngine.setAudioProfile(5, 3);
            } else if (mChangeAudioProfile) {
                mHostInEngine.setAudioProfile(mAudioProfile, mAudioScenario);
            }
            if (LinkConfig.instance.isNoUseOpenslEs()) {
                mHostInEngine.setParameters("{\"che.audio.opensl\":false}");
            }
            // The waishe preference turns the aec, ns and agc parameters off and forces the audio
            // bitrate to 128000.
            boolean isWaiSheng = PreferenceManagerLite.getBooleanPref("live_link_audio_waishe", false);
            if (isWaiSheng) {
                //关闭aec降噪
                mHostInEngine.setParameters("{\"che.audio.enable.aec\":false}");
                //关闭ns降噪
                mHostInEngine.setParameters("{\"che.audio.enable.ns\":false}");
                //关闭agc自动增益
                mHostInEngine.setParameters("{\"che.audio.enable.agc\":false}");
                //设置语音码率強制码率到128k
                mHostInEngine.setParameters("{\"che.audio.bitrate.force\":128000}");
            }
            if (rtcType == RTCProvider.instance.getAgora()) {
                // qpAdjust 30 is applied only for getAgora(), and only when isInProom() is true
                // and the static enableQpAdjust flag is set.
                if (ProomStateGetter.getInstance().isInProom() && ProomStateGetter.enableQpAdjust) {
                    mHostInEngine.setParameters("{\"che.video.qpAdjust\": 30}");
                }
            }
            if (PreferenceManagerLite.getBooleanPref("live_link_audio_litisheng", false)) {
                mHostInEngine.setParameters("{\"che.audio.stereo.capture\":true}");
            }
            // Logs the parameter values read back from the engine after all the setParameters
            // calls above.
            LogManagerLite.getInstance().log(TAG,getParameters());
            // link_stereo_off defaults to false, so sound position indication is on unless that
            // preference is set.
            boolean isStereo = !PreferenceManagerLite.getBooleanPref("link_stereo_off", false);//默认开启立体声
            LogManagerLite.getInstance().log(TAG, "enableSoundPositionIndication " + isStereo);
            mHostInEngine.enableSoundPositionIndication(isStereo);
            mHostInEngine.setMediaSideCallback(qhLiveCloudMediaSideCallback);
            mHostInEngine.setMusicListener(mRtcMusicListener);
            // Starts the SEI loop at creation; removing first keeps at most one SEI message
            // queued.
            mWorkerHandler.removeMessages(ACTION_WORKER_SENDSEI);
            mWorkerHandler.sendEmptyMessage(ACTION_WORKER_SENDSEI);
        }
        return mHostInEngine;
    }

    /**
     * Builds one log line with the current aec, ns, agc, forced bitrate and stereo capture values,
     * asking for each with an empty default; without an engine it returns only the prefix.
     */
    private String getParameters() {
        StringBuilder builder = new StringBuilder();
        builder.append("--getParameters--");
        if (mHostInEngine != null) {
            builder.append("3a:ace=");
            builder.append(mHostInEngine.getParameter("che.audio.enable.aec", ""));
            builder.append(",3a:ns=");
            builder.append(mHostInEngine.getParameter("che.audio.enable.ns", ""));
            builder.append(",3a:agc=");
            builder.append(mHostInEngine.getParameter("che.audio.enable.agc", ""));
            builder.append(",").append("bitrate.force");
            builder.append(mHostInEngine.getParameter("che.audio.bitrate.force", ""));
            builder.append(",").append("stereo=");
            builder.append(mHostInEngine.getParameter("che.audio.stereo.capture",""));
        }
        return builder.toString();
    }

    /**
     * Called on the worker near the end of exit, after the engine and handler are released but
     * before the blocked caller is let go.
     */
    public interface WorkerEvent {
        void onExit();
    }

    /**
     * set listener
     *
     * @param workerEvent
     */
    public void setWorkerEvent(WorkerEvent workerEvent) {
        mWorkerEvent = workerEvent;
    }

    /**
     * Pushes a raw frame straight to the video source on the calling thread, bypassing the worker
     * queue, with zeros for the four values after the height. Without a source, the frame is
     * dropped and an error is logged.
     */
    public void onFrameAvailable(byte[] data, int mPreviewWidth, int mPreviewHeight, int mPixelFormat, long timestamp, int orientation) {
        if (mVideoSource != null) {
            mVideoSource.deliverFrame(data, mPreviewWidth, mPreviewHeight, 0, 0, 0, 0,
                    mPixelFormat, timestamp, orientation);
        } else {
            Logger.e(TAG, "link_sdk, onFrameAvailable failed, IRtcVideoSourceEvent is null....");
        }
    }

}
