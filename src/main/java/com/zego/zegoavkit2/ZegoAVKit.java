/*
 * Wraps a native audio/video engine in a Java object. Public setters check their arguments, store
 * some of them in fields, and forward to the ZegoAVKitJNI singleton. The class also implements
 * ZegoLiveCallback_jni, so native events come back into it. The constructor registers this
 * instance as that callback target and creates a Handler on the main looper. Most incoming events
 * are posted through that handler, so listeners run on the UI thread. Audio frame hooks and
 * external-render buffer requests are answered on the calling thread instead, because they must
 * return a value. init stores credentials and context and starts native initialisation; unInit
 * clears the stored listeners, settings and pending publish-target callbacks before native
 * teardown.
 */
package com.zego.zegoavkit2;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.zego.zegoavkit2.callback.IZegoAudioPostpCallback;
import com.zego.zegoavkit2.callback.IZegoAudioPrepCallback2;
import com.zego.zegoavkit2.callback.IZegoAudioProcCallback;
import com.zego.zegoavkit2.callback.IZegoUpdatePublishTargetCallback;
import com.zego.zegoavkit2.callback.ZegoAVEngineCallback;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback2;
import com.zego.zegoavkit2.callback.ZegoAudioRouteCallback;
import com.zego.zegoavkit2.callback.ZegoDeviceEventCallback;
import com.zego.zegoavkit2.callback.ZegoExternalRenderCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback2;
import com.zego.zegoavkit2.callback.ZegoLiveCallback_jni;
import com.zego.zegoavkit2.callback.ZegoLiveEventCallback;
import com.zego.zegoavkit2.callback.ZegoNetTypeCallback;
import com.zego.zegoavkit2.callback.ZegoRealtimeSequentialDataCallback;
import com.zego.zegoavkit2.entities.ZegoPlayStats;
import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import com.zego.zegoavkit2.entity.ZegoAudioRecordConfig;
import com.zego.zegoavkit2.entity.ZegoCodecCapabilityInfo;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;
import com.zego.zegoavkit2.entity.ZegoUser;
import com.zego.zegoavkit2.utils.ZegoLogUtil;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Two generations of live listeners coexist. Whenever mZegoLiveCallback2 is non-null it receives
 * the live events. The older mZegoLiveCallback is used only when the newer one is null. For
 * capture, publish and local-snapshot events, the older one only gets channel 0, because its
 * methods take no channel. The single-argument or channel-less overloads below mostly forward to
 * the channel variants with channel 0.
 */
public class ZegoAVKit implements ZegoLiveCallback_jni {
    /**
     * 日志等级，0:严重

     **/
    public static final int LOG_LEVEL_GRIEVOUS = 0;
    /**
     * 日志等级，1:错误

     **/
    public static final int LOG_LEVEL_ERROR = 1;
    /**
     * 日志等级，2:警告

     **/
    public static final int LOG_LEVEL_WARNING = 2;
    /**
     * 日志等级，3:一般

     **/
    public static final int LOG_LEVEL_GENERIC = 3;
    /**
     * 日志等级，4:调试

     **/
    public static final int LOG_LEVEL_DEBUG = 4;
    /**
     * 实时模式：摄像头模式

     **/
    public static final int LIVE_MODE_CAMERA = 1;
    /**
     * 实时模式：屏幕采集模式

     **/
    public static final int LIVE_MODE_SCREEN_CAPTURE = 2;

    /**
     * 日志文件最大字节数

     **/
    public static final int LOG_FILE_MAX_SIZE = (3 * 1024 * 1024);

    /**
     * ZEGO AV Kit运行环境上下文
     */
    private static SDKContext mSDKContext;

    /*包含媒体回调和其他回调*/
    private ZegoLiveCallback mZegoLiveCallback = null;
    /**
     * Newer live-event listener, and the preferred target in every dispatch method that knows both
     * generations. Several events reach only this listener: play stats, preview and send first
     * frames, and the encoder and decoder events.
     */
    private ZegoLiveCallback2 mZegoLiveCallback2 = null;
    /*外部渲染回调*/
    private ZegoExternalRenderCallback mZegoExternalRenderCallback = null;
    /*音频录制数据回调*/
    @Deprecated
    private ZegoAudioRecordCallback mZegoAudioRecordCallback = null;
    /**
     * Newer audio record listener, set through the ZegoAudioRecordCallback2 overload.
     * onAudioRecordCallback prefers it and passes it the type argument, which the deprecated
     * listener never receives.
     */
    private ZegoAudioRecordCallback2 mZegoAudioRecordCallback2 = null;
    /**
     * Receives onLiveEvent with its event code and info map, always through the main-thread
     * handler.
     */
    private ZegoLiveEventCallback mZegoLiveEventCallback = null;
    /*输入设备回调*/
    private ZegoDeviceEventCallback mZegoDeviceEventCallback = null;
    /*SDK内部 AV Engine的内部事件通知回调: AVEngine 启动，停止*/
    private volatile ZegoAVEngineCallback mZegoAVEngineCallback = null;
    /**
     * Audio route listener. Its setter also turns native route notifications on for a non-null
     * value and off for null.
     */
    private ZegoAudioRouteCallback mZegoAudioRouteCallback = null;
    /**
     * Network type listener. Its setter switches native net-type notifications on or off to match
     * whether it is null.
     */
    private ZegoNetTypeCallback mZegoNetTypeCallback = null;
    /**
     * Realtime sequential data listener. Received data goes to it on the calling thread, while
     * send results are posted to the main thread.
     */
    private ZegoRealtimeSequentialDataCallback mZegoRealtimeSequentialDataCallback = null;
    /**
     * Context given to init. It is kept so that log setup and native initialisation can be
     * repeated by reInitAvKit, and unInit clears it.
     */
    private Context mContext = null;
    /*音频后处理回调*/
    private volatile IZegoAudioPostpCallback mZegoAudioPostpCB = null;
    /*音频前处理回调*/
    private volatile IZegoAudioPrepCallback2 mAudioPrepCBNew = null;
    /*音频处理回调*/
    private volatile IZegoAudioProcCallback mAudioProcCB = null;
    /*publish state change callbacks*/
    private Map<Integer, IZegoUpdatePublishTargetCallback> mMapUpdatePublishTargetCallback;

    /**
     * Value reported by getLiveMode; unInit resets it to LIVE_MODE_CAMERA.
     */
    private int mLiveMode = LIVE_MODE_CAMERA;
    /**
     * App id as accepted by init, at most 0xFFFFFFFF. It is handed to native code cast to int, so
     * 0xFFFFFFFF arrives there as -1.
     */
    private long mAppID = 0;
    /**
     * Sign bytes from init, kept next to the app id so that reInitAvKit can call initAVKit again
     * with the same values. unInit sets it back to null.
     */
    private byte[] mAppSign = null;
    /**
     * Log directory as last resolved by createLog: the caller's path, or the ZegoLogUtil default
     * when that path was empty. init passes it on, so a directory set through setLogDirAndSize
     * before init survives init.
     */
    private String mLogDir = null;
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. init forwards this unless setLogDirAndSize or setLogLevel
     * stored another size first; unInit restores the same value.
     */
    private int mLogSize = 1024 * 1024 * 5;          // default 5 MB
    /**
     * Log subfolder, stored exactly as given, null included, and passed to native code together
     * with directory and size.
     */
    private String mLogSubFolder = null;
    /**
     * AV config most recently applied to channel 0. setAVConfig stores only channel 0's config,
     * and reInitAvKit applies it again after native init.
     */
    private ZegoAvConfig mZegoAvConfig = null;
    /**
     * Screen capture factory held as a plain Object. setMediaProjection reaches its
     * setMediaProjection method by reflection and returns false while this is null.
     */
    private Object mZegoScreenCaptureFactory = null;
    private boolean mUseTestEnv = false;              // whether to use test environment
    /**
     * Business type last given to setBusinessType. reInitAvKit replays it and unInit resets it to
     * 0.
     */
    private int mBusinessType = 0;
    private int mCamType = -1;
    /**
     * Handler on the main looper. Every posted listener call runs on the main thread, whichever
     * thread the native callback came in on.
     */
    private Handler mUIHandler;
    /**
     * JNI bridge singleton. Instance calls go through this reference, while many methods below
     * call static methods of the same class directly.
     */
    private ZegoAVKitJNI mZegoAVKitJNI;

    /**
     * Supplies the two inputs setSDKContext needs: the Application and the native library path.
     * Both are handed to ZegoAVKitJNI.ensureSoLoaded.
     */
    public interface SDKContext {
        /**
         * 返回zegoavkit.so所在本地路径全名

         **/
        String getSoFullPath();

        /**
         * Application passed to the native library loader together with the path from
         * getSoFullPath.
         */
        Application getAppContext();
    }

    /**
     * Wires the instance to native code before any setter is used. It takes the JNI singleton,
     * registers itself as the receiver of ZegoLiveCallback_jni events, and prepares the
     * main-thread handler and the publish-target table.
     */
    public ZegoAVKit() {
        /*注册缺省回调*/
        mZegoAVKitJNI = ZegoAVKitJNI.getInstance();
        // Native events, audio frame hooks and external buffer requests arrive through the
        // ZegoLiveCallback_jni methods of the object registered here.
        mZegoAVKitJNI.setZegoLiveCallback_jni(this);
        mUIHandler = new Handler(Looper.getMainLooper());
        // Synchronized map. The add and delete methods put entries from the caller's thread, and
        // onUpdatePublishTargetState removes them when results come back, possibly on a different
        // thread.
        mMapUpdatePublishTargetCallback = Collections.synchronizedMap(new HashMap<Integer, IZegoUpdatePublishTargetCallback>());
    }

    /**
     * Resolves the log directory, stores directory, size and subfolder in fields, then hands all
     * of them with the context to native code and returns its boolean. Example: with logdir null
     * or "" the path comes from ZegoLogUtil.getLogPath(context), and that resolved path stays in
     * mLogDir for later calls.
     */
    private boolean createLog(Context context, String logdir, int logsize, String logSubFolder) {
        boolean ret;
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the default path.
        if (!TextUtils.isEmpty(logdir))
            mLogDir = logdir;
        else
            mLogDir = ZegoLogUtil.getLogPath(context);
        mLogSubFolder = logSubFolder;
        mLogSize = logsize;
        // Despite the method name, no level is passed here; only directory, size, subfolder and
        // context reach native code.
        ret = mZegoAVKitJNI.setLogLevel(mLogDir, logsize, mLogSubFolder, context);
        return ret;
    }

    /**
     * Repeats initialisation from stored state. Business type, test environment and log settings
     * are replayed first, then initAVKit runs with the saved app id, sign and context. After that
     * the saved channel-0 AV config is applied again and AEC is set from the flag.
     */
    private void reInitAvKit(boolean flag) {
        setBusinessType(mBusinessType);
        setTestEnv(mUseTestEnv);
        //set log size ,dir and context
        setLogInfoInner(mContext, mLogDir, mLogSize, mLogSubFolder);
        //initAvKit sdk
        mZegoAVKitJNI.initAVKit((int) mAppID, mAppSign, mContext, this.getClass().getClassLoader());
        // mZegoAvConfig is null before any channel-0 setAVConfig call and after unInit; in those
        // cases no config is applied again.
        if (mZegoAvConfig != null) {
            setAVConfig(mZegoAvConfig);
        }
        ZegoAVKitJNI.enableAEC(flag);
    }

    /**
     * <br><strong>接口描述:</strong>
     * <hr>选定音频输入输出设备
     *
     * @param deviceType    输入或输出设备 0 input 1 output
     * @param deviceID    对应deviceType的设备ID
     * @return true表示成功，false表示失败

     **/
    @TargetApi(23)
    public static boolean setAudioDevice(int deviceType, String deviceID) {
        // Only 0 (input) and 1 (output) are accepted. Any other type is logged as a warning and
        // rejected before native code is reached.
        if (deviceType != 0 && deviceType != 1) {
            Log.w("ZEGO", String.format("deviceType: %d invalid when setAudioDevice", deviceType));
            return false;
        }
        return ZegoAVKitJNI.setAudioDevice(deviceType, deviceID);
    }

    /**
     * setDummyCaptureImagePath
     */
    public static boolean setDummyCaptureImagePath(String imagePath, int channel) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setDummyCaptureImagePath], imagePath:" + imagePath + "; chn: " + channel);
        // The native call's outcome isn't returned: this overload reports true for any path,
        // including the empty one that the Uri overload passes for null.
        ZegoAVKitJNI.setDummyCaptureImagePath(imagePath, channel);
        return true;
    }

    /**
     * 设置日志目录、大小和子目录，logDir为空时使用默认日志路径
     *
     * @param context
     * @param logDir
     * @param logSize
     * @param logSubFolder
     * @return true if success, else, false
     */
    private boolean setLogInfoInner(Context context, String logDir, int logSize, String logSubFolder) {
        // Common path for init, setLogDirAndSize, setLogLevel and reInitAvKit. The arguments are
        // logged before validation, so rejected calls still leave a trace.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogInfoInner], context:" + context + ", logDir:" + logDir + ", logSize: " + logSize + ", subFolder: " + logSubFolder);
        // A null context rejects the call before createLog runs, so the stored directory, size and
        // subfolder keep their previous values.
        if (context == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogInfoInner] invalid params, context is null");
            return false;
        }
        return createLog(context, logDir, logSize, logSubFolder);
    }

    /**
     * 设置预览水印的相对位置
     * <p>
     * left-top-right-bottom 四个值的范围[0.0-1.0]
     * 注意事项:<br>
     * 需要调用@link setWaterMarkImagePath()生效
     *
     * @param rect 水印的相对位置
     * @return true表示设置成功，返回false表示设置失败

     **/
    public static boolean setPreviewWaterMarkRect(Rect rect) {
        // Channel 0 shortcut. The channel overload rejects a null rect and otherwise reports true.
        return setPreviewWaterMarkRect(rect, 0);
    }

    /**
     * 设置直播水印的相对位置
     * <p>
     * left-top-right-bottom 四个值的范围[0.0-1.0]
     * 注意事项:<br>
     * 需要调用@link setWaterMarkImagePath()生效
     *
     * @param rect 水印的相对位置
     * @return true表示设置成功，返回false表示设置失败

     **/
    public static boolean setPublishWaterMarkRect(Rect rect) {
        // Channel 0 shortcut for the publish watermark. A null rect is rejected by the overload.
        return setPublishWaterMarkRect(rect, 0);
    }

    /**
     * 设置SDKContext，SDK运行
     *
     * @param context sdkContext
     * @return 错误码, 0 表示正常
     */
    public static int setSDKContext(SDKContext context) {
        // Static, so the context is shared by every instance. It is stored before the library load
        // is attempted, and stays stored even when loading fails.
        int licenseErrCode = 0;
        mSDKContext = context;

        // A null context throws NullPointerException here. Result codes: negative means the load
        // failed and is logged as an error, positive means a reload succeeded, and 0 passes
        // silently. The code is returned unchanged in all three cases.
        licenseErrCode = ZegoAVKitJNI.ensureSoLoaded(context.getAppContext(), context.getSoFullPath());
        if (licenseErrCode < 0) {
            Log.e("Java_ZegoAVKit", "load zegoavkit native library failed, errorCode: " + licenseErrCode);
        }
        if (licenseErrCode > 0) {
            Log.v("Java_ZegoAVKit", "Reload zegoavkit native library success with code: " + licenseErrCode);
        }
        return licenseErrCode;
    }

    public static boolean setWaterMarkImagePath(String path) {
        // Channel 0 shortcut. The channel overload rejects null or empty paths.
        return setWaterMarkImagePath(path, 0);
    }

    /**
     * 激活或者不激活视频（传流）<br>
     * 通过控制streamIdex是0开始，第0路流对应streamID数组的第0个<br>
     * activateVideoPlayStream(0,true)对应streamID[0]
     *
     * @param streamIndex 0 开始
     * @param active      true发流，false不发流
     * @return 0表示成功；其他表示失败
     */
    public int activateVideoPlayStream(int streamIndex, boolean active) {
        // Returns the native int status directly, 0 meaning success. No index check is made here,
        // unlike the view-index methods further down.
        return mZegoAVKitJNI.activateVideoPlayStream(streamIndex, active);
    }

    /**
     * 添加转推目标，结果通过callback通知
     *
     * @param targetURL
     * @param streamID
     * @param callback
     * @return true表示请求已发出，false表示失败
     */
    public boolean addPublishTarget(String targetURL, String streamID, IZegoUpdatePublishTargetCallback callback) {
        // A callback is required because the outcome arrives later through
        // onUpdatePublishTargetState, matched by the sequence number returned below.
        if (callback == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_addPublishTarget] failed, callback is null");
            return false;
        }

        // The native call returns a sequence number for this request, or -1 when the request could
        // not be issued; on -1 nothing is registered.
        int seq = ZegoAVKitJNI.addPublishTarget(targetURL, streamID);
        if (-1 != seq) {
            // A pending entry with the same seq is only logged and then replaced by the new
            // callback, so the earlier callback is never notified.
            if (null != mMapUpdatePublishTargetCallback.get(seq)) {
                ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_addPublishTarget], unfinished add publish target, seq:" + seq);
            }
            // Registered only after the native call has returned a valid seq.
            // onUpdatePublishTargetState removes the entry by the same key.
            mMapUpdatePublishTargetCallback.put(seq, callback);
        } else {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_addPublishTarget] failed, seq:" + seq);
            return false;
        }

        return true;
    }

    /**
     * Mirrors addPublishTarget, with the same null check, the same -1 test and the same table. Add
     * and delete requests therefore share one seq-keyed map of pending callbacks.
     */
    public boolean deletePublishTarget(String targetURL, String streamID, IZegoUpdatePublishTargetCallback callback) {
        if (callback == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_deletePublishTarget] failed, callback is null");
            return false;
        }

        int seq = ZegoAVKitJNI.deletePublishTarget(targetURL, streamID);
        if (-1 != seq) {
            if (null != mMapUpdatePublishTargetCallback.get(seq)) {
                ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_deletePublishTarget], unfinished delete publish target, seq:" + seq);
            }
            mMapUpdatePublishTargetCallback.put(seq, callback);
        } else {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_deletePublishTarget] failed, seq:" + seq);
            return false;
        }

        return true;
    }

    /**
     * dequeue获取Buffer，可用于写原始数据
     *
     * @param channel   channel
     * @param sizeBytes sizeBytes
     * @param timeout   timeout
     * @return BufferId，未设置回调时返回0
     */
    @Override
    public int dequeueInputBuffer(int channel, int sizeBytes, int timeout) {
        // Answered synchronously on the native caller's thread, because a buffer id must be
        // returned. Without an external render listener the id is 0.
        if (mZegoExternalRenderCallback != null)
            return mZegoExternalRenderCallback.dequeueInputBuffer(channel, sizeBytes, timeout);
        return 0;
    }

    /**
     * 开启/关闭美颜
     *
     * @param feature 美颜特性
     * @return false(设置失败)或者true(设置成功)
     */
    public boolean enableBeautifying(int feature) {
        // Channel 0 form. The two-argument overload further down forwards the same call for any
        // channel.
        return mZegoAVKitJNI.enableBeautifying(feature, 0);
    }

    /**
     * 打开或关闭摄像头的采集<br>
     * enableCamera
     *
     * @param enable true:启用摄像头采集, false:禁用摄像头采集
     * @return true表示设置成功，false表示设置失败
     */
    public boolean enableCamera(boolean enable) {
        // Channel 0 form of enableCamera(enable, channel).
        return mZegoAVKitJNI.enableCamera(enable, 0);
    }

    /**
     * enableCaptureMirror
     *
     * @param enable enable
     * @return true表示设置成功，false表示设置失败
     */
    public boolean enableCaptureMirror(boolean enable) {
        // Channel 0 form of enableCaptureMirror(enable, channel).
        return mZegoAVKitJNI.enableCaptureMirror(enable, 0);
    }

    /**
     * 开关本地视频预览镜像<br>
     * enablePreviewMirror
     *
     * @param enable true打开本地预览镜像，false关闭本地预览镜像
     * @return true表示设置成功，false表示设置失败
     */
    public boolean enablePreviewMirror(boolean enable) {
        return mZegoAVKitJNI.enablePreviewMirror(enable, 0);
    }

    /**
     * 是否开启码率控制<br>
     * enableRateControl
     *
     * @param enable enable
     * @return false表示失败；true表示成功
     */
    public boolean enableRateControl(boolean enable) {
        // Channel 0 form of enableRateControl(enable, channel).
        return mZegoAVKitJNI.enableRateControl(enable, 0);
    }

    /**
     * enableRemoteViewMirror
     *
     * @param enable    true打开远程视频镜像，false关闭远程视频镜像
     * @param viewIndex viewIndex
     * @return true表示设置成功，false表示设置失败
     */
    public boolean enableRemoteViewMirror(boolean enable, int viewIndex) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_enableRemoteViewMirror], " + " enable:" + enable + ", index:" + viewIndex);

        // View indices are zero-based. A negative one is logged and rejected here and never passed
        // to native code.
        if (viewIndex < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_enableRemoteViewMirror] invalid params, index < 0");
            return false;
        }
        return mZegoAVKitJNI.enableRemoteViewMirror(enable, viewIndex);
    }

    /**
     * 控制闪光灯打开或关闭<br>
     * enableTorch
     *
     * @param enable true打开闪光灯，false关闭闪光灯

     **/
    public boolean enableTorch(boolean enable) {
        // Channel 0 form of enableTorch(enable, channel).
        return mZegoAVKitJNI.enableTorch(enable, 0);
    }

    /**
     * 开启通道流控
     *
     * @param reason
     * @param enable
     */
    public void enableTrafficControl(int reason, boolean enable) {
        // Static JNI call with channel 0. There is no return value, so failure isn't reported.
        ZegoAVKitJNI.enableTrafficControl(reason, enable, 0);
    }

    /**
     * 获取帧Buffer，可用于写原始数据
     *
     * @param id BufferId
     * @return 帧Buffer
     */
    @Override
    public ByteBuffer getInputBuffer(int id) {
        // Null when no external render listener is set, which matches the 0 id that
        // dequeueInputBuffer gives in the same case.
        if (mZegoExternalRenderCallback != null)
            return mZegoExternalRenderCallback.getInputBuffer(id);
        return null;
    }

    /**
     * getRemoteSoundLevel
     *
     * @param viewIndex viewIndex
     * @return 声音大小
     */
    public float getRemoteSoundLevel(int viewIndex) {
        // A negative index returns 0.0f without asking native code.
        if (viewIndex < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_getRemoteSoundLevel] invalid params, index < 0");
            return 0.0f;
        }
        return mZegoAVKitJNI.getRemoteSoundLevel(viewIndex);
    }

    /**
     * 获取视频编码（CodecID）能力的列表<br>
     * getVideoCodecCapabilityList
     *
     * @return 能力列表，无结果时为空数组
     */
    public ZegoCodecCapabilityInfo[] getVideoCodecCapabilityList() {
        // Native code returns entries separated by ';', each holding codecId and isHardware
        // separated by ','. Example: "0,1;2,0" yields two infos, one with codecId 0 and isHardware
        // 1, the other with codecId 2 and isHardware 0.
        String infoStr = mZegoAVKitJNI.getVideoCodecCapabilityList();
        // A null or empty string yields an empty array, never null.
        if (infoStr == null || infoStr.length() == 0) {
            return new ZegoCodecCapabilityInfo[0];
        }
        // String.split drops trailing empty pieces, so a trailing ';' adds no entry. An entry
        // without a comma throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
        // NumberFormatException.
        String[] infoStrCode = infoStr.split(";");
        ZegoCodecCapabilityInfo[] codecArray = new ZegoCodecCapabilityInfo[infoStrCode.length];
        for (int i = 0; i < infoStrCode.length; i++) {
            String[] tempStr = infoStrCode[i].split(",");
            codecArray[i] = new ZegoCodecCapabilityInfo();
            codecArray[i].codecId = Integer.parseInt(tempStr[0]);
            // Fields after the second comma-separated value are ignored.
            codecArray[i].isHardware = Integer.parseInt(tempStr[1]);
        }
        return codecArray;
    }

    /**
     * 初始化SDK
     *
     * @param appID       AppID<br>
     * @param signKey     SignKey<br>
     *                    SignKey是一个byte[]类型的字节流
     * @param context     Context
     * @return true表示初始化成功，false表示初始化失败
     */
    public boolean init(long appID, byte[] signKey, Context context) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_init], appID:" + appID + ", appSign:" + signKey + ", context:" + context);
        // The native library's version() is compared with a fixed string in this class, and any
        // mismatch throws RuntimeException. This check comes before argument validation, so valid
        // arguments don't help a mismatched library.
        if (!"6.17.1.26163".equals(version())) {
            throw new RuntimeException("[ZEGO] The version of SDK jar and native shared library (.so) does not match!");
        }
        // App ids above 0xFFFFFFFF (4,294,967,295) and a null context are rejected before any
        // field is changed.
        if ((appID > 0xFFFFFFFFL) || context == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_init] invalid params, context is null or appID overflow");
            return false;
        }
        // Context, id and sign are stored before native init so that reInitAvKit can repeat it
        // later.
        mContext = context;
        mAppID = appID;
        mAppSign = signKey;
        // Log setup runs before initAVKit, using directory, size and subfolder set earlier or the
        // defaults. Its result doesn't affect what init returns.
        setLogInfoInner(context, mLogDir, mLogSize, mLogSubFolder);

        // The long id is narrowed to int with the same 32 bits: 4,000,000,000 arrives as
        // -294,967,296. This class's class loader is passed along.
        return mZegoAVKitJNI.initAVKit((int) appID, signKey, context, this.getClass().getClassLoader());
    }

    /**
     * 登陆直播频道<br>
     * 登陆结果会通过事件通知onLoginChannel<br>
     *
     * @param user        登陆用户信息
     * @param liveChannel 直播直播频道名称
     * @return true表示设置成功，false表示设置失败。

     **/
    public boolean loginChannel(ZegoUser user, String liveChannel) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_loginChannel], user:" + user + ", liveChannel:" + liveChannel);
        // Only the user is checked. The channel name goes to native code as given, together with a
        // fixed numeric argument, and the outcome comes later through onLoginChannel.
        if (user == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_loginChannel] invalid params, user is null");
            return false;
        }
        return mZegoAVKitJNI.loginChannel(user.getUserId(), user.getUserName(), liveChannel, 32);
    }

    /**
     * 停止或恢复发音频流<br>
     * muteAudioPublish
     *
     * @param mute true停止，false恢复
     * @return 0表示成功；其他表示失败
     */
    public int muteAudioPublish(boolean mute) {
        // Channel 0 form. Returns the native int status, 0 meaning success.
        return muteAudioPublish(mute, 0);
    }

    /**
     * 停止或恢复发视频流<br>
     * muteVideoPublish
     *
     * @param mute true停止，false恢复
     * @return 0表示成功；其他表示失败
     */
    public int muteVideoPublish(boolean mute) {
        // Channel 0 form of muteVideoPublish(mute, channel).
        return muteVideoPublish(mute, 0);
    }

    /**
     * onAVEngineStart.
     */
    @Override
    public void onAVEngineStart() {
        // The listener is read once into a local. The one present now is invoked on the main
        // thread, even if it is replaced or cleared before the posted Runnable runs.
        final ZegoAVEngineCallback callback = mZegoAVEngineCallback;
        if (null != callback) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAVEngineStart();
                }
            });
        }
    }

    /**
     * onAVEngineStop.
     */
    @Override
    public void onAVEngineStop() {
        // Same read-once-then-post pattern as onAVEngineStart.
        final ZegoAVEngineCallback callback = mZegoAVEngineCallback;
        if (null != callback) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAVEngineStop();
                }
            });
        }
    }

    /**
     * 提供音频后处理回调
     *
     * @param audioFrame audioFrame
     * @param streamID   streamID
     * @return 处理后的音频帧
     */
    @Override
    public ZegoAudioFrame onAudioPostp(ZegoAudioFrame audioFrame, String streamID) {
        // Runs on the native caller's thread, not posted, because the processed frame must be
        // returned. Without a listener the input frame is returned unchanged. The volatile field
        // is read once, so clearing it concurrently can't break the call between check and use.
        IZegoAudioPostpCallback callback = mZegoAudioPostpCB;
        return callback != null ? callback.onAudioPostp(audioFrame, streamID) : audioFrame;
    }

    /**
     * 接收新提供音频前处理回调
     *
     * @param audioFrame
     * @return 处理后的音频帧
     */
    @Override
    public ZegoAudioFrame onAudioPrepNew(ZegoAudioFrame audioFrame) {
        // Same pass-through rule as onAudioPostp: a null listener returns the frame exactly as
        // received.
        IZegoAudioPrepCallback2 callback = mAudioPrepCBNew;
        return callback != null ? callback.onAudioPrep(audioFrame) : audioFrame;
    }

    /**
     * 接收音频处理回调
     *
     * @param audioFrame
     * @return 处理后的音频帧
     */
    @Override
    public ZegoAudioFrame onAudioProc(ZegoAudioFrame audioFrame) {
        // Same synchronous pass-through: the frame goes back untouched when no listener is set.
        IZegoAudioProcCallback callback = mAudioProcCB;
        return callback != null ? callback.onAudioProc(audioFrame) : audioFrame;
    }

    /*音频录制回调*/
    @Override
    public void onAudioRecordCallback(final byte[] data, final int sampleRate, final int channelCount, final int bitDepth, final int type) {
        // The newer listener wins. When it is set, the deprecated one receives nothing even if it
        // is registered too.
        final ZegoAudioRecordCallback2 callback2 = mZegoAudioRecordCallback2;
        if (null != callback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // type reaches only the newer listener; the deprecated interface takes the
                    // other four values.
                    callback2.onAudioRecordCallback(data, sampleRate, channelCount, bitDepth, type);
                }
            });
        } else {
            // Used only when no ZegoAudioRecordCallback2 is set; it is captured now and called
            // later on the main thread.
            final ZegoAudioRecordCallback callback = mZegoAudioRecordCallback;
            if (null != callback) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAudioRecordCallback(data, sampleRate, channelCount, bitDepth);
                    }
                });
            }
        }
    }

    /**
     * 系统音频输出通道改变回调
     *
     * @param route
     */
    @Override
    public void onAudioRouteChange(final int route) {
        // Native route notifications are switched on only when setZegoAudioRouteCallback gets a
        // non-null listener. The route value is passed on unchanged.
        final ZegoAudioRouteCallback callback = mZegoAudioRouteCallback;
        if (null != callback) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onAudioRouteChange(route);
                }
            });
        }
    }

    /*第一帧事件*/
    @Override
    public void onCaptureVideoFirstFrame(final int channel) {
        // This check only avoids posting when neither listener exists. Which listener is called is
        // decided inside run(), where the fields are read again on the main thread.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onCaptureVideoFirstFrame(channel);
                    } else {
                        // The legacy listener has no channel parameter, so only channel 0 reaches
                        // it. A first frame on channel 1 reaches nobody unless mZegoLiveCallback2
                        // is set.
                        if (mZegoLiveCallback != null && channel == 0) {
                            mZegoLiveCallback.onCaptureVideoFirstFrame();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCaptureVideoSizeChanged(final int width, final int height, final int channel) {
        // Same routing as onCaptureVideoFirstFrame. The legacy listener gets width and height
        // through onCaptureVideoSize, for channel 0 only.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onCaptureVideoSizeChanged(width, height, channel);
                    } else {
                        if (mZegoLiveCallback != null && channel == 0) {
                            mZegoLiveCallback.onCaptureVideoSize(width, height);
                        }
                    }
                }
            });
        }
    }

    /*输入设备回调*/
    @Override
    public void onDeviceError(final String deviceName, final int errorCode) {
        // Device name and error code reach the listener unchanged, on the main thread.
        final ZegoDeviceEventCallback callback = mZegoDeviceEventCallback;
        if (null != callback) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDeviceError(deviceName, errorCode);
                }
            });
        }
    }

    /*直播事件通知*/
    @Override
    public void onLiveEvent(final int event, final HashMap<String, String> infoMap) {
        // The info map from native code is passed to the listener as is, on the main thread.
        final ZegoLiveEventCallback callback = mZegoLiveEventCallback;
        if (null != callback) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onLiveEvent(event, infoMap);
                }
            });
        }
    }

    @Override
    public void onLogWillOverwrite() {
        // No channel is involved, so the legacy listener gets this event whenever the newer one is
        // absent.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onLogWillOverwrite();
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onLogWillOverwrite();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onLoginChannel(final String liveChannel, final int errorCode) {
        // Result of loginChannel. The error code is forwarded unchanged, preferring the newer
        // listener.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onLoginChannel(liveChannel, errorCode);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onLoginChannel(liveChannel, errorCode);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onMixStreamConfigUpdate(final int errorCode, final String streamID, final HashMap<String, Object> info) {
        // Both listener generations share this signature, so precedence is the only difference
        // between them.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onMixStreamConfigUpdate(errorCode, streamID, info);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onMixStreamConfigUpdate(errorCode, streamID, info);
                        }
                    }
                }
            });
        }
    }

    /**
     * @param type
     */
    @Override
    public void onNetTypeChange(final int type) {
        // Captured at post time. This event needs a listener set through setZegoNetTypeCallback,
        // which also turns the native switch on.
        final ZegoNetTypeCallback callback = mZegoNetTypeCallback;
        if (null != callback) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onNetTypeChange(type);
                }
            });
        }
    }

    @Override
    public void onPlayQualityUpdate(final String streamID, final ZegoPlayStreamQuality streamQuality) {
        // Quality updates carry no channel, so the legacy listener receives them for every stream
        // when the newer one is absent.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onPlayQualityUpdate(streamID, streamQuality);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onPlayQualityUpdate(streamID, streamQuality);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPlayStatsUpdate(final ZegoPlayStats allQuality) {
        // Only the newer listener has this event, so the legacy one is never considered. The field
        // is checked again in run() because it may have been cleared after posting.
        if (null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onPlayStatsUpdate(allQuality);
                    }
                }
            });
        }
    }

    /*拉流停止事件*/
    @Override
    public void onPlayStop(final int errorCode, final String streamID, final String liveChannel) {
        // Both generations receive errorCode, streamID and liveChannel unchanged, the newer one
        // taking precedence.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onPlayStop(errorCode, streamID, liveChannel);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onPlayStop(errorCode, streamID, liveChannel);
                        }
                    }
                }
            });
        }
    }

    /*拉流成功事件*/
    @Override
    public void onPlaySucc(final String streamID, final String liveChannel) {
        // Same precedence as onPlayStop; the legacy listener gets the event for every stream.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onPlaySucc(streamID, liveChannel);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onPlaySucc(streamID, liveChannel);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPreviewVideoFirstFrame(final int channelIndex) {
        // Newer listener only. run() checks the field again, so clearing the listener before the
        // post executes suppresses the call.
        if (null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onPreviewVideoFirstFrame(channelIndex);
                    }
                }
            });
        }
    }

    @Override
    public void onPublishQualityUpdate(final String streamID, final ZegoPublishStreamQuality streamQuality, final int channel) {
        // The legacy listener receives publish quality only for channel 0, through its
        // two-argument method.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onPublishQualityUpdate(streamID, streamQuality, channel);
                    } else {
                        if (mZegoLiveCallback != null && channel == 0) {
                            mZegoLiveCallback.onPublishQualityUpdate(streamID, streamQuality);
                        }
                    }
                }
            });
        }
    }

    /*推流停止事件*/
    @Override
    public void onPublishStop(final int errorCode, final String streamID, final int channel) {
        // Publish stop on channels other than 0 is dropped when only the legacy listener is set.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onPublishStop(errorCode, streamID, channel);
                    } else {
                        if (mZegoLiveCallback != null && channel == 0) {
                            mZegoLiveCallback.onPublishStop(errorCode, streamID);
                        }
                    }
                }
            });
        }
    }

    /*推流成功事件*/
    @Override
    public void onPublishSucc(final String streamID, final HashMap<String, Object> infoMap, final int channel) {
        // Same channel-0 rule as onPublishStop. The info map is passed through unchanged.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onPublishSucc(streamID, infoMap, channel);
                    } else {
                        if (mZegoLiveCallback != null && channel == 0) {
                            mZegoLiveCallback.onPublishSucc(streamID, infoMap);
                        }
                    }
                }
            });
        }
    }

    /**
     * 收到实时序列化数据
     *
     * @param data     data
     * @param streamID streamID
     */
    @Override
    public void onRecvRealtimeSequentialData(ByteBuffer data, String streamID) {
        // Unlike the other events, received sequential data is handed over right away on the
        // calling thread, not posted to the main thread. The field is read once into a local
        // copy.
        final ZegoRealtimeSequentialDataCallback callback = mZegoRealtimeSequentialDataCallback;
        if (callback != null) {
            callback.onRecvRealtimeSequentialData(data, streamID);
        }
    }

    /*收到远端的第一个音频帧*/
    @Override
    public void onRecvRemoteAudioFirstFrame(final String streamID) {
        // Stream-keyed event with no channel filter. The newer listener is preferred and the
        // legacy one is the fallback.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onRecvRemoteAudioFirstFrame(streamID);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onRecvRemoteAudioFirstFrame(streamID);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRecvRemoteVideoFirstFrame(final String streamID) {
        // Same precedence as onRecvRemoteAudioFirstFrame.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onRecvRemoteVideoFirstFrame(streamID);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onRecvRemoteVideoFirstFrame(streamID);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRemoteCameraStatusUpdate(final String streamID, final int status, final int reason) {
        // Status and reason codes are forwarded unchanged to whichever listener generation is
        // present at run time.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onRemoteCameraStatusUpdate(streamID, status, reason);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onRemoteCameraStatusUpdate(streamID, status, reason);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRemoteMicStatusUpdate(final String streamID, final int status, final int reason) {
        // Same forwarding as onRemoteCameraStatusUpdate, for the microphone state.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onRemoteMicStatusUpdate(streamID, status, reason);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onRemoteMicStatusUpdate(streamID, status, reason);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRemoteSpeakerStatusUpdate(final String streamID, final int status, final int reason) {
        // Same forwarding as onRemoteCameraStatusUpdate, for the speaker state.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onRemoteSpeakerStatusUpdate(streamID, status, reason);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onRemoteSpeakerStatusUpdate(streamID, status, reason);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRenderRemoteVideoFirstFrame(final String streamID) {
        // Render-side counterpart of onRecvRemoteVideoFirstFrame, with the same routing.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onRenderRemoteVideoFirstFrame(streamID);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onRenderRemoteVideoFirstFrame(streamID);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSendLocalAudioFirstFrame(final int channelIndex) {
        // Newer listener only, checked again on the main thread before the call.
        if (null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onSendLocalAudioFirstFrame(channelIndex);
                    }
                }
            });
        }
    }

    @Override
    public void onSendLocalVideoFirstFrame(final int channelIndex) {
        // Video counterpart of onSendLocalAudioFirstFrame, with the same newer-only rule.
        if (null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onSendLocalVideoFirstFrame(channelIndex);
                    }
                }
            });
        }
    }

    @Override
    public void onSendRealtimeSequentialData(final int seq, final int errorCode) {
        // Unlike received data, send results are posted to the main thread. The listener is
        // captured before posting.
        final ZegoRealtimeSequentialDataCallback callback = mZegoRealtimeSequentialDataCallback;
        if (null != callback) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSendRealtimeSequentialData(seq, errorCode);
                }
            });
        }
    }

    /**
     * takeLocalViewSnapshot
     *
     * @param image   image
     * @param channel channel
     */
    @Override
    public void onTakeLocalViewSnapshot(final Bitmap image, final int channel) {
        // The legacy listener receives only channel 0 snapshots, through its single-argument
        // method.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onTakeLocalViewSnapshot(image, channel);
                    } else {
                        if (mZegoLiveCallback != null && channel == 0) {
                            mZegoLiveCallback.onTakeLocalViewSnapshot(image);
                        }
                    }
                }
            });
        }
    }

    /**
     * takeRemoteViewSnapshot
     *
     * @param image   image
     * @param viewIdx viewIdx
     */
    @Override
    public void onTakeRemoteViewSnapshot(final Bitmap image, final int viewIdx) {
        // The view index goes to both generations unchanged; no channel-0 filter applies here.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onTakeRemoteViewSnapshot(image, viewIdx);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onTakeRemoteViewSnapshot(image, viewIdx);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onUpdatePublishTargetState(final int errorCode, final String streamID, final int seq) {
        // The entry is removed, not just read, so each registered callback fires at most once. A
        // seq with no entry, for example after unInit cleared the map, is ignored. Removal happens
        // on the calling thread before posting.
        final IZegoUpdatePublishTargetCallback cb = mMapUpdatePublishTargetCallback.remove(seq);
        if (null != cb) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onUpdatePublishTargetState(errorCode, streamID);
                }
            });
        }
    }

    @Override
    public void onVideoDecoderError(final int CodecID, final int errorCode, final String streamID) {
        // Newer listener only, captured at post time. The old interface has no decoder error
        // event.
        final ZegoLiveCallback2 callback = mZegoLiveCallback2;
        if (null != callback) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onVideoDecoderError(CodecID, errorCode, streamID);
                }
            });
        }
    }

    @Override
    public void onVideoEncoderChanged(final int fromCodecID, final int toCodecID, final int channel) {
        // Captured like onVideoDecoderError. fromCodecID and toCodecID are forwarded unchanged.
        final ZegoLiveCallback2 callback = mZegoLiveCallback2;
        if (null != callback) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onVideoEncoderChanged(fromCodecID, toCodecID, channel);
                }
            });
        }
    }

    @Override
    public void onVideoEncoderError(final int CodecID, final int errorCode, final int channel) {
        // Same capture-then-post handling as onVideoEncoderChanged.
        final ZegoLiveCallback2 callback = mZegoLiveCallback2;
        if (null != callback) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onVideoEncoderError(CodecID, errorCode, channel);
                }
            });
        }
    }

    @Override
    public void onVideoSizeChanged(final String streamID, final int width, final int height) {
        // Stream-keyed size change, preferring the newer listener at run time.
        if (null != mZegoLiveCallback || null != mZegoLiveCallback2) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mZegoLiveCallback2 != null) {
                        mZegoLiveCallback2.onVideoSizeChanged(streamID, width, height);
                    } else {
                        if (mZegoLiveCallback != null) {
                            mZegoLiveCallback.onVideoSizeChanged(streamID, width, height);
                        }
                    }
                }
            });
        }
    }

    /**
     * 提交写好的数据。必须与dequeueInputBuffer()接口使用相同id
     *
     * @param id           BufferId
     * @param size         视频帧大小
     * @param flag         flag
     * @param timestamp_ms timestamp_ms
     * @param format_value format_value
     */
    @Override
    public void queueInputBuffer(int id, int size, int flag, int timestamp_ms, int format_value) {
        // Dropped silently when no listener is set. It is not posted, so it completes the dequeue,
        // get, queue sequence on the caller's thread, using the id dequeueInputBuffer returned.
        if (mZegoExternalRenderCallback != null)
            mZegoExternalRenderCallback.queueInputBuffer(id, size, flag, timestamp_ms, format_value);
    }

    /**
     * setAVConfig
     *
     * @param config config
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setAVConfig(ZegoAvConfig config) {
        // Channel 0 form. That overload also stores the config for reInitAvKit.
        return setAVConfig(config, 0);
    }

    /**
     * 设置角度信息到SDK<br>
     * setAppOrientation
     *
     * @param orientation orientation
     * @return true for success
     */
    public boolean setAppOrientation(int orientation) {
        // Channel 0 form. The overload rejects orientations outside
        // Surface.ROTATION_0..ROTATION_270.
        return setAppOrientation(orientation, 0);
    }

    /**
     * setAudioMixMode.
     *
     * @param mode
     * @param indices
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setAudioMixMode(int mode, int[] indices) {
        // Null indices become an empty array, so native code always receives an array.
        int[] pIndices = (indices == null) ? new int[0] : indices;
        return mZegoAVKitJNI.setAudioMixMode(mode, pIndices);
    }

    /**
     * 设置音频后处理回调，开发者创建和实现IZegoAudioPostpCallback
     *
     * @param callback callback
     * @param set      set
     */
    public void setAudioPostpCallback(IZegoAudioPostpCallback callback, ZegoExtPrepSet set) {
        // The field is set before native post-processing is toggled, so once native code calls
        // onAudioPostp the volatile listener is already visible. Passing null turns the native
        // hook off, and onAudioPostp then returns frames unchanged.
        mZegoAudioPostpCB = callback;
        ZegoAVKitJNI.setAudioPostpCallback(callback != null, set);
    }

    /**
     * 设置音频处理回调，开发者自行创建和实现IZegoAudioProcCallback
     *
     * @param callback callback
     * @param set      set
     */
    public void setAudioPrepAfterLoopbackCallback(IZegoAudioProcCallback callback, ZegoExtPrepSet set) {
        // Same order as setAudioPostpCallback: store the volatile field, then enable the native
        // hook only for a non-null listener.
        mAudioProcCB = callback;
        ZegoAVKitJNI.setAudioPrepAfterLoopbackCallback(callback != null, set);
    }

    /**
     * 设置音频前处理回调，开发者自行创建和实现IZegoAudioPrepCallback2
     *
     * @param callback callback
     * @param set      set
     */
    public void setAudioPrepCallback(IZegoAudioPrepCallback2 callback, ZegoExtPrepSet set) {
        // Same order again, for the pre-processing hook that onAudioPrepNew serves.
        mAudioPrepCBNew = callback;
        ZegoAVKitJNI.setAudioPrepCallback(callback != null, set);
    }

    public void setBusinessType(int type) {
        // Remembered so that reInitAvKit can replay it before native init.
        mBusinessType = type;
        mZegoAVKitJNI.setBusinessType(type);
    }

    /**
     * 设置相机采集数据旋转角度
     *
     * @param rotation
     * @param channel
     * @return true if success
     */
    public boolean setCaptureFrameRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation, int channel) {
        // A null rotation is logged and rejected before its code is read.
        if (rotation == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setCaptureFrameRotation] invalid params, rotation is null");
            return false;
        }
        return mZegoAVKitJNI.setCaptureFrameRotation(rotation.code, channel);
    }

    /**
     * setFilter.
     *
     * @param filter
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setFilter(ZegoAVKitCommon.ZegoFilter filter) {
        // Channel 0 form. The overload rejects a null filter.
        return setFilter(filter, 0);
    }

    /**
     * 切换前后置摄像头<br>
     * setFrontCam
     *
     * @param isFrontCame true:前置摄像头, false:后置摄像头
     * @return true 表示设置成功，false表示设置失败
     */
    public boolean setFrontCam(boolean isFrontCame) {
        // Channel 0 form of setFrontCam(isFrontCame, channel).
        return mZegoAVKitJNI.setFrontCam(isFrontCame, 0);
    }

    /**
     * setLatencyMode.
     *
     * @param mode
     */
    public void setLatencyMode(ZegoAVKitCommon.ZegoLatencyMode mode) {
        // A null mode is only logged; a void return gives the caller no failure signal.
        if (mode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLatencyMode] invalid params, mode is null");
            return;
        }
        ZegoAVKitJNI.setLatencyMode(mode.code);
    }

    /**
     * 设置直播延迟模式<br>
     * setLatencyModeByChannel
     *
     * @param mode    mode
     * @param channel channel
     */
    public void setLatencyModeByChannel(ZegoAVKitCommon.ZegoLatencyMode mode, final int channel) {
        // Channel-specific variant with the same null handling as setLatencyMode.
        if (mode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLatencyModeByChannel] invalid params, mode is null");
            return;
        }
        ZegoAVKitJNI.setLatencyModeByChannel(mode.code, channel);
    }

    /**
     * setLocalView
     *
     * @param view view
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setLocalView(Object view) {
        // Channel 0 form of setLocalView(view, channel). The view is passed through as a plain
        // Object.
        return mZegoAVKitJNI.setLocalView(view, 0);
    }

    /**
     * setLocalViewBackgroundColor
     *
     * @param color color
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setLocalViewBackgroundColor(int color) {
        // Channel 0 form of setLocalViewBackgroundColor(color, channel).
        return mZegoAVKitJNI.setLocalViewBackgroundColor(color, 0);
    }

    /**
     * setLocalViewMode.
     *
     * @param mode
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode) {
        // Channel 0 form. The overload logs and rejects a null mode.
        return setLocalViewMode(mode, 0);
    }

    /**
     * 设置本地视频预览显示的旋转角度<br>
     * setLocalViewRotation
     *
     * @param rotation rotation
     * @return true表示设置成功，false表示设置失败
     */
    @Deprecated
    public boolean setLocalViewRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation) {
        // Arguments are logged before the null check, so a rejected call is still recorded.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewRotation], rotation:" + rotation);
        if (rotation == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewRotation] invalid params, rotation is null");
            return false;
        }

        // This native call takes only the rotation code, with no channel argument.
        return mZegoAVKitJNI.setLocalViewRotation(rotation.code);
    }

    /**
     * setLogDirAndSize.
     *
     * @param context
     * @param logDir
     * @param size
     * @param logSubFolder
     * @return true if success, else, false
     */
    public boolean setLogDirAndSize(Context context, String logDir, int size, String logSubFolder) {
        // Public entry to the log settings. It can run before init, because createLog stores the
        // values that init later reuses.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogDirAndSize], context:" + context + ", logDir:" + logDir + ", logSize: " + size + ", subFolder: " + logSubFolder);
        return setLogInfoInner(context, logDir, size, logSubFolder);
    }

    /**
     * set log level<br>
     * logLevel不再生效，仅设置日志目录，日志大小为默认值
     *
     * @param context
     * @param logLevel
     * @param logDir
     * @return true if success, else, false
     */
    @Deprecated
    public boolean setLogLevel(Context context, int logLevel, String logDir) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLogLevel], context:" + context + ", logLevel:" + logLevel + ", logDir:" + logDir);
        // logLevel is only logged. The size is fixed at 5 * 1024 * 1024 bytes and the subfolder at
        // null, and createLog stores both, so the next init uses them too.
        return setLogInfoInner(context, logDir, 1024 * 1024 * 5, null);
    }

    /**
     * setMediaProjection.
     *
     * @param mediaProjection
     * @return true表示设置成功，false表示设置失败
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public boolean setMediaProjection(MediaProjection mediaProjection) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection], mediaProjection:" + mediaProjection + ", mZegoScreenCaptureFactory:" + mZegoScreenCaptureFactory);
        // Fails early on a null projection or when no factory object is held.
        if (mediaProjection == null || mZegoScreenCaptureFactory == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection] invalid params, mediaProjection is null or mZegoScreenCaptureFactory is null");
            return false;
        }
        try {
            // The factory's public setMediaProjection(MediaProjection) is looked up at runtime, so
            // any factory type with that method works.
            Method m = mZegoScreenCaptureFactory.getClass().getMethod("setMediaProjection", MediaProjection.class);
            m.invoke(mZegoScreenCaptureFactory, mediaProjection);
        } catch (NoSuchMethodException e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection] failed, no setMediaProjection method");
            return false;
        } catch (Exception e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setMediaProjection] failed, invoke setMediaProjection exception");
            return false;
        }
        return true;
    }

    /**
     * 设置流控允许的最小视频码率<br>
     *
     * @param bitrate 码率
     * @param reason  reason
     */
    public void setMinVideoBitrateForTrafficControl(int bitrate, int reason) {
        // Channel 0 form of the three-argument overload.
        ZegoAVKitJNI.setMinVideoBitrateForTrafficControl(bitrate, reason, 0);
    }

    public void setPlayVolume(int volume) {
        // The single-argument form calls a different native method from the per-view overload,
        // which uses setPlayVolume2 with an index.
        ZegoAVKitJNI.setPlayVolume(volume);
    }

    /**
     * setPolishFactor
     *
     * @param factor factor
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setPolishFactor(float factor) {
        // Channel 0 form of setPolishFactor(factor, channel).
        return mZegoAVKitJNI.setPolishFactor(factor, 0);
    }

    /**
     * setPolishStep
     *
     * @param step step
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setPolishStep(float step) {
        // Channel 0 form of setPolishStep(step, channel).
        return mZegoAVKitJNI.setPolishStep(step, 0);
    }

    /**
     * 设置推流配置<br>
     * 支持的key: publish_custom_target, publish_cdn_target<br>
     * setPublishConfig
     *
     * @param param param
     */
    public void setPublishConfig(Map<String, Object> param) {
        // Channel 0 form. The overload reads only the two documented keys.
        setPublishConfig(param, 0);
    }

    /**
     * 重新设置远端视频显示的控件<br>
     * setRemoteView
     *
     * @param viewIndex viewIndex，从0开始有效，表示播放view的顺序
     * @param view      view
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setRemoteView(int viewIndex, Object view) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteView], idx:" + viewIndex + ", view:" + view);
        // Negative indices are logged and rejected; index 0 is the first playing view.
        if (viewIndex < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteView] invalid params, viewIndex < 0");
            return false;
        }

        return mZegoAVKitJNI.setRemoteView(viewIndex, view);
    }

    /**
     * setRemoteViewBackgroundColor
     *
     * @param viewIndex viewIndex，注意！从0开始有效，表示播放的顺序
     * @param color     color
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setRemoteViewBackgroundColor(int viewIndex, int color) {
        // Negative index rejected before the native call.
        if (viewIndex < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewBackgroundColor] invalid params, viewIndex is null");
            return false;
        }

        return mZegoAVKitJNI.setRemoteViewBackgroundColor(viewIndex, color);
    }

    /**
     * setRemoteViewMode.
     *
     * @param viewIndex
     * @param mode
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setRemoteViewMode(int viewIndex, ZegoAVKitCommon.ZegoVideoViewMode mode) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewMode], idx:" + viewIndex + ", mode:" + mode);

        // Both checks run before mode.code is read, so a null mode can't throw here.
        if (viewIndex < 0 || mode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewMode] invalid params, viewIndex < 0 or mode is null");
            return false;
        }

        return mZegoAVKitJNI.setRemoteViewMode(viewIndex, mode.code);
    }

    /**
     * 设置远端视频预览显示的旋转角度<br>
     * setRemoteViewRotation
     *
     * @param rotation  rotation
     * @param viewIndex viewIndex，注意！从0开始有效，表示播放的顺序
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setRemoteViewRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation, int viewIndex) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewRotation], rotation:" + rotation + ", index:" + viewIndex);
        // A null rotation or a negative index returns false before native code is called.
        if (rotation == null || viewIndex < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setRemoteViewRotation] invalid params, rotation or index is null");
            return false;
        }
        return mZegoAVKitJNI.setRemoteViewRotation(rotation.code, viewIndex);
    }

    /**
     * setSharpenFactor
     *
     * @param factor factor
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setSharpenFactor(float factor) {
        // Channel 0 form of setSharpenFactor(factor, channel).
        return mZegoAVKitJNI.setSharpenFactor(factor, 0);
    }

    /**
     * 设置是否采用测试环境<br>
     * 默认不使用测试环境<br>
     *
     * @param useTestEnv true表示采用测试环境，false表示不采用测试环境
     */
    public void setTestEnv(boolean useTestEnv) {
        // Stored so that reInitAvKit can replay it; unInit resets it to false.
        this.mUseTestEnv = useTestEnv;
        mZegoAVKitJNI.setTestEnv(useTestEnv);
    }


    /**
     * setTrafficControlFocusOn.
     *
     * @param type
     */
    public void setTrafficControlFocusOn(int type) {
        // Channel 0 form of the static traffic-control focus call.
        ZegoAVKitJNI.setTrafficControlFocusOn(type, 0);
    }

    /**
     * 按指定的VideoCodecId进行视频编码<br>
     * setVideoCodecId
     *
     * @param CodecId 设定的值, 参考枚举类型 VideoCodecAvc
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setVideoCodecId(ZegoAVKitCommon.VideoCodecAvc CodecId) {
        // CodecId.code is read directly, so a null CodecId throws NullPointerException.
        return mZegoAVKitJNI.setVideoCodecId(CodecId.code, 0);
    }

    /**
     * 视频编码码率控制策略及配置<br>
     * setVideoEncoderRateControlConfig
     *
     * @param strategy strategy
     * @param value    value
     */
    public void setVideoEncoderRateControlConfig(ZegoAVKitCommon.VideoEncoderRateControlStrategy strategy, int value) {
        // strategy.code is read directly, so a null strategy throws NullPointerException. Channel
        // 0.
        mZegoAVKitJNI.setVideoEncoderRateControlConfig(strategy.code, value, 0);
    }

    /**
     * 设置自定义视频处理回调<br>
     * setVideoFilterFactory
     *
     * @param factory object
     * @return true表示设置成功，false表示设置失败
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    public boolean setVideoFilterFactory(Object factory) {
        // Resolves both classes by name at runtime and invokes the static
        // ZegoExternalVideoFilter.setVideoFilterFactory with the factory and channel 0. A factory
        // of the wrong type makes invoke throw, which the generic catch handles.
        try {
            Class cls1 = Class.forName("com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory");

            Class cls2 = Class.forName("com.zego.zegoavkit2.videofilter.ZegoExternalVideoFilter");
            Method m = cls2.getMethod("setVideoFilterFactory", cls1, int.class);
            // Unboxing a null Boolean would throw NullPointerException, which the generic catch
            // also turns into false.
            boolean ret = (Boolean) m.invoke(null, factory, 0);
            return ret;
        } catch (ClassNotFoundException e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoFilterFactory] failed, class not found exception");
        } catch (NoSuchMethodException e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoFilterFactory] failed, no such method exception");
        } catch (Exception e) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setVideoFilterFactory] failed, invoke method exception: " + e);
        }

        // Reached only after a caught exception, so every failure path returns false.
        return false;
    }

    /**
     * setVideoSource.
     *
     * @param purpose
     * @param type
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setVideoSource(int purpose, int type) {
        return setVideoSource(purpose, 0, type);
    }

    /**
     * setWhitenFactor
     *
     * @param factor factor
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setWhitenFactor(float factor) {
        // Channel 0 form of setWhitenFactor(factor, channel).
        return mZegoAVKitJNI.setWhitenFactor(factor, 0);
    }

    /*应用注册音频录制回调*/
    @Deprecated
    public void setZegoAudioRecordCallback(ZegoAudioRecordCallback callback) {
        // Deprecated listener, consulted only when no ZegoAudioRecordCallback2 is set.
        mZegoAudioRecordCallback = callback;
    }

    public void setZegoAudioRouteCallback(ZegoAudioRouteCallback callback) {
        // Native route notifications follow the listener: on for non-null, off for null.
        mZegoAudioRouteCallback = callback;
        if (null != mZegoAudioRouteCallback) {
            ZegoAVKitJNI.enableAudioRouteCallback(true);
        } else {
            ZegoAVKitJNI.enableAudioRouteCallback(false);
        }
    }

    /*包含媒体回调和其他回调, 比如loginChannel等回调在这个之中*/
    @Deprecated
    public void setZegoLiveCallback(ZegoLiveCallback callback) {
        // Legacy listener, used only when mZegoLiveCallback2 is null.
        this.mZegoLiveCallback = callback;
    }

    public void setZegoNetTypeCallback(ZegoNetTypeCallback callback) {
        // Same on/off coupling as setZegoAudioRouteCallback, for network type changes.
        mZegoNetTypeCallback = callback;
        if (null != mZegoNetTypeCallback) {
            ZegoAVKitJNI.enableNetTypeCallback(true);
        } else {
            ZegoAVKitJNI.enableNetTypeCallback(false);
        }
    }

    public void setZegoRealtimeSequentialDataCallback(ZegoRealtimeSequentialDataCallback callback) {
        // Native sequential-data notifications are enabled exactly when a listener is present.
        mZegoRealtimeSequentialDataCallback = callback;
        ZegoAVKitJNI.enableRealtimeSequentialDataCallback(callback != null);
    }

    /**
     * 点播一条视频<br>
     * startPlayStream
     *
     * @param streamID  流ID
     * @param viewIndex viewIndex，注意！从0开始有效，表示播放view的顺序
     * @return true表示设置成功，false表示设置失败
     */
    public boolean startPlayStream(String streamID, int viewIndex) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream], streamID:" + streamID + ", index:" + viewIndex);
        // Negative indices are rejected. This form passes null extra info, while the
        // three-argument overload passes the caller's.
        if (viewIndex < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream] invalid params, viewIndex < 0");
            return false;
        }
        return mZegoAVKitJNI.startPlayStream(streamID, viewIndex, null);
    }

    /**
     * 开始预览<br>
     * startPreview
     *
     * @return true表示设置成功，false表示设置失败
     */
    public boolean startPreview() {
        // Channel 0 form of startPreview(channel).
        return mZegoAVKitJNI.startPreview(0);
    }


    /**
     * 发布一条视频<br>
     * startPublish
     *
     * @param streamID streamID
     * @param title    推流标题
     * @return true表示设置成功，false表示设置失败
     */
    public boolean startPublish(String streamID, String title) {
        // Channel 0 form of startPublish(streamID, title, channel).
        return mZegoAVKitJNI.startPublishWithTitle(streamID, title, 0);
    }

    /**
     * 停止预览<br>
     * stopPreview
     *
     * @return true表示设置成功，false表示设置失败
     */
    public boolean stopPreview() {
        // Channel 0 form of stopPreview(channel).
        return mZegoAVKitJNI.stopPreview(0);
    }

    /**
     * 停止发布一条视频<br>
     * stopPublish
     *
     * @return true表示设置成功，false表示设置失败
     */
    public boolean stopPublish() {
        // Stops channel 0 with error code 0 and a null message; stopPublishWithMsg passes caller
        // values instead.
        return mZegoAVKitJNI.stopPublish(0, null, 0);
    }

    /**
     * stopPublishWithMsg.
     *
     * @param errorCode
     * @param msg
     * @return true表示设置成功，false表示设置失败
     */
    public boolean stopPublishWithMsg(int errorCode, String msg) {
        // Channel 0 form carrying the caller's error code and message.
        return mZegoAVKitJNI.stopPublish(errorCode, msg, 0);
    }

    /**
     * 截取本地预览视频的截图<br>
     * takeLocalViewSnapshot
     *
     * @return true表示设置成功，false表示设置失败
     */
    public boolean takeLocalViewSnapshot() {
        // Channel 0 form. The result image arrives later through onTakeLocalViewSnapshot.
        return mZegoAVKitJNI.takeLocalViewSnapshot(0);
    }

    /**
     * 截取预览远端视频的截图<br>
     * takeRemoteViewSnapshot
     *
     * @param viewIndex 注意！从0开始有效，表示播放的索引
     * @return true表示设置成功，false表示设置失败
     */
    public boolean takeRemoteViewSnapshot(int viewIndex) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_takeRemoteViewSnapshot], idx:" + viewIndex);

        // Negative indices are rejected; otherwise the image arrives later through
        // onTakeRemoteViewSnapshot.
        if (viewIndex < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_takeRemoteViewSnapshot] invalid params, viewIndex is null");
            return false;
        }

        return mZegoAVKitJNI.takeRemoteViewSnapshot(viewIndex);
    }

    /**
     * 反初始化SDK
     *
     * @return true表示反始化成功，false表示反始化失败
     */
    public boolean unInit() {
        // Java-side state is cleared first. Events arriving during or after native teardown then
        // find no listeners, except those already captured into posted Runnables.
        try {
            mContext = null;
            mAppID = 0;
            mAppSign = null;
            mZegoScreenCaptureFactory = null;
            mZegoAvConfig = null;
            mLogDir = null;
            mLogSubFolder = null;
            mLogSize = 1024 * 1024 * 5;          // default 5 MB
            mLiveMode = LIVE_MODE_CAMERA;
            mUseTestEnv = false;
            mBusinessType = 0;
            mZegoLiveCallback = null;
            mZegoLiveCallback2 = null;
            mZegoExternalRenderCallback = null;
            mZegoAudioRecordCallback = null;
            mZegoAudioRecordCallback2 = null;
            mZegoLiveEventCallback = null;
            mZegoDeviceEventCallback = null;
            mZegoAVEngineCallback = null;
            mZegoAudioRouteCallback = null;
            mZegoNetTypeCallback = null;
            mZegoRealtimeSequentialDataCallback = null;
            // Pending publish-target callbacks are dropped, so late onUpdatePublishTargetState
            // results for them are ignored.
            mMapUpdatePublishTargetCallback.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The method's result is the native uninit result only; field clearing can't make it fail.
        return mZegoAVKitJNI.unInitAVKit();
    }

    /**
     * 设置预览水印的相对位置
     * <p>
     * left-top-right-bottom 四个值的范围[0.0-1.0]
     * 注意事项:<br>
     * 需要调用@link setWaterMarkImagePath()生效
     *
     * @param relRect 水印的相对位置
     * @param channel channel
     * @return true表示设置成功，返回false表示设置失败
     */
    public static boolean setPreviewWaterMarkRect(Rect relRect, int channel) {
        // Arguments are logged before the check. Rect's integer edges go to native code as
        // separate left, top, right and bottom values.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPreviewWaterMarkRect], rect:" + relRect + "; chn: " + channel);
        if (relRect == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPreviewWaterMarkRect] invalid params, rect is null");
            return false;
        }

        // Any non-null rect reports true.
        ZegoAVKitJNI.setPreviewWaterMarkRect(relRect.left, relRect.top, relRect.right, relRect.bottom, channel);
        return true;
    }

    /**
     * 设置直播水印的相对位置
     * <p>
     * left-top-right-bottom 四个值的范围[0.0-1.0]
     * 注意事项:<br>
     * 需要调用@link setWaterMarkImagePath()生效
     *
     * @param relRect 水印的相对位置
     * @param channel channel
     * @return true表示设置成功，false表示设置失败
     */
    public static boolean setPublishWaterMarkRect(Rect relRect, int channel) {
        // Same logging and null check as the preview variant, applied to the published stream.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishWaterMarkRect], rect:" + relRect + "; chn: " + channel);
        if (relRect == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishWaterMarkRect] invalid params, rect is null");
            return false;
        }

        // Any non-null rect reports true.
        ZegoAVKitJNI.setPublishWaterMarkRect(relRect.left, relRect.top, relRect.right, relRect.bottom, channel);
        return true;
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static boolean setWaterMarkImagePath(Uri imageUri) {
        // A null Uri is rejected. Otherwise its string form goes to the String overload for
        // channel 0, which still rejects an empty result.
        if (imageUri == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setWaterMarkImagePath] invalid params, imageUri is null");
            return false;
        }

        return setWaterMarkImagePath(imageUri.toString(), 0);
    }

    /**
     * 激活或者不激活视频（传流）<br>
     * 通过控制streamIdx是0开始，第0路流对应streamID数组的第0个<br>
     * activateVideoPlayStream(0,true)对应streamID[0]
     *
     * @param streamIndex 0 开始
     * @param active      true发流，false不发流
     * @param layer       视频分层
     * @return 0表示成功；其他表示失败
     */
    public int activateVideoPlayStream(int streamIndex, boolean active, ZegoAVKitCommon.VideoStreamLayer layer) {
        // layer.code is read without a null check, so a null layer throws NullPointerException.
        return mZegoAVKitJNI.activateVideoPlayStreamEx(streamIndex, active, layer.code);
    }

    /**
     * 开启/关闭美颜
     *
     * @param feature 美颜特性
     * @param channel channel
     * @return false(设置失败)或者true(设置成功)
     */
    public boolean enableBeautifying(int feature, int channel) {
        // Per-channel form behind enableBeautifying(feature).
        return mZegoAVKitJNI.enableBeautifying(feature, channel);
    }

    /**
     * 打开或关闭摄像头的采集<br>
     * enableCamera
     *
     * @param enable  true:启用摄像头采集, false:禁用摄像头采集
     * @param channel channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean enableCamera(boolean enable, int channel) {
        // Per-channel form behind enableCamera(enable).
        return mZegoAVKitJNI.enableCamera(enable, channel);
    }

    /**
     * enableCaptureMirror.
     *
     * @param enable
     * @param channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean enableCaptureMirror(boolean enable, int channel) {
        return mZegoAVKitJNI.enableCaptureMirror(enable, channel);
    }

    /**
     * 开关本地视频预览镜像<br>
     * enablePreviewMirror
     *
     * @param enable  true打开本地预览镜像，false关闭本地预览镜像
     * @param channel channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean enablePreviewMirror(boolean enable, int channel) {
        return mZegoAVKitJNI.enablePreviewMirror(enable, channel);
    }

    /**
     * 是否开启码率控制<br>
     * enableRateControl
     *
     * @param enable  enable
     * @param channel channel
     * @return false表示失败；true表示成功
     */
    public boolean enableRateControl(boolean enable, int channel) {
        // Per-channel form behind enableRateControl(enable).
        return mZegoAVKitJNI.enableRateControl(enable, channel);
    }

    /**
     * 控制闪光灯打开或关闭<br>
     * enableTorch
     *
     * @param enable  enable
     * @param channel channel
     */
    public boolean enableTorch(boolean enable, int channel) {
        return mZegoAVKitJNI.enableTorch(enable, channel);
    }

    /**
     * 开启相关模块的流控
     *
     * @param reason   reason
     * @param enable   true打开,false关闭
     * @param channel  channel
     */
    public void enableTrafficControl(int reason, boolean enable, int channel) {
        // Per-channel form; returns nothing, so failure isn't reported.
        ZegoAVKitJNI.enableTrafficControl(reason, enable, channel);
    }

    /**
     * 停止或恢复发音频流<br>
     * muteAudioPublish
     *
     * @param mute    true停止，false恢复
     * @param channel channel
     * @return 0表示成功；其他表示失败
     */
    public int muteAudioPublish(boolean mute, int channel) {
        // Per-channel form. Returns the native int status, 0 meaning success.
        return mZegoAVKitJNI.muteAudioPublish(mute, channel);
    }

    /**
     * 停止或恢复发视频流<br>
     * muteVideoPublish
     *
     * @param mute    true停止，false恢复
     * @param channel channel
     * @return 0表示成功；其他表示失败
     */
    public int muteVideoPublish(boolean mute, int channel) {
        // Per-channel video mute, returning the native int status.
        return mZegoAVKitJNI.muteVideoPublish(mute, channel);
    }

    /**
     * Only channel 0's config is remembered for reInitAvKit; other channels are applied but not
     * stored. A null config is rejected before anything is stored.
     */
    public boolean setAVConfig(ZegoAvConfig config, int channel) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAVConfig], config:" + config + "; chn: " + channel);
        if (config == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAVConfig] invalid params, config is null");
            return false;
        }
        if (channel == 0) {
            this.mZegoAvConfig = config;
        }
        // The steps are chained with &&, so the four native setters run in order and stop at the
        // first failure. Example: if setVideoFPS returns false, setVideoBitrate is never called
        // and false is returned, while both resolutions have already been applied.
        boolean res = true;
        res = res && mZegoAVKitJNI.setVideoEncodeResolution(config.getVideoEncodeResolutionWidth(),
                config.getVideoEncodeResolutionHeight(), channel);
        res = res && mZegoAVKitJNI.setVideoCaptureResolution(config.getVideoCaptureResolutionWidth(),
                config.getVideoCaptureResolutionHeight(), channel);
        res = res && mZegoAVKitJNI.setVideoFPS(config.getVideoFPS(), channel);
        res = res && mZegoAVKitJNI.setVideoBitrate(config.getVideoBitrate(), channel);
        return res;
    }

    /**
     * 设置角度信息到SDK<br>
     * setAppOrientation
     *
     * @param orientation Surface.ROTATION_0 Surface.ROTATION_90 Surface.ROTATION_180 Surface.ROTATION_270
     * @param channel     channel
     * @return true for success
     */
    public boolean setAppOrientation(int orientation, int channel) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAppOrientation], orientation:" + orientation + "; chn: " + channel);
        // Surface.ROTATION_0 through ROTATION_270 are 0 through 3. The argument is a rotation
        // index, not degrees: 4, -1 or 90 are all rejected.
        if (orientation < Surface.ROTATION_0 || orientation > Surface.ROTATION_270) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setAppOrientation] invalid params,  orientation < Surface.ROTATION_0 or orientation > Surface.ROTATION_270");
            return false;
        }
        return mZegoAVKitJNI.setAppOrientation(orientation, channel);
    }

    /**
     * setFilter.
     *
     * @param filter
     * @param channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setFilter(ZegoAVKitCommon.ZegoFilter filter, int channel) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setFilter], filter:" + filter + "; chn: " + channel);
        // A null filter is rejected after being logged, before filter.code is read.
        if (filter == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setFilter] invalid params, filter is null");
            return false;
        }

        return mZegoAVKitJNI.setFilter(filter.code, channel);
    }

    /**
     * 切换前后置摄像头<br>
     * setFrontCam
     *
     * @param isFrontCame true:前置摄像头, false:后置摄像头
     * @param channel     channel
     * @return true 表示设置成功，false表示设置失败
     */
    public boolean setFrontCam(boolean isFrontCame, int channel) {
        // Per-channel form behind setFrontCam(isFrontCame).
        return mZegoAVKitJNI.setFrontCam(isFrontCame, channel);
    }

    /**
     * setLocalView.
     *
     * @param view
     * @param channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setLocalView(Object view, int channel) {
        return mZegoAVKitJNI.setLocalView(view, channel);
    }

    /**
     * setLocalViewBackgroundColor.
     *
     * @param color
     * @param channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setLocalViewBackgroundColor(int color, int channel) {
        return mZegoAVKitJNI.setLocalViewBackgroundColor(color, channel);
    }

    /**
     * setLocalViewMode.
     *
     * @param mode
     * @param channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode mode, int channel) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewMode], mode:" + mode + "; chn: " + channel);
        // A null mode is logged and rejected before mode.code is read.
        if (mode == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setLocalViewMode] invalid params, mode is null");
            return false;
        }

        return mZegoAVKitJNI.setLocalViewMode(mode.code, channel);
    }

    /**
     * 设置流控允许的最小视频码率<br>
     *
     * @param bitrate 码率
     * @param reason  reason
     * @param channel channel
     */
    public void setMinVideoBitrateForTrafficControl(int bitrate, int reason, int channel) {
        // Per-channel form behind setMinVideoBitrateForTrafficControl(bitrate, reason).
        ZegoAVKitJNI.setMinVideoBitrateForTrafficControl(bitrate, reason, channel);
    }

    /**
     * 设置指定播放流的音量<br>
     * setPlayVolume
     *
     * @param volume    volume
     * @param viewIndex viewIndex，注意！从0开始有效，表示播放view的索引
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setPlayVolume(int volume, int viewIndex) {
        // A negative index is rejected. Otherwise true is returned, and the volume goes to native
        // code without a range check.
        if (viewIndex < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPlayVolume] invalid params, viewIndex < 0");
            return false;
        }
        ZegoAVKitJNI.setPlayVolume2(volume, viewIndex);
        return true;
    }

    /**
     * setPolishFactor
     *
     * @param factor  factor
     * @param channel channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setPolishFactor(float factor, int channel) {
        return mZegoAVKitJNI.setPolishFactor(factor, channel);
    }

    /**
     * setPolishStep
     *
     * @param step    step
     * @param channel channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setPolishStep(float step, int channel) {
        return mZegoAVKitJNI.setPolishStep(step, channel);
    }

    /**
     * 设置推流配置<br>
     * 支持的key: publish_custom_target, publish_cdn_target<br>
     * setPublishConfig
     *
     * @param param   param
     * @param channel channel
     */
    public void setPublishConfig(Map<String, Object> param, int channel) {
        // A null map is logged and ignored; there is no return value.
        if (param == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setPublishConfig] invalid params, config is null");
            return;
        }
        String strValue = null;

        // Values are cast to String, so a non-String value throws ClassCastException. A null or
        // empty value skips its key.
        strValue = ((String) param.get("publish_custom_target"));
        if (!TextUtils.isEmpty(strValue)) {
            ZegoAVKitJNI.setPublishConfig(strValue, channel);
        }

        // Independent of the first key: a map holding both keys applies both, the custom target
        // first.
        strValue = ((String) param.get("publish_cdn_target"));
        if (!TextUtils.isEmpty(strValue)) {
            ZegoAVKitJNI.setCDNPublishTarget(strValue, channel);
        }
    }

    /**
     * setSharpenFactor
     *
     * @param factor  factor
     * @param channel channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setSharpenFactor(float factor, int channel) {
        // Per-channel form behind setSharpenFactor(factor).
        return mZegoAVKitJNI.setSharpenFactor(factor, channel);
    }

    /**
     * setTrafficControlFocusOn.
     *
     * @param type
     * @param channel
     */
    public void setTrafficControlFocusOn(int type, int channel) {
        // Per-channel form behind setTrafficControlFocusOn(type).
        ZegoAVKitJNI.setTrafficControlFocusOn(type, channel);
    }

    /**
     * 按指定的VideoCodecId进行视频编码<br>
     * setVideoCodecId
     *
     * @param CodecId 设定的值, 参考枚举类型 VideoCodecAvc
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setVideoCodecId(ZegoAVKitCommon.VideoCodecAvc CodecId, int channel) {
        // Per-channel codec choice. A null CodecId throws NullPointerException, as in the channel
        // 0 form.
        return mZegoAVKitJNI.setVideoCodecId(CodecId.code, channel);
    }

    /**
     * 视频编码码率控制策略及配置<br>
     * setVideoEncoderRateControlConfig
     *
     * @param strategy strategy
     * @param value    value
     * @param channel  channel
     */
    public void setVideoEncoderRateControlConfig(ZegoAVKitCommon.VideoEncoderRateControlStrategy strategy, int value, int channel) {
        // Per-channel form. A null strategy throws NullPointerException.
        mZegoAVKitJNI.setVideoEncoderRateControlConfig(strategy.code, value, channel);
    }

    /**
     * setVideoSource.
     *
     * @param source
     * @param type
     * @param channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setVideoSource(int source, int type, int channel) {
        // Forwards source, type and channel to native code in the same order.
        return mZegoAVKitJNI.setVideoSource(source, type, channel);
    }

    /**
     * setWhitenFactor
     *
     * @param factor  factor
     * @param channel channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setWhitenFactor(float factor, int channel) {
        return mZegoAVKitJNI.setWhitenFactor(factor, channel);
    }

    /**
     * Overload chosen by parameter type: it sets the newer record listener, which
     * onAudioRecordCallback prefers.
     */
    public void setZegoAudioRecordCallback(ZegoAudioRecordCallback2 callback) {
        mZegoAudioRecordCallback2 = callback;
    }

    /*包含媒体回调和其他回调, 比如loginChannel等回调在这个之中*/
    public void setZegoLiveCallback(ZegoLiveCallback2 callback) {
        // Newer live listener, which takes precedence over the legacy one in every shared dispatch
        // method.
        mZegoLiveCallback2 = callback;
    }

    /**
     * startPreview.
     *
     * @param channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean startPreview(int channel) {
        // Per-channel preview start.
        return mZegoAVKitJNI.startPreview(channel);
    }

    /**
     * 发布一条视频<br>
     * startPublish
     *
     * @param streamID streamID
     * @param title    推流标题
     * @param channel  channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean startPublish(String streamID, String title, int channel) {
        // Per-channel publish start with a title.
        return mZegoAVKitJNI.startPublishWithTitle(streamID, title, channel);
    }

    /**
     * 停止预览<br>
     * stopPreview
     *
     * @param channel channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean stopPreview(int channel) {
        return mZegoAVKitJNI.stopPreview(channel);
    }

    /**
     * 停止发布一条视频<br>
     * stopPublish
     *
     * @param channel channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean stopPublish(int channel) {
        // Stops the given channel with error code 0 and no message.
        return mZegoAVKitJNI.stopPublish(0, null, channel);
    }

    /**
     * stopPublishWithMsg.
     *
     * @param errorCode
     * @param msg
     * @param channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean stopPublishWithMsg(int errorCode, String msg, int channel) {
        // Per-channel stop with the caller's error code and message.
        return mZegoAVKitJNI.stopPublish(errorCode, msg, channel);
    }

    /**
     * 截取本地预览视频的截图<br>
     * takeLocalViewSnapshot
     *
     * @param channel channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean takeLocalViewSnapshot(int channel) {
        // Per-channel snapshot. The image arrives later through onTakeLocalViewSnapshot.
        return mZegoAVKitJNI.takeLocalViewSnapshot(channel);
    }

    /**
     * setDummyCaptureImagePath，imgUri为null时传入空路径
     */
    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static boolean setDummyCaptureImagePath(Uri imgUri, int channel) {
        // A null Uri becomes an empty path rather than a rejection. The String overload forwards
        // it and returns true.
        if (imgUri == null) {
            return setDummyCaptureImagePath("", channel);
        } else {
            return setDummyCaptureImagePath(imgUri.toString(), channel);
        }
    }

    /**
     * setWaterMarkImagePath
     *
     * @param url     url
     * @param channel channel
     * @return true表示设置成功，false表示设置失败
     */
    public static boolean setWaterMarkImagePath(String url, int channel) {
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setWaterMarkImagePath], imagePath:" + url + "; chn: " + channel);
        // TextUtils.isEmpty rejects both null and "", so no empty path reaches native code.
        if (TextUtils.isEmpty(url)) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setWaterMarkImagePath] invalid params, imagePath is null");
            return false;
        }

        // Any non-empty path reports true.
        ZegoAVKitJNI.setWaterMarkImagePath(url, channel);
        return true;
    }

    /*
    * 点播一条视频
    */
    public boolean startPlayStream(String streamID, int viewIndex, ZegoStreamExtraPlayInfo streamExtra) {
        // Same index check as the two-argument form; the extra play info is passed through, null
        // allowed.
        ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream], streamID:" + streamID + ", index:" + viewIndex + " with extra info");
        if (viewIndex < 0) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_startPlayStream] invalid params, viewIndex < 0");
            return false;
        }
        return mZegoAVKitJNI.startPlayStream(streamID, viewIndex, streamExtra);
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public static boolean setWaterMarkImagePath(Uri imageUri, int channel) {
        // A null Uri is rejected. Otherwise its string form goes to the String overload, keeping
        // the channel.
        if (imageUri == null) {
            ZegoAVKitJNI.logVNotice("[Java_ZegoAVKit_setWaterMarkImagePath] invalid params, imageUri is null");
            return false;
        }

        return setWaterMarkImagePath(imageUri.toString(), channel);
    }

    /**
     * enableCheckPoc.
     *
     * @param enable
     */
    public static void enableCheckPoc(boolean enable) {
        // Static switch forwarded without checks, shared by every instance.
        ZegoAVKitJNI.enableCheckPoc(enable);
    }

    /**
     * get max play channel count.
     *
     * @return max play channel count
     */
    public static int getMaxPlayChannelCount() {
        // Static query answered by native code.
        return ZegoAVKitJNI.getMaxPlayChannelCount();
    }

    /**
     * require hardware decoder
     *
     * @param flag
     * @return true if success, else, false
     */
    public static boolean requireHardwareDecoder(boolean flag) {
        // Static, so it affects native state independently of any instance.
        return ZegoAVKitJNI.requireHardwareDecoder(flag);
    }

    /**
     * require hardware encoder
     *
     * @param flag
     * @return true if success, else, false
     */
    public static boolean requireHardwareEncoder(boolean flag) {
        // Static counterpart of requireHardwareDecoder for encoding.
        return ZegoAVKitJNI.requireHardwareEncoder(flag);
    }

    public static void setAudioDeviceMode(int mode) {
        ZegoAVKitJNI.setAudioDeviceMode(mode);
    }

    /**
     * 设置SDK内部配置进行特定设置<br>
     * setConfig
     *
     * @param configStr configStr
     */
    public static void setConfig(String configStr) {
        // The configuration string goes to native code as given, without parsing here.
        ZegoAVKitJNI.setConfig(configStr);
    }

    public static boolean setPlayQualityMonitorCycle(int milliSecond) {
        // The period in milliseconds is forwarded without a range check, and the native result is
        // returned.
        return ZegoAVKitJNI.setPlayQualityMonitorCycle(milliSecond);
    }

    public static boolean setPublishQualityMonitorCycle(int milliSecond) {
        // Publish-side counterpart of setPlayQualityMonitorCycle, also unchecked.
        return ZegoAVKitJNI.setPublishQualityMonitorCycle(milliSecond);
    }

    /**
     * 激活或者不激活所有拉流的音频
     *
     * @param active    true激活，false不激活
     * @return 0表示成功；其他表示失败
     */
    public int activateAllAudioPlayStream(boolean active) {
        // Returns the native int status, 0 meaning success.
        return mZegoAVKitJNI.activateAllAudioPlayStream(active);
    }

    /**
     * 激活或者不激活所有拉流的视频
     *
     * @param active    true激活，false不激活
     * @return 0表示成功；其他表示失败
     */
    public int activateAllVideoPlayStream(boolean active) {
        return mZegoAVKitJNI.activateAllVideoPlayStream(active);
    }

    public int activateAudioPlayStream(int streamIndex, boolean active) {
        // No index check here, unlike setRemoteView and similar methods; the native status is
        // returned.
        return mZegoAVKitJNI.activateAudioPlayStream(streamIndex, active);
    }

    /**
     * enableAEC
     *
     * @param enable enable
     */
    public void enableAEC(boolean enable) {
        // Static native call wrapped in an instance method; there is no return value.
        ZegoAVKitJNI.enableAEC(enable);
    }

    /**
     * enableAECWhenHeadsetDetected
     *
     * @param enable enable
     */
    public void enableAECWhenHeadsetDetected(boolean enable) {
        ZegoAVKitJNI.enableAECWhenHeadsetDetected(enable);
    }

    /**
     * enableAGC
     *
     * @param enable enable
     * @return false(设置失败)或者true(设置成功)
     */
    public boolean enableAGC(boolean enable) {
        // Returns the native boolean directly.
        return ZegoAVKitJNI.enableAGC(enable);
    }

    /**
     * 后处理<br>
     * enableAudioPostp
     *
     * @param enable enable
     * @param params params
     */
    public void enableAudioPostp(boolean enable, String params) {
        // The params string is passed through unparsed.
        ZegoAVKitJNI.enableAudioPostp(enable, params);
    }

    /**
     * enableDTX
     *
     * @param enable enable
     */
    public void enableDTX(boolean enable) {
        ZegoAVKitJNI.enableDTX(enable);
    }

    public boolean enableH265EncodeFallback(boolean enable) {
        // Native boolean result returned unchanged.
        return ZegoAVKitJNI.enableH265EncodeFallback(enable);
    }

    /**
     * 开启或关闭耳返<br>
     * enableLoopback
     *
     * @param enable
     * @return true表示设置成功，false表示设置失败
     */
    public boolean enableLoopback(boolean enable) {
        return ZegoAVKitJNI.enableLoopback(enable);
    }

    /**
     * 麦克风控制<br>
     * enableMic
     *
     * @param enable bln_mic_active
     * @return false(设置失败)或者true(设置成功)
     */
    public boolean enableMic(boolean enable) {
        // Instance call on the JNI singleton; the native result is returned.
        return mZegoAVKitJNI.enableMic(enable);
    }

    public boolean enableMicDevice(boolean enable) {
        return ZegoAVKitJNI.enableMicDevice(enable);
    }

    /**
     * 是否开启噪音抑制<br>
     * enableNoiseSuppress
     *
     * @param enable enable
     * @return false(设置失败)或者true(设置成功)
     */
    public boolean enableNoiseSuppress(boolean enable) {
        return mZegoAVKitJNI.enableNoiseSuppress(enable);
    }

    /**
     * enablePlayVirtualStereo
     *
     * @param enable       enable
     * @param angle        angle
     * @param streamIndex  streamIndex
     * @return false(设置失败)或者true(设置成功)
     */
    public boolean enablePlayVirtualStereo(boolean enable, int angle, int streamIndex) {
        return mZegoAVKitJNI.enablePlayVirtualStereo(enable, angle, streamIndex);
    }

    /*
     * 推流音画同步开关<br>
     * enablePublishStreamAlignment
     *
     * @param enable true 打开音画同步，false 关闭音画同步
     */
    public int enablePublishStreamAlignment(boolean enable) {
        // The second native argument is fixed at -1; no channel comes from the caller.
        return ZegoAVKitJNI.enablePublishStreamAlignment(enable, -1);
    }

    /**
     * 屏幕采集编码优化接口
     *
     * @param enable  enable
     * @param channel
     */
    public void enableScreenCaptureEncodeOptimization(boolean enable, int channel) {
        // Per-channel switch with no return value.
        ZegoAVKitJNI.enableScreenCaptureEncodeOptimization(enable, channel);
    }

    /**
     * enableSelectedAudioRecord.
     *
     * @param config
     * @return false(设置失败)或者true(设置成功)
     */
    public boolean enableSelectedAudioRecord(ZegoAudioRecordConfig config) {
        // A null config returns false. Otherwise its mask, sample rate and channel count are
        // passed unchanged.
        if (config == null) {
            return false;
        }
        return ZegoAVKitJNI.enableSelectedAudioRecord(config.mask, config.sampleRate, config.channels);
    }

    /**
     * 关闭或开启扬声器<br>
     * enableSpeaker
     *
     * @param enable true打开扬声器，false关闭扬声器
     * @return false(设置失败)或者true(设置成功)
     */
    public boolean enableSpeaker(boolean enable) {
        // Native boolean result returned unchanged.
        return mZegoAVKitJNI.enableSpeaker(enable);
    }

    /**
     * 是否开启瞬态噪音抑制
     *
     * @param enable enable
     * @return false(设置失败)或者true(设置成功)
     */
    public boolean enableTransientNoiseSuppress(boolean enable) {
        return mZegoAVKitJNI.enableTransientNoiseSuppress(enable);
    }

    public void enableVAD(boolean enable) {
        // Static switch, no result returned.
        ZegoAVKitJNI.enableVAD(enable);
    }

    /**
     * 获取声音大小<br>
     * getCaptureSoundLevel
     *
     * @return 声音大小
     */
    public float getCaptureSoundLevel() {
        // Sound level of the local capture, read from native code on each call.
        return mZegoAVKitJNI.getCaptureSoundLevel();
    }

    /**
     * 获取直播方式<br>
     * getLiveMode
     *
     * @return 返回直播方式
     */
    public int getLiveMode() {
        // Returns the stored field, so no native call is made.
        return mLiveMode;
    }

    public boolean isVideoDecoderSupported(ZegoAVKitCommon.VideoCodecAvc codecId) {
        // codecId.code is read directly, so a null codec throws NullPointerException.
        return ZegoAVKitJNI.isVideoDecoderSupported(codecId.code);
    }

    public boolean isVideoEncoderSupported(ZegoAVKitCommon.VideoCodecAvc codecId) {
        // Encoder counterpart of isVideoDecoderSupported, with the same null behaviour.
        return ZegoAVKitJNI.isVideoEncoderSupported(codecId.code);
    }

    /**
     * 退出直播频道<br>
     * logoutChannel
     *
     * @return true表示成功，false表示失败
     */
    public boolean logoutChannel() {
        // Native result returned unchanged.
        return mZegoAVKitJNI.logoutChannel();
    }

    /**
     * 暂停模块
     *
     * @param strategy 暂停的模块
     */
    public void pauseModule(int strategy) {
        // The strategy code is forwarded as is; resumeModule takes the same kind of value.
        ZegoAVKitJNI.pauseModule(strategy);
    }

    public boolean requireHardwareDecoderByChannel(boolean required, int channelIndex) {
        // Per-channel hardware decoder requirement.
        return ZegoAVKitJNI.requireHardwareDecoderByChannel(required, channelIndex);
    }

    public boolean requireHardwareEncoderByChannel(boolean required, int channelIndex) {
        // Per-channel hardware encoder requirement.
        return ZegoAVKitJNI.requireHardwareEncoderByChannel(required, channelIndex);
    }

    /**
     * 恢复模块
     *
     * @param strategy 恢复的模块
     */
    public void resumeModule(int strategy) {
        // Counterpart of pauseModule, taking the same kind of strategy value.
        ZegoAVKitJNI.resumeModule(strategy);
    }

    public int sendRealtimeSequentialData(ByteBuffer data, int channelIndex) {
        // The length passed is data.limit(), independent of the position: a buffer with position
        // 10 and limit 100 reports 100 bytes. A null buffer throws NullPointerException.
        return ZegoAVKitJNI.sendRealtimeSequentialData(data, data.limit(), channelIndex);
    }

    /**
     * setAECMode
     *
     * @param mode mode
     */
    public void setAECMode(int mode) {
        ZegoAVKitJNI.setAECMode(mode);
    }

    public boolean setAudioBitrate(int bitrate) {
        // Channel 0 form of setAudioBitrateByChannel, using the same native method.
        return ZegoAVKitJNI.setAudioBitrate(bitrate, 0);
    }

    public boolean setAudioBitrateByChannel(int bitrate, int channelIndex) {
        // Per-channel audio bitrate; the native boolean is returned.
        return ZegoAVKitJNI.setAudioBitrate(bitrate, channelIndex);
    }

    /**
     * setAudioCaptureShiftOnMix
     *
     * @param ms ms
     */
    public void setAudioCaptureShiftOnMix(int ms) {
        // The shift in milliseconds is forwarded without a check.
        ZegoAVKitJNI.setAudioCaptureShiftOnMix(ms);
    }

    /**
     * setAudioChannelCount
     *
     * @param count
     */
    public void setAudioChannelCount(int count) {
        // Applies to no particular channel; setAudioChannelCountByChannel takes an index.
        ZegoAVKitJNI.setAudioChannelCount(count);
    }

    public void setAudioChannelCountByChannel(int channelCount, int channelIndex) {
        ZegoAVKitJNI.setAudioChannelCountByChannel(channelCount, channelIndex);
    }

    /**
     * setAudioSource.
     *
     * @param source
     * @param channel
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setAudioSource(int source, int channel) {
        // Per-channel audio source; the native boolean is returned.
        return mZegoAVKitJNI.setAudioSource(source, channel);
    }

    /**
     * 设置扬声器<br>
     * setBuiltInSpeakerOn
     *
     * @param enable true打开扬声器，false关闭扬声器
     * @return true表示成功，false表示失败
     */
    public boolean setBuiltInSpeakerOn(boolean enable) {
        // Native result returned unchanged.
        return mZegoAVKitJNI.setBuiltInSpeakerOn(enable);
    }

    /**
     * 设置采集流水线的缩放模式<br>
     * setCapturePipelineScaleMode
     *
     * @param mode mode
     */
    public void setCapturePipelineScaleMode(int mode) {
        ZegoAVKitJNI.setCapturePipelineScaleMode(mode);
    }

    /**
     * setCaptureVolume
     *
     * @param volume
     */
    public void setCaptureVolume(int volume) {
        // The volume is forwarded without a range check.
        mZegoAVKitJNI.setCaptureVolume(volume);
    }

    public void setChannelExtraParam(final String str, int indexChannel) {
        // The string is passed as is for the given channel index.
        ZegoAVKitJNI.setChannelExtraParam(str, indexChannel);
    }

    /**
     * 调节耳返音量<br>
     * setLoopbackVolume
     *
     * @param volume 音量大小
     */
    public void setLoopbackVolume(int volume) {
        // The volume is forwarded without a range check.
        mZegoAVKitJNI.setLoopbackVolume(volume);
    }

    /**
     * setNoiseSuppressMode
     *
     * @param mode
     * @return true表示设置成功，false表示设置失败
     */
    public boolean setNoiseSuppressMode(int mode) {
        return mZegoAVKitJNI.setNoiseSuppressMode(mode);
    }

    /**
     * 设置指定索引的流为播放(拉流)focus
     *
     * @param index 流的索引，0 开始计，表示第几路拉流
     * @return true表示成功，false表示失败
     */
    public boolean setPlayStreamFocus(int index) {
        // Zero-based stream index passed through; the native result is returned.
        return mZegoAVKitJNI.setPlayStreamFocus(index);
    }

    /**
     * setRecvBufferLevelLimit
     *
     * @param minRecvBufferLevel
     * @param maxRecvBufferLevel
     * @return true for success
     */
    public boolean setRecvBufferLevelLimit(int minRecvBufferLevel, int maxRecvBufferLevel, int indexChannel) {
        // Minimum and maximum are passed as given; no ordering check is made here.
        return mZegoAVKitJNI.setRecvBufferLevelLimit(minRecvBufferLevel, maxRecvBufferLevel, indexChannel);
    }

    /**
     * setVerbose
     *
     * @param verbose verbose
     */
    public void setVerbose(boolean verbose) {
        mZegoAVKitJNI.setVerbose(verbose);
    }

    /**
     * 开启/关闭视频镜像
     *
     * @param mirrorMode 镜像模式
     * @param channel
     * @return false(设置失败)或者true(设置成功)
     */
    public boolean setVideoMirrorMode(int mirrorMode, int channel) {
        // Per-channel mirror mode. The mode int is forwarded unchanged.
        return mZegoAVKitJNI.setVideoMirrorMode(mirrorMode, channel);
    }

    public void setZegoAVEngineCallback(ZegoAVEngineCallback callback) {
        // The volatile field is read once by onAVEngineStart and onAVEngineStop, so a change takes
        // effect for the next event.
        mZegoAVEngineCallback = callback;
    }

    public void setZegoDeviceEventCallback(ZegoDeviceEventCallback callback) {
        // Read once in onDeviceError and captured before posting.
        mZegoDeviceEventCallback = callback;
    }

    /*外部渲染回调*/
    @Deprecated
    public void setZegoExternalRenderCallback(ZegoExternalRenderCallback callback) {
        // Consulted synchronously by the three external-buffer methods; null makes them return 0,
        // null or nothing.
        mZegoExternalRenderCallback = callback;
    }

    /*直播事件回调*/
    public void setZegoLiveEventCallback(ZegoLiveEventCallback callback) {
        // Read once in onLiveEvent and captured before posting.
        mZegoLiveEventCallback = callback;
    }

    /**
     * startPublishMixStream
     * 发布多流
     *
     * @param mixStreamID mixStreamID
     * @param title       title
     * @param inputList   inputList
     * @param outWidth    outWidth
     * @param outHeight   outHeight
     * @param outBitrate  outBitrate
     * @return true表示设置成功，false表示设置失败
     */
    @Deprecated
    public boolean startPublishMixStream(String mixStreamID, String title, String inputList, int outWidth, int outHeight, int outBitrate) {
        // Forwards every argument unchanged; inputList is a plain string not parsed here.
        return mZegoAVKitJNI.startPublishMixStream(mixStreamID, title, inputList, outWidth, outHeight, outBitrate);
    }

    /**
     * 停止点播一条视频<br>
     * stopPlayStream
     *
     * @param streamID StreamId
     * @return true表示设置成功，false表示设置失败
     */
    public boolean stopPlayStream(String streamID) {
        // Stops by stream id rather than view index; the native result is returned.
        return mZegoAVKitJNI.stopPlayStream(streamID);
    }

    /**
     * uploadLog
     */
    public void uploadLog() {
        mZegoAVKitJNI.uploadLog();
    }

    /**
     * 获取版本
     *
     * @return 版本号
     */
    public String version() {
        // The version string that init compares before initialising.
        return mZegoAVKitJNI.version();
    }
}
