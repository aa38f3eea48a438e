/*
 * Wraps the base live kit in a process-wide singleton that adds scheduling, stats reporting,
 * beauty and sticker controls, and ways to push media that is already encoded. A typical flow is
 * getInstance, then the settings and callback setters, then setUseSchedule and startSchedule.
 * startSchedule asks LiveCloudSchedule for server addresses and reports them through the
 * QHVCScheduleCallBack. prepare then wraps the state and schedule callbacks into one recorder
 * callback, the transportEncode variants feed audio and video into mLiveCloudRecorder, and stop,
 * release and releaseSchedule tear down. Two pieces of state are shared: mH264Address, which is
 * written by a successful schedule or by setPublishStatsInfo and read by setEncodeContext, and the
 * session id in getConfig(), which keys every Stats call.
 */
package com.qihoo.livecloud.livekit.api;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;

import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.LiveCloudSchedule;
import com.qihoo.livecloud.recorder.callback.RecordEncodeDataCallBack;
import com.qihoo.livecloud.recorder.info.Constant;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播工具包
 * 包括：
 * 编码、推流、打点上报 以及 第三方调度功能
 */
public class QHVCLiveKitAdvanced extends QHVCLiveKit {
    /**
     * Simple class name, used as the log tag by every RecorderLogger call here.
     */
    private static String TAG = QHVCLiveKitAdvanced.class.getSimpleName();
    /**
     * Holds the singleton. It is checked outside the lock in getInstance, and release sets it to
     * null so the next getInstance call builds a new instance.
     */
    private static QHVCLiveKitAdvanced mInstance;
    /**
     * Set only by setUseSchedule and cleared by release. prepare and setStateCallback pass it into
     * initRecorderCallBack, and the startSchedule callbacks report through it only when it is
     * non-null.
     */
    private QHVCScheduleCallBack mScheduleCallBack;

    /**
     * Passed as extra data to newSchedulePrepare. Only the three-argument setUseSchedule sets it,
     * so it stays null unless that overload was called.
     */
    private String userData;

    /**
     * Starts true and is toggled by closeBeauty and openBeauty. While it is false, the four ratio
     * setters queue nothing and the call is simply dropped.
     */
    private boolean openBeauty = true;
    /**
     * One map reused across calls. getTansportInfo clears it each time, so callers always hold the
     * same object and see it refilled.
     */
    private HashMap<String, String> transportInfo = new HashMap<String, String>();

    /**
     * Private constructor, reached only through the one-argument getInstance.
     */
    private QHVCLiveKitAdvanced(Context context) {
        super(context);
    }

    /**
     * 单例模式获取QHVCLiveKitAdvanced实例
     *
     * @param context 应用的 Context
     * @return 返回直播工具包实例
     */
    public static QHVCLiveKitAdvanced getInstance(Context context) {
        // Double-checked locking: the outer test skips the lock once an instance exists. After
        // that, the context argument is ignored.
        if (mInstance == null) {
            synchronized (QHVCLiveKitAdvanced.class) {
                if (mInstance == null) {
                    RecorderLogger.i(TAG, "LiveCloud-----advance:getInstance()----------");
                    mInstance = new QHVCLiveKitAdvanced(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Public, so an instance built directly is separate from the one that getInstance returns.
     */
    public QHVCLiveKitAdvanced(Context context, boolean useLCRVideoOnly) {
        super(context, useLCRVideoOnly);
    }

    /**
     * 单例模式获取QHVCLiveKitAdvanced实例
     *
     * @param context           应用的 Context
     * @param surpportOnlyVideo 被采集数据的类型【只传递手机屏幕使用】
     * @return 返回直播工具包实例
     */
    public static QHVCLiveKitAdvanced getInstance(Context context, boolean surpportOnlyVideo) {
        // Whichever getInstance overload runs first decides the constructor. Later calls return
        // that instance and ignore surpportOnlyVideo.
        if (mInstance == null) {
            synchronized (QHVCLiveKitAdvanced.class) {
                if (mInstance == null) {
                    RecorderLogger.i(TAG, "LiveCloud-----advance:getInstance()----------");
                    mInstance = new QHVCLiveKitAdvanced(context, surpportOnlyVideo);
                }
            }
        }
        return mInstance;
    }

    /**
     * 是否支持美颜
     *
     * @return 设置是否支持美颜
     */
    public boolean isSupportBeauty() {
        // True only when hardware coding is supported and the enable-beauty setting is non-zero.
        // The && short-circuits, so the setting is not read when hardware coding is unsupported.
        boolean res = isSupportHardwareCoding();
        res = res && (GPWebrtcSettings.getInstance().getEnableBeauty() != 0);
        return res;
    }

    /**
     * 是否支持faceu贴纸
     *
     * @return 返回是否支持faceu贴纸
     */
    public boolean isSupportFaceU() {
        // Same rule as isSupportBeauty, but it reads the FaceU enable flag.
        boolean res = isSupportHardwareCoding();
        res = res && (GPWebrtcSettings.getInstance().getEnableFaceU() != 0);
        return res;
    }

    /**
     * 设置推流信息配置信息
     *
     * @param settings 需要使用的推流配置信息，不设置的话按照默认信息进行推流
     */
    public void setPublishSettings(QHVCPublishSettings settings) {
        // Keeps the caller's object itself, so later changes to it show through
        // getLCRPublishSettings.
        mQHVCPublishSettings = settings;
        RecorderLogger.i(TAG, "LiveCloud-----advance:setPublishSettings()----------");
    }

    /**
     * 获取推流配置信息
     *
     * @return 推流配置信息
     */
    public QHVCPublishSettings getLCRPublishSettings() {
        return mQHVCPublishSettings;
    }

    /**
     * 设置媒体参数配置信息
     *
     * @param settings 需要使用的媒体配置信息，不设置的话按照默认信息进行编码
     */
    public void setMediaSettings(QHVCMediaSettings settings) {
        // Keeps the caller's object itself, so later changes to it show through
        // getQHVCMediaSettings.
        mQHVCMediaSettings = settings;
        RecorderLogger.i(TAG, "LiveCloud-----advance:setMediaSettings()----------");
    }

    /**
     * 获取媒体参数配置信息
     *
     * @return 媒体配置信息
     */
    public QHVCMediaSettings getQHVCMediaSettings() {
        return mQHVCMediaSettings;
    }

    /**
     * 设置硬编码尺寸
     *
     * @param hardEncodeSizeWidth  宽
     * @param hardEncodeSizeHeight 高
     */
    public void setHardEncodeSize(int hardEncodeSizeWidth, int hardEncodeSizeHeight) {
        RecorderLogger.i(TAG, "LiveCloud--------QHV CLiveKit-----setHardEncodeSize()----width:" + hardEncodeSizeWidth + ", height: " + hardEncodeSizeHeight);
        this.hardEncodeSizeWidth = hardEncodeSizeWidth;
        this.hardEncodeSizeHeight = hardEncodeSizeHeight;
    }

    /**
     * 设置状态回调
     *
     * @param callBack 状态回调
     */
    @Override
    public void setStateCallback(QHVCRecorderCallBack callBack) {
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setStateCallback()");
        // Stored even when no recorder exists yet, because prepare applies it again. This makes
        // the call order relative to prepare irrelevant.
        mQHVCRecorderCallBack = callBack;
        // If a recorder already exists, it is rewrapped at once so the new callback takes effect
        // without waiting for prepare.
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.setCallBack(initRecorderCallBack(callBack, mScheduleCallBack));
        }
    }

    /**
     * 推流
     *
     * @return 返回启动推流结果
     */
    @Override
    public int prepare() {
        RecorderLogger.i(TAG, "LiveCloud-----advance:prepare()----------");
        // A null state callback is only logged, and prepare still goes ahead.
        if (mQHVCRecorderCallBack == null) {
            RecorderLogger.i(TAG, "LiveCloud----mQHVCRecorderCallBack null");
        }
        // Set before super.prepare runs, so the flag is already true during the base preparation.
        isAdvance = true;
        int ret = super.prepare();
        // Runs whatever ret super.prepare returned, and combines the current state callback and
        // schedule callback into one recorder callback.
        mLiveCloudRecorder.setCallBack(initRecorderCallBack(mQHVCRecorderCallBack, mScheduleCallBack));
        return ret;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // The base release runs first. Clearing mInstance afterwards means the next getInstance
        // builds a new kit, and clearing mScheduleCallBack stops further schedule reports to the
        // old listener.
        super.release();
        RecorderLogger.i(TAG, "LiveCloud-----advance:release()----------");
        mInstance = null;
        mScheduleCallBack = null;
    }

    public void releaseSchedule(){
        // Separate from release and keyed by the config session id. A null or empty id skips all
        // three calls. Otherwise the schedule is destroyed, then the stats session is stopped and
        // then destroyed, in that order.
        String sessionId = getConfig().getSid();
        if (!TextUtils.isEmpty(sessionId)) {
            Schedule.scheduleDestroy(sessionId);
            Stats.sessionStop(sessionId);
            Stats.sessionDestroy(sessionId);
        }
        RecorderLogger.i(TAG, "LiveCloud-----advance:releaseShedule()----------sid："+ sessionId);
    }

    /**
     * 停止推流
     *
     * @param reason 停止推流原因
     */
    public void stop(int reason) {
        // Does nothing when no recorder exists, for example before prepare.
        RecorderLogger.i(TAG, "LiveCloud-----advance:stop()----------");
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.stop(reason);
        }
    }

    /**
     * 停止推流
     *
     * @param reason       停止推流原因
     * @param willSwithsIn 是否切换到主机房
     */
    public void stop(int reason, boolean willSwithsIn) {
        RecorderLogger.i(TAG, "LiveCloud-----advance:stop()----------reason：" + reason + "***isSwithToHostin：" + willSwithsIn);
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.stop(reason, willSwithsIn);
        }
    }

    /**
     * 通知关闭美颜(会关闭SDK内置的美颜和faceu贴纸功能）
     */
    public void closeBeauty() {
        RecorderLogger.i(TAG, "LiveCloud-----closeBeauty():");
        // Also turns off face points on m_draw_eff. Ratios that were already applied to the
        // renderer are not reset here.
        openBeauty = false;
        m_draw_eff.setUseFacePoint(false);
    }

    /**
     * 通知打开美颜(会打开SDK内置的美颜和faceu贴纸功能）
     */
    public void openBeauty() {
        RecorderLogger.i(TAG, "LiveCloud-----openBeauty():");
        openBeauty = true;
        m_draw_eff.setUseFacePoint(true);
    }

    /**
     * 切换美颜
     *
     * @param value 美颜级别[0-1] 0 美颜效果最弱 1 美颜效果最强
     */

    public void setBeautyRatio(float value) {
        RecorderLogger.i(TAG, "LiveCloud-----setBeautyRatio():value:" + value);
        // Values below 0.1 or above 1.0 become 0. For example, 0.05 gives 0, 1.2 gives 0 and 0.5
        // stays 0.5. NaN fails both comparisons and passes through unchanged.
        final float nowValue = (value < 0.1f || value > 1.0f) ? 0f : value;
        // 仅硬编码时生效
        if (mEncodeMethod == 1 && openBeauty && mGlSurfaceView != null && mHCCameraSurfaceRenderer != null) {
            // queueEvent runs the update on the GL view's render thread. Calls made before the GL
            // view and renderer exist are dropped, not deferred.
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mHCCameraSurfaceRenderer.setMeiyanIndex(nowValue);
                }
            });
        }
    }

    /**
     *美白
     * @param value [0-1] 0 美白效果最弱 1 美白效果最强
     */

    public void setWhiteRatio(float value) {
        RecorderLogger.i(TAG, "LiveCloud-----setWhiteRatio():value:" + value);
        // Uses the same 0.1 to 1.0 window as setBeautyRatio, and anything outside it is sent as 0.
        final float nowValue = (value < 0.1f || value > 1.0f) ? 0f : value;
        // Needs mEncodeMethod equal to 1, openBeauty true and both GL objects present. Otherwise
        // the whiteness value is never delivered.
        if (mEncodeMethod == 1 && openBeauty && mGlSurfaceView != null && mHCCameraSurfaceRenderer != null) {
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mHCCameraSurfaceRenderer.setWhiteIndex(nowValue);
                }
            });
        }
    }

    /**
     * 大眼
     * @param value [0-1] 0 大眼效果最弱 1 大眼效果最强
     */

    public void setBigEyeRatio(float value) {
        RecorderLogger.i(TAG, "LiveCloud-----setBigEyeRatio():value:" + value);
        // Same clamp as the other ratio setters, for example 0.09 becomes 0.
        final float nowValue = (value < 0.1f || value > 1.0f) ? 0f : value;
        if (mEncodeMethod == 1 && openBeauty && mGlSurfaceView != null && mHCCameraSurfaceRenderer != null) {
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mHCCameraSurfaceRenderer.setBigEyeIndex(nowValue);
                }
            });

        }
    }

    /**
     * 锐化
     *
     * @param value [0-1] 0 锐化效果最弱 1 锐化效果最强
     */

    public void setSharpFaceRatio(float value) {
        RecorderLogger.i(TAG, "LiveCloud-----setSharpFaceRatio():value:" + value);
        // Same clamp and the same four preconditions as the other ratio setters.
        final float nowValue = (value < 0.1f || value > 1.0f) ? 0f : value;
        if (mEncodeMethod == 1 && openBeauty && mGlSurfaceView != null && mHCCameraSurfaceRenderer != null) {
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mHCCameraSurfaceRenderer.setSharpFaceIndex(nowValue);
                }
            });
        }
    }

    /**
     * Starts empty. It takes the schedule's backup address on a successful schedule, or
     * public_main from setPublishStatsInfo, and setEncodeContext uses it when no RTMP address is
     * given.
     */
    private String mH264Address = "";

    /**
     * 设置内部自带的推流地址
     *
     * @param strUrl 内部自带地址
     */
    public void setTestScheduleUrl(String strUrl) {
        // Passed as the first argument to newSchedulePrepare, so it only matters when set before
        // startSchedule.
        testScheduleUrl = strUrl;
        RecorderLogger.i(TAG, "LiveCloud-----advance:setTestScheduleUrl()----------testScheduleUrl：" + testScheduleUrl);
    }

    /**
     * 设置使用内部调度系统
     *
     * @param utoken            权限文件
     * @param scheduleCallBack  由外部系统进行调度 并进行回掉
     */
    public void setUseSchedule(String utoken, QHVCScheduleCallBack scheduleCallBack) {
        // Only stores the values, and scheduling starts in startSchedule. userData is left as it
        // was, so a value set by the three-argument overload persists.
        this.utoken = utoken;
        this.mScheduleCallBack = scheduleCallBack;
        RecorderLogger.i(TAG, "LiveCloud-----advance:setUseSchedule()----------utoken set：" + !TextUtils.isEmpty(this.utoken));
    }

    /**
     * 设置使用内部调度系统
     *
     * @param utoken            权限文件
     * @param userData          自定义部分需要上报的数据 可用于预估报警
     * @param scheduleCallBack  由外部系统进行调度 并进行回掉
     */
    public void setUseSchedule(String utoken, String userData, QHVCScheduleCallBack scheduleCallBack) {
        this.utoken = utoken;
        this.mScheduleCallBack = scheduleCallBack;
        this.userData = userData;
        RecorderLogger.i(TAG, "LiveCloud-----advance:setUseSchedule()----------utoken set：" + !TextUtils.isEmpty(this.utoken));
        HashMap<String, String> mParam = new HashMap<>();
    }

    /**
     * 启动调度
     */
    public void startSchedule() {
        RecorderLogger.i(TAG, "LiveCloud-----advance:startSchedule()----------");
        // Defaults the encode type to "h264".
        startSchedule("h264");
    }

    /**
     * 启动调度
     *
     * @param encodeType 需要编码的格式
     */
    public void startSchedule(String encodeType) {
        RecorderLogger.i(TAG, "LiveCloud-----advance:startSchedule()----------encodeType: " + encodeType);
        // A new callback is created on each call and runs when LiveCloudSchedule reports a result.
        ScheduleCallBack scheduleCallBack = new ScheduleCallBack() {
            @Override
            public void scheduleState(int retCode, int proto, String backAddr, ServerAddrs serverAddrs) {
                // retCode 4 counts as success. The result is forwarded only when the callback and
                // addresses are non-null and the addresses' own proto is 2 or 3; other protos are
                // ignored. mH264Address is updated before the listener is told, so
                // setEncodeContext can already use it.
                if (retCode == 4) {// 获取调度地址成功
                    if (null != mScheduleCallBack && serverAddrs != null) {
                        if (serverAddrs.getProto() == 2 || serverAddrs.getProto() == 3) {
                            mH264Address = serverAddrs.getBackAddr();
                            mScheduleCallBack.scheduleCallback(0,
                                    serverAddrs.getProto(),
                                    serverAddrs.getSn(),
                                    serverAddrs.getAppKey(),
                                    serverAddrs.getMainAddr(),
                                    serverAddrs.getBackAddr());
                        }
                    }
                } else if (retCode == 5) {
                    // retCode 5 is reported as -1 with null address fields. Any other retCode is
                    // not forwarded.
                    if (null != mScheduleCallBack) {
                        mScheduleCallBack.scheduleCallback(-1, 0, null, null, null, null);
                    }
                }
            }
        };
        // A result of -2 triggers exactly one retry with a new session id.
        int result = LiveCloudSchedule.newSchedulePrepare(testScheduleUrl, utoken, encodeType, userData, getConfig(), scheduleCallBack);
        RecorderLogger.i(TAG, "LiveCloud-----advance:startSchedule()----------resut" + result);
        if (result == -2) {
            // 重新生成会话ID后再试一次
            mStateSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
            getConfig().setSid(mStateSessionId);
            int result2 = LiveCloudSchedule.newSchedulePrepare(testScheduleUrl, utoken, encodeType, userData, getConfig(), scheduleCallBack);
            RecorderLogger.i(TAG, "LiveCloud-----advance:startSchedule()----------resut2" + result2);
            result = result2;
        }
        // After a retry, result holds the retry's result, so the caller gets -1 only when the
        // retry also returned -2.
        if (null != mScheduleCallBack && result == -2) {
            RecorderLogger.e(TAG, "LiveCloud---------scheduleCallback resut : " + result);
            // This synchronous failure passes empty strings, while the asynchronous retCode 5 path
            // passes nulls, so listeners must accept both.
            mScheduleCallBack.scheduleCallback(-1, 0, "", "", "", "");
        }
        // Set to true whatever the schedule result was, including after a failure.
        isUseSchedule = true;
    }

    /**
     * 设置TS流音频编码配置信息
     *
     * @param mSetting 推流地址、音频采样率及通道数
     */
    public void setEncodeContext(QHVCConstants.TransSetting mSetting) {
        // A null setting is ignored entirely and no Stats call is made.
        if (mSetting != null) {
            String inMainAddress = mSetting.rtmpAddress;
            int audioSampleRate = mSetting.sampleRate;
            int audioChannel = mSetting.numOfChannels;
            JSONObject encodeContext = new JSONObject();
            // An empty rtmpAddress falls back to mH264Address, which is itself empty until a
            // schedule succeeds or setPublishStatsInfo supplies public_main.
            try {
                // public_main
                if (TextUtils.isEmpty(inMainAddress))
                    encodeContext.put("public_main", mH264Address);
                else
                    encodeContext.put("public_main", inMainAddress);
                //achannel
                encodeContext.put("achannel", audioChannel);
                // asamplerate
                encodeContext.put("asamplerate", audioSampleRate);
            } catch (JSONException ex) {
                // After a JSON error, the partly built object is still sent below.
                RecorderLogger.e(TAG, "setEncodeContext error! " + ex.getMessage());
            }
            // Keyed by the config session id.
            Stats.setEncodeContext(getConfig().getSid(), encodeContext.toString());
        }
    }

    /**
     * 设置编码数据回调
     *
     * @param dataCallBack 编码数据回调
     */
    public void setEncodeDataCallBack(final QHVCEncodeDataCallBack dataCallBack) {
        // Does nothing when the callback is null or there is no recorder yet, so it must be called
        // after prepare. The adapter forwards every argument unchanged.
        if (dataCallBack != null && mLiveCloudRecorder != null) {
            RecordEncodeDataCallBack recordCallBack = new RecordEncodeDataCallBack() {
                @Override
                public void onEncodeData(byte[] data, int size, long pts, Constant.DataType dataType,
                        Constant.VideoFrameType frameType) {
                    dataCallBack.onEncodeData(data, size, pts, dataType, frameType);
                }
            };
            mLiveCloudRecorder.setEncodeDataCallBack(recordCallBack);
        }
    }

    /**
     * 获取直播流中的音视频收发的包
     *
     * @return 返回音视频上行的数据包
     */
    public MediaTransportInfo getMediaTransportInfo() {
        // Returns null before a recorder exists.
        if (mLiveCloudRecorder != null) {
            return mLiveCloudRecorder.getMediaTransportInfo();
        }
        return null;
    }

    /**
     * 获取上报速度，fps，状态及丢包率等信息
     *
     * @return 上传速度、fps、及丢帧数量
     */
    @Deprecated
    public HashMap<String, String> getTansportInfo() {
        // Returns the empty map when there is no recorder.
        transportInfo.clear();
        if (mLiveCloudRecorder != null) {
            // codeSpeed is speed times 8. For example, a send speed of 100 is stored as "100" and
            // codeSpeed as "800".
            int sendSpeed = mLiveCloudRecorder.getUploadSpeed(1);
            int fpsSpeed = mLiveCloudRecorder.getFpsSpeed();
            int  status = mLiveCloudRecorder.getLivePushStatus();
            transportInfo.put("speed", "" + sendSpeed);   //上传速度
            transportInfo.put("fpsSpeed",""+fpsSpeed);
            transportInfo.put("codeSpeed", "" + sendSpeed*8); //码率
            transportInfo.put("pushstatus",""+status);
            MediaTransportInfo mediaTransportInfo = mLiveCloudRecorder.getMediaTransportInfo();
            if (mediaTransportInfo != null) {
                RecorderLogger.i(TAG,"LiveCloud-----getTansportInfo()   : "+mediaTransportInfo.toString());
                // dropFps is the sum of dropped I, B and P frames, so 2, 0 and 3 give "5". When
                // the media info is null, the dropFps and storeLength keys are absent.
                transportInfo.put("dropFps", "" + (mediaTransportInfo.getVideo_Iframes_dropped()+ mediaTransportInfo.getVideo_Bframes_dropped()+mediaTransportInfo.getVideo_Pframes_dropped()));
                transportInfo.put("storeLength", "" + mediaTransportInfo.getQueue_length());
            }
            RecorderLogger.i(TAG,"LiveCloud-----getTansportInfo()  status: "+status+", queue_length: "+(mediaTransportInfo != null ? mediaTransportInfo.getQueue_length() : "null"));
            transportInfo.put("packetLossRate", "" + mLiveCloudRecorder.getPacketLossRate()); //丢包率
        }
        return transportInfo;
    }

    /**
     * 设置打点上报的推流信息
     *
     * @param statsInfo JSON格式信息，其中 public_main 为推流地址
     */
    public void setPublishStatsInfo(String statsInfo) {
        // An empty statsInfo skips parsing but is still passed to Stats. JSON without a
        // public_main key throws, which is logged and leaves mH264Address unchanged.
        if (!TextUtils.isEmpty(statsInfo)) {
            try {
                String mainAddress = new JSONObject(statsInfo).getString("public_main");
                if (!TextUtils.isEmpty(mainAddress)) {
                    mH264Address = mainAddress;
                }
            } catch (JSONException ex) {
                RecorderLogger.e(TAG, "setPublishStatsInfo ERROR! NO standard JSON. ");
            }
        }
        // Keyed by mStateSessionId rather than the config id used elsewhere. startSchedule's retry
        // sets both to the same value.
        Stats.setPublishStatsInfo(mStateSessionId, statsInfo);
    }

    /**
     * 添加SEI信息
     *
     * @param timestamptamp 时间戳
     * @param streamId      流ID
     * @param data          源数据
     * @param offset        byteBuffer offset
     * @param size          byteBuffer Size
     * @return 设置状态
     */
    @Override
    public int encoderSEIAdd(long timestamptamp, String streamId, ByteBuffer data, int offset, int size) {
        // Returns -1 when no recorder exists.
        if (mLiveCloudRecorder != null) {
            return mLiveCloudRecorder.encoderSEIAdd(timestamptamp, streamId, data, offset, size);
        }
        return -1;
    }

    /**
     * 发送用户数据，长度需小于4096字节
     *
     * @param data 用户数据
     * @param flag 发送标记
     */
    public void sendUserData(byte[] data, boolean flag) {
        // Only arrays shorter than 4096 bytes are sent: 4095 passes, and 4096 is dropped silently.
        // A null array throws NullPointerException before the recorder check.
        if (data.length < 4096 && mLiveCloudRecorder != null) {
            mLiveCloudRecorder.sendUserData(data, flag);
        }
    }

    /**
     * 影响上报的策略
     *
     * @param swicth
     */
    public void setTransH264(int swicth) {
        RecorderLogger.i(TAG, "LiveCloud-----advance:setTransH264()----------sessionID:" + getConfig().getSid() + ",trans264Switch:" + swicth);
        // Forwards the switch value as given, keyed by the config session id.
        Stats.setTrans264(getConfig().getSid(), swicth);
    }

    /**
     * 继续音频编码
     */
    public void startAudioEncode() {
        if (mLiveCloudRecorder != null) {
            // Resumes both recording and transport. stopAudioEncode pauses only recording.
            mLiveCloudRecorder.resumeAudioRecord();
            mLiveCloudRecorder.resumeAudioTransport();
        }
    }

    /**
     * 停止音频编码
     */
    public void stopAudioEncode() {
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.pauseAudioRecord();
        }
    }

    /**
     * 启动视频硬编
     */
    public void startVideoEncode() {
        // Each object is checked separately, so one can resume while the other is absent.
        if (mHCCameraSurfaceRenderer != null) {
            mHCCameraSurfaceRenderer.startEncode();
        }
        if (mTextureMovieEncoder != null) {
            mTextureMovieEncoder.resumeEncoder();
        }
    }

    /**
     * 传递媒体信息
     *
     * @param inBuffer  编码后的数据
     * @param mediaType 数据类型 0 音频 1 视频
     * @param inPts     时间戳
     */
    public void transportEncode(byte[] inBuffer, int mediaType, long inPts) {
        if (mLiveCloudRecorder != null) {
            // mediaType 0 is audio and 1 is video, and any other value is dropped. The full array
            // length is used. Video passes inPts as both timestamps.
            if (mediaType == 0) {
                mLiveCloudRecorder.audioInput(inBuffer, inBuffer.length, inPts);
            } else if (mediaType == 1) {
                mLiveCloudRecorder.videoInput(inBuffer, inBuffer.length, inPts, inPts);
            }
        }
    }

    /**
     * 传递媒体信息
     *
     * @param inBuffer 编码后的数据
     * @param length   inBuffer大小
     * @param mediaType 数据类型 0 音频 1 视频
     * @param inPts    时间戳
     */
    public void transportEncode(byte[] inBuffer,  int length, int mediaType, long inPts) {
        // Same as the overload above, but with a length the caller gives, so the buffer may be
        // larger than the payload.
        if (mLiveCloudRecorder != null) {
            if (mediaType == 0) {
                mLiveCloudRecorder.audioInput(inBuffer, length, inPts);
            } else if (mediaType == 1) {
                mLiveCloudRecorder.videoInput(inBuffer,length, inPts, inPts);
            }
        }
    }

    /**
     * 传递媒体信息
     * @param inBuffer 编码后的数据
     * @param length   inBuffer 大小
     * @param inExtData byteBuffer
     * @param byteSize ByteBuffer Size
     * @param mediaType 数据类型 音频或视频
     * @param inPts 时间戳
     */
    public void transportOriginaEncode(byte[] inBuffer,int length,byte[] inExtData, int byteSize, byte[] yuvBuffer,int yuvSize,int mediaType, long inPts) {

    }

    /**
     * 传递媒体信息 带有SEI信息
     * @param inBuffer 编码后的数据
     * @param length   inBuffer长度
     * @param strSeiInfo 用户自定义数据
     * @param mediaType 数据类型 0 音频 1 视频
     * @param inPts 时间戳
     */
    public void transportEncodeWithExtenddata(byte[] inBuffer, int length, String strSeiInfo,  int mediaType, long inPts) {
        // Audio ignores the SEI text. For video, a null or empty string takes the plain input
        // path.
        if (mLiveCloudRecorder != null) {
            if (mediaType == 0) {
                mLiveCloudRecorder.audioInput(inBuffer , length,inPts);
            } else if (mediaType == 1) {
                if (TextUtils.isEmpty(strSeiInfo))
                    mLiveCloudRecorder.videoInput(inBuffer ,length, inPts, inPts);
                else
                    mLiveCloudRecorder.videoInput(inBuffer ,length, inPts, strSeiInfo, null, inPts);
            }
        }
    }

    /**
     * 传递媒体信息 带有扩展数据
     * @param inBuffer 编码后的数据
     * @param length   inBuffer长度
     * @param inExtData 扩展数据
     * @param byteSize 扩展数据长度
     * @param mediaType 数据类型 0 音频 1 视频
     * @param inPts 时间戳
     */
    public void transportEncodeWithExtenddata2(byte[] inBuffer, int length, byte[] inExtData, int byteSize, int mediaType, long inPts) {
        // For video, a null extension array or a byteSize of zero or less falls back to plain
        // input.
        if (mLiveCloudRecorder != null) {
            if (mediaType == 0) {
                mLiveCloudRecorder.audioInput(inBuffer, length, inPts);
            } else if (mediaType == 1) {
                if (inExtData == null || byteSize <= 0)
                    mLiveCloudRecorder.videoInput(inBuffer, length, inPts, inPts);
                else
                    mLiveCloudRecorder.videoInput(inBuffer, length, inPts, inExtData, byteSize, null, inPts);
            }
        }
    }

    /**
     * Logs inExtData.length, so a null array throws once a recorder exists. byteSize is passed on
     * separately from the array length.
     */
    public void updateAvccExtraData(byte[] inExtData,int byteSize){
        if (mLiveCloudRecorder != null) {
            RecorderLogger.i(TAG, "LiveCloud-----updateAvccExtraData()----------inData："+inExtData.length);
            mLiveCloudRecorder.updateAvccExtraData(inExtData,byteSize);
        }
    }

    /**
     * 通知调用进入后台
     */
    public void userBackground() {
        RecorderLogger.i(TAG, "LiveCloud-----advance:userBackground()----------");
        // Only notifies Stats under the config session id, and the recorder itself is not paused.
        Stats.userBackground(getConfig().getSid());
    }

    /**
     * 通知进入前台
     */
    public void userForeground() {
        RecorderLogger.i(TAG, "LiveCloud-----advance:userForeground()----------");
        // Counterpart of userBackground, using the same session id.
        Stats.userForeground(getConfig().getSid());
    }


    /**
     * 需要和主SurfaceTexture 共享才传递该参数
     * 共享版本
     * @param mainTexture
     */
    public void setSharedSurfaceTexture(SurfaceTexture mainTexture) {
        RecorderLogger.i(TAG, "LiveCloud-----setSharedSurfaceTexture()----------");
        // A null texture is logged as an error. A non-null texture is dropped silently when the
        // renderer is absent.
        if (mainTexture != null) {
            if (mHCCameraSurfaceRenderer != null) {
                mHCCameraSurfaceRenderer.setSharedSurfaceTexture(mainTexture);
            }
        } else {
            RecorderLogger.e(TAG, "LiveCloud-----setSharedSurfaceTexture failed, surfaceTexture is null!");
        }

    }

    /**
     * 通知显示动态贴动
     * @param srcDir        动态贴纸文件路径
     * @param duration      播放时间
     */
    public void showFaceU(final String srcDir,final int duration, QHVCFaceUCallBack faceUCallBack) {
        RecorderLogger.i(TAG, "LiveCloud-----showFaceU():setFaceu sourcePath:  " + srcDir + "----showTimes:" + duration);
        // The sticker change is queued on the GL thread only when both GL objects exist. The
        // effect flag and the encoder update below run on the caller's thread regardless.
        if (mGlSurfaceView != null && mHCCameraSurfaceRenderer != null) {
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mHCCameraSurfaceRenderer.changeFaceUIDByPath(srcDir,duration);
                }
            });
        }
        m_draw_eff.setUseEff(true);
        if (mTextureMovieEncoder != null) {
            mTextureMovieEncoder.upFaceUByPath(srcDir);
        }
    }

    /**
     * 停止动态贴纸
     */
    public void stopFaceU() {
        RecorderLogger.i(TAG, "LiveCloud-----stopFaceU()");
        // Only turns off the effect flag. The sticker path given to the renderer and encoder is
        // left in place.
        m_draw_eff.setUseEff(false);
    }

}
