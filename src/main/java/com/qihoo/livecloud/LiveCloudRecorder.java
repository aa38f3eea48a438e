/*
 * Coordinates a live-stream publishing session on Android: one shared recorder instance owns a
 * Publish session, a camera input and an audio input, and passes captured or caller-supplied
 * frames to Publish for encoding and sending. The usual call order is staticCreate, setConfig,
 * createSession, setInput or setInputAndRecord, prepare, setCallBack, start, then stop and
 * release. Frames are forwarded only while playState is PLAY_STREAM_CONNECT, which is set when
 * Publish reports event 7 through recorderState; in other states they are dropped. A one-second
 * Timer samples transport counters into upload speed, frame rate and loss figures. Events and
 * errors from Publish, scheduling and the inputs are relayed to the caller's RecorderCallBack.
 */
package com.qihoo.livecloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.qihoo.livecloud.cloudcontrol.CloudControlPublisher;
import com.qihoo.livecloud.recorder.NetworkMonitor;
import com.qihoo.livecloud.recorder.Publish;
import com.qihoo.livecloud.recorder.callback.RecordEncodeDataCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderOutputImageCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderStateCallBack;
import com.qihoo.livecloud.recorder.info.Constant;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.input.InputCallBack;
import com.qihoo.livecloud.recorder.input.WaterMarker;
import com.qihoo.livecloud.recorder.input.audio.AudioInput;
import com.qihoo.livecloud.recorder.input.camera.CameraInput;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.tools.BaseToolConfig;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CpuUtils;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.livecloud.utils.JStatInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the RecorderCallBack that Publish calls into (createSession registers it with
 * setPublishCallBack(this)). It relays most events to the caller-set callBack field and updates
 * its own playState along the way.
 */
public class LiveCloudRecorder implements RecorderCallBack {

    private static final String VERSION = "0.0.0.0";
    private static final String TAG = "LiveCloudRecorder";

    /**
     * Lifecycle values kept in playState: UNINIT after release, INIT after a successful
     * createSession, START once start() begins connecting, STREAM_CONNECT when Publish reports
     * connection, PAUSE from pauseRecorder and STOP from stop(). setPlayState can force any value.
     */
    public static final int PLAY_LIVE_UNINIT = 0;
    public static final int PLAY_LIVE_INIT = 1;
    public static final int PLAY_LIVE_START = 2;
    public static final int PLAY_STREAM_CONNECT = 3;
    public static final int PLAY_LIVE_PAUSE = 4;
    public static final int PLAY_LIVE_STOP = 5;

    /**
     * Shared instance returned by every staticCreate overload. release() clears it, so the next
     * staticCreate builds a new recorder with a fresh resumePush flag.
     */
    private static LiveCloudRecorder mCloudRecorder = null;
    private Publish mPublish = null;
    private CameraInput mVideoInput = null;
    private InputCallBack mVideoInputCallBack = null;
    private AudioInput mAudioInput = null;
    private InputCallBack mAudioInputCallBack = null;

    private Context mContext;
    private int playState = PLAY_LIVE_UNINIT;
    private RecorderCallBack callBack;
    private LiveCloudConfig mLiveCloudConfig;
    /**
     * Scheduling address passed to Schedule.scheduleDoscheduling. prepare() replaces it with its
     * own default unless test_setSchedulingUrl has set mSetScheduleUrl, or the channel id contains
     * the marker string checked there.
     */
    private String mUrl = "https://g2.live.360.cn/";
    private int mProto = 1;
    private String mStreamType = "all";
    private View displayView = null;
    private PublishSettings mPublishSettings = null;
    private boolean mSetScheduleUrl = false;
    /**
     * Fixed at construction. When true, prepare() refuses to run, connect() resumes with the
     * respawn data from setRespawn instead of a fresh connect, and stop() skips
     * Schedule.scheduleDestroy.
     */
    private boolean mResumePush = false;
    private String userData = null;
    private int interval = 3000;

    private RecorderOutputImageCallBack recorderOutputImageCallBack;

    private RecorderStateCallBack recorderStateCallBack;
    private MediaSettings mMediaSettings;
    /**
     * Time of the last accepted getSoftEncodeOutputImage request, used for its 800 ms throttle.
     */
    public long savePicTimeStamp;
    public int tempOutputImageWidth;
    public int tempOutputImageHeight;
    /**
     * Latest camera frame kept while connected. It is written on the camera callback thread and
     * read later by the savePicThreadPool task.
     */
    public byte[] tempOutputImage;
    /**
     * A single worker, so snapshot deliveries run one at a time and off the caller's thread.
     * release() shuts it down and sets it to null.
     */
    ExecutorService savePicThreadPool = Executors.newSingleThreadExecutor();
    /**
     * Static, so every instance shares it and each staticCreate call overwrites it. When false and
     * no Publish exists, audio from AudioInput and caller video go to encodeDataCallBack instead
     * of being dropped.
     */
    private static boolean isUsePublish = true;
    private RecordEncodeDataCallBack encodeDataCallBack;
    /**
     * Frame counters printed by printVideoInputLog. lastPrintLogTime starts two seconds in the
     * past, so the first input is logged almost at once.
     */
    private long audioFrameNumber = 0;
    private long videoFrameNumber = 0;
    private long lastPrintLogTime = System.currentTimeMillis() - 2000L;
    /**
     * Resume data stored by setRespawn and consumed by connect() when mResumePush is set. A null
     * info or a zero length makes connect report error -201 instead of respawning.
     */
    private String mInfo = null;
    private int mLen = 0;
    /**
     * Transport figures computed by speedTimer and read through getUploadSpeed, getFpsSpeed and
     * getPacketLossRate. speedTime is the averaging window in timer ticks, and the last* fields
     * hold the previous sample's counters, so each figure is a difference between two samples.
     */
    private int speed = 0;
    private MediaTransportInfo mMediaTransportInfo = null;
    private int speedTime = 1;
    private long lastSendByte = 0;
    private long lastSendFps = 0;
    private int fpsSpeed = 0;
    private long lastQueuedBytes = 0;
    private long lastDroppedBytes = 0;
    private int packetLossRate = 0;

    /**
     * Tick counter of the one-second timer, reset to zero when the timer is created. speedTimer
     * runs on ticks divisible by speedTime and logs on even ticks.
     */
    private long count = 0;
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    CloudPreviewCallback mCloudPreviewCallback = null;
    private String mScheduleCallbackEncodeType;
    private boolean autoAdjustState = false;

    /**
     * Private constructor; instances come only from staticCreate, which keeps one shared recorder.
     */
    private LiveCloudRecorder(boolean mResumePush) {
        this.mResumePush = mResumePush;
        RecorderLogger.i(TAG, "mResumePush=" + mResumePush);
    }

    public static String getNativeVersion() {
        return Publish.getNativeVersion();
    }

    public static String getVersion() {
        return BaseToolConfig.GetUnifiedVersion();
    }

    public static int init() {
        RecorderLogger.i(TAG, "init()");
        return Publish.initPublish();
    }

    public static int unInit() {
        RecorderLogger.i(TAG, "unInit");
        return Publish.unInitPublish();
    }

    /**
     * Called only from start(), after the state has moved to PLAY_LIVE_START; the connection
     * outcome arrives later through recorderState. A failed fresh connect is reported through
     * doErrorCallback as event 6 with the return value. Failure covers a non-zero return, and also
     * no Publish, where ret stays -1.
     */
    private void connect() {
        int ret = -1;
        if (mResumePush) {
            RecorderLogger.i(TAG, "respawn");
            if (mInfo != null && mLen != 0) {
                mPublish.respawn(mInfo, mLen);
            } else {
                doErrorCallback(mPublish.getSessionID(), -201, ret, null);
            }
        } else {
            RecorderLogger.i(TAG, "connect");
            if (mPublish != null) {
                ret = mPublish.connect();
            }
            if (ret != 0) {
                if (mPublish != null) {
                    doErrorCallback(mPublish.getSessionID(), 6, ret, null);
                } else {
                    doErrorCallback(0, 6, ret, null);
                }
            }
        }
    }

    @Deprecated
    private boolean doPreview(Camera camera) {
        if (displayView == null) {
            return false;
        }
        if (displayView instanceof SurfaceView) {
            try {
                SurfaceView videoView = (SurfaceView) displayView;
                camera.setPreviewDisplay(videoView.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        if (displayView instanceof TextureView) {
            TextureView videoView = (TextureView) displayView;
            try {
                camera.setPreviewTexture(videoView.getSurfaceTexture());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Fills the caller's MediaTransportInfo from Publish and returns Publish's result. Without a
     * session it returns -1 and leaves the object untouched.
     */
    private int getMediaTansportInfo(MediaTransportInfo mMediaTransportInfo) {
        if (mPublish != null) {
            return mPublish.getMediaTransportInfo(mMediaTransportInfo);
        }
        return -1;
    }

    /**
     * Idempotent, so repeated start() calls reuse the existing Timer and task. The task fires
     * every 1000 ms starting at once, and speedTimer runs on every speedTime-th tick. With
     * speedTime 3 it samples on ticks 3, 6 and 9, because count is reset to zero and the first run
     * raises it to 1.
     */
    private void initTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {

                @Override
                public void run() {
                    count++;
                    if (count % speedTime == 0) {
                        speedTimer();
                    }

                }
            };
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
            count = 0;
        }

    }

    /**
     * Cancels both the Timer and its task and clears the fields, so a later initTimer creates a
     * fresh pair; a cancelled java.util.Timer cannot schedule again.
     */
    private void unInitTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Builds the camera frame callback once and attaches it to mVideoInput. It does nothing when
     * setInput has not created the camera input.
     */
    private void initVideoInputCallBack() {
        RecorderLogger.i(TAG, "initVideoInputCallBack");
        if (mVideoInput != null) {
            if (mVideoInputCallBack == null) {
                mVideoInputCallBack = new InputCallBack() {

                    @Override
                    public void onInput(byte[] data, int with, int height) {
                        // The preview listener sees frames only while the stream is connected, the
                        // same gate used for encoding.
                        if (playState == PLAY_STREAM_CONNECT) {
                            if (mCloudPreviewCallback != null)
                                mCloudPreviewCallback.onPreviewFrame(data, with, height);
                        }
                        if (mPublish != null) {
                            if (playState == PLAY_STREAM_CONNECT) {
                                tempOutputImage = Arrays.copyOfRange(data, 0, data.length);
                                // keep the latest frame for getSoftEncodeOutputImage()
                                tempOutputImageWidth = with;
                                tempOutputImageHeight = height;
                                // The length is that of a 12-bits-per-pixel frame: for 1280 x 720
                                // it is 1280 * 720 * 3 / 2 = 1382400 bytes. Type 1 is passed on
                                // every video encode in this file and 0 on every audio encode; the
                                // timestamp is taken at arrival, and pts is -1.
                                mPublish.encode(data, with * height * 3 / 2, 1, System.currentTimeMillis(), -1);
                            } else {
                                if (Logger.LOG_ENABLE) {
                                    RecorderLogger.d(TAG, "drop width=" + with + " height=" + height + " type=" + 1);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, int data1) {
                    }
                };
            }
            mVideoInput.setInputCallBack(mVideoInputCallBack);
        }

    }

    /**
     * Creates the audio callback once and attaches it to mAudioInput. resumeRecorder reattaches
     * this same callback object to a freshly created AudioInput.
     */
    private void initAudioInputCallBack() {
        RecorderLogger.i(TAG, "initAudioInputCallBack，isUsePublish：" + isUsePublish + ",mPublish:" + mPublish);
        if (mAudioInput != null) {
            if (mAudioInputCallBack == null) {
                mAudioInputCallBack = new InputCallBack() {

                    @Override
                    public void onInput(byte[] data, int length, int data1) {
                        // With a Publish, audio is encoded only while connected. Without one, it
                        // goes to encodeDataCallBack only when the recorder was created with
                        // usePublish false; otherwise it is dropped silently.
                        if (mPublish != null) {
                            if (playState == PLAY_STREAM_CONNECT) {
                                mPublish.encode(data, length, 0, System.currentTimeMillis(), -1);
                            } else {
                                if (Logger.LOG_ENABLE) {
                                    RecorderLogger.d(TAG, "drop audioLength=" + length + " type=" + 0);
                                }
                            }
                        } else {
                            if (!isUsePublish) {
                                if (encodeDataCallBack != null) {
                                    encodeDataCallBack.onEncodeData(data, length, System.currentTimeMillis(), Constant.DataType.AUDOI, null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, int data1) {
                        // 3: bluetooth headset reconnected
                        if (errorCode == 3) {
                            // Recovery restarts capture. pauseRecorder tears down and discards the
                            // AudioInput and pauses Publish. resumeAudioRecorder then builds a new
                            // AudioInput, and the resumeRecorder call inside it reattaches this
                            // callback, starts capture and resumes Publish. If the recorder was
                            // already paused, pauseRecorder does nothing and the existing input is
                            // initialised again.
                            pauseRecorder();
                            resumeAudioRecorder();
                            if (Logger.LOG_ENABLE) {
                                RecorderLogger.d(TAG, "errorCode == AudioInput.ERROR_AUDIO_BLUETOOTH_HEADSET_RECONNECTED");
                            }
                        } else {
                            // Any other audio error is reported as event -200, carrying the
                            // input's error code.
                            RecorderLogger.d(TAG, "ERROR_CODE.TERROR_INPUT_AUDIO");
                            if (mPublish != null) {
                                doErrorCallback(mPublish.getSessionID(), -200, errorCode, null);
                            } else {
                                doErrorCallback(0, -200, errorCode, null);
                            }
                        }
                    }
                };
            }
            mAudioInput.setInputCallBack(mAudioInputCallBack);
        }
    }

    /**
     * Rebuilds the input only when isNeedAudioEncode is true, which reads mMediaSettings and so
     * needs setInput or setInputAndRecord to have run. resumeRecorder then acts only when the
     * state is PLAY_LIVE_PAUSE.
     */
    private void resumeAudioRecorder() {
        RecorderLogger.i(TAG, "LiveCloud ----resumeAudioRecorder() ");
        if (isNeedAudioEncode()) {
            if (mAudioInput == null) {
                mAudioInput = new AudioInput();
            }
            mAudioInput.init(mContext, mMediaSettings);
        }
        resumeRecorder();
    }

    /**
     * Passes the address straight to Publish and is ignored when there is no session.
     */
    public void forceReconnect(String ip, String domain, short port) {
        if (mPublish != null) {
            RecorderLogger.i(TAG, "forceReconnect sid=" + ip + " ip=" + domain + ", port=" + port);
            mPublish.forceReconnect(ip, domain, port);
        }
    }

    /**
     * Runs on the timer thread. Byte rate is the counter difference over the window: with
     * 4,000,000 bytes sent at the last sample, 5,000,000 now and speedTime 2, temp is 500,000 and
     * speed is 488 KB/s. Any positive rate below 1024 bytes reports 1 rather than 0.
     */
    private void speedTimer() {
        if (mMediaTransportInfo == null) {
            mMediaTransportInfo = new MediaTransportInfo();
        }

        getMediaTansportInfo(mMediaTransportInfo);

        // A counter smaller than the previous sample means it restarted, so the whole current
        // value counts as new.
        if (mMediaTransportInfo.getBytes_sent() < lastSendByte) {
            lastSendByte = 0;
        }
        long temp = (mMediaTransportInfo.getBytes_sent() - lastSendByte) / speedTime;

        lastSendByte = mMediaTransportInfo.getBytes_sent();

        if (temp <= 0) {
            speed = 0;
        } else if (temp < 1024) {
            speed = 1;
        } else {
            speed = (int) (temp / 1024);
        }
        // Frame rate counts the I, B and P frames sent since the previous sample, divided by the
        // window.
        fpsSpeed = (int) ((mMediaTransportInfo.getVideo_Iframes_sent() + mMediaTransportInfo.getVideo_Bframes_sent() + mMediaTransportInfo.getVideo_Pframes_sent() - lastSendFps)
                / speedTime);
        lastSendFps = mMediaTransportInfo.getVideo_Iframes_sent() + mMediaTransportInfo.getVideo_Bframes_sent() + mMediaTransportInfo.getVideo_Pframes_sent();

        // Loss is the share of newly queued bytes that were dropped in the same interval: 200,000
        // queued and 30,000 dropped gives 15. When nothing new was queued, the previous rate is
        // kept; the result is capped at 100.
        long temp2 = mMediaTransportInfo.getBytes_queued() - lastQueuedBytes;
        long temp3 = mMediaTransportInfo.getBytes_dropped() - lastDroppedBytes;
        if (temp2 > 0) {
            packetLossRate = (int) (temp3 * 100 / temp2);
            packetLossRate = packetLossRate > 100 ? 100 : packetLossRate;
        }

        lastQueuedBytes = mMediaTransportInfo.getBytes_queued();
        lastDroppedBytes = mMediaTransportInfo.getBytes_dropped();
        // Logs the raw counters and the derived figures on even ticks only.
        if (count % 2 == 0) {
            RecorderLogger.i(TAG, "LiveCloud:MediaTransportInfo: " + mMediaTransportInfo.toString());
            RecorderLogger.i(TAG, "LiveCloud:MediaTransportInfo:speed:" + speed + "KB/S" + "--" + "fpsSpeed:" + fpsSpeed + "---视频丢帧："
                    + (mMediaTransportInfo.getVideo_Iframes_dropped() + mMediaTransportInfo.getVideo_Bframes_dropped() + mMediaTransportInfo.getVideo_Pframes_dropped())
                    + "---视频堆积：" + mMediaTransportInfo.getQueue_length() + ",丢包率：" + packetLossRate);
        }
    }

    /**
     * Overrides the scheduling address and sets mSetScheduleUrl, so prepare() keeps this address
     * instead of substituting its default.
     */
    public void test_setSchedulingUrl(String mUrl) {
        RecorderLogger.i(TAG, "Set Schedule url=" + mUrl);
        this.mUrl = mUrl;
        this.mSetScheduleUrl = true;
    }

    /**
     * Protocol value passed to scheduling in prepare(); it must be set before prepare to take
     * effect.
     */
    public void test_setProto(int proto) {
        this.mProto = proto;
    }

    public LiveCloudConfig getConfig() {
        return mLiveCloudConfig;
    }

    /**
     * Accepts null, which createSession or prepare catch later. A non-null config must carry a
     * non-empty channel id, or IllegalArgumentException is thrown; the field has already been
     * assigned by then.
     */
    public void setConfig(LiveCloudConfig config) {
        this.mLiveCloudConfig = config;
        if (mLiveCloudConfig != null) {
            String cid = mLiveCloudConfig.getCid();
            if (TextUtils.isEmpty(cid)) {
                throw new IllegalArgumentException("need channel id");
            }
        }
        RecorderLogger.i(TAG, "setConfig() ---LiveCloudConfig:" + mLiveCloudConfig);
    }

    /**
     * Uses the h264, sd and all defaults for encode type, rate type and stream type.
     */
    public int prepare() {
        return prepare("h264", "sd", "all");
    }

    /**
     * Starts asynchronous scheduling and always returns -1, even when scheduling starts; results
     * arrive through the ScheduleCallBack. It also returns -1 early for resumed pushes and
     * file-only settings. It throws NullPointerException when setConfig or createSession has not
     * supplied a config and PublishSettings.
     */
    public int prepare(String encodeType, String rateType, String streamType) {
        RecorderLogger.i(TAG, "prepare()---encodeType:" + encodeType + "---rateType:" + rateType + "---streamType:" + streamType);
        if (mResumePush) {
            RecorderLogger.e(TAG, "Resume push, no need prepare.");
            return -1;
        }

        if (mLiveCloudConfig == null) {
            RecorderLogger.e(TAG, "LiveCloudConfig is null");
            throw new NullPointerException("LiveCloudConfig is null");
        }

        if (mPublishSettings == null) {
            RecorderLogger.e(TAG, "Publishsetting is null");
            throw new NullPointerException("Publishsetting is null");
        }

        if (mPublishSettings.getOnlyToFile() == 1) {
            RecorderLogger.i(TAG, "MP4 Recorder, no need prepare.");
            return -1;
        }

        // setConfig has already ensured a non-empty cid, so the contains check cannot fail on null
        // here.
        if (!mSetScheduleUrl && !getConfig().getCid().contains("bralefen")) {
            mUrl = "https://g.live.360.cn/";
        }
        RecorderLogger.i(TAG, "Schedule url is " + mUrl);

        Schedule.scheduleDoscheduling(getConfig().getSid(), mUrl, 0, "0", userData, 1, mProto, null, null, mLiveCloudConfig.getSign(), encodeType, rateType, streamType,
                new ScheduleCallBack() {
                    @Override
                    public void scheduleState(int enent, int errCode, String tag, ServerAddrs serverAddr) {
                        RecorderLogger.i(TAG, "scheduleState enent=" + enent + " sid=" + tag + "----errCode:" + errCode);
                        // mPublish is read once into a local, so both checks and the session id
                        // come from the same object even if stop() clears the field meanwhile.
                        final Publish publish = mPublish;
                        if (serverAddr != null && Logger.LOG_ENABLE) {
                            Logger.e(TAG, serverAddr.toString());
                        }
                        // Event 4 carries server addresses. They are forwarded only for protocol 2
                        // or 3, and the encode type is recorded for getScheduleCallbackEncodeType,
                        // with anything but h265 stored as h264.
                        if (enent == 4) {
                            if (callBack != null && serverAddr != null && publish != null) {
                                if (serverAddr.getProto() == 2 || serverAddr.getProto() == 3) {
                                    if ("h265".equals(serverAddr.getEncodeType())) {//如果是h265编码
                                        mScheduleCallbackEncodeType = serverAddr.getEncodeType();
                                    } else {
                                        mScheduleCallbackEncodeType = "h264";
                                    }
                                    // The Publish's session id is passed here and in the event 5
                                    // branch; nothing is forwarded once stop() has cleared the
                                    // Publish.
                                    callBack.scheduleCallback(publish.getSessionID(), serverAddr.getProto(), serverAddr.getSn(), serverAddr.getAppKey(), serverAddr.getMainAddr());
                                }
                            }
                        } else if (enent == 5) {
                            // Event 5 is forwarded with protocol 0 and no addresses.
                            if (callBack != null && publish != null) {
                                callBack.scheduleCallback(publish.getSessionID(), 0, null, null, null);
                            }
                        }
                    }
                });
        return -1;
    }

    /**
     * Required by RecorderCallBack but empty. Schedule results reach the caller through prepare's
     * ScheduleCallBack instead.
     */
    @Override
    public void scheduleCallback(int sid, int mProto, String mSN, String mAppKey, String mMainAddr) {
    }

    public void SetStatDevice(String device) {
        if (mPublish != null) {
            mPublish.JStatSetDevice(device);
        }
    }

    /**
     * Reports false when no audio input exists.
     */
    public boolean isMute() {
        if (this.mAudioInput != null) {
            return this.mAudioInput.isMute();
        }

        return false;
    }

    /**
     * Delegates with no frame type, which matters only on the encodeDataCallBack path.
     */
    public void videoInput(byte[] data, int datalen, long timestamp, long pts) {
        videoInput(data, datalen, timestamp, (Constant.VideoFrameType) null, pts);
    }

    /**
     * Sends H.265 data with its header and parameter-set buffers. Unlike videoInput it does not
     * check playState; it is skipped only when no session exists.
     */
    public void sendH265VideoData(byte[] data, int datalen, byte[] header, int headerLen, byte[] sps, int spsLen, long timestamp) {
        if (mPublish != null) {
            mPublish.encode2(data, datalen, header, headerLen, sps, spsLen, 1, timestamp, -1);
        }
    }

    /**
     * Encodes caller-supplied video only while connected and drops it in other states. When no
     * Publish exists and usePublish was false, it hands the data and frame type to
     * encodeDataCallBack instead.
     */
    public void videoInput(byte[] data, int datalen, long timestamp, Constant.VideoFrameType frameType, long pts) {
        videoFrameNumber++;
        printVideoInputLog();
        if (mPublish != null) {
            if (playState == PLAY_STREAM_CONNECT) {
                mPublish.encode(data, datalen, 1, timestamp, pts);
            } else {
                if (Logger.LOG_ENABLE) {
                    RecorderLogger.d(TAG, "videoInput drop");
                }
            }
        } else {
            if (!isUsePublish) {
                if (encodeDataCallBack != null) {
                    encodeDataCallBack.onEncodeData(data, datalen, timestamp, Constant.DataType.VIDEO, frameType);
                }
            }
        }
    }

    /**
     * Direct buffer lent to Publish by startRecordAAC and later passed to callBack by
     * onEncodedMessage. It is allocated once at 4096 bytes and reused for every recording.
     */
    private ByteBuffer mAACByteBuffer = null;
    private int AAC_BUFFER_SIZE = 4096;

    /**
     * Any exception from allocation or Publish is printed and swallowed, so the caller gets no
     * failure signal.
     */
    public void startRecordAAC() {
        try {
            if (mAACByteBuffer == null) {
                mAACByteBuffer = ByteBuffer.allocateDirect(AAC_BUFFER_SIZE);
            }

            if (mPublish != null) {
                mPublish.startRecordAAC(mAACByteBuffer, AAC_BUFFER_SIZE, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopRecordAAC() {
        try {
            if (mPublish != null) {
                mPublish.stopRecordAAC();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored for the scheduling request, so it must be set before prepare() to be sent.
     */
    public void setScheduleUserData(String userData) {
        RecorderLogger.i(TAG, "setScheduleUserData=" + userData);
        this.userData = userData;
    }

    /**
     * Forwards the shared mAACByteBuffer rather than the outByteBuffer argument, and forwards
     * nothing until startRecordAAC has allocated it.
     */
    @Override
    public void onEncodedMessage(int flags, int type, ByteBuffer outByteBuffer, int datalen, long timestamp) {
        if (callBack != null && mAACByteBuffer != null) {
            callBack.onEncodedMessage(flags, type, mAACByteBuffer, datalen, timestamp);
        }
    }

    /**
     * Unlike the video overloads, it has no encodeDataCallBack fallback, so without a Publish the
     * data is discarded. It shares printVideoInputLog, which logs both counters.
     */
    public void audioInput(byte[] data, int datalen, long timestamp) {
        audioFrameNumber++;
        printVideoInputLog();
        if (mPublish != null) {
            if (playState == PLAY_STREAM_CONNECT) {
                mPublish.encode(data, datalen, 0, timestamp, -1);
            } else {
                RecorderLogger.d(TAG, "audioInput drop");
            }
        }
    }

    /**
     * Returns 0 without calling Publish when no session exists.
     */
    public int encoderSEIAdd(long pts, String seiInfo, ByteBuffer slice, int totalLen, int sliceLen) {
        if (mPublish != null) {
            return mPublish.encoderSEIAdd(pts, seiInfo, slice, totalLen, sliceLen);
        }

        return 0;
    }

    public int createSession(PublishSettings publishSettings) throws NullPointerException {
        return createSession(publishSettings, false);
    }

    /**
     * Always creates a push session with no Context; that null Context goes to NetworkMonitor when
     * the Publish is first created.
     */
    public int createSession(PublishSettings publishSettings, boolean isUseSchedule) throws NullPointerException {
        RecorderLogger.i(TAG, "createSession,isUseSchedule:" + isUseSchedule);
        return createSession(publishSettings, isUseSchedule, true, null);
    }

    /**
     * Requires publishSettings and a config from setConfig, and throws NullPointerException
     * otherwise. The Stats session is started only when scheduling is not used. With
     * creatPushSession, the Publish is created once and reused by later calls, and its settings
     * are replaced. A positive session id switches the state to PLAY_LIVE_INIT and registers this
     * object for callbacks. Without creatPushSession the method returns 0 and no Publish exists.
     */
    public int createSession(PublishSettings publishSettings, boolean isUseSchedule, boolean creatPushSession, Context context) throws NullPointerException {
        RecorderLogger.i(TAG, "createSession,isUseSchedule:" + isUseSchedule);
        if (publishSettings == null) {
            RecorderLogger.e(TAG, "Publishsetting is null");
            throw new NullPointerException("Publishsetting is null");
        }

        if (mLiveCloudConfig == null) {
            RecorderLogger.e(TAG, "LiveCloudConfig is null");
            throw new NullPointerException("LiveCloudConfig is null");
        }
        Map<String, String> mStats = new HashMap<>();
        mStats.put("module", "recorder");
        mStats.put("sdk_ver", LiveCloudRecorder.getVersion());
        if (creatPushSession) {
            mStats.put("so_ver", getNativeVersion());
        }

        if (!isUseSchedule) {
            Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(), mLiveCloudConfig.getCid(),
                    mLiveCloudConfig.getNet(), mLiveCloudConfig.getSn(), mStats);
        }

        int retSession = 0;
        RecorderLogger.i(TAG, "cid=" + mLiveCloudConfig.getCid());
        if (creatPushSession) {
            if (mPublish == null) {
                mPublish = new Publish();
                NetworkMonitor.getInstance().registerNetworkListener(context, mPublish);
            }
            this.mPublishSettings = publishSettings;
            retSession = mPublish.createPublishSesion(mPublishSettings);

            // A session id of zero or less leaves playState unchanged, so start() cannot proceed
            // from a fresh recorder.
            if (retSession > 0) {
                mPublish.setPublishCallBack(this);
                playState = PLAY_LIVE_INIT;
                RecorderLogger.d(TAG, "***playState：" + playState);
            }
        }
        return retSession;
    }

    public void setRecorderOutputImageCallBack(RecorderOutputImageCallBack recorderOutputImageCallBack) {
        RecorderLogger.i(TAG, "setRecorderOutputImageCallBack");
        this.recorderOutputImageCallBack = recorderOutputImageCallBack;
    }


    /**
     * Stores the data used by connect() on a resumed push, so it must be called before start().
     */
    public void setRespawn(String info, int len) {
        RecorderLogger.i(TAG, "setRespawn len=" + len);
        this.mInfo = info;
        this.mLen = len;
    }

    /**
     * Acts only in PLAY_LIVE_INIT, so a second call, or a call before createSession succeeds, does
     * nothing. It starts the timer and both inputs and moves to PLAY_LIVE_START before connect().
     * Frames keep being dropped until Publish reports connection.
     */
    public void start() {
        RecorderLogger.i(TAG, "start");
        if (playState == PLAY_LIVE_INIT) {
            if (mLiveCloudConfig != null) {
                Stats.pubOpen(mLiveCloudConfig.getSid());
            }
            initTimer();
            if (mVideoInput != null) {
                mVideoInput.start();
            }
            if (mAudioInput != null) {
                mAudioInput.start();
            }

            playState = PLAY_LIVE_START;
            connect();

            RecorderLogger.d(TAG, "***playState：" + playState);
        }
    }

    /**
     * Does not stop the session; stop() handles the inputs and Publish. It clears the shared
     * instance and shuts down the snapshot executor, so getSoftEncodeOutputImage must not be
     * called afterwards.
     */
    public void release() {
        RecorderLogger.i(TAG, "release");

        CpuUtils.uninitCpuInfo();
        playState = PLAY_LIVE_UNINIT;
        if (displayView != null) {
            displayView = null;
        }
        if (savePicThreadPool != null) {
            savePicThreadPool.shutdownNow();
            savePicThreadPool = null;
        }
        tempOutputImage = null;
        mCloudRecorder = null;
    }

    public synchronized void stop(final int reason) {
        stop(reason, false);
    }

    /**
     * Synchronized and guarded by PLAY_LIVE_STOP, so teardown runs once, and repeated calls only
     * cancel the timer again. Video input is stopped on the calling thread. Publish teardown with
     * its stats and scheduling cleanup runs on one new thread and audio teardown on another, so
     * the caller does not wait for either.
     */
    public synchronized void stop(final int reason, final boolean isSwithToHostin) {
        RecorderLogger.i(TAG, "--eof--stop---reason:" + reason + "-----isSwithToHostin:" + isSwithToHostin);
        if (playState != PLAY_LIVE_STOP) {
            playState = PLAY_LIVE_STOP;
            if (mVideoInput != null) {
                mVideoInput.stop();
                mVideoInput.unInit();
                mVideoInput = null;
            }

            if (mVideoInputCallBack != null) {
                mVideoInputCallBack = null;
            }
            // The Publish and session id are captured before mPublish is cleared, so the
            // background thread frees the session that was active at the call even if a new one is
            // created meanwhile.
            final int tmpSessionId = Publish.getSessionId();
            final Publish oldPublish = mPublish;
            mPublish = null;
            new Thread() {
                public void run() {
                    if (oldPublish != null) {
                        oldPublish.freePublishSesion(tmpSessionId, reason, isSwithToHostin);
                        NetworkMonitor.getInstance().unRegisterNetworkListener(mContext, oldPublish);
                    }
                    if (mLiveCloudConfig != null) {
                        Stats.pubDestroy(mLiveCloudConfig.getSid());

                        if (mResumePush == false) {
                            Schedule.scheduleDestroy(mLiveCloudConfig.getSid());
                        }

                        String sid = mLiveCloudConfig.getSid();
                        if (!TextUtils.isEmpty(sid)) {
                            Stats.sessionStop(sid);
                            Stats.sessionDestroy(sid);
                        }
                    }
                }
            }.start();
            new Thread() {
                public void run() {
                    if (mAudioInput != null) {
                        mAudioInput.stop();
                        mAudioInput.unInit();
                        mAudioInput = null;
                    }
                    if (mAudioInputCallBack != null) {
                        mAudioInputCallBack = null;
                    }
                }
            }.start();
        }
        unInitTimer();
    }

    /**
     * Moves to PLAY_LIVE_PAUSE, which makes every encode path drop frames. It discards the
     * AudioInput entirely and pauses Publish, but leaves the camera input running. resumeRecorder
     * undoes this only from the paused state.
     */
    public void pauseRecorder() {
        RecorderLogger.i(TAG, "LiveCloud ----pauseRecorder state=" + playState + " mAudioInput=" + mAudioInput);
        if (playState != PLAY_LIVE_PAUSE) {
            playState = PLAY_LIVE_PAUSE;
            if (mAudioInput != null) {
                mAudioInput.stop();
                mAudioInput.unInit();
                mAudioInput = null;
            }
            if (mPublish != null) {
                mPublish.pause();
            }
        }
    }

    /**
     * Pauses Publish without changing playState or touching the inputs, so input callbacks keep
     * calling encode while connected.
     */
    public void pausePublish() {
        if (mPublish != null) {
            RecorderLogger.i(TAG, "LiveCloud ----pausePublish()");
            mPublish.pause();
        }
    }

    public void resumePublish() {
        if (mPublish != null) {
            RecorderLogger.i(TAG, "LiveCloud----LiveCloudRecorder----resumePublish()");
            mPublish.resume();
        }
    }

    /**
     * Sets PLAY_STREAM_CONNECT directly rather than the state held before the pause. It starts
     * mAudioInput only if one exists again; after pauseRecorder, that needs resumeAudioRecorder or
     * resumeAudioRecord to have rebuilt it.
     */
    public void resumeRecorder() {
        RecorderLogger.i(TAG, "LiveCloud ----resumeRecorder state=" + playState + " mAudioInput=" + mAudioInput);
        if (playState == PLAY_LIVE_PAUSE) {
            playState = PLAY_STREAM_CONNECT;
            if (mAudioInput != null) {
                mAudioInput.setInputCallBack(mAudioInputCallBack);
                mAudioInput.start();
            }
            if (mPublish != null) {
                mPublish.resume();
            }
        }
    }


    /**
     * Discards the audio input without changing playState. It does nothing while paused, because
     * pauseRecorder has already discarded the input.
     */
    public void pauseAudioRecord() {
        RecorderLogger.i(TAG, "LiveCloud ----pauseAudioRecord state=" + playState + " mAudioInput=" + mAudioInput);
        if (playState != PLAY_LIVE_PAUSE) {
            if (mAudioInput != null) {
                mAudioInput.stop();
                mAudioInput.unInit();
                RecorderLogger.i(TAG, "LiveCloud ----pauseAudioRecord mAudioInput.unInit()");
                mAudioInput = null;
            }
        }
    }

    /**
     * Rebuilds, initialises and starts audio only when no AudioInput exists and encoding is
     * needed; an existing input is left as it is.
     */
    public void resumeAudioRecord() {
        if (isNeedAudioEncode()) {
            if (mAudioInput == null) {
                RecorderLogger.i(TAG, "LiveCloud ----resumeAudioRecord AudioInput()");
                mAudioInput = new AudioInput();
                initAudioInputCallBack();
                mAudioInput.init(mContext, mMediaSettings);
                mAudioInput.start();
            }
        }
    }

    /**
     * Pauses camera transport but keeps the camera input alive; it is skipped in PLAY_LIVE_PAUSE.
     */
    public void pauseVideoRecord() {
        RecorderLogger.i(TAG, "LiveCloud ----pauseVideoRecord state=" + playState + " mAudioInput=" + mAudioInput);
        if (playState != PLAY_LIVE_PAUSE) {
            if (mVideoInput != null) {
                mVideoInput.pauseTansport();
            }
        }

    }

    /**
     * Re-initialises the existing camera input with a new Camera stored into the shared
     * mMediaSettings, so setInput must have set that field. It does not start the input;
     * resumeVideoTransport does that.
     */
    public void resumeVideoRecord(Camera camera) {
        if (mVideoInput != null) {
            RecorderLogger.i(TAG, "LiveCloud ----LiveCloudRecorder-----resumeVideoRecord()");
            mMediaSettings.setCamera(camera);
            mVideoInput.init(mContext, mMediaSettings);
        }
    }

    /**
     * Restarts the existing audio input only; it builds nothing new.
     */
    public void resumeAudioTransport() {
        if (mAudioInput != null) {
            RecorderLogger.i(TAG, "LiveCloud ----LiveCloudRecorder-----resumeAudioTransport()");
            mAudioInput.start();
        }
    }

    /**
     * Restarts the existing camera input only; it builds nothing new.
     */
    public void resumeVideoTransport() {
        if (mVideoInput != null) {
            RecorderLogger.i(TAG, "LiveCloud ----LiveCloudRecorder-----resumeVideoTransport()");
            mVideoInput.start();
        }
    }

    /**
     * Needs createSession first, because setMediaSetting reports error 1000 when there is no
     * Publish. Type 2 sets up audio only. Type 0 creates the camera input, starts the camera
     * preview when a Camera is given, and adds audio when encoding is needed. Any other type only
     * records the context.
     */
    public void setInput(Context context, int type, Camera camera, MediaSettings mediaSettings) {
        if (mediaSettings == null) {
            RecorderLogger.e(TAG, "setInput() MediaSettings is null");
            throw new NullPointerException("MediaSettings is null");
        }
        RecorderLogger.i(TAG, "setInput inputVideoType=" + type);
        mContext = context;
        // 2: audio only
        if (type == 2) {
            mMediaSettings = mediaSettings;
            setMediaSetting(mMediaSettings);

            if (isNeedAudioEncode()) {
                if (mAudioInput == null) {
                    mAudioInput = new AudioInput();
                }
                initAudioInputCallBack();
                mAudioInput.init(context, mMediaSettings);
            }
            return;
        }
        // 0: camera
        if (type == 0) {
            if (mVideoInput == null) {
                mVideoInput = new CameraInput();
            }

            if (camera != null) {
                camera.startPreview();
            }
            setMediaSetting(mediaSettings);
            mediaSettings.setCamera(camera);
            initVideoInputCallBack();
            mMediaSettings = mediaSettings;
            mVideoInput.init(context, mMediaSettings);

            if (isNeedAudioEncode()) {
                if (mAudioInput == null) {
                    mAudioInput = new AudioInput();
                }
                initAudioInputCallBack();
                mAudioInput.init(context, mMediaSettings);
            }
        }
    }

    /**
     * Same setup as setInput, but with independent video and audio flags. It does not start the
     * camera preview, and audio is set up only when both isNeedAudio and the format check pass.
     */
    public void setInputAndRecord(Context context, boolean isNeedVideo, boolean isNeedAudio, Camera camera, MediaSettings mediaSettings) {
        if (mediaSettings == null) {
            RecorderLogger.e(TAG, "MediaSettings is null");
            throw new NullPointerException("MediaSettings is null");
        }
        mContext = context;
        mMediaSettings = mediaSettings;
        setMediaSetting(mMediaSettings);
        if (isNeedVideo) {
            if (mVideoInput == null) {
                mVideoInput = new CameraInput();
            }
            mediaSettings.setCamera(camera);
            initVideoInputCallBack();
            mVideoInput.init(context, mediaSettings);
        }

        if (isNeedAudio && isNeedAudioEncode()) {
            if (mAudioInput == null) {
                mAudioInput = new AudioInput();
            }
            initAudioInputCallBack();
            mAudioInput.init(context, mediaSettings);
        }
    }

    /**
     * Passes the settings to Publish for the current session. A missing session or null settings
     * (ret stays -1) and a non-zero native result are both reported as event 1000.
     */
    public void setMediaSetting(MediaSettings mediaSettings) {
        int ret = -1;
        if (mediaSettings != null && mPublish != null) {
            RecorderLogger.i(TAG, "setMediaSetting() MediaSettings=" + mediaSettings.toString());
            ret = Publish.setMediaSetting(mPublish.getSessionID(), mediaSettings);
        }
        if (ret != 0) {
            RecorderLogger.e(TAG, "setMediaSetting() ret=" + ret);
            if (mPublish != null) {
                doErrorCallback(mPublish.getSessionID(), 1000, ret, null);
            } else {
                doErrorCallback(0, 1000, ret, null);
            }
        }
    }

    public void setEncodeDataCallBack(RecordEncodeDataCallBack encodeDataCallBack) {
        this.encodeDataCallBack = encodeDataCallBack;
    }

    /**
     * Everything here, including the switch to PLAY_STREAM_CONNECT on event 7, happens only when
     * callBack is set, so without setCallBack no frame is ever encoded. Event 101 is also passed
     * to recorderStateCallBack.
     */
    @Override
    public void recorderState(int retSession, int recorderState, int errorCode, String errorMessage) {
        if (callBack != null) {
            RecorderLogger.i(TAG, "recorderState pubEvent=" + recorderState);
            callBack.recorderState(retSession, recorderState, errorCode, errorMessage);
            // 7: publish connected
            if (recorderState == 7) {
                playState = PLAY_STREAM_CONNECT;
                RecorderLogger.d(TAG, "***playState：" + playState);
            } else if (recorderState == 101) {
                if (recorderStateCallBack != null) {
                    recorderStateCallBack.recorderState(retSession, recorderState, errorCode);
                }
            }
        }

    }

    public void setRecorderStateCallBack(RecorderStateCallBack recorderStateCallBack) {
        this.recorderStateCallBack = recorderStateCallBack;
    }

    /**
     * Forwarded to the caller's callback, and ignored when none is set.
     */
    @Override
    @Deprecated
    public void snCallback(int type, String sn) {
        if (callBack != null) {
            callBack.snCallback(type, sn);
        }
    }

    /**
     * Returns the caller's answer, or 0 when no callback is set.
     */
    @Override
    public int onCheckInterrupt(int type) {
        if (callBack != null) {
            int check = callBack.onCheckInterrupt(type);
            return check;
        }
        return 0;
    }

    /**
     * Reports 0 when no session exists.
     */
    public int getAdjustBitrate() {
        int bitrate = 0;
        if (mPublish != null) {
            bitrate = mPublish.getAdjustBitrate();
        }
        RecorderLogger.i(TAG, "getAdjustBitrate=" + bitrate);

        return bitrate;
    }

    /**
     * The state is recorded only when a session exists, so otherwise getAutoAdjustState keeps its
     * old value. Any positive value enables auto adjustment.
     */
    public void setAutoAdjustState(int state) {
        RecorderLogger.i(TAG, "setAutoAdjustState=" + state);
        if (mPublish != null) {
            autoAdjustState = state > 0 ? true : false;
            mPublish.setAutoAdjust(autoAdjustState);
        }
    }

    public boolean getAutoAdjustState() {
        return autoAdjustState;
    }

    /**
     * Reports errors through the same recorderState method as normal events. Nothing is reported
     * or logged when callBack is null.
     */
    public void doErrorCallback(int retSession, int recorderState, int errorCode, String errorMessage) {
        if (callBack != null) {
            RecorderLogger.e(TAG, "LiveCloud:doErrorCallback():sessionId" + retSession + "--pubEvent:" + recorderState + "---param:" + errorCode + "---ctx:" + errorMessage);
            callBack.recorderState(retSession, recorderState, errorCode, errorMessage);
        }
    }

    /**
     * Returns the object that speedTimer refills on every sample, or null before the first sample;
     * its fields change on the timer thread.
     */
    public MediaTransportInfo getMediaTransportInfo() {

        return mMediaTransportInfo;
    }

    /**
     * Returns the KB/s from the last sample and sets the window for later samples, so a new type
     * takes effect from the next tick. Zero or a negative value means one second.
     */
    public int getUploadSpeed(int type) {

        if (type <= 0) {
            speedTime = 1;
        } else {
            speedTime = type;
        }

        return speed;
    }

    public int getFpsSpeed() {
        return fpsSpeed;
    }


    public int getPacketLossRate() {
        return packetLossRate;
    }


    public void setCallBack(RecorderCallBack callBack) {
        RecorderLogger.i(TAG, "setCallBack");
        this.callBack = callBack;
    }

    /**
     * Overrides the lifecycle directly. This changes whether inputs are encoded and which of
     * start, stop, pauseRecorder and resumeRecorder act.
     */
    public void setPlayState(int playState) {
        RecorderLogger.i(TAG, "LiveCloud-----setPlayState()----playState:" + playState);
        this.playState = playState;
    }

    public void setMute(boolean isMute) {
        RecorderLogger.i(TAG, "setMute=" + isMute);
        if (mAudioInput != null) {
            mAudioInput.setMute(isMute);
        }
    }

    /**
     * Returns -3 when there is no session; otherwise it returns Publish's status.
     */
    public int getLivePushStatus() {
        if (mPublish == null) {
            return -3;
        }
        return mPublish.getLivePushStatus();
    }

    /**
     * Parses the cloud-control JSON from CloudControlManager and applies it to Publish for all
     * sessions, skipping when parsing yields null. staticCreate calls it whenever usePublish is
     * true.
     */
    public static void setCloudControl() {
        RecorderLogger.i(TAG, "setCloudControl()");
        CloudControlPublisher config = CloudControlPublisher.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if (config != null) {
            RecorderLogger.i(TAG, "RecorderSettings： " + config.toString());
            Publish.setCloudontrol(config);
        }
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Static pass-through that needs no recorder instance or session.
     */
    public static boolean mp4Optimize(String mp4File, String mp4OptimizeFle) {
        return Publish.mp4Optimize(mp4File, mp4OptimizeFle);
    }

    /**
     * Reads mMediaSettings without a null check, so callers need setInput or setInputAndRecord to
     * have stored settings.
     */
    private boolean isNeedAudioEncode() {
        boolean ret = false;
        // PCM input (4096) that has to be encoded to AAC output (0)
        if (mMediaSettings.getInputAudioFormat() == 4096
                && mMediaSettings.getOutputAudioFormat() == 0) {
            ret = true;
        }
        RecorderLogger.i(TAG, "---isNeedAudioEncode():" + ret);
        return ret;
    }

    public static void setAppContextToPublish(Context context) {
        RecorderLogger.i(TAG, "setAppContextToPublish");
        Publish.setAppContextToPublish(context);
    }

    /**
     * Logs at most once every two seconds, however often the caller-fed inputs call it.
     */
    private void printVideoInputLog() {
        if (System.currentTimeMillis() - lastPrintLogTime > 2 * 1000) {
            lastPrintLogTime = System.currentTimeMillis();
            RecorderLogger.i(TAG, "LiveCloudRecorder  videoInput number: " + videoFrameNumber + ", audioInput number: " + audioFrameNumber);
        }
    }

    public int getPlayState() {
        return playState;
    }

    /**
     * Uses the push SDK by default.
     */
    public static LiveCloudRecorder staticCreate(boolean resumePush) {
        return staticCreate(resumePush, true);
    }

    /**
     * The Context is ignored; the result is the same shared instance as the other overloads.
     */
    public static LiveCloudRecorder staticCreate(Context context, boolean resumePush) {
        mCloudRecorder = staticCreate(resumePush);
        return mCloudRecorder;
    }

    /*
    * @param resumePush：是否断线续推
    *  @param usePublish：是否使用推流sdk
    * */
    public static LiveCloudRecorder staticCreate(boolean resumePush, boolean usePublish) {
        // resumePush takes effect only when the instance is first created; a later call with a
        // different value returns the existing recorder unchanged. isUsePublish and cloud control
        // are updated on every call. CPU info is initialised here and released in release().
        if (mCloudRecorder == null) {
            mCloudRecorder = new LiveCloudRecorder(resumePush);
        }
        Stats.coreOpenLuaLib("");
        Stats.coreOpenUdxLib("");
        if (usePublish) {
            setCloudControl();
        }
        isUsePublish = usePublish;
        Version.check("2.0.7.0");
        CpuUtils.initCpuInfo();

        return mCloudRecorder;
    }

    public void updateAvccExtraData(byte[] extra, int exlen) {
        if (mPublish != null) {
            RecorderLogger.d(TAG, "LiveCloudRecorder  updateAvccExtraData:inLen" + exlen);
            mPublish.updateAvccExtraData(extra, exlen);
        }
    }

    public void setCodecName(String inCodecName) {
        if (mPublish != null) {
            RecorderLogger.d(TAG, "LiveCloudRecorder  setCodecName:" + inCodecName);
            mPublish.setCodecName(inCodecName);
        }
    }

    /**
     * Returns whether a session existed to receive the setting.
     */
    public boolean setWaterMarkState(boolean enable) {
        if (mPublish != null) {
            mPublish.setWaterMarkState(enable);
            return true;
        }

        return false;
    }

    /**
     * Rejects marks without alpha, or with an odd width or height, by returning false. With a
     * non-zero rotate, the input is recycled and replaced by a rotated copy, and the parity check
     * applies to the rotated size. On success, the converted mark goes to Publish and the bitmap
     * is recycled, so callers must not use it afterwards.
     */
    public boolean addWaterMark(Bitmap mark, int x, int y, int rotate) {
        if (mPublish != null) {
            if (rotate != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotate, mark.getWidth() / 2f, mark.getHeight() / 2f);
                Bitmap rotateMark = Bitmap.createBitmap(mark, 0, 0, mark.getWidth(), mark.getHeight(), matrix, true);
                mark.recycle();
                mark = rotateMark;
            }

            boolean hasAlpha = mark.hasAlpha();

            if (!hasAlpha) {
                return false;
            }

            int width = mark.getWidth();
            int height = mark.getHeight();
            if (width % 2 != 0 || height % 2 != 0) {
                return false;
            }

            int[] argb = new int[width * height];
            mark.getPixels(argb, 0, width, 0, 0, width, height);

            // The main buffer holds width * height * 3 / 2 bytes and the second holds width *
            // height: for a 100 x 50 mark that is 7500 and 5000 bytes.
            byte[] data = new byte[width * height * 3 / 2];
            byte[] uData = new byte[width * height];

            WaterMarker.transformARGB2NV21(data, uData, argb, width, height);
            mark.recycle();

            mPublish.addWaterMark(data, uData, x, y, width, height);

            return true;
        }
        return false;
    }

    public boolean removeAllWaterMark() {
        if (mPublish != null) {
            mPublish.removeAllWaterMark();
            return true;
        }
        return false;
    }

    /**
     * Ignores null data. The length sent is the whole array, so callers cannot send part of a
     * buffer.
     */
    public void sendUserData(byte[] data, boolean resultFlag) {
        if (mPublish != null) {
            if (data == null) {
                return;
            }
            mPublish.sendUserData(data, data.length, resultFlag);
        }
    }


    public void updateResolutionRatio(int inWidth, int inHeight) {
        if (mPublish != null) {
            RecorderLogger.i(TAG, "LiveCloud-----updateResolutionRatio()----inWidth:" + inWidth + "-----inHeight:" + inHeight);
            mPublish.updateResolutionRatio(inWidth, inHeight);
        }
    }

    /**
     * The callback runs on the camera input's callback thread, and only for frames arriving while
     * connected.
     */
    public void setCloudPreviewCallback(CloudPreviewCallback cb) {
        mCloudPreviewCallback = cb;
    }

    /**
     * Null until an event 4 with protocol 2 or 3 has been received after prepare().
     */
    public String getScheduleCallbackEncodeType() {
        return mScheduleCallbackEncodeType;
    }

    public interface CloudPreviewCallback {
        void onPreviewFrame(byte[] data, int w, int h);
    }

    /**
     * Returns 0 without calling Publish when there is no session or stats are disabled. The test
     * call runs only after a non-negative start result.
     */
    public int StatStart(JStatInfo jstatInfo) {
        int ret = 0;
        if (mPublish != null && jstatInfo.isEnable()) {
            ret = mPublish.JStatStart(jstatInfo.getUid(), jstatInfo.getDevice(), jstatInfo.getSn(), jstatInfo.getInterval(), jstatInfo.getNotify());

            if (ret >= 0 && jstatInfo.isTest() == true) {
                mPublish.JStatTest();
            }
        }

        return ret;
    }

    /**
     * Uses encodeWithExtenddata2 only when extra data is present with a positive length, and plain
     * encode otherwise. The no-Publish fallback matches the other overloads.
     */
    public void videoInput(byte[] data, int dataLen, long timestamp, byte[] extra, int exlen, Constant.VideoFrameType frameType, long pts) {
        videoFrameNumber++;
        printVideoInputLog();

        if (mPublish != null) {

            if (playState == PLAY_STREAM_CONNECT) {
                if (extra != null && exlen > 0) {
                    Logger.d(TAG, "videoInput length=" + dataLen + ",extraDataLen==" + exlen + ",extraData length:" + extra.length);
                    mPublish.encodeWithExtenddata2(data, dataLen, extra, exlen, 1, timestamp, pts);
                } else {
                    Logger.d(TAG, "videoInput length=" + dataLen + ",extraDataLen==" + exlen);
                    mPublish.encode(data, dataLen, 1, timestamp, pts);
                }
            } else {
                if (Logger.LOG_ENABLE) {
                    RecorderLogger.d(TAG, "videoInput drop");
                }
            }
        } else {
            if (!isUsePublish) {
                if (encodeDataCallBack != null) {
                    encodeDataCallBack.onEncodeData(data, dataLen, timestamp, Constant.DataType.VIDEO, frameType);
                }
            }
        }

    }

    /**
     * Uses encodeWithExtenddata when the string is non-empty, and plain encode otherwise. Drops
     * follow the same playState rule as the other overloads.
     */
    public void videoInput(byte[] data, int dataLen, long timestamp, String encodeWithExtenddata, Constant.VideoFrameType frameType, long pts) {
        videoFrameNumber++;
        printVideoInputLog();

        if (mPublish != null) {
            if (playState == PLAY_STREAM_CONNECT) {
                if (!TextUtils.isEmpty(encodeWithExtenddata)) {
                    Logger.d(TAG, "videoInput length=" + dataLen + ",encodeWithExtenddata==" + encodeWithExtenddata);
                    mPublish.encodeWithExtenddata(data, dataLen, encodeWithExtenddata, 1, timestamp, pts);
                } else {
                    Logger.d(TAG, "videoInput length=" + dataLen + ",encodeWithExtenddata==" + encodeWithExtenddata);
                    mPublish.encode(data, dataLen, 1, timestamp, pts);
                }
            } else {
                if (Logger.LOG_ENABLE) {
                    RecorderLogger.d(TAG, "videoInput drop");
                }
            }
        } else {
            if (!isUsePublish) {
                if (encodeDataCallBack != null) {
                    encodeDataCallBack.onEncodeData(data, dataLen, timestamp, Constant.DataType.VIDEO, frameType);
                }
            }
        }

    }

    /**
     * Requests are throttled: after one accepted at 0 ms, calls up to 800 ms later are ignored,
     * and the next at 801 ms goes through. The task reads tempOutputImage and its size when it
     * runs on the executor, not at request time. If no frame was captured while connected, it
     * delivers null. recorderOutputImageCallBack must be set first.
     */
    public void getSoftEncodeOutputImage() {
        RecorderLogger.i(TAG, "---getSoftEncodeOutputImage()---");

        long currentTime = System.currentTimeMillis();

        if (currentTime - savePicTimeStamp <= 800) {
            return;
        }

        savePicTimeStamp = System.currentTimeMillis();


        savePicThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                recorderOutputImageCallBack.onOutputImage(tempOutputImage, 17, tempOutputImageWidth, tempOutputImageHeight);
            }
        });
    }

    public RecorderOutputImageCallBack getRecorderOutputImageCallBack() {
        return recorderOutputImageCallBack;
    }
}
