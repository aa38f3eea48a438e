/*
 * Adapts the host-in engine interface to the Zego AV kit. Public calls for joining, publishing,
 * playing remote streams, setting up views, audio settings and mixing become ZegoAVKit calls. Zego
 * callbacks become QHLiveCloudEngineEventHandler events, QHLCNotifyStat reports and
 * QHLCHostInFeedback messages. joinChannel only logs in; the login callback starts publishing
 * unless the role is 2, and publish success then reports either join success or a role change.
 * Remote users are tracked through shared maps from stream ID to uid and from uid to view index,
 * which the play, quality, sound-level and media-side callbacks read. H265 publishing, RTMP relay
 * targets, local or cloud-controlled mixing and H264 transcoding all depend on
 * canUseH265PushStream and on the stored mix and video configuration.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLCHostInFeedback;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCNotifyStat;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinLocalAudioCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudMediaSideCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.hostin.sdk.recorder.general.QHVideoRecorder;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.hostin.utils.SDKHostinCloudControl;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Stats;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAVKitCommon;
import com.zego.zegoavkit2.ZegoAvConfig;
import com.zego.zegoavkit2.ZegoStreamExtraPlayInfo;
import com.zego.zegoavkit2.audiodevice.ZegoAudioDevice;
import com.zego.zegoavkit2.audioprocessing.ZegoAudioProcessing;
import com.zego.zegoavkit2.audioprocessing.ZegoVoiceReverbType;
import com.zego.zegoavkit2.callback.IZegoAudioPrepCallback2;
import com.zego.zegoavkit2.callback.IZegoUpdatePublishTargetCallback;
import com.zego.zegoavkit2.callback.ZegoAVEngineCallback;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback;
import com.zego.zegoavkit2.callback.ZegoExternalRenderCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback2;
import com.zego.zegoavkit2.callback.ZegoLiveEventCallback;
import com.zego.zegoavkit2.entities.ZegoPlayStats;
import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import com.zego.zegoavkit2.entity.ZegoAudioRecordConfig;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;
import com.zego.zegoavkit2.entity.ZegoUser;
import com.zego.zegoavkit2.mediaside.IZegoMediaSideCallback;
import com.zego.zegoavkit2.mediaside.ZegoMediaSideInfo;
import com.zego.zegoavkit2.mixstream.IZegoMixStreamExCallback;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamConfig;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamOutput;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamResultEx;
import com.zego.zegoavkit2.mixstream.ZegoStreamMixer;
import com.zego.zegoavkit2.soundlevel.IZegoSoundLevelCallback;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class QHLiveCloudUseZego implements QHLiveCloudHostInEngine {
    private final static String TAG = "LiveCloudHostIn";

    /**
     * Flipped by switchCamera and applied again in startPublish through setFrontCam, so the chosen
     * facing survives a republish after a role change.
     */
    private boolean frontCamera = true; // default is front camera
    private boolean enableSpeakerphone = true; // default is true
    /**
     * Zero unless the constructor options carry an Integer under audio_encoder_samplerate; it is
     * handed to the manager's initSDK, so it only has an effect when options are parsed before
     * that call.
     */
    private int preAudioSampleRate = 0;
    /**
     * Set from optionalUid in joinChannel and again in setupLocalVideo; used as the local uid in
     * join, network-quality and local sound-level events, and inside the Zego user name.
     */
    private String userID;
    // video view条目对应关系
    private HashMap<String, Integer> viewIndexMap = new HashMap<>();
    private LiveCloudConfig liveCloudConfig;
    /**
     * Stored by joinChannel and copied into nearly every stat map and feedback message, including
     * those built on callback threads after the channel was left.
     */
    private String mChannelName;
    // 角色设置
    private int mOldRoleMode = -1;
    /**
     * Role last passed to setClientRole; 2 means audience to onLoginChannel, setupRemoteVideo and
     * onAVEngineStop, and the default 0 makes the login callback publish.
     */
    private int mCurrRoleMode;
    /**
     * Only the value 1 matters: with role 2 it makes setupRemoteVideo pass extra play info with
     * mode 2 to startPlayStream.
     */
    private int mAudienceLatencyLevel = 2;

    // 反馈
    QHLCHostInFeedback mFeedBack;

    // 相关的时间戳
    private long startLoginTime = System.currentTimeMillis();
    /**
     * Pushed 60 s into the past by the constructor, so the first publish-quality update sends a
     * heartbeat at once; after that one is sent when more than 60 s have passed.
     */
    private long mLastHeartBeatTime = System.currentTimeMillis();

    /**
     * Reset in onPublishSucc; publish durations in the quality, stop and engine-stop reports are
     * measured from here in seconds.
     */
    private long startPublishTime = System.currentTimeMillis();

    // 最近一次推流质量
    private int lastPublishQuality;
    /**
     * Together with lastPublishQuality, these hold the latest publish-quality sample so the stop,
     * leave and feedback reports can quote the last known values after publishing ends.
     */
    private double lastPublishFPS;
    private double lastPublishBitrate;
    private double lastPublishAudioBitrate;

    private boolean mUseVideoCapture; // 是否使用外部视频采集
    private boolean mUseExternalRender; // 是否使用外部渲染渲染

    /**
     * Set true by onPublishSucc and false by onPublishStop and leaveChannel; updateMixStreamConfig
     * refuses to touch the mixer with -1 while it is false.
     */
    private AtomicBoolean mJoinChannelSuc = new AtomicBoolean(false);
    /**
     * Recomputed in joinChannel: "anchor" when the channel name equals SN(0) of the live cloud
     * config, otherwise "guest"; it is passed as the role in every feedback message.
     */
    private String mActualRoleMode = "anchor";

    /**
     * Receives raw PCM from zegoAudioRecordCallback; clearing it through
     * setAudioFrameCallback(null) stops forwarding without disabling recording in the kit.
     */
    private QHHostinAudioFrameCallback mAudioFrameCallback;
    private QHHostinLocalAudioCallback mLocalAudioCallback; // 本地音频回调
    // combine流相关配置
    private QHLiveCloudHostInEngine.QHMixStreamConfig mMixStreamConfig;
    // 多路流布局信息
    private QHLiveCloudHostInEngine.QHMixStreamRegion[] mMixStreamRegions;

    /**
     * Feedback period in seconds, taken from cloud control's stream status interval and forced to
     * 10 when below 1; the quality callback compares it, times 1000, with the time since the last
     * feedback.
     */
    private int mFeedBackStatusInterval = 0;
    /**
     * Comes from cloud control (combinedTask == 1). When false, startPublish and
     * updateMixStreamConfig drive the local ZegoStreamMixer themselves.
     */
    private boolean mUseLiveCloudCombineStream = true; // 默认使用云控混流
    /**
     * Reset at each publish success; totalTime in periodic and stop feedback is counted from here
     * in milliseconds.
     */
    private long startFeedBackTime = System.currentTimeMillis();
    /**
     * Updated on the feedback thread after each periodic send, so the next interval check and the
     * stop report's timeDuration measure from the last send.
     */
    private long lastFeedBackTime = System.currentTimeMillis();

    // SEI 自定义数据的 UUID
    private byte[] UUID2 = new byte[]{(byte) 250, (byte) 50, (byte) 84,
            (byte) 59, (byte) 53, (byte) 102, (byte) 71, (byte) 177, (byte) 184,
            (byte) 2, (byte) 39, (byte) 210, (byte) 143, (byte) 91, (byte) 140,
            (byte) 161};

    // 不使用SEI方案防碰撞
    private final boolean OPEN_SEI_ANTI_COLLISION = false;

    /**
     * Starts true so no periodic feedback goes out before the first publish; onPublishSucc clears
     * it and onPublishStop sets it again after the stop feedback.
     */
    private AtomicBoolean mFeedBackOver = new AtomicBoolean(true); // 记录已经成功回调了push或停止push的反馈
    /**
     * Channel count and sample rate for the audio pre-processing callback; read only when
     * doAudioPreCallback runs during startPublish, so later changes wait for the next publish.
     */
    private QHLiveCloudHostInEngine.QHAudioParams mAudioParams = null; // 本地音频参数

    // onConnectionLost自动回调超时
    private ScheduledExecutorService mConnectionLostExecutorService = null;
    /**
     * Used both as the initial delay and as the period, in seconds, of the scheduler created by
     * setAutoConnectionLost.
     */
    private final int CONNECTION_LOST_TIMEOUT = 300; // 5分钟

    // 错误上报
    private QHLCNotifyStat notifyHostinStat;
    // 远端流上报状态时间
    private HashMap<String, Long> lastRemoteStatsMap = new HashMap<>();
    // 流和uid映射关系
    private HashMap<String, String> userStreamIdMap = new HashMap<>();
    // 用于判断是否首次回调 FirstRemoteVideoFrame
    private HashMap<String, Integer> notifyFirstRemoteFrameMap = new HashMap<>();
    // view index 的最大值，新的view会分配最小未被占用的index
    private final int MAX_INDEX = 11;
    // 保护 viewIndexMap 是 HashMap，要保证线程安全
    private Object viewIndexMapLock = new Object();

    // zego
    private ZegoAVKit mZegoAVKit = null;
    /**
     * Created on first use by joinChannel or setupLocalVideo and then updated in place, so both
     * paths log in with the latest uid and the "zego"+uid name.
     */
    private ZegoUser zegoUser;

    /**
     * Set only by the full constructor; every callback checks it for null, so an engine built with
     * the no-argument constructor still reports stats but raises no events.
     */
    private QHLiveCloudEngineEventHandler eventCallBack;
    /**
     * Created lazily and shared by updateZegoMixStream and stopZegoMixStream so that start and
     * stop go through the same mixer with the same callback.
     */
    private ZegoStreamMixer mStreamMixer;

    /**
     * Set by a successful login and cleared by leaveChannel; setClientRole only publishes or stops
     * publishing while it is true, otherwise the role waits for onLoginChannel.
     */
    private AtomicBoolean mLoginSuc = new AtomicBoolean(false);
    /**
     * Raised by setClientRole before startPublish so that the next onPublishSucc reports
     * onClientRoleChanged instead of onJoinChannelSuccess, then lowered there.
     */
    private AtomicBoolean mChangeRoleToPublish = new AtomicBoolean(false);
    /**
     * Raised by setClientRole before stopPublish so that onPublishStop reports
     * onClientRoleChanged, then lowered there.
     */
    private AtomicBoolean mChangeRoleToStopPublish = new AtomicBoolean(false);

    /**
     * Only the caller's request; H265 is used only when canUseH265PushStream also finds an H265
     * encoder.
     */
    private boolean mEnableH265Stream = false;
    /**
     * Set to SN(1) by joinChannel only when H265 could be used at join time; startPublish,
     * addPublishStream and the transcode read it as the H265 stream ID.
     */
    private String mMyH265StreamId;

    /**
     * Width, height, fps and bitrate in kbps for the H265-to-H264 transcode; null makes
     * doTranscodeH265ToH264 give up.
     */
    private QHLiveCloudHostInEngine.QHLiveCloudTranscodeConfig mTranscodeToH264StreamConfig = null;
    /**
     * Together with mEnableRtmpStream, defaults to true; setTranscodeToH264StreamConfig may turn
     * it off.
     */
    private boolean mEnableTranscodeToH264 = true;
    /**
     * Taken from the enableRtmpStream join option and toggled by startRtmpStream/stopRtmpStream;
     * addPublishStream adds the relay target only while it is true.
     */
    private boolean mEnableRtmpStream = true;

    /**
     * Main Zego event sink, registered in joinChannel before login. It turns publish, play, login,
     * mix and quality events into handler events, stat reports and feedback, and it updates the
     * join, feedback and role-change flags shared with the public methods.
     */
    private ZegoLiveCallback2 mZegoLiveCallback = new ZegoLiveCallback2() {
        @Override
        public void onLogWillOverwrite() {
            HostinLogger.i(TAG, "LiveCloudHostIn:onLogWillOverwrite().");
        }

        @Override
        public void onPublishQualityUpdate(String streamID,
                                           ZegoPublishStreamQuality streamQuality, int chanleIdx) {
            // Copies the sample into the last-publish fields before anything else, so the
            // heartbeat, feedback thread and later stop/leave reports see the newest values.
            if (streamQuality != null) {
                lastPublishQuality = streamQuality.quality;
                lastPublishFPS = streamQuality.vnetFps;
                lastPublishBitrate = streamQuality.vkbps;
                lastPublishAudioBitrate = streamQuality.akbps;
            }
            // Whole seconds since the last publish success, e.g. 125400 ms gives 125; passed to
            // RtcStats and the heartbeat.
            int totalDuration = (int) (System.currentTimeMillis() - startPublishTime) / 1000;
            // Rescales the loss value from a 0–255 range to a percentage and truncates it, e.g. 51
            // gives 51/255*100 = 20.
            int lossRate = (int) (streamQuality.pktLostRate / 255f * 100);
            HostinLogger.i(TAG, "LiveCloudHostIn:onPublishQulityUpdate," + "streamID:" + streamID + "," +
                    "quality:" + lastPublishQuality + "," +
                    "vcapFps:" + streamQuality.vcapFps + ","+
                    "vencFps:" + streamQuality.vencFps + ","+
                    "vnetFps: " + streamQuality.vnetFps + ","+
                    "vkbps: " + streamQuality.vkbps+ ","+
                    "acapFps: " + streamQuality.acapFps + ","+
                    "anetFps: " + streamQuality.anetFps + ","+
                    "akbps: " + streamQuality.akbps+ ","+
                    "rtt: " + streamQuality.rtt + ","+
                    "pktLostRate: " + lossRate + ","+
                    "isHardwareVenc:" + streamQuality.isHardwareVenc + ","+
                    "width: " + streamQuality.width  + ","+
                    "height: " + streamQuality.height + ","+
                    "totalBytes: " + streamQuality.totalBytes + ","+
                    "audioBytes: " + streamQuality.audioBytes + ","+
                    "videoBytes: " + streamQuality.videoBytes + ","+
                    "cpuAppUsage: " + streamQuality.cpuAppUsage + ","+
                    "cpuTotalUsage: " + streamQuality.cpuTotalUsage + ","+
                    "memoryAppUsage: " + streamQuality.memoryAppUsage + ","+
                    "memoryTotalUsage: " + streamQuality.memoryTotalUsage + ","+
                    "memoryAppUsed: " + streamQuality.memoryAppUsed);
            // Each quality sample produces three events in order: onLocalVideoStats, onRtcStats
            // built mostly from -1 placeholders, then onNetworkQuality for the local uid.
            if (eventCallBack != null) {
                QHLiveCloudEngineEventHandler.LocalVideoStats localVideoStats = new QHLiveCloudEngineEventHandler.LocalVideoStats(
                        (int) streamQuality.vkbps, (int) streamQuality.vnetFps,
                        streamQuality.pktLostRate);
                localVideoStats.encodedBitrate = (int) streamQuality.vkbps;
                localVideoStats.encodedFrameWidth = streamQuality.width;
                localVideoStats.encodedFrameHeight = streamQuality.height;
                localVideoStats.packageLost = streamQuality.pktLostRate;
                // -1 because the sample does not say which codec the encoder is using.
                localVideoStats.codecType = -1;
                HostinLogger.i(TAG, "LiveCloudHostIn onLocalVideoStats: " + localVideoStats.toString());
                eventCallBack.onLocalVideoStats(localVideoStats);

                // Positional RtcStats: duration, total bytes, the last publish bitrate, audio and
                // video kbps, loss percent, last fps and quality; -1 marks values this path does
                // not collect.
                QHLiveCloudEngineEventHandler.RtcStats mRtcStats = new QHLiveCloudEngineEventHandler.RtcStats(
                        totalDuration, (int) streamQuality.totalBytes, -1,
                        (int) lastPublishBitrate, -1, -1,
                        (int) streamQuality.akbps, -1, (int) streamQuality.vkbps,
                        lossRate, -1, -1, -1, -1, (int) lastPublishFPS,
                        lastPublishQuality);
                eventCallBack.onRtcStats(mRtcStats);
                // Zego 质量等级 (0 最好) 转换为回调的质量等级 (1 最好，0 表示未知)
                int txQuality = 0;
                // Worked example: Zego quality 2 becomes txQuality 4, and any value outside 0–3
                // becomes 0; 3 is never produced, so the mapped scale skips from 2 to 4.
                switch (lastPublishQuality) {
                    case 0:
                        txQuality = 1;
                        break;
                    case 1:
                        txQuality = 2;
                        break;
                    case 2:
                        txQuality = 4;
                        break;
                    case 3:
                        txQuality = 5;
                        break;
                    default:
                        txQuality = 0;
                        break;
                }
                // Receive quality stays 0 (unknown) here because this callback only describes the
                // outgoing stream; onPlayQualityUpdate reports the receive side.
                int rxQuality = 0;
                HostinLogger.i(TAG, "LiveCloudHostIn onNetworkQuality:, uid: "+userID
                        + ", txQuality:" + txQuality + ", rxQuality: "+ rxQuality+". ");
                eventCallBack.onNetworkQuality(userID, txQuality, rxQuality);
            }
            //heart
            long interval = System.currentTimeMillis() - mLastHeartBeatTime;
            // Heartbeat at most once per minute; the timestamp moves before the report so a slow
            // notifyStat cannot cause a second heartbeat for the same window.
            if ( interval > 60 * 1000) {
                mLastHeartBeatTime = System.currentTimeMillis();
                HashMap<String, Object> heartMap = new HashMap<String, Object>();
                heartMap.put("channel", mChannelName);
                heartMap.put("totalDuration", totalDuration);
                heartMap.put("txBytes", -1);
                heartMap.put("rxBytes", -1);
                heartMap.put("txKBitRate", -1);
                heartMap.put("rxKBitRate", -1);
                heartMap.put("txAudioKBitRate", -1);
                heartMap.put("rxAudioKBitRate", -1);
                heartMap.put("txVideoKBitRate", -1);
                heartMap.put("rxVideoKBitRate", -1);
                heartMap.put("cpuTotalUsage", -1);
                heartMap.put("cpuAppUsage", -1);
                heartMap.put("sentBitrate", lastPublishBitrate);
                heartMap.put("sentFrameRate", lastPublishFPS);
                heartMap.put("txQuality", lastPublishQuality);
                heartMap.put("rxQuality", -1);
                heartMap.put("streamId", streamID);
                // Stat 303 carries only channel, duration, send bitrate, fps and quality; the
                // other counters are filled with -1.
                notifyHostinStat.notifyStat(303, 0, heartMap);
            }

            // push反馈逻辑
            long timeDuration = System.currentTimeMillis() - lastFeedBackTime;
            // With the default interval of 10 s, the first sample arriving more than 10000 ms
            // after the last feedback starts a background thread for the combine-stream and push
            // feedback.
            if (timeDuration > mFeedBackStatusInterval * 1000) {
                // Feedback and JSON building run off the callback thread; lastFeedBackTime is only
                // moved inside the thread, so the time check and the update are not atomic.
                new Thread(){
                    @Override
                    public void run() {
                        // Skips the combine-stream feedback when publishing has stopped or destroy
                        // has dropped the feedback object.
                        if (mFeedBack != null && !mFeedBackOver.get()) {
                            mFeedBack.sendCombineStreamFeedback(streamID, mMixStreamConfig, mMixStreamRegions, false, false, 0);
                        }
                        // Moved before the payload is built so the next interval starts when this
                        // send starts, not when it finishes.
                        lastFeedBackTime = System.currentTimeMillis();
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        JSONObject mixCtx = new JSONObject();
                        try {
                            QHLiveCloudConfig liveCloudConfig = QHLiveCloudConfig.getInstance();
                            // dst is main address 0, switched to main address 1 when H265
                            // publishing is in effect, matching the address addPublishStream
                            // relays to.
                            String mainAddr = liveCloudConfig.getMainAddr(0);

                            // H265 推流接口
                            mainAddr = canUseH265PushStream() ? QHLiveCloudConfig.getInstance().getMainAddr(1) : mainAddr;

                            String mixStreamAddr = null;
                            int width = 0, height = 0;
                            if (mMixStreamConfig != null) {
                                mixStreamAddr = mMixStreamConfig.getMixStreamAddr();
                                width = mMixStreamConfig.getCanvasWidth();
                                height = mMixStreamConfig.getCanvasHeight();
                            }
                            mixCtx.put("dst", mainAddr);
                            // A non-empty mix address sends mode 3 with mix_dst and canvas size;
                            // otherwise mode 1 with only dst. Both values are read from
                            // mMixStreamConfig at send time.
                            if (!TextUtils.isEmpty(mixStreamAddr)) {
                                mixCtx.put("mode", 3);
                                mixCtx.put("mix_dst", mixStreamAddr);
                                mixCtx.put("out_width", width);
                                mixCtx.put("out_height", height);
                            } else {
                                mixCtx.put("mode", 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        map.put("sendQuality", lastPublishQuality);
                        map.put("sendBitrate", lastPublishBitrate);
                        map.put("sendFps", lastPublishFPS);
                        map.put("sendAudioBitRate", lastPublishAudioBitrate);
                        map.put("totalTime", System.currentTimeMillis() - startFeedBackTime);
                        map.put("timeDuration", timeDuration);
                        map.put("rtc_ctx", mixCtx.toString());
                        map.put("width",streamQuality.width);
                        map.put("height",streamQuality.height);
                        // 再次判空
                        if (mFeedBack != null && !mFeedBackOver.get()) {
                            // Checked a second time because the publish may have stopped, or
                            // destroy may have cleared mFeedBack, while the payload was being
                            // built.
                            mFeedBack.notifyFeedback(map, mActualRoleMode, mChannelName, streamID, false, 0, "-1");
                        }
                    }
                }.start();
            }
        }

        @Override
        public void onPublishSucc(String streamID,
                                  HashMap<String, Object> info, int channelIdx) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onPublishSucc, " + "uid: " + userID
                    + ", " + "streamID: " + streamID + ","
                    + "channel:" + mChannelName + ", " + "channelIdx: " + channelIdx);
            // Marks the publish as live so updateMixStreamConfig may update the mixer;
            // onPublishStop and leaveChannel clear it again.
            mJoinChannelSuc.set(true);
            // Feed Back start push
            startFeedBackTime = System.currentTimeMillis();
            // Both clocks restart here, so durations and feedback totalTime measure the current
            // publish, not the login or an earlier publish.
            startPublishTime = System.currentTimeMillis();
            // Milliseconds from joinChannel to this success, e.g. join at t and success at t+850
            // ms gives elapsed 850 for onJoinChannelSuccess and stat 302.
            int durationTime = (int) (System.currentTimeMillis() - startLoginTime);
            if (eventCallBack != null) {
                // A publish started by setClientRole(1) is reported as a role change from
                // mOldRoleMode to mCurrRoleMode; a publish started by the login callback is
                // reported as join success.
                if (mChangeRoleToPublish.get()) {
                    HostinLogger.i(TAG, "LiveCloudHostIn:onClientRoleChanged, " + "uid: " + userID
                            + ", " + "streamID: " + streamID + "," + "channel:" + mChannelName + ", oldRoleMode: " + mOldRoleMode
                            + ", newRoleMode: " + mCurrRoleMode);

                    eventCallBack.onClientRoleChanged(mOldRoleMode, mCurrRoleMode);
                    mChangeRoleToPublish.set(false);
                } else {
                    HostinLogger.i(TAG, "LiveCloudHostIn:onJoinChannelSuccess, " + "uid: " + userID
                            + ", " + "streamID: " + streamID + "," + "channel:" + mChannelName + ",role: "
                            + mCurrRoleMode);
                    eventCallBack.onJoinChannelSuccess(mChannelName, userID, durationTime);
                }
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("channel", mChannelName);
            map.put("uid", userID);
            map.put("elapsed", durationTime);
            map.put("rejoin", false);
            // Stat 302 with code 0 and rejoin false records the first join; onLoginChannel
            // failures and live events report the same code with other values.
            notifyHostinStat.notifyStat(302, 0, map);

            // Cleared before sending so the periodic thread in onPublishQualityUpdate may send
            // from now on; the stop path sets it again.
            mFeedBackOver.set(false);
            if (mFeedBack != null) {
                mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, streamID, false, 0, "-1");
                // combine feedback
                mFeedBack.sendCombineStreamFeedback(streamID, mMixStreamConfig, mMixStreamRegions, true, false, 0);
            }

            // Flattens the publish info map into text for the log, e.g. {"rtmp": ["a","b"]}
            // becomes "rtmp:[a,b,],"; a value that is not a String is treated as a String array.
            StringBuffer buffer = new StringBuffer();
            if (info != null) {
                for (String key: info.keySet()) {
                    Object value = info.get(key);
                    buffer.append(key + ":");
                    // Values are expected to be either a String or a String[]; the cast in the
                    // else branch relies on that.
                    if (value instanceof String) {
                        buffer.append((String)value);
                    } else {
                        buffer.append("[");
                        for (String s: (String[]) value) {
                            buffer.append(s + ",");
                        }
                        buffer.append("]");
                    }
                    buffer.append(",");
                }
            }
            HostinLogger.i(TAG, "LiveCloudHostIn:onPublishSucc," + " streamID: " + streamID + ","
                    + "channel:" + mChannelName + "," + " map: " + buffer.toString());
        }

        @Override
        public void onPublishStop(int retCode, String streamID, int channelIdx) {
            // Cleared first so updateMixStreamConfig stops touching the mixer as soon as
            // publishing ends, whatever the stop reason.
            mJoinChannelSuc.set(false);
            HostinLogger.i(TAG, "LiveCloudHostIn:onPublishStop,  retCode:"
                    + retCode + "," + "streamID:" + streamID + "," + "channel:"
                    + mChannelName + "，channelIdx： " + channelIdx);
            // Seconds since the publish success, used only for the normal-stop report when retCode
            // is 1.
            long durationTime = (System.currentTimeMillis() - startPublishTime) / 1000;
            int errorCode = getErrorCode(retCode);
            HashMap<String, Object> map = new HashMap<String, Object>();
            long totalTime = System.currentTimeMillis() - startFeedBackTime;
            long timeDuration = System.currentTimeMillis() - lastFeedBackTime;
            map.put("totalTime", totalTime);
            map.put("timeDuration", timeDuration);
            map.put("sendQuality", lastPublishQuality);
            map.put("sendBitrate", lastPublishBitrate);
            map.put("sendFps", lastPublishFPS);
            map.put("sendAudioBitRate", lastPublishAudioBitrate);
            // retCode 1 is a normal stop; getErrorCode leaves 1 as it is, so it is rewritten to 0
            // for the feedback and the mix feedback.
            if (errorCode == 1) {
                errorCode = 0; // 正常停止推流
            }
            if (mFeedBack != null) {
                // push feedback stop push
                mFeedBack.notifyFeedback(map, mActualRoleMode, mChannelName, streamID, true, errorCode, "-1");
                mFeedBack.sendCombineStreamFeedback(streamID, mMixStreamConfig, mMixStreamRegions, false, true, errorCode);
                // Set after the stop feedback so the periodic thread stops sending status for a
                // stream that has ended.
                mFeedBackOver.set(true);
            }
            // QHLCNotifyStat
            HashMap<String, Object> durationMap = new HashMap<>();
            durationMap.put("channel", mChannelName);
            // Normal stop (1) reports stat 305 with duration; any other code reports stat 306 with
            // playError 0 to tell it from play stops, plus stat 307 with the stream ID, both
            // carrying the raw retCode.
            if (retCode == 1){
                durationMap.put("totalDuration", durationTime);
                durationMap.put("txBytes", -1);
                durationMap.put("rxBytes", -1);
                durationMap.put("txKBitRate", -1);
                durationMap.put("rxKBitRate", -1);
                durationMap.put("txAudioKBitRate", -1);
                durationMap.put("rxAudioKBitRate", -1);
                durationMap.put("txVideoKBitRate", -1);
                durationMap.put("rxVideoKBitRate", -1);
                durationMap.put("cpuTotalUsage", -1);
                durationMap.put("cpuAppUsage", -1);
                notifyHostinStat.notifyStat(305, 0, durationMap);
            } else {
                durationMap.put("playError", 0);
                notifyHostinStat.notifyStat(306, retCode, durationMap);
                HashMap<String, Object> errorMap = new HashMap<String, Object>();
                errorMap.put("channel", mChannelName);
                errorMap.put("streamId", streamID);
                notifyHostinStat.notifyStat(307, retCode, errorMap);
            }
            if (eventCallBack != null) {
                // A stop requested by setClientRole(2) is reported as a role change; it is not
                // also reported as a lost connection when retCode is 1.
                if (mChangeRoleToStopPublish.get()) {
                    if (eventCallBack != null) {
                        eventCallBack.onClientRoleChanged(mOldRoleMode, mCurrRoleMode);
                    }
                    mChangeRoleToStopPublish.set(false);
                }
                // Example: retCode 7 maps to 112 and onConnectionLost(112) fires; retCode 50 is
                // not in the table, comes back as 50, equals retCode and is reported as -208.
                if (retCode != 1) {
                    if (errorCode == retCode) {
                        errorCode = -208;
                    }
                    eventCallBack.onConnectionLost(errorCode);
                }
            }
        }

        @Override
        public void onPlayStop(int retCode, String streamID, String channel) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onPlayStop, " + "reCode:"
                    + retCode + "," + "steamID:" + streamID + "," + "channel:" + channel);
            // Same stat 306 as a failed publish but with playError 1, so play stops and publish
            // stops can be told apart in the report.
            if (retCode != 1){
                HashMap<String, Object> playError = new HashMap<String, Object>();
                playError.put("channel", channel);
                playError.put("playError", 1);
                notifyHostinStat.notifyStat(306, retCode, playError);
            }
            if (eventCallBack != null) {
                // Uid stays empty when the stream was never mapped by setupRemoteVideo or
                // setRemoteVideoExternalRender; the offline event still fires with the empty uid.
                String uid = "";
                if (userStreamIdMap.containsKey(streamID)) {
                    uid = userStreamIdMap.get(streamID);
                }
                // Reason 0 for a normal stop (retCode 1), 1 for any failure, e.g. retCode 3 gives
                // onUserOffline(uid, 1).
                int error = (retCode == 1) ? 0 : 1;
                HostinLogger.i(TAG, "LiveCloudHostIn: callback onUserOffline, uid:" + uid + "," + "steamID:" + streamID + ", errCode:"
                        + error + "," + "channel: " + channel);
                eventCallBack.onUserOffline(uid, error);
            }
        }

        @Override
        public void onVideoSizeChanged(String streamID, int width, int height) {
            // Uid may be null here if the stream is not in the map; it is passed on as is.
            String uid = userStreamIdMap.get(streamID);
            HostinLogger.i(TAG, "LiveCloudHostIn: zego onVideoSizeChanged, " + "steamID: " + streamID
                    + " uid: " + uid + "," + "w:" + width + "," + "h:"
                    + height);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("channel", mChannelName);
            map.put("uid", uid);
            map.put("width", width);
            map.put("height", height);
            map.put("elapsed", -1);
            map.put("streamId", streamID);
            notifyHostinStat.notifyStat(311, 0, map);

            if (eventCallBack != null) {
                // The first size event per stream is reported as onFirstRemoteVideoFrame and
                // recorded; later ones are reported as size changes until removeRemoteVideo or
                // leaveChannel clears the entry.
                if (notifyFirstRemoteFrameMap.containsKey(streamID)) {
                    HostinLogger.i(TAG, "LiveCloudHostIn: onVideoSizeChanged, "
                            + "steamID: " + streamID
                            + " uid: " + uid + "," + "w:" + width + ","
                            + "h:" + height);
                    eventCallBack.onVideoSizeChanged(uid, width, height, -1);
                } else {
                    HostinLogger.i(TAG, "LiveCloudHostIn: onFirstRemoteVideoFrame, "
                            + "steamID: " + streamID
                            + " uid: " + uid + "," + "w:" + width + ","
                            + "h:" + height);
                    notifyFirstRemoteFrameMap.put(streamID, 1);
                    eventCallBack.onFirstRemoteVideoFrame(uid, width, height, 0);
                }
            }
        }

        @Override
        public void onPlaySucc(String streamID, String channel) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onPlaySucc, "
                    + "steamID:" + streamID + "," + "channel:" + channel);
            if (eventCallBack != null) {
                // Empty uid when the stream was not mapped; the join event is still raised so the
                // app is told that a stream is playing.
                String uid = "";
                if (userStreamIdMap.containsKey(streamID)) {
                    uid = userStreamIdMap.get(streamID);
                }
                HostinLogger.i(TAG, "LiveCloudHostIn: callback onUserJoined, uid:" + uid + ","
                        + "steamID:" + streamID + ", " + "channel:" + channel);
                eventCallBack.onUserJoined(uid, 0);
            }
        }

        @Override
        public void onVideoDecoderError(int codecID, int errorCode, String streamID) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onVideoDecoderError(). codecID: " + codecID
                    + ",errorCode: " + errorCode + ", streamID: " + streamID);
            if (eventCallBack != null) {
                String uid = userStreamIdMap.get(streamID);
                int error;
                // Maps the decoder error to the handler's codes: -3 to -300, -2 to 1, -1 to 4, 0
                // to 0, and anything else to -208; the encoder callback below uses the same table.
                switch (errorCode) {
                    case -3:
                        error = -300;
                        break;
                    case -2:
                        error = 1;
                        break;
                    case -1:
                        error = 4;
                        break;
                    case 0:
                        error = 0;
                        break;
                    default:
                        error = -208;
                        break;
                }
                eventCallBack.onVideoDecoderError(codecID, error, uid);
            }
        }

        @Override
        public void onVideoEncoderError(int codecID, int errorCode, int channelIdx) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onVideoEncoderError(). codecID: " + codecID
                    + ",errorCode: " + errorCode + ", channel: " + channelIdx);
            if (eventCallBack != null) {
                int error;
                // Same table as the decoder path, e.g. encoder error -1 is reported as 4 with the
                // channel index passed through.
                switch (errorCode) {
                    case -3:
                        error = -300;
                        break;
                    case -2:
                        error = 1;
                        break;
                    case -1:
                        error = 4;
                        break;
                    case 0:
                        error = 0;
                        break;
                    default:
                        error = -208;
                        break;
                }
                eventCallBack.onVideoEncoderError(codecID, error, channelIdx);
            }
        }

        @Override
        public void onCaptureVideoFirstFrame(int channelIdx) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onCaptureVideoFirstFrame(). channelIdx: " + channelIdx);
        }

        @Override
        public void onPreviewVideoFirstFrame(int channelIdx) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onPreviewVideoFirstFrame(). channelIdx: " + channelIdx);
        }

        @Override
        public void onRecvRemoteAudioFirstFrame(String streamID) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onRecvRemoteAudioFirstFrame(). streamId: " + streamID);
        }

        @Override
        public void onRecvRemoteVideoFirstFrame(String streamID) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onRecvRemoteVideoFirstFrame(). streamId: " + streamID);
        }

        @Override
        public void onRemoteCameraStatusUpdate(String streamID, int status, int reason) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onRemoteCameraStatusUpdate(). streamId: " + streamID
                    + ", status:" + status + ",reason: " + reason);
        }

        @Override
        public void onRemoteMicStatusUpdate(String streamID, int status, int reason) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onRemoteMicStatusUpdate(). streamId: " + streamID
                    + ", status:" + status + ",reason: " + reason);
        }

        @Override
        public void onRemoteSpeakerStatusUpdate(String streamID, int status, int reason) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onRemoteSpeakerStatusUpdate(). streamId: " + streamID
                    + ", status:" + status + ",reason: " + reason);
        }

        @Override
        public void onRenderRemoteVideoFirstFrame(String streamID) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onRenderRemoteVideoFirstFrame(). streamId: " + streamID);
        }

        @Override
        public void onSendLocalAudioFirstFrame(int channelIdx) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onSendLocalAudioFirstFrame(). channelIdx: " + channelIdx);
        }

        @Override
        public void onSendLocalVideoFirstFrame(int channelIdx) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onSendLocalVideoFirstFrame(). channelIdx: " + channelIdx);
        }

        @Override
        public void onTakeLocalViewSnapshot(Bitmap bitmap, int channelIdx) {

        }

        @Override
        public void onTakeRemoteViewSnapshot(Bitmap bitmap, int index) {

        }

        @Override
        public void onVideoEncoderChanged(int fromCodecID, int toCodecID, int channelIdx) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onVideoEncoderChanged(). fromCodecID: " + fromCodecID
                    + ",toCodecID: " + toCodecID + ", channelIndex: " + channelIdx);
        }

        @Override
        public void onPlayStatsUpdate(ZegoPlayStats stats){
            HostinLogger.i(TAG, "LiveCloudHostIn:onPlayStatsUpdate, "
                    + "stats.rxKBitrate: " + stats.rxKBitrate + "," + "stats.rxVideoKBitrate: " + stats.rxVideoKBitrate
                    + "," + "stats.rxAudioKBitrate: " + stats.rxAudioKBitrate);
        }

        @Override
        public void onLoginChannel(String liveChannel, int errorCode) {
            if (errorCode == 0) {
                HostinLogger.i(TAG, "LiveCloudHostIn, login success! liveChannel: "
                        + liveChannel);
                // Login success is recorded first so that setClientRole can publish or stop
                // publishing from now on.
                mLoginSuc.set(true);
                // 普通观众不需要推流了
                if (mCurrRoleMode == 2){
                    // Audience (role 2) joins without publishing, so join success is reported here
                    // with elapsed -1; for other roles it is reported later by onPublishSucc.
                    HostinLogger.i(TAG, "LiveCloudHostIn:onJoinChannelSuccess, uid: "
                            + userID + "," + "channel:" + mChannelName + ","
                            + "role: " + mCurrRoleMode);
                    if (eventCallBack != null) {
                        eventCallBack.onJoinChannelSuccess(mChannelName, userID, -1);
                    }
                } else {
                    // Every other role, including the default 0, starts publishing as soon as
                    // login succeeds.
                    startPublish();
                }
            } else {
                // Login failure is reported as stat 302 with the Zego error code and as
                // onError(3601, errorCode); nothing is published.
                HashMap<String, Object> loginError = new HashMap<String, Object>();
                loginError.put("channel", mChannelName);
                loginError.put("uid", userID);
                loginError.put("elapsed", -1);
                loginError.put("rejoin", false);
                notifyHostinStat.notifyStat(302, errorCode, loginError);
                HostinLogger.e(TAG, "LiveCloudHostIn,login failed! errCode: "
                        + errorCode + "," + "channel:" + liveChannel);
                if (eventCallBack != null) {
                    HostinLogger.e(TAG, "LiveCloudHostIn,onError, "
                            + " Join error, errorType: " + 3601 + ", " + "retCode: " + errorCode + "," + "channel:" + liveChannel);
                    eventCallBack.onError(3601, errorCode);
                }
            }
        }

        @Override
        public void onCaptureVideoSizeChanged(int width, int height, int channelIdx) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onCaptureVideoSizeChanged, " + "uid: "
                    + userID + "," + "w:" + width + "," + "h:"
                    + height + "，channelIdx： " + channelIdx);
        }

        @Override
        public void onMixStreamConfigUpdate(int errCode,
                                            String mixStreamID, HashMap<String, Object> streamInfo) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onMixStreamConfigUpdate, "
                    + "errCode : " + errCode + ", " + "mixStreamID:" + mixStreamID + "," + "streamInfo:" + streamInfo.toString());
            HashMap<String, Object> combineStats = new HashMap<String, Object>();
            combineStats.put("channel", mChannelName);
            combineStats.put("uid", userID);
            combineStats.put("mixstreamId", mixStreamID);
            // Mix config results from the kit's built-in path are reported as stat 314 with the
            // raw error code, the same code the mixer callback uses.
            notifyHostinStat.notifyStat(314, errCode, combineStats);
        }

        @Override
        public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality mZegoPlayStreamQuality) {
            // Defaults used when the sample is null: quality -1 falls to 0 (unknown) in the
            // mapping below, and width/height -1 mark unknown resolution.
            int quality = -1;
            double videoFPS = 0.0;
            double videoBitrate = 0.0;
            double audioBitrate = 0.0;
            int rtt = 0;
            int pktLostRate = 0;
            int delay = 0;
            int videoWidthResolution = -1;
            int videoHeightResolution = -1;
            if (mZegoPlayStreamQuality != null) {
                quality = mZegoPlayStreamQuality.quality;
                videoFPS = mZegoPlayStreamQuality.vdecFps;
                videoBitrate =  mZegoPlayStreamQuality.vkbps;
                audioBitrate =  mZegoPlayStreamQuality.akbps;
                rtt =  mZegoPlayStreamQuality.rtt;
                pktLostRate =  mZegoPlayStreamQuality.pktLostRate;
                delay = mZegoPlayStreamQuality.delay;
                videoWidthResolution = mZegoPlayStreamQuality.width;
                videoHeightResolution = mZegoPlayStreamQuality.height;
            }
            HostinLogger.i(TAG, "LiveCloudHostIn:onPlayQualityUpdate, " + "streamID:"
                    + streamID + "," + "quality:" + quality + "," + "videoFPS:" + videoFPS + "," + "videoBitrate:" + videoBitrate + ",audioBitrate: "+ audioBitrate + ",rtt: " + rtt
                    + ",pktLostRate:" + pktLostRate + ", delay: " + delay + ","
                    + "adecFps: " + mZegoPlayStreamQuality.adecFps + "," +
                    "anetFps: " + mZegoPlayStreamQuality.anetFps + "," +
                    "adjFps: " + mZegoPlayStreamQuality.adjFps + "," +
                    "arndFps: " + mZegoPlayStreamQuality.arndFps + "," +
                    "audioBreakRate: " + mZegoPlayStreamQuality.audioBreakRate + "," +
                    "videoBreakRate: " + mZegoPlayStreamQuality.videoBreakRate + "," +
                    "isHardwareVdec: " + mZegoPlayStreamQuality.isHardwareVdec + "," +
                    "pktLostRate: " + mZegoPlayStreamQuality.pktLostRate + "," +
                    "peerToPeerDelay: " + mZegoPlayStreamQuality.peerToPeerDelay + "," +
                    "peerToPeerPktLostRate: " + mZegoPlayStreamQuality.peerToPeerPktLostRate + "," +
                    "width: " + mZegoPlayStreamQuality.width + "," +
                    "height: " + mZegoPlayStreamQuality.height + "," +
                    "totalBytes：" + mZegoPlayStreamQuality.totalBytes + "," +
                    "audioBytes: " + mZegoPlayStreamQuality.audioBytes + "," +
                    "videoBytes: " + mZegoPlayStreamQuality.videoBytes + "," +
                    "cpuAppUsage: " + mZegoPlayStreamQuality.cpuAppUsage + "," +
                    "cpuTotalUsage： " + mZegoPlayStreamQuality.cpuTotalUsage + "," +
                    "memoryAppUsage: " + mZegoPlayStreamQuality.memoryAppUsage + "," +
                    "memoryTotalUsage: " + mZegoPlayStreamQuality.memoryTotalUsage + "," +
                    "memoryAppUsed: " + mZegoPlayStreamQuality.memoryAppUsed);
            // Uid is looked up per sample and may be null for an unmapped stream; it is passed to
            // the remote stats and quality events as is.
            String uid = userStreamIdMap.get(streamID);
            if (eventCallBack != null) {
                QHLiveCloudEngineEventHandler.RemoteVideoStats remoteVideoStats = new QHLiveCloudEngineEventHandler.RemoteVideoStats(uid, -1, videoWidthResolution,
                        videoHeightResolution, (int) videoBitrate, (int) videoFPS, -1, quality);
                HostinLogger.i(TAG, "LiveCloudHostIn onRemoteVideoStats: " + remoteVideoStats.toString());
                eventCallBack.onRemoteVideoStats(remoteVideoStats);

                // Zego 质量等级 (0 最好) 转换为回调的质量等级 (1 最好，0 表示未知)
                int isQuality = 0;
                // Same 0–3 to 1/2/4/5 mapping as the publish side, e.g. quality 1 gives rxQuality
                // 2; txQuality is reported as 0 for remote users.
                switch (quality) {
                    case 0:
                        isQuality = 1;
                        break;
                    case 1:
                        isQuality = 2;
                        break;
                    case 2:
                        isQuality = 4;
                        break;
                    case 3:
                        isQuality = 5;
                        break;
                    default:
                        isQuality = 0;
                        break;
                }
                HostinLogger.i(TAG, "LiveCloudHostIn onNetworkQuality:, uid: "+uid
                        + ", txQuality:" + 0 + ", rxQuality: "+ isQuality);
                eventCallBack.onNetworkQuality(uid, 0, isQuality);
            }
            // A stream with no entry gets a last-report time 61 s in the past, so its first sample
            // is reported at once; then at most one stat 313 per stream per minute.
            long interval = System.currentTimeMillis() - 61000;
            if (lastRemoteStatsMap.containsKey(streamID)) {
                interval = lastRemoteStatsMap.get(streamID);
            }
            // The map entry is updated before building the report so each stream ID keeps its own
            // 60 s window.
            if ( (System.currentTimeMillis() - interval) > 60 * 1000) {
                lastRemoteStatsMap.put(streamID, System.currentTimeMillis());
                // Delay, resolution and stream type are sent as -1; only bitrate, fps and quality
                // come from the sample.
                int rawDelay = -1;
                int streamType = -1;
                HashMap<String, Object> receiveMap = new HashMap<String, Object>();
                receiveMap.put("channel", mChannelName);
                receiveMap.put("uid", uid);
                receiveMap.put("delay", rawDelay);
                receiveMap.put("width", -1);
                receiveMap.put("height", -1);
                receiveMap.put("receivedBitrate", videoBitrate);
                receiveMap.put("videoFPS",videoFPS);
                receiveMap.put("rxStreamType", streamType);
                receiveMap.put("streamId", streamID);
                receiveMap.put("rxQuality", quality);
                notifyHostinStat.notifyStat(313, 0, receiveMap);
            }
        }
    };

    private ZegoAvConfig mZegoAvConfig;

    @Override
    public boolean isVideoDecoderSupported(int codecType) {

        ZegoAVKitCommon.VideoCodecAvc h265Support = null;

        // Only codec types 0 (default codec) and 3 (H265) are queried; any other type, or a null
        // kit, returns false without asking the kit.
        switch (codecType) {
            case 0:
                h265Support = ZegoAVKitCommon.VideoCodecAvc.Default;
                break;
            case 3:
                h265Support = ZegoAVKitCommon.VideoCodecAvc.H265;
                break;
            default:
                h265Support = null;
                break;
        }

        boolean resultBoolean = false;
        if (mZegoAVKit != null) {
            if (h265Support != null) {
                resultBoolean = mZegoAVKit.isVideoDecoderSupported(h265Support);
            }
            HostinLogger.i(TAG, "LiveCloudHostIn, h265DecoderSupport: " + resultBoolean);
        }

        return resultBoolean;
    }

    @Override
    public int enablePushH265Stream(boolean enable) {
        HostinLogger.i(TAG, "LiveCloudHostIn, enablePushH265Stream, enabled: " + enable
                + ", uid: " + userID);
        // Only stores the request; it takes effect through canUseH265PushStream at the next join,
        // publish, mix or transcode call and does not change a running publish.
        mEnableH265Stream = enable;
        return 0;
    }

    @Override
    public int setTranscodeToH264StreamConfig(boolean enable, QHLiveCloudHostInEngine.QHLiveCloudTranscodeConfig config) {
        HostinLogger.i(TAG, "LiveCloudHostIn, setTranscodeToH264StreamConfig, config: " + config.toString());
        // Stored before trying the transcode, so a call made before publishing is picked up again
        // by startPublish, which calls doTranscodeH265ToH264 too.
        mTranscodeToH264StreamConfig = config;
        mEnableTranscodeToH264 = enable;
        doTranscodeH265ToH264();
        return 0;
    }

    @Override
    public boolean isVideoEncoderSupported(int codecType) {

        ZegoAVKitCommon.VideoCodecAvc h265Support = null;

        // Same mapping as the decoder check: 0 queries the default codec, 3 queries H265, anything
        // else is reported as unsupported.
        switch (codecType) {
            case 0:
                h265Support = ZegoAVKitCommon.VideoCodecAvc.Default;
                break;
            case 3:
                h265Support = ZegoAVKitCommon.VideoCodecAvc.H265;
                break;
            default:
                h265Support = null;
                break;
        }

        boolean resultBoolean = false;
        if (mZegoAVKit != null) {
            if (h265Support != null) {
                resultBoolean = mZegoAVKit.isVideoEncoderSupported(h265Support);
            }
            HostinLogger.i(TAG, "LiveCloudHostIn, isVideoEncoderSupported codecType: " + codecType + ", supported: " + resultBoolean);
        }

        return resultBoolean;
    }

    /**
     * Reads the shared live cloud config to build the stat reporter and the feedback sender, then
     * reads cloud control for the feedback interval and the choice between cloud and local mixing.
     */
    public QHLiveCloudUseZego() {
        liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        notifyHostinStat = new QHLCNotifyStat(liveCloudConfig.getSid());
        mFeedBack = new QHLCHostInFeedback(liveCloudConfig.getSid(), liveCloudConfig.getCid());
        frontCamera = true;
        // Moves the heartbeat clock back one minute so the first publish-quality sample sends a
        // heartbeat immediately.
        mLastHeartBeatTime = System.currentTimeMillis() - 60 * 1000;

        // With no usable cloud control JSON, the defaults stay: cloud-controlled mixing on and,
        // after the check below, a 10 s feedback interval.
        String configJson = CloudControlManager.getInstance().getConfigJson();
        SDKHostinCloudControl sdkHostinCloudControl = SDKHostinCloudControl.fromJsonString(configJson);
        if (sdkHostinCloudControl != null) {
            mFeedBackStatusInterval = sdkHostinCloudControl.getStreamStatusInterval();
            mUseLiveCloudCombineStream = sdkHostinCloudControl.getCombinedTask() == 1;
        }

        if(mFeedBack != null) {
            mFeedBack.setUseLiveCloudCombineStream(mUseLiveCloudCombineStream);
        }

        // Covers both a missing and a non-positive interval from cloud control, e.g. 0 becomes 10
        // s.
        if (mFeedBackStatusInterval < 1) {
            mFeedBackStatusInterval = 10; // default
        }
    }

    /**
     * Reads the two constructor options it knows; values of the wrong type and an empty log path
     * are ignored, and unknown keys are left alone.
     */
    private void analysisOptions(HashMap<String, Object> options) {
        if (options != null) {
            if (options.containsKey("audio_encoder_samplerate")) {
                Object value = options.get("audio_encoder_samplerate");
                // Only an Integer is accepted, so a Long or String sample rate leaves
                // preAudioSampleRate at 0.
                if (value != null && value instanceof Integer) {
                    preAudioSampleRate = (Integer) value;
                }
            }

            // 设置zego日志路径
            if (options.containsKey("rtc_log_path")) {
                Object value = options.get("rtc_log_path");
                if (value != null && value instanceof String) {
                    String zegoLogPath = (String) value;
                    // 仅在路径非空时设置
                    if (!TextUtils.isEmpty(zegoLogPath)) {
                        QHLiveCloudZegoMananger.getInstance().setZegoLogPath(zegoLogPath);
                    }
                }
            }
        }
    }

    public QHLiveCloudUseZego(Context context, String appId, String signKey, boolean useVideoCapture, boolean useExternalRender, QHLiveCloudEngineEventHandler eventHandler, HashMap<String, Object> options) {
        this();
        eventCallBack = eventHandler;
        // Options are parsed before initSDK because the sample rate and log path they set must be
        // in place when the kit is created.
        analysisOptions(options);
        QHLiveCloudZegoMananger.getInstance().initSDK(context, appId, signKey, useVideoCapture,
                useExternalRender, preAudioSampleRate);
        mZegoAVKit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();

        // Media-side receiving is set up as soon as the kit exists, so side data arriving before
        // any public call is still decoded.
        openMediaSideInfo();

        mVideoSource = QHLiveCloudZegoMananger.getInstance().getVideoSource();
        mUseVideoCapture = useVideoCapture;
        mUseExternalRender = useExternalRender;
        // External render gets its own recorder fed by the manager's video source; preview, camera
        // switch and local view calls then go to the recorder instead of the kit.
        if (mUseExternalRender) {
            mSDKVideoRecorder = new QHVideoRecorder(context);
            mSDKVideoRecorder.setVideoSource(mVideoSource);
        }

        if (mFeedBack != null) {
            mFeedBack.setNativeVersion(mZegoAVKit.version());
        }
        if (notifyHostinStat != null) {
            notifyHostinStat.setNativeVersion(mZegoAVKit.version());
        }
    }

    @Override
    public int joinChannel(String channelName, String optionalInfo,
                           String optionalUid, int uid, Map<String, Object> options) {
        // Only a Boolean enableRtmpStream option changes the relay flag; a missing or mistyped
        // option keeps the current value.
        if (options != null) {
            Object optionRtmp = options.get("enableRtmpStream");
            if (optionRtmp != null && optionRtmp instanceof Boolean) {
                mEnableRtmpStream = (boolean)optionRtmp;
            }
        }

        // Channel and uid are stored before login so the callbacks raised by the login can report
        // them.
        mChannelName = channelName;
        userID = optionalUid;

        String zegoName = createUserName(userID);
        // Reuses the Zego user created by setupLocalVideo, if any, updating its ID and name to the
        // uid given here.
        if (zegoUser == null) {
            zegoUser = new ZegoUser(userID, zegoName);
        } else {
            zegoUser.setUserId(userID);
            zegoUser.setUserName(createUserName(userID));
        }
        startLoginTime = System.currentTimeMillis();

        // All four callbacks are registered before loginChannel, since its result and later
        // publish events arrive only through them.
        mZegoAVKit.setZegoLiveCallback(mZegoLiveCallback);

        mZegoAVKit.setZegoAVEngineCallback(avEngineCallback);

        mZegoAVKit.setZegoAudioRecordCallback(zegoAudioRecordCallback);

        mZegoAVKit.setZegoLiveEventCallback(zegoLiveEventCallback);

        // The return value only reports whether the request was accepted; success or failure of
        // the login itself arrives in onLoginChannel.
        boolean loginResult = mZegoAVKit.loginChannel(zegoUser, mChannelName);
        // An empty channel name leaves the previous anchor/guest value in place.
        if (!TextUtils.isEmpty(mChannelName)) {
            if (mChannelName.equals(QHLiveCloudConfig.getInstance().getSN(0))) {
                mActualRoleMode = "anchor";
            } else {
                mActualRoleMode = "guest";
            }
        }

        // 0 when the login request was accepted, -1 otherwise.
        int result = loginResult == true ? 0 : -1;

        String rtmpAddr = QHLiveCloudConfig.getInstance().getMainAddr(0);
        String sn = QHLiveCloudConfig.getInstance().getSN(0);
        String rtcIsp = QHLiveCloudConfig.getInstance().getIsp(0);
        String appId = QHLiveCloudConfig.getInstance().getAppid(0);

        // H265 登录接口参数
        if (canUseH265PushStream()) {
            // With H265 in effect, all join parameters come from config index 1, and its SN
            // becomes the H265 stream ID used later by publish, relay and transcode.
            rtmpAddr = QHLiveCloudConfig.getInstance().getMainAddr(1);
            sn = QHLiveCloudConfig.getInstance().getSN(1);
            rtcIsp = QHLiveCloudConfig.getInstance().getIsp(1);
            appId = QHLiveCloudConfig.getInstance().getAppid(1);
            mMyH265StreamId = sn;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel", channelName);
        map.put("optionalInfo", "null");
        map.put("uid", optionalUid);
        map.put("result", result);
        map.put("rtmpAddress", rtmpAddr);
        map.put("sn", sn);
        map.put("rtcIsp",rtcIsp);
        map.put("appId", appId);
        map.put("hostinSdkVersion", mZegoAVKit.version());
        // Stat 301 records the join attempt, its immediate result and the relay address, SN, ISP
        // and app ID actually chosen.
        notifyHostinStat.notifyStat(301, 0, map);

        HostinLogger.i(TAG, "LiveCloudHostIn, do joinChannel(), " + "uid: "
                + userID + ", " + "channelName: " + channelName + "，"
                + " loginResult: " + loginResult);
        if (options != null) {
            HostinLogger.i(TAG, "LiveCloudHostIn, do joinChannel(), extraInfo: " + options.toString());
        }
        return result;
    }

    /**
     * Asks the kit for H265 encoder support on every call, so a null kit here throws; callers
     * reach it only after the kit exists.
     */
    private boolean canUseH265PushStream() {
        boolean canUseH265Stream = mZegoAVKit.isVideoEncoderSupported(ZegoAVKitCommon.VideoCodecAvc.H265);
        HostinLogger.d(TAG, "LiveCloudHostIn, canUseH265PushStream mEnableH265Stream: " + mEnableH265Stream + ", videoEncoderSupportedH265: " + canUseH265Stream);
        return mEnableH265Stream && canUseH265Stream;
    }

    /**
     * Zego user names are the uid with a "zego" prefix, e.g. uid 42 becomes "zego42".
     */
    private String createUserName(String aUserID) {
        return "zego" + aUserID;
    }

    /**
     * Installed by doAudioPreCallback; lets the app rewrite captured audio before it is encoded.
     */
    private IZegoAudioPrepCallback2 zegoAudioPrepCallback2 = new IZegoAudioPrepCallback2() {
        @Override
        public ZegoAudioFrame onAudioPrep(ZegoAudioFrame frame) {
            ByteBuffer buffer = frame.buffer;
            ZegoAudioFrame zegoAudioFrame = frame;
            // Without a local audio callback the kit's frame is returned untouched.
            if (mLocalAudioCallback != null) {
                // Bit depth is sent as 8 times the bytes per sample, e.g. 2 bytes per sample gives
                // 16 bits.
                ByteBuffer retByteBuffer = mLocalAudioCallback.onLocalAudioFrame(
                        buffer, frame.sampleRate, frame.channels,
                        8 * frame.bytesPerSample, (long) frame.timeStamp);
                // A new frame is built so the kit gets the callback's buffer with the original
                // metadata; bufLen is copied from the input, so the returned buffer should keep
                // the same size.
                zegoAudioFrame = new ZegoAudioFrame();
                zegoAudioFrame.frameType = frame.frameType;
                zegoAudioFrame.samples = frame.samples;
                zegoAudioFrame.bytesPerSample = frame.bytesPerSample;
                zegoAudioFrame.channels = frame.channels;
                zegoAudioFrame.sampleRate = frame.sampleRate;
                zegoAudioFrame.timeStamp = frame.timeStamp;
                zegoAudioFrame.configLen = frame.configLen;
                zegoAudioFrame.bufLen = frame.bufLen;
                zegoAudioFrame.buffer = retByteBuffer;
            }
            return zegoAudioFrame;
        }
    };

    /**
     * Registers the pre-processing callback with zeros for channel and sample rate unless
     * setLocalAudioFrameCallback supplied parameters; set.encode is false.
     */
    private void doAudioPreCallback() {
        if(mZegoAVKit != null) {
            ZegoExtPrepSet set = new ZegoExtPrepSet();
            set.channel = 0;
            set.encode = false;
            set.sampleRate = 0;
            set.samples = 0;
            // Parameters are read at publish time, so setLocalAudioFrameCallback must be called
            // before startPublish for its channel and sample rate to apply.
            if (mAudioParams != null) {
                set.channel = mAudioParams.channel;
                set.sampleRate = mAudioParams.sampleRate;
            }
            mZegoAVKit.setAudioPrepCallback(zegoAudioPrepCallback2, set);
        }
    }

    /**
     * Asks the kit's mixer to transcode this device's H265 stream into an H264 output. It needs
     * three things: a video config from one of the setVideoProfile calls, a transcode config, and
     * usable H265. It is called from setTranscodeToH264StreamConfig and at the end of
     * startPublish, so whichever comes last with all three in place starts the task.
     */
    private void doTranscodeH265ToH264() {
        if (mEnableTranscodeToH264) {
            HostinLogger.i(TAG, "LiveCloudHostIn, doTranscodeH265ToH264 start!");

            // The encode resolution of the last video config gives the input rectangle, so nothing
            // can be built before a profile is set.
            if (mZegoAvConfig == null) {
                HostinLogger.e(TAG, "LiveCloudHostIn, doTranscodeH265ToH264 failed!, mZegoAvConfig is null!");
                return;
            }

            if (mTranscodeToH264StreamConfig == null) {
                HostinLogger.e(TAG, "LiveCloudHostIn, doTranscodeH265ToH264 failed!, mTranscodeToH264StreamConfig is null!");
                return;
            }

            // Without H265 publishing there is no H265 stream to transcode, and mMyH265StreamId
            // may not even be set.
            if(!canUseH265PushStream()) {
                HostinLogger.e(TAG, "LiveCloudHostIn, doTranscodeH265ToH264 failed!, canUseH265PushStream is false!!");
                return;
            }

            ZegoMixStreamConfig configEx = new ZegoMixStreamConfig();

            // A single input that covers the whole frame: the H265 stream from its top-left corner
            // to the encode width and height.
            ZegoMixStreamInfo mixStreamInfo = new ZegoMixStreamInfo();
            ZegoMixStreamInfo[] inputStreamList = new ZegoMixStreamInfo[1];
            inputStreamList[0] = mixStreamInfo;
            mixStreamInfo.streamID = mMyH265StreamId;
            mixStreamInfo.top = 0;
            mixStreamInfo.left = 0;
            // Bottom/right are the encode height/width, e.g. a 640x360 profile gives the rectangle
            // (0,0)-(640,360).
            mixStreamInfo.bottom = mZegoAvConfig.getVideoEncodeResolutionHeight();
            mixStreamInfo.right = mZegoAvConfig.getVideoEncodeResolutionWidth();

            ZegoMixStreamOutput zegoMixStreamOutput = new ZegoMixStreamOutput();
            ZegoMixStreamOutput[] streamOutputList = new ZegoMixStreamOutput[1];
            streamOutputList[0] = zegoMixStreamOutput;
            zegoMixStreamOutput.isUrl = true;
            // The output is a URL whose last path part is SN(0), so the H264 copy is published
            // under the main stream name while the H265 stream uses SN(1).
            zegoMixStreamOutput.target = "avertp://transcode.example/live/" + QHLiveCloudConfig.getInstance().getSN(0);
            // The config bitrate is in kbps and the mixer wants bps, e.g. 800 becomes 800000;
            // videoCodec 0 selects the default codec for the output.
            zegoMixStreamOutput.videoBitrate = mTranscodeToH264StreamConfig.bitrate * 1000; // 单位 bps
            zegoMixStreamOutput.videoCodec = 0;

            configEx.inputStreamList = inputStreamList;
            configEx.outputList = streamOutputList;
            configEx.outputFps = mTranscodeToH264StreamConfig.fps;

            configEx.outputWidth = mTranscodeToH264StreamConfig.width;
            configEx.outputHeight = mTranscodeToH264StreamConfig.height;

            // A new mixer is created on each call and its callback only logs, so transcode
            // failures show up in the log but not in stats or events.
            ZegoStreamMixer mixer = new ZegoStreamMixer();
            mixer.setMixStreamExCallback(new IZegoMixStreamExCallback() {
                @Override
                public void onMixStreamExConfigUpdate(int errorCode, String mixStreamID, ZegoMixStreamResultEx zegoMixStreamResultEx) {
                    HostinLogger.e(TAG, "LiveCloudHostIn, onMixStreamExConfigUpdate stateCode: " + errorCode + ", mixStreamId:" + mixStreamID);
                }
            });
            // The task is keyed by SN(0), apart from the "_1" suffixed key used by the layout
            // mixer.
            mixer.mixStreamEx(configEx, QHLiveCloudConfig.getInstance().getSN(0));
        } else {
            HostinLogger.w(TAG, "LiveCloudHostIn, doTranscodeH265ToH264 failed! mEnableTranscodeToH264 is false!!");
        }
    }

    /**
     * Registered in joinChannel; the kit calls it only after setAudioFrameCallback has enabled
     * selected audio recording.
     */
    private ZegoAudioRecordCallback zegoAudioRecordCallback = new ZegoAudioRecordCallback() {

        @Override
        public void onAudioRecordCallback(byte[] data, int dataLen, int sampleRate, int channelCount) {
            if (mAudioFrameCallback != null) {
                mAudioFrameCallback.onAudioFrame(data, dataLen, sampleRate,
                        channelCount);
            }
        }
    };

    /**
     * Turns media side data off and drops the callback before releasing the object, so
     * sendMediaSideInfo returns -10087 afterwards.
     */
    private void closeMediaSideInfo() {
        if (mediaSideInfo != null) {
            mediaSideInfo.setMediaSideFlags(false,false,0);
            mediaSideInfo.setZegoMediaSideCallback(null);
            mediaSideInfo = null;
        }
    }

    /**
     * Creates the media side object if needed and enables it with fixed flags, then installs a
     * callback that turns received data into per-user events.
     */
    private void openMediaSideInfo() {
        if (mediaSideInfo == null) {
            mediaSideInfo = new ZegoMediaSideInfo();
        }

        mediaSideInfo.setMediaSideFlags(true,
                false, 2, 1, 0);


        // Each call installs a new callback; it reads userStreamIdMap and mediaSideCallback when
        // data arrives, so mappings and callbacks set later still apply.
        mediaSideInfo.setZegoMediaSideCallback(new IZegoMediaSideCallback() {
            @Override
            public void onRecvMediaSideInfo(String streamID, ByteBuffer byteBuffer, int dataLen) {
                HostinLogger.i("dev", "dev, onRecvMediaSideInfo, streamId: " + streamID + ", dataLen: " + dataLen);
                String uid = "";
                if (userStreamIdMap.containsKey(streamID)) {
                    uid = userStreamIdMap.get(streamID);
                }

                /*当type为1004时，byteBuffer中包含信息如下
                        （1）前4个字节为hex 0x000003ec，标识1004的int类型
                        （2）剩余字节为用户通过API发送的SEI数据的原始buffer数据（未做任何转换）*/
                int type = getIntFrom(byteBuffer, dataLen);
                // Only type 1004 (first 4 bytes, big-endian) carries user data; other types are
                // ignored. getIntFrom reads without moving the buffer position, so getContentFrom
                // still starts at byte 0.
                if (1004 == type && mediaSideCallback != null) {
                    byte[] userContent = getContentFrom(byteBuffer, dataLen);
                    // Dropped when the content is empty or the stream has no known uid, because
                    // the event must name a user.
                    if (userContent != null && userContent.length > 0 && !TextUtils.isEmpty(uid)) {
                        mediaSideCallback.onRecvMediaSideInfo(uid, userContent, 0);
                    }
                }
            }
        });
    }

    /**
     * Returns the view index for a uid, assigning a free one on first use. Slots 0 to 11 are
     * shared by setupRemoteVideo, external render and the remote mute and render-mode calls. Any
     * of those calls with a new uid therefore takes a slot until removeRemoteVideo frees it.
     */
    private int caluViewIndex(String uid) {
        synchronized (viewIndexMapLock) {
            // 找到最小未使用的Index，从1开始分配，超过MAX_INDEX后从0继续查找
            int resultValue = 0;
            int minValue = 1;
            int size = viewIndexMap.size();
            // An empty map needs no search: the first uid gets index 1.
            if (size <= 0) {
                viewIndexMap.put(uid, minValue);
                return minValue;
            }
            // A known uid keeps its index, so repeated setup or mute calls for one user address
            // the same view.
            if (viewIndexMap.containsKey(uid)) {
                // 如果有uid，直接返回就行
                resultValue = viewIndexMap.get(uid);
            } else {
                // 如果uid不存在，则分配一个没有使用的Index
                int tries = 0;
                // Searches upward from 1 and wraps after 11 to 0. Example: with indices 1 and 2
                // taken, 1 fails, 2 fails, 3 is free and returned. After 11 failed steps all 12
                // slots have been checked and -1 is returned.
                while (!checkIndexValid(minValue)) {
                    if (++tries > MAX_INDEX) {
                        return -1;
                    }
                    minValue = minValue + 1;
                    // Index 0 is tried last, after 11, so it is only used when 1–11 are all taken.
                    if (minValue > MAX_INDEX) {
                        minValue = 0;
                    }
                }
                viewIndexMap.put(uid, minValue);
                resultValue = minValue;
            }
            return resultValue;
        }
    }

    /**
     * Linear scan of the assigned indices; called only from caluViewIndex while it holds
     * viewIndexMapLock.
     */
    private boolean checkIndexValid(int index) {
        boolean resultBoolean = true;
        for (String nextKey : viewIndexMap.keySet()) {
            int nextIndex = viewIndexMap.get(nextKey);
            if (index == nextIndex) {
                resultBoolean = false;
                break;
            }
        }
        return resultBoolean;
    }

    /**
     * Maps Zego publish-stop codes to the handler's codes: 2–6 to -200…-204, 7 to 112, 8 to -206,
     * 9 to -207, 10 to -205, 105 to -209, 106 to -210. onPublishStop uses the pass-through of
     * unknown codes to detect them.
     */
    private int getErrorCode(int errorCode) {
        int errorValue = errorCode; // 未识别的错误码原样返回
        switch (errorCode) {
            case 2:
                errorValue = -200;
                break;
            case 3:
                errorValue = -201;
                break;
            case 4:
                errorValue = -202;
                break;
            case 5:
                errorValue = -203;
                break;
            case 6:
                errorValue = -204;
                break;
            case 7:
                errorValue = 112;
                break;
            case 8:
                errorValue = -206;
                break;
            case 9:
                errorValue = -207;
                break;
            case 10:
                errorValue = -205;
                break;
            case 105:
                errorValue = -209;
                break;
            case 106:
                errorValue = -210;
                break;
            default:
                break;
        }
        return errorValue;
    }

    /**
     * Engine lifecycle sink registered in joinChannel; the engine stopping is what raises
     * onLeaveChannel, not leaveChannel itself.
     */
    private ZegoAVEngineCallback avEngineCallback = new ZegoAVEngineCallback() {

        @Override
        public void onAVEngineStop() {
            HostinLogger.i(TAG, "LiveCloudHostIn:onAVEngineStop()..");
            HostinLogger.i(TAG, "LiveCloudHostIn:callback onLeaveChannel, " + " channel:"
                    + mChannelName + ", lastPublishQuality: "
                    + lastPublishQuality + ", " + "lastFps: " + lastPublishFPS
                    + "," + "lastPublishBitrate: " + lastPublishBitrate);
            // Seconds since the last publish success, from the values cached by the quality
            // callback.
            long duration = (System.currentTimeMillis() - startPublishTime) / 1000;
            // An audience never publishes, so duration -1 marks it as not measured instead of
            // counting from an unrelated publish.
            if (mCurrRoleMode == 2) {
                duration = -1;
            }
            if (eventCallBack != null) {
                QHLiveCloudEngineEventHandler.RtcStats mRtcStats = new QHLiveCloudEngineEventHandler.RtcStats(
                        (int)duration, -1, -1,
                        (int)lastPublishBitrate, -1, -1,
                        -1, -1, -1, -1, -1, -1, -1,
                        -1, (int)lastPublishFPS,
                        lastPublishQuality);
                eventCallBack.onLeaveChannel(mRtcStats);
            }
        }

        @Override
        public void onAVEngineStart() {
            HostinLogger.i(TAG, "LiveCloudHostIn:onAVEngineStart()..");
        }
    };

    /**
     * Reports every live event as a rejoin under stat 302 and uses two event codes to arm and
     * disarm the connection-lost timer.
     */
    private ZegoLiveEventCallback zegoLiveEventCallback = new ZegoLiveEventCallback() {

        @Override
        public void onLiveEvent(int event, HashMap<String, String> paramsMap) {
            HostinLogger.i(TAG, "LiveCloudHostIn, onLiveEvent: event: " + event + ", "
                    + paramsMap.toString());
            HashMap<String, Object> durationMaps = new HashMap<String, Object>();
            durationMaps.put("channel", mChannelName);
            durationMaps.put("uid", userID);
            durationMaps.put("elapsed", -1);
            durationMaps.put("rejoin", true);
            durationMaps.put("event", event);
            notifyHostinStat.notifyStat(302, 0, durationMaps);

            // Event 6 starts the 300 s connection-lost timer and event 4 cancels it; other events
            // are only reported.
            if (event == 6) {
                setAutoConnectionLost();
            } else if (event == 4) {
                cancelAutoConnectionLost();
            }
        }
    };

    /**
     * Stops the timer started by setAutoConnectionLost; callers must not be on the timer thread
     * because this waits for it.
     */
    private void cancelAutoConnectionLost() {
        if (mConnectionLostExecutorService != null) {
            // shutdown stops later periodic runs; awaitTermination with an unbounded wait then
            // blocks until a run in progress has finished.
            mConnectionLostExecutorService.shutdown();
            try {
                mConnectionLostExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so the next event 6 can create a fresh timer; a shut-down executor cannot be
            // scheduled again.
            mConnectionLostExecutorService = null;
            HostinLogger.i(TAG, "LiveCloudHostIn, cancel ConnectionLostExecutorService success!! ");
        }

    }

    /**
     * Arms a repeating timer that raises onConnectionLost(112) on the UI thread every 300 s until
     * cancelAutoConnectionLost; while one is active, later calls do nothing.
     */
    private void setAutoConnectionLost() {
        if (mConnectionLostExecutorService == null) {
            // One thread is enough, since the timer only posts a single task to the UI thread.
            mConnectionLostExecutorService = Executors.newScheduledThreadPool(1);
            mConnectionLostExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // The handler is called on the UI thread, as for app-initiated events, not on
                    // the scheduler thread.
                    GPThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HostinLogger.i(TAG, "LiveCloudHostIn: auto callback onConnectionLost()... channel: "+ mChannelName);
                            if (eventCallBack != null) {
                                eventCallBack.onConnectionLost(112);
                            }
                        }
                    });
                }
            }, CONNECTION_LOST_TIMEOUT, CONNECTION_LOST_TIMEOUT, TimeUnit.SECONDS);
        }
    }

    /**
     * Publishing sequence used by the login callback and by setClientRole(1): audio
     * pre-processing, relay target, codec choice, the publish itself, optional local mixing,
     * device state and finally the H264 transcode.
     */
    private void startPublish() {
        // Gets the kit from the manager again if this instance has lost it, so a publish can still
        // start after the reference was cleared.
        if (mZegoAVKit == null) {
            mZegoAVKit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();
            HostinLogger.e(TAG, "LiveCloudHostIn, " + "startPublish warning!! " +
                    "mZegoAVKit renew! mZegoAVKit: " + mZegoAVKit);
        }
        HostinLogger.i(TAG, "LiveCloudHostIn, do startPublish(), ZegoAVKit: "+mZegoAVKit);
        // The pre-processing callback is registered before publishing so the first captured frames
        // already go through the app's callback.
        doAudioPreCallback();
        // Rate control is turned on for each publish; the stream name defaults to SN(0) and
        // becomes the H265 stream ID when H265 is used.
        if (mZegoAVKit != null) {
            mZegoAVKit.enableRateControl(true);
            // 拼接出来的流名称
            String zegoCombinerStream = QHLiveCloudConfig.getInstance().getSN(0);
            // push
            String mixStreamAddr = null;
            // Only the mix address is needed here; it decides below whether local mixing starts.
            if(mMixStreamConfig != null) {
                mixStreamAddr = mMixStreamConfig.getMixStreamAddr();
                mMixStreamConfig.getCanvasWidth();
                mMixStreamConfig.getCanvasHeight();
            }
            // The RTMP relay target is added before startPublish, using the same H265-or-default
            // choice as the codec below.
            addPublishStream();
            // With H265 the encoder fallback is disabled, so the stream stays H265 under the H265
            // stream ID instead of silently changing codec.
            if (canUseH265PushStream()) {
                mZegoAVKit.setVideoCodecId(ZegoAVKitCommon.VideoCodecAvc.H265);
                mZegoAVKit.enableH265EncodeFallback(false);
                zegoCombinerStream = mMyH265StreamId;
            } else {
                mZegoAVKit.setVideoCodecId(ZegoAVKitCommon.VideoCodecAvc.Default);
            }

            // Both branches publish under the same name; only the local-mix branch also starts the
            // mixer, and only when a mix address is set.
            if (mUseLiveCloudCombineStream) {
                mZegoAVKit.startPublish(mChannelName, zegoCombinerStream); // 云控混流 + 本地推流
            } else {
                mZegoAVKit.startPublish(mChannelName, zegoCombinerStream); // 本地混流 + 本地推流
                // Without a mix address there is no mix output to push, so local mixing is
                // skipped.
                if (!TextUtils.isEmpty(mixStreamAddr)) {
                    updateZegoMixStream();
                }
            }
            // Device state is set after every publish: torch off, microphone on, camera facing as
            // last chosen, and hardware decoding requested.
            mZegoAVKit.enableTorch(false);
            mZegoAVKit.enableMic(true);
            mZegoAVKit.setFrontCam(frontCamera);
            // 使用GPU硬解
            ZegoAVKit.requireHardwareDecoder(true);
        } else {
            HostinLogger.e(TAG, "LiveCloudHostIn, startPublish failed!, ZegoAVKit is null!");
        }

        // Runs after the kit check, so it also logs its own reason when the kit or config is
        // missing.
        doTranscodeH265ToH264();
    }

    /**
     * Stops the local mix task by sending its key with an empty output list; it uses the same "_1"
     * suffixed key and mixer as updateZegoMixStream.
     */
    private void stopZegoMixStream() {
        if (mStreamMixer == null) {
            mStreamMixer = new ZegoStreamMixer();
        }
        // The key must match the one the mix was started with, e.g. SN "abc" gives task "abc_1";
        // the H265 choice is made again here, so it must agree with the one made at start.
        String zegoCombinerStream = QHLiveCloudConfig.getInstance().getSN(0);
        // H265 混流
        if (canUseH265PushStream()) {
            zegoCombinerStream = QHLiveCloudConfig.getInstance().getSN(1);
        }
        String mixStreamAddr = null;
        int width = 0;
        int height = 0;
        if (mMixStreamConfig != null) {
            mixStreamAddr = mMixStreamConfig.getMixStreamAddr();
            width = mMixStreamConfig.getCanvasWidth();
            height = mMixStreamConfig.getCanvasHeight();
        }
        // The callback is reattached so the stop result is reported as stat 314 like a start.
        mStreamMixer.setMixStreamExCallback(mixStreamExCallback);
        ZegoMixStreamConfig configEx = new ZegoMixStreamConfig();
        configEx.outputWidth = width;
        configEx.outputHeight = height;
        ZegoMixStreamOutput output = new ZegoMixStreamOutput();
        output.isUrl = true;
        output.target = mixStreamAddr;
        // 输出列表为空，停止混流
        ZegoMixStreamOutput[] streamOutputList = new ZegoMixStreamOutput[0];
        // An empty output list tells the mixer to stop the task; no input list is set.
        configEx.outputList = streamOutputList;
        // The "_1" suffix keeps the mix task key apart from the published stream name.
        mStreamMixer.mixStreamEx(configEx, zegoCombinerStream+"_1");
    }
    /**
     * Shared by the layout mixer's start and stop; each result goes to stat 314 with the state
     * code.
     */
    private IZegoMixStreamExCallback mixStreamExCallback = new  IZegoMixStreamExCallback() {
        @Override
        public void onMixStreamExConfigUpdate(int stateCode, String mixStreamID, ZegoMixStreamResultEx result) {
            HostinLogger.i(TAG, "LiveCloudHostIn:onMixStreamExConfigUpdate, "
                    + "stateCode : " + stateCode + ", " + "mixStreamID:" + mixStreamID + "," + "streamInfo:" + result.toString());
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("channel", mChannelName);
            map.put("uid", userID);
            map.put("mixstreamId", mixStreamID);
            notifyHostinStat.notifyStat(314, stateCode, map);
        }
    };

    /**
     * Starts or updates the local mix task from mMixStreamConfig and mMixStreamRegions; it does
     * nothing without a mix address.
     */
    private void updateZegoMixStream() {
        String zegoCombinerStream = QHLiveCloudConfig.getInstance().getSN(0);
        // H265 混流
        if (canUseH265PushStream()) {
            zegoCombinerStream = QHLiveCloudConfig.getInstance().getSN(1);
        }
        String mixStreamAddr = null;
        int width = 0;
        int height = 0;
        if (mMixStreamConfig != null) {
            mixStreamAddr = mMixStreamConfig.getMixStreamAddr();
            width = mMixStreamConfig.getCanvasWidth();
            height = mMixStreamConfig.getCanvasHeight();
        }
        // The mixer is created once and reused, so updates and the stop in stopZegoMixStream refer
        // to the same task.
        if (!TextUtils.isEmpty(mixStreamAddr)) { // push
            if (mStreamMixer == null) {
                mStreamMixer = new ZegoStreamMixer();
            }
            mStreamMixer.setMixStreamExCallback(mixStreamExCallback);
            ZegoMixStreamConfig configEx = new ZegoMixStreamConfig();
            configEx.outputWidth = width;
            configEx.outputHeight = height;

            if(mMixStreamConfig != null) {
                configEx.channels = mMixStreamConfig.getAudioNumsChannel();
                configEx.outputFps = mMixStreamConfig.getVideoFps();
                // The config gives video bitrate in kbps and the mixer expects bps on a 1024 base,
                // e.g. 800 becomes 819200.
                configEx.outputBitrate = mMixStreamConfig.getVideoBitrate() * 1024;
            }
            ZegoMixStreamInfo[] inputStreamList = null;
            // Without regions the input list stays null and only the canvas and output are sent.
            if (mMixStreamRegions != null && mMixStreamRegions.length > 0) {
                inputStreamList = new ZegoMixStreamInfo[mMixStreamRegions.length];
                for (int i = 0; i < mMixStreamRegions.length; i++) {
                    if(mMixStreamRegions[i] !=  null){
                        ZegoMixStreamInfo mixStreamInfo = new ZegoMixStreamInfo();
                        QHMixStreamRegion mixStreamRegion = mMixStreamRegions[i];
                        mixStreamInfo.streamID = mixStreamRegion.streamID;
                        mixStreamInfo.left = mixStreamRegion.x;
                        mixStreamInfo.top = mixStreamRegion.y;
                        // Regions use x, y, width and height; the mixer wants edges, e.g. x=0,
                        // y=0, w=360, h=640 gives left 0, top 0, right 360, bottom 640.
                        mixStreamInfo.right = mixStreamInfo.left + mixStreamRegion.width;
                        mixStreamInfo.bottom = mixStreamInfo.top + mixStreamRegion.height;

                        inputStreamList[i] = mixStreamInfo;
                    }
                }
            }
            // A null entry in the regions leaves a null slot at the same position in the input
            // list.
            configEx.inputStreamList = inputStreamList;

            ZegoMixStreamOutput output = new ZegoMixStreamOutput();
                output.isUrl = true;
                output.target = mixStreamAddr;
                ZegoMixStreamOutput[] streamOutputList = new ZegoMixStreamOutput[1];
                streamOutputList[0] = output;
                configEx.outputList = streamOutputList;
                // A single URL output at the mix address, keyed by SN+"_1" (SN(1) with H265), so
                // repeated calls update the same mix task.
                mStreamMixer.mixStreamEx(configEx, zegoCombinerStream+"_1");
        }
    }

    /**
     * Adds the RTMP relay target for the current stream; it is skipped when relaying is disabled,
     * the address is empty or the kit is null, and each skip is logged.
     */
    private void addPublishStream() {
        String rtmpAddr = QHLiveCloudConfig.getInstance().getMainAddr(0);
        String streamId = QHLiveCloudConfig.getInstance().getSN(0);
        // H265 多路推流
        if (canUseH265PushStream()) {
            rtmpAddr = QHLiveCloudConfig.getInstance().getMainAddr(1);
            streamId = mMyH265StreamId;
        }

        // startRtmpStream sets the flag before calling this, while startPublish respects the join
        // option, so a relay disabled at join is only added by startRtmpStream.
        if (mEnableRtmpStream) {
            if (!TextUtils.isEmpty(rtmpAddr)) {
                if (mZegoAVKit != null) {
                    HostinLogger.i(TAG, "LiveCloudHostIn addPublishStream success,  streamId: " + streamId + " rtmpAddr: " + rtmpAddr);
                    // The result arrives asynchronously and is only logged.
                    mZegoAVKit.addPublishTarget(rtmpAddr, streamId, new IZegoUpdatePublishTargetCallback() {
                        @Override
                        public void onUpdatePublishTargetState(int errorCode, String streamId) {
                            HostinLogger.i(TAG, "LiveCloudHostIn, addPublishStream, onUpdatePublishTargetState, errorCode: " + errorCode
                                    + ", streamID: " + streamId);
                        }
                    });
                } else {
                    HostinLogger.e(TAG, "LiveCloudHostIn addPublishStream failed,  mZegoAVKit is NULL!! ");
                }

            } else {
                HostinLogger.e(TAG, "LiveCloudHostIn addPublishStream failed,  rtmpAddr is NULL!! ");
            }
        } else {
            HostinLogger.e(TAG, "LiveCloudHostIn addPublishStream failed,  mEnableRtmpStream is false!! ");
        }
    }

    /**
     * Removes the relay target built by the same H265-or-default rule as addPublishStream; unlike
     * add, it does not check the relay flag or the address.
     */
    private void removePublishStream() {
        String rtmpAddr = QHLiveCloudConfig.getInstance().getMainAddr(0);
        String streamId = QHLiveCloudConfig.getInstance().getSN(0);
        // H265 多路推流
        if (canUseH265PushStream()) {
            rtmpAddr = QHLiveCloudConfig.getInstance().getMainAddr(1);
            streamId = mMyH265StreamId;
        }
        // Called by stopRtmpStream and by leaveChannel after stopPublish; the result is only
        // logged.
        if (mZegoAVKit != null) {
            mZegoAVKit.deletePublishTarget(rtmpAddr, streamId, new IZegoUpdatePublishTargetCallback() {
                @Override
                public void onUpdatePublishTargetState(int errorCode, String streamId) {
                    HostinLogger.i(TAG, "LiveCloudHostIn, deletePublishTarget, onUpdatePublishTargetState, errorCode: " + errorCode
                            + ", streamID: " + streamId);
                }
            });
        } else {
            HostinLogger.e(TAG, "LiveCloudHostIn removePublishStream failed,  mZegoAVKit is NULL!! ");
        }
    }

    /**
     * Shorter overloads forward with null info and options, so they keep the current relay flag.
     */
    @Override
    public int joinChannel(String channelName, String optionalInfo, String optionalUid, int uid) {
        return joinChannel(channelName, null, optionalUid, uid, null);
    }

    /**
     * Delegates to the four-argument form with null optional info.
     */
    @Override
    public int joinChannel(String channelName, String optionalUid, int uid) {
        return joinChannel(channelName, null, optionalUid, uid);
    }

    @Override
    public int stopPreview() {
        // 如果有使用外部渲染
        if (mUseExternalRender) {
            // With external render the recorder is destroyed, not merely paused, and 0 is returned
            // even when there is no recorder.
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.destroy();
            }
            return 0;
        }
        if (mZegoAVKit == null) {
            return -601;
        }
        // Stops preview, then detaches the local view whatever the result; 0 only when stopPreview
        // succeeded.
        boolean previewResult = mZegoAVKit.stopPreview();
        mZegoAVKit.setLocalView(null);
        return previewResult ? 0 : -1;
    }

    @Override
    public int setupLocalVideo(View localView, int renderMode, String uid) {
        // 如果有使用外部采集，就不设置本地视图
        if (mUseVideoCapture) {
            // External capture returns -1 without touching the view or the uid.
            return -1;
        }
        // 如果外部渲染
        if (mUseExternalRender) {
            // With external render the view goes to the recorder's GL surface; -1 is still
            // returned and the uid is not updated.
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.initGLSurfaceView((View)localView);
            }
            return -1;
        }
        if (mZegoAVKit == null) {
            return -601;
        }
        HostinLogger.i(TAG, "LiveCloudHostIn, setupLocalVideo, renderMode: " + renderMode + ",uid: "+uid);
        // The uid given here replaces the one from joinChannel and is also written into the Zego
        // user used at the next login.
        userID = uid;
        if (zegoUser == null) {
            String zegoName = createUserName(userID);
            zegoUser = new ZegoUser(userID, zegoName);
        } else {
            zegoUser.setUserId(userID);
            zegoUser.setUserName(createUserName(userID));
        }
        // The view is attached even if the mode call below fails, so -1 here does not mean the
        // view was left unset.
        mZegoAVKit.setLocalView(localView);
        ZegoAVKitCommon.ZegoVideoViewMode zegoVideoViewMode = getRenderMode(renderMode);
        boolean setRenderResult = mZegoAVKit.setLocalViewMode(zegoVideoViewMode);
        if (setRenderResult) {
            return 0;
        } else {
            HostinLogger.w(TAG, "LiveCloudHostIn,"+
                    "setupLocalVideo failed! mZegoAVKit.setLocalViewMode fail!");
        }
        return -1;
    }

    @Override
    public int setupRemoteVideo(Object remoteView, int renderMode, String uid, String streamId) {
        // Checked in order: empty uid gives -602, empty stream ID gives -603, missing kit gives
        // -601.
        if (TextUtils.isEmpty(uid)) {
            HostinLogger.e(TAG, "LiveCloudHostIn, setupRemoteVideo failed, uid is null! streamId: " + streamId);
            return -602;
        }
        if (TextUtils.isEmpty(streamId)) {
            HostinLogger.e(TAG, "LiveCloudHostIn, setupRemoteVideo failed, streamId is null! "
                    + " uid: " + uid);
            return -603;
        }
        if (mZegoAVKit == null) {
            HostinLogger.e(TAG, "LiveCloudHostIn, setupRemoteVideo failed, ZegoAVKit is null! "
                    + " uid: " + uid + ", streamId: " + streamId);
            return -601;
        }
        // 每个 uid 使用独立的 view index
        int index = caluViewIndex(uid);
        // The index comes from caluViewIndex, so a uid reuses its slot; when all 12 slots are
        // taken the index is -1 and goes to setRemoteView as is.
        ZegoAVKitCommon.ZegoVideoViewMode zegoVideoViewMode = getRenderMode(renderMode);
        boolean renderResult = mZegoAVKit.setRemoteView(index, remoteView);
        HostinLogger.i(TAG, "LiveCloudHostIn, setupRemoteVideo, "
                + " uid: " + uid + ", streamId: " + streamId
                + ",index:" + index + ",view: " + remoteView +", result : " + renderResult);
        // The stream-to-uid entry is written before playback so the play, size and quality
        // callbacks can name the user, even when play fails.
        userStreamIdMap.put(streamId, uid);
        boolean playResult = false;
        // Only an audience (role 2) with latency level 1 plays with extra play info mode 2; every
        // other case uses the plain play call.
        if (mCurrRoleMode == 2 && mAudienceLatencyLevel == 1) {
            ZegoStreamExtraPlayInfo zegoStreamExtraPlayInfo = new ZegoStreamExtraPlayInfo();
            zegoStreamExtraPlayInfo.mode = 2;
            playResult = mZegoAVKit.startPlayStream(streamId, index, zegoStreamExtraPlayInfo);
        } else {
            playResult = mZegoAVKit.startPlayStream(streamId, index);
         }
        // The mode is applied after playback starts, whatever the play result.
        mZegoAVKit.setRemoteViewMode(index, zegoVideoViewMode);
        showRemoteVideoDot(uid, streamId, renderMode, renderResult && playResult);
        // 0 only when both attaching the view and starting play succeeded; stat 310 above gets the
        // same combined result.
        int result = renderResult && playResult ? 0 : -1;
        return result;
    }

    @Override
    public int removeRemoteVideo(String streamID, String uid) {
        // Undoes setupRemoteVideo: stops play for a mapped stream, detaches and frees the uid's
        // view index, and forgets the first-frame flag so a replay reports a first frame again.
        if (mZegoAVKit == null) {
            HostinLogger.e(TAG, "LiveCloudHostIn, "
                    + "removeRemoteVideo failed, ZegoAVkit is null, uid: " + uid + ", streamId: " + streamID);
            return -601;
        }
        // Starts as success so that an unmapped stream with nothing to stop still counts as
        // removed.
        boolean result = true;
        try {
            // The stream-to-uid entry is left in place, so callbacks still arriving for this
            // stream still resolve the uid.
            if (userStreamIdMap.containsKey(streamID)) {
                result = mZegoAVKit.stopPlayStream(streamID);
            }
            synchronized (viewIndexMapLock) {
                // Freeing the index under the lock lets caluViewIndex give the slot to the next
                // new uid.
                if (viewIndexMap.containsKey(uid)) {
                    int index = viewIndexMap.get(uid);
                    mZegoAVKit.setRemoteView(index, null);
                    viewIndexMap.remove(uid);
                }
            }
            // Cleared even when stopping failed, so a later setupRemoteVideo for the same stream
            // reports onFirstRemoteVideoFrame again.
            notifyFirstRemoteFrameMap.remove(streamID);
            HostinLogger.i(TAG, "LiveCloudHostIn, removeRemoteVideo, uid: " + uid
                    + ", streamId: " + streamID + ",result: " + result);
        }catch(Exception e){
            HostinLogger.e(TAG, e.getMessage());
            e.printStackTrace();
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel", mChannelName);
        map.put("uid", uid);
        map.put("streamId", streamID);
        // Stat 312 is reported even after an exception, with the result of stopPlayStream if it
        // got that far.
        notifyHostinStat.notifyStat(312, result ? 0 : -1, map);
        return result ? 0 : -1;
    }

    @Override
    public int startPreview() {
        // 如果有使用外部渲染
        if (mUseExternalRender) {
            // External render starts the recorder's preview instead of the kit's and returns 0
            // whether or not the recorder exists.
            if(mSDKVideoRecorder != null) {
                mSDKVideoRecorder.preview();
            }
            return 0;
        }
        if (mZegoAVKit == null) {
            return -601;
        }
        boolean previewResult = mZegoAVKit.startPreview();
        return previewResult ? 0 : -1;
    }

    @Override
    public int switchCamera() {
        // 如果有使用外部渲染
        if (mUseExternalRender) {
            if(mSDKVideoRecorder != null) {
                mSDKVideoRecorder.switchCamera();
            }
            return 0;
        }
        if (mZegoAVKit == null) {
            return -601;
        }
        // The flag flips before the kit call and is not restored when that call fails, so the next
        // startPublish applies the new facing anyway.
        frontCamera = !frontCamera;
        boolean result = mZegoAVKit.setFrontCam(frontCamera);
        return result ? 0 : -1;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        HostinLogger.i(TAG, "LiveCloudHostIn: muteLocalVideoStream, muted: " + mute
                + ",channel: " + mChannelName + ", uid: " + userID);
        if (mZegoAVKit == null) {
            return -601;
        }
        // Muting the local video turns the camera off, so the change goes beyond the outgoing
        // stream.
        boolean result = mZegoAVKit.enableCamera(!mute);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel", mChannelName);
        map.put("uid", userID);
        map.put("muted", mute);
        map.put("type", "video");
        notifyHostinStat.notifyStat(309, result ? 0 : -1, map);
        return result ? 0 : -1;
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        if (mZegoAVKit == null) {
            return -601;
        }
        // Muting the local audio turns the microphone off; stat 309 gets 0 or -1.
        boolean muteResult = mZegoAVKit.enableMic(!muted);
        int result = muteResult ? 0 : -1;
        HostinLogger.i(TAG, "LiveCloudHostIn, muteLocalAudioStream: " +
                muted + ", result : "+result);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel", mChannelName);
        map.put("uid", userID);
        map.put("muted", muted);
        map.put("type", "audio");
        notifyHostinStat.notifyStat(309, result, map);
        return result;
    }

    @Override
    public int muteRemoteVideoStream(String uid, boolean muted) {
        if (mZegoAVKit == null) {
            return -601;
        }
        HostinLogger.i(TAG, "LiveCloudHostIn, muteRemoteVideoStream, uid: " + uid + ","+"muted: "+ muted);
        // An unknown uid is given a new view index here, so muting a user before setupRemoteVideo
        // reserves a slot for them.
        int index = caluViewIndex(uid);
        int result = mZegoAVKit.activateVideoPlayStream(index, !muted);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel", mChannelName);
        map.put("uid", uid);
        map.put("muted", muted);
        map.put("type", "video");
        notifyHostinStat.notifyStat(309, result, map);
        return result;
    }

    @Override
    public int muteRemoteAudioStream(String uid, boolean muted) {
        HostinLogger.i(TAG, "LiveCloudHostIn, muteRemoteAudioStream, uid: " + uid + ","+"muted: "+ muted);
        if (mZegoAVKit == null) {
            return -601;
        }
        int index = caluViewIndex(uid);
        // The kit's int result is returned and reported as is, unlike the boolean-based calls that
        // map to 0/-1.
        int result = mZegoAVKit.activateAudioPlayStream(index, !muted);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel", mChannelName);
        map.put("uid", uid);
        map.put("muted", muted);
        map.put("type", "audio");
        notifyHostinStat.notifyStat(309, result, map);
        return result;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        HostinLogger.i(TAG, "LiveCloudHostIn: muteAllRemoteVideoStreams, muted: " + muted
                + ",channel: " + mChannelName + ", uid: " + userID);
        // Only logs and returns 0; remote video streams are not changed.
        return 0;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        // 静音时不播放喇叭
        if (mZegoAVKit == null) {
            return -601;
        }
        // Muting all remote audio turns the speaker output off, so it also silences any other
        // playback routed through the kit.
        boolean muteResult = mZegoAVKit.enableSpeaker(!muted);
        int result = muteResult ? 0 : -1;
        HostinLogger.i(TAG, "LiveCloudHostIn, muteAllRemoteAudioStreams: " +
                muted + ", result : "+result);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel", mChannelName);
        map.put("uid", "all");
        map.put("muted", muted);
        map.put("type", "audio");
        notifyHostinStat.notifyStat(309, result, map);
        return result;
    }

    @Override
    public int setClientRole(int role, int audienceLatencyLevel) {
        HostinLogger.i(TAG, "LiveCloudHostIn, setClientRole "
                + " newRole: " + role + ", audienceLatencyLevel : "
                + audienceLatencyLevel + ",oldRoleMode" + mOldRoleMode);
        // The previous role is saved on every call, even when nothing else happens, so
        // onClientRoleChanged reports the pair from the latest call.
        mOldRoleMode = mCurrRoleMode;
        mCurrRoleMode = role;
        mAudienceLatencyLevel = audienceLatencyLevel;
        // Before login only the role is stored and onLoginChannel acts on it; after login a change
        // to 2 stops publishing and a change to 1 starts it, and any other role only updates the
        // fields.
        if (mOldRoleMode != mCurrRoleMode && mLoginSuc.get()) {
            switch (role) {
                case 2:
                    // 切换为观众，停止推流
                    mChangeRoleToStopPublish.set(true);
                    // The flag is raised before stopPublish so that onPublishStop reports
                    // onClientRoleChanged for this stop.
                    if (mZegoAVKit != null) {
                        mZegoAVKit.stopPublish();
                    }
                    break;
                case 1:
                    // 切换为主播，开始推流
                    mChangeRoleToPublish.set(true);
                    // The flag is raised before startPublish so that onPublishSucc reports
                    // onClientRoleChanged instead of join success.
                    startPublish();
                    break;
            }
        }

        // 0 is returned whatever happened; the outcome arrives through the role-change callback.
        return 0;
    }

    @Override
    public int setLowStreamConfig(int width, int height, int framerate, int bitrate) {
        return 0;
    }

    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        HostinLogger.i(TAG, "LiveCloudHostIn: setVideoProfile, profile: " + profile + ", swapWidthAndHeight: " + swapWidthAndHeight);
        // Each call builds a new config, and it is kept even if the kit is null so that
        // doTranscodeH265ToH264 can still read the resolution.
        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);

        // Fixed profiles: e.g. 50 with swap gives 720x1280 at 15 fps and 1130000 bps; unknown
        // profiles fall back to 640x360 (360x640 swapped) at 15 fps and 400000 bps.
        switch (profile) {
            case 22:
                mZegoAvConfig.setVideoEncodeResolution(240, 240);
                mZegoAvConfig.setVideoCaptureResolution(240, 240);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(140000);
                break;
            case 23:
                // swapWidthAndHeight selects the portrait size; square profiles such as 22, 32,
                // 35, 42 and 45 ignore it for size but still get the orientation below.
                if(swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(240, 424);
                    mZegoAvConfig.setVideoCaptureResolution(240, 424);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(424, 240);
                    mZegoAvConfig.setVideoCaptureResolution(424, 240);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(220000);
                break;
            case 30:
                if(swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400000);
                break;
            case 32:
                mZegoAvConfig.setVideoEncodeResolution(360, 360);
                mZegoAvConfig.setVideoCaptureResolution(360, 360);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(260000);
                break;
            case 33:
                if(swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(600000);
                break;
            case 35:
                mZegoAvConfig.setVideoEncodeResolution(360, 360);
                mZegoAvConfig.setVideoCaptureResolution(360, 360);
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(400000);
                break;
            case 38:
                if(swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(800000);
                break;
            case 42:
                mZegoAvConfig.setVideoCaptureResolution(480, 480);
                mZegoAvConfig.setVideoEncodeResolution(480, 480);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400000);
                break;
            case 45:
                mZegoAvConfig.setVideoEncodeResolution(480, 480);
                mZegoAvConfig.setVideoCaptureResolution(480, 480);
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(600000);
                break;
            case 47:
                if(swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(480, 848);
                    mZegoAvConfig.setVideoCaptureResolution(480, 848);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(848, 480);
                    mZegoAvConfig.setVideoCaptureResolution(848, 480);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(610000);
                break;
            case 48:
                if(swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(480, 848);
                    mZegoAvConfig.setVideoCaptureResolution(480, 848);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(848, 480);
                    mZegoAvConfig.setVideoCaptureResolution(848, 480);
                }
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(930000);
                break;
            case 50:
                if(swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(720, 1280);
                    mZegoAvConfig.setVideoCaptureResolution(720, 1280);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(1280, 720);
                    mZegoAvConfig.setVideoCaptureResolution(1280, 720);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(1130000);
                break;
            case 52:
                if(swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(720, 1280);
                    mZegoAvConfig.setVideoCaptureResolution(720, 1280);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(1280, 720);
                    mZegoAvConfig.setVideoCaptureResolution(1280, 720);
                }
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(1710000);
                break;
            // The default is the same as profile 30: 640x360, 15 fps, 400 kbps.
            default:
                if(swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400000);
                break;
        }

        if(mZegoAVKit == null) {
            return -601;
        }
        // 设置画面本身的角度
        if(swapWidthAndHeight) {
            // Orientation 0 goes with portrait (swapped) sizes and 1 with landscape, matching the
            // width/height test in the other two video config calls.
            mZegoAVKit.setAppOrientation(0);
        } else {
            mZegoAVKit.setAppOrientation(1);
        }
        HostinLogger.i(TAG, "LiveCloudHostIn: setAVConfig, profile: " + profile + ", w: " + mZegoAvConfig.getVideoEncodeResolutionWidth()
                + ",h: "+ mZegoAvConfig.getVideoEncodeResolutionHeight() + ",fps: "+mZegoAvConfig.getVideoFPS() + ",bitrate: "+mZegoAvConfig.getVideoBitrate());
        // 0 when the kit accepted the config, -1 otherwise; the stored config is kept either way.
        boolean result = mZegoAVKit.setAVConfig(mZegoAvConfig);
        return result ? 0 : -1;
    }

    @Override
    public int setVideoProfileEx(int targetWidth, int targetHeight, int targetFrameRate, int targetBitrate) {
        HostinLogger.i(TAG, "LiveCloudHostIn: setVideoProfileEx, width: " + targetWidth + ", height: " + targetHeight + ", frameRate:" + targetFrameRate
                + ",bitrate:" + targetBitrate);

        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);
        mZegoAvConfig.setVideoEncodeResolution(targetWidth, targetHeight);
        mZegoAvConfig.setVideoCaptureResolution(targetWidth, targetHeight);
        mZegoAvConfig.setVideoFPS(targetFrameRate);
        // Bitrate comes in kbps and is converted on a 1024 base, e.g. 1000 gives 1024000 bps;
        // capture and encode resolution are set to the same size.
        mZegoAvConfig.setVideoBitrate(targetBitrate * 1024);

        if(mZegoAVKit == null) {
            return -601;
        }
        // 设置画面本身的角度
        if(targetWidth < targetHeight) { // 竖屏
            // Portrait means width strictly less than height, so a square size such as 480x480
            // counts as landscape (orientation 1).
            mZegoAVKit.setAppOrientation(0);
        } else {
            mZegoAVKit.setAppOrientation(1);
        }
        boolean result = mZegoAVKit.setAVConfig(mZegoAvConfig);
        return result ? 0 : -1;
    }

    @Override
    public int setVideoEncoderConfiguration(int width, int height, QHLiveCloudConstant.FRAME_RATE frameRate, int bitrate, QHLiveCloudConstant.ORIENTATION_MODE orientationMode) {
        HostinLogger.i(TAG, "LiveCloudHostIn: setVideoEncoderConfiguration, width: " + width + ", height: " + height + ", frameRate:" + frameRate
                + ",bitrate:" + bitrate + ",orientationMode: " + orientationMode);
        int frameRateValue = frameRate.getValue();
        // Frame rate is clamped to 1–30, e.g. a 60 fps request is encoded at 30; the orientation
        // mode argument is only logged.
        if (frameRateValue > 30) {
            frameRateValue = 30;
        }
        if (frameRateValue < 1) {
            frameRateValue = 1;
        }
        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);
        mZegoAvConfig.setVideoEncodeResolution(width, height);
        mZegoAvConfig.setVideoCaptureResolution(width, height);
        mZegoAvConfig.setVideoFPS(frameRateValue);
        mZegoAvConfig.setVideoBitrate(bitrate * 1024);

        if(mZegoAVKit == null) {
            return -601;
        }
        // 设置画面本身的角度
        if(width < height) { // 竖屏
            mZegoAVKit.setAppOrientation(0);
        } else {
            mZegoAVKit.setAppOrientation(1);
        }
        boolean result = mZegoAVKit.setAVConfig(mZegoAvConfig);
        return result ? 0 : -1;
    }

    @Override
    public int enableBeautyCapture(boolean enableBeautyCapture) {
        return 0;
    }

    @Override
    public int startRtmpStream() {
        // The flag is set first because addPublishStream checks it; the target is added even if
        // publishing has not started.
        mEnableRtmpStream = true;
        addPublishStream();
        return 0;
    }

    @Override
    public int stopRtmpStream() {
        // The flag is cleared so a later startPublish does not add the relay again, then the
        // current target is removed.
        mEnableRtmpStream = false;
        removePublishStream();
        return 0;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return enableSpeakerphone;
    }

    @Override
    public int renewChannelKey(String rtcToken) {
        return 0;
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    @Override
    public int setLocalVoiceReverb(int reverbKey, int value) {
        return 0;
    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean monitor) {

    }

    @Override
    public void monitorHeadsetEvent(boolean monitor) {

    }

    @Override
    public void monitorConnectionEvent(boolean monitor) {

    }

    @Override
    public void setPreferHeadset(boolean preferHeadset) {

    }

    @Override
    public int useHardwareEncoder(boolean enable) {
        boolean result = true;
        if (mZegoAVKit != null) {
            // Hardware encoding is only requested when the shared codec config says RTC hardware
            // encoding is supported; otherwise enable is forced to false.
            boolean supportRtcHardwareEncode = CodecConfig.getInstance().
                    supportRtcHardwareEncode();
            HostinLogger.i(TAG, "LiveCloudHostIn, do useHardwareEncoder, hdEncode: "+enable+", supportHwEncode: "+supportRtcHardwareEncode);
            enable = supportRtcHardwareEncode ? enable : false;
            // The codec ID is set again here, so calling this before joining can already select
            // H265 if the flag is on and the encoder is available.
            mZegoAVKit.setVideoCodecId(canUseH265PushStream() ? ZegoAVKitCommon.VideoCodecAvc.H265 : ZegoAVKitCommon.VideoCodecAvc.Default);
            // requireHardwareEncoder is static on ZegoAVKit, so it acts on the kit globally; with
            // no kit instance 0 is returned without any change.
            result = ZegoAVKit.requireHardwareEncoder(enable);
        }
        return result ? 0 : -1;
    }

    @Override
    public String getParameter(String parameter, String args) {
        return null;
    }

    @Override
    public int setRemoteRenderMode(String uid, int renderMode) {
        if (mZegoAVKit == null) {
            return -601;
        }
        // Like the mute calls, an unknown uid gets a new view index here.
        int index = caluViewIndex(uid);
        ZegoAVKitCommon.ZegoVideoViewMode zegoVideoViewMode = getRenderMode(renderMode);
        boolean setRemoteRenderResult = mZegoAVKit.setRemoteViewMode(index, zegoVideoViewMode);
        int result =  setRemoteRenderResult? 0 : -1;
        return result;
    }

    @Override
    public int setLocalRenderMode(int renderMode) {
        if (mZegoAVKit == null) {
            return -601;
        }
        ZegoAVKitCommon.ZegoVideoViewMode zegoVideoViewMode = getRenderMode(renderMode);
        if (mZegoAVKit.setLocalViewMode(zegoVideoViewMode)) {
            return 0;
        }
        return -1;
    }

    @Override
    public int setLocalVideoExternalRender(QHLocalVideoRenderCallback callback) {
        // Only stores the callback on the recorder, which exists only in external-render mode; 0
        // is returned either way.
        if (mSDKVideoRecorder != null) {
            mSDKVideoRecorder.setLocalVideoCallback(callback);
        }
        return 0;
    }

    @Override
    public int setRemoteVideoExternalRender(String renderId, String streamID, QHExternalRenderCallback externalRenderCallback) {
        // Errors in order: -101 without external render, -102 for a null callback, -601 without a
        // kit.
        if (!mUseExternalRender) {
            return -101;
        }

        if (externalRenderCallback == null) {
            return -102; // 回调为空
        }

        if (mZegoAVKit == null) {
            return -601;
        }

        // renderId is used in place of a uid for the view index and the stream map, so it takes a
        // slot like a user would.
        int index = caluViewIndex(renderId);
        // The adapter passes buffer requests through and swaps the kit's view index for renderId
        // on queueing; each call installs a new adapter on the kit.
        mZegoAVKit.setZegoExternalRenderCallback(new ZegoExternalRenderCallback() {
            @Override
            public int dequeueInputBuffer(int timeoutUs, int width, int height) {
                return externalRenderCallback.dequeueInputBuffer(timeoutUs, width, height);
            }

            @Override
            public ByteBuffer getInputBuffer(int index) {
                return externalRenderCallback.getInputBuffer(index);
            }

            @Override
            public void queueInputBuffer(int index, int viewIndex, int width, int height, int rotation) {
                externalRenderCallback.queueInputBuffer(index, renderId, width, height, rotation);
            }
        });
        // Playback starts on the index reserved for renderId; its result goes only to stat 310.
        boolean playResult = mZegoAVKit.startPlayStream(streamID, index);

        // Mapping the stream to renderId lets the play, quality and sound-level callbacks report
        // renderId as the user.
        userStreamIdMap.put(streamID, renderId);

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel", mChannelName);
        map.put("uid", renderId);
        map.put("renderMode", "ExternalRender");
        map.put("streamId", streamID);
        notifyHostinStat.notifyStat(310, playResult ? 0 : -1, map);

        // Returns 0 even when play failed; the failure is only visible in stat 310.
        return 0;
    }

    @Override
    public int startAudioRecording(String filePath) {
        return 0;
    }

    @Override
    public int stopAudioRecording() {
        return 0;
    }

    @Override
    public int stopAudioMixing() {
        return 0;
    }

    @Override
    public int pauseAudioMixing() {
        return 0;
    }

    @Override
    public int resumeAudioMixing() {
        return 0;
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        return 0;
    }

    @Override
    public int adjustAudioMixingPublishVolume(int volume) {
        return 0;
    }

    @Override
    public int adjustAudioMixingPlayoutVolume(int volume) {
        return 0;
    }

    @Override
    public int getAudioMixingPublishVolume() {
        return 0;
    }

    @Override
    public int getAudioMixingPlayoutVolume() {
        return 0;
    }

    @Override
    public int getAudioMixingDuration() {
        return 0;
    }

    @Override
    public int getAudioMixingCurrentPosition() {
        return 0;
    }

    @Override
    public int setAudioMixingPosition(int pos) {
        return 0;
    }

    @Override
    public int setChannelProfile(int profile) {
        return 0;
    }

    @Override
    public int setCaptureVolume(int volume) {
        HostinLogger.i(TAG, "LiveCloudHostIn, setCaptureVolume()  volume: " + volume);
        if (mZegoAVKit != null) {
            mZegoAVKit.setCaptureVolume(volume);
            return 0;
        }
        return -1;
    }

    @Override
    public int setAudioProfile(int scenario, int quality) {
        return 0;
    }

    @Override
    public int setAudioFrameCallback(QHHostinAudioFrameCallback audioFrameCallback) {
        // A non-null callback enables selected audio recording with mask 4, mono, 48000 Hz, so
        // frames arrive in that format; null only clears the field.
        if (audioFrameCallback != null) {
            ZegoAudioRecordConfig config = new ZegoAudioRecordConfig();
            config.mask = 4;
            config.channels = 1;
            config.sampleRate = 48000;
            mZegoAVKit.enableSelectedAudioRecord(config);
        }
        // Stored after enabling, so the first recorded frames may find the old callback, or none.
        mAudioFrameCallback = audioFrameCallback;
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        // A non-positive interval stops the monitor and returns -1; a positive one restarts it
        // with that cycle.
        if (interval <= 0) {
            cancelAudioVolumeIndication();
            return -1;
        } else {
            // A fresh callback is installed on the shared monitor each time, replacing what it
            // reports to.
            ZegoSoundLevelMonitor.getInstance().setCycle(interval);
            ZegoSoundLevelMonitor.getInstance().setCallback(new IZegoSoundLevelCallback() {
                @Override
                public void onSoundLevelUpdate(ZegoSoundLevelInfo[] infos) {
                    //时间间隔到时的回调
                    List<QHLiveCloudEngineEventHandler.AudioVolumeInfo> soundLevelInfoList = new ArrayList<>();
                    // Only streams mapped to a non-empty uid are reported; unknown streams are
                    // left out instead of being sent with an empty uid.
                    for (ZegoSoundLevelInfo info : infos){
                        if(userStreamIdMap.containsKey(info.streamID)) {
                            String uid = userStreamIdMap.get(info.streamID);
                            if (!TextUtils.isEmpty(uid)) {
                                // Levels are scaled by 2.55 and truncated, e.g. 40.0 becomes 102;
                                // the total-volume argument is -1.
                                soundLevelInfoList.add(new QHLiveCloudEngineEventHandler.AudioVolumeInfo(uid, (int)(info.soundLevel*2.55)));
                            }
                        }
                    }
                    if (eventCallBack != null) {
                        // An empty list still raises the event, with an empty array.
                        QHLiveCloudEngineEventHandler.AudioVolumeInfo[] mAudioStreamVolumeInfos = new QHLiveCloudEngineEventHandler.AudioVolumeInfo[soundLevelInfoList.size()];
                        eventCallBack.onAudioVolumeIndication(soundLevelInfoList.toArray(mAudioStreamVolumeInfos), -1);
                    }
                }

                @Override
                public void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo zegoSoundLevelInfo) {
                    //本地音量的回调
                    List<QHLiveCloudEngineEventHandler.AudioVolumeInfo> soundLevelInfoList = new ArrayList<>();
                    // The local level is reported under the current userID with the same 2.55
                    // scaling.
                    soundLevelInfoList.add(new QHLiveCloudEngineEventHandler.AudioVolumeInfo(userID, (int)(zegoSoundLevelInfo.soundLevel*2.55)));
                    if (eventCallBack != null) {
                        QHLiveCloudEngineEventHandler.AudioVolumeInfo[] mAudioStreamVolumeInfos = new QHLiveCloudEngineEventHandler.AudioVolumeInfo[soundLevelInfoList.size()];
                        eventCallBack.onAudioVolumeIndication(soundLevelInfoList.toArray(mAudioStreamVolumeInfos), -1);
                    }
                }
            });
            // Started after the cycle and callback are set so the first update already uses them.
            ZegoSoundLevelMonitor.getInstance().start();
            return 0;
        }
    }

    private void cancelAudioVolumeIndication() {
        ZegoSoundLevelMonitor.getInstance().stop();
    }

    @Override
    public int enableSoundPositionIndication(boolean enabled) {
        return 0;
    }

    @Override
    public int enableVideo() {
        return 0;
    }

    @Override
    public int disableVideo() {
        return 0;
    }

    @Override
    public int enableDualStreamMode(boolean enable) {
        return 0;
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        if (mZegoAVKit == null) {
            return -601;
        }
        // The field is updated before the kit call, so it reflects the request even if the call
        // fails.
        enableSpeakerphone = enabled;
        if (enabled) {
            // 先关闭再打开
            mZegoAVKit.setBuiltInSpeakerOn(false);
        }
        // When enabling, the speaker is switched off first and then on, so the kit receives a
        // change even if it thinks the speaker is already on; 0 or -1 reflects only the final
        // call.
        boolean setResult = mZegoAVKit.setBuiltInSpeakerOn(enabled);
        return setResult ? 0 : -1;
    }

    @Override
    public int enableInEarMonitoring(boolean enabled) {
        HostinLogger.i(TAG, "LiveCloudHostIn, enableInEarMonitoring()  enabled: " + enabled);
        if (mZegoAVKit != null) {
            mZegoAVKit.enableLoopback(enabled);
        }
        return 0;
    }

    @Override
    public int setInEarMonitoringVolume(int volume) {
        HostinLogger.i(TAG, "LiveCloudHostIn, setInEarMonitoringVolume()  volume: " + volume);
        if (mZegoAVKit != null) {
            // The given volume is doubled for the kit, e.g. 50 becomes 100.
            mZegoAVKit.setLoopbackVolume(volume * 2);
        }
        return 0;
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, int replace, int cycle) {
        return 0;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return 0;
    }

    @Override
    public int setEncryptionMode(String encryptionMode) {
        return 0;
    }

    @Override
    public int setAudioDeviceMode(int mode) {
        HostinLogger.i(TAG, "LiveCloudHostIn, setAudioDeviceMode()  mode: " + mode);
        if (mZegoAVKit != null) {
            ZegoAVKit.setAudioDeviceMode(mode);
        }
        return 0;
    }

    @Override
    public int setAudioEffectPreset(int preset) {
        return 0;
    }

    @Override
    public int setVoiceBeautifierPreset(int preset) {
        return 0;
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int stream_type) {
        return 0;
    }

    @Override
    public int setLocalVoicePitch(double pitch) {
        return 0;
    }

    @Override
    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        return 0;
    }

    @Override
    public int setSubscribeAudioAllowlist(int[] uids) {
        return 0;
    }

    @Override
    public int setSubscribeAudioBlocklist(int[] uids) {
        return 0;
    }

    @Override
    public int setSubscribeVideoAllowlist(int[] uids) {
        return 0;
    }

    @Override
    public int setSubscribeVideoBlocklist(int[] uids) {
        return 0;
    }

    @Override
    public int setLocalAudioFrameCallback(QHHostinLocalAudioCallback localAudioCallback, QHLiveCloudHostInEngine.QHAudioParams audioParams) {
        mAudioParams = audioParams;
        mLocalAudioCallback = localAudioCallback;
        return 0;
    }

    @Override
    public int setParameters(String var) {
        HostinLogger.i(TAG, "LiveCloudHostIn: setParameters: var: " + var);

        if (mZegoAVKit == null) {
            return -601;
        }

        // Each call handles only the first key it finds in this else-if order, e.g.
        // {"che.audio.enable.agc":true,"enableDTX":true} only changes AGC.
        if (!TextUtils.isEmpty(var)) {
            try {
                JSONObject obj = new JSONObject(var);
                // getBoolean/getInt throw JSONException for values of the wrong type; the catch
                // below swallows it and 0 is still returned.
                if (obj.has("che.audio.enable.agc")) {
                    boolean AGC = obj.getBoolean("che.audio.enable.agc");
                    mZegoAVKit.enableAGC(AGC);
                } else if (obj.has("che.audio.enable.aec")) {
                    boolean AEC = obj.getBoolean("che.audio.enable.aec");
                    mZegoAVKit.enableAEC(AEC);
                } else if (obj.has("che.audio.enable.ns")) {
                    boolean ANS = obj.getBoolean("che.audio.enable.ns");
                    mZegoAVKit.enableNoiseSuppress(ANS);
                } else if (obj.has("che.audio.bitrate.force")) {
                    int bitrate = obj.getInt("che.audio.bitrate.force");
                    mZegoAVKit.setAudioBitrate(bitrate);
                } else if (obj.has("che.audio.stereo.capture")) {
                    boolean stereo = obj.getBoolean("che.audio.stereo.capture");
                    if (stereo) {
                        ZegoAudioDevice.enableCaptureStereo(1);
                    } else {
                        ZegoAudioDevice.enableCaptureStereo(0);
                    }
                } else if (obj.has(("set_audio_channel_count"))) {
                    int audioChannelCount = obj.getInt("set_audio_channel_count");
                    mZegoAVKit.setAudioChannelCount(audioChannelCount);
                } else if (obj.has(("enable_headphone_aec"))) {
                    boolean enable = obj.getBoolean("enable_headphone_aec");
                    mZegoAVKit.enableAECWhenHeadsetDetected(enable);
                } else if (obj.has("setLatencyMode")) {
                    // Modes 0–5 select a latency mode; other values change nothing.
                    int mode = obj.getInt("setLatencyMode");
                    switch (mode) {
                        case 0:
                            mZegoAVKit.setLatencyMode(ZegoAVKitCommon.ZegoLatencyMode.Normal);
                            break;
                        case 1:
                            mZegoAVKit.setLatencyMode(ZegoAVKitCommon.ZegoLatencyMode.Low);
                            break;
                        case 2:
                            mZegoAVKit.setLatencyMode(ZegoAVKitCommon.ZegoLatencyMode.Normal2);
                            break;
                        case 3:
                            mZegoAVKit.setLatencyMode(ZegoAVKitCommon.ZegoLatencyMode.Low2);
                            break;
                        case 4:
                            mZegoAVKit.setLatencyMode(ZegoAVKitCommon.ZegoLatencyMode.Low3);
                            break;
                        case 5:
                            mZegoAVKit.setLatencyMode(ZegoAVKitCommon.ZegoLatencyMode.Normal3);
                            break;
                    }
                } else if (obj.has("enableDTX")) {
                    boolean enableDTX = obj.getBoolean("enableDTX");
                    mZegoAVKit.enableDTX(enableDTX);
                }
            } catch (JSONException e) {
                // Parse errors are printed only; the method still returns 0, so callers cannot
                // tell that nothing was applied.
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int setRecvBufferLevelLimit(int minBufferLevel, int maxBufferLevel) {
        if (mZegoAVKit == null) {
            HostinLogger.e(TAG, "LiveCloudHostIn, setRecvBufferLevelLimit failed, ZegoAVKit is null! ");
            return -601;
        }
        // The third argument is fixed at 0; the two limits are passed through unchecked.
        mZegoAVKit.setRecvBufferLevelLimit(minBufferLevel, maxBufferLevel, 0);
        return 0;
    }

    @Override
    public int sendMediaSideInfo(byte[] sideInfo) {
        // Every byte is logged in hex before sending; null or empty input returns -10085.
        if (sideInfo != null && sideInfo.length != 0) {
            for (int i = 0; i < sideInfo.length; i++) {
                HostinLogger.i("dev", "dev, sendMediaSideInfo, content[" + i + "]: " + "0x" + Integer.toHexString(sideInfo[i]));
            }

            // 格式: UUID + 类型字节 + 长度字节(每255一个0xFF) + 内容
            int contentLenLen = (sideInfo.length / 0xff) + 1;
            // One length byte per started 255 bytes of content: 300 bytes gives 300/255+1 = 2
            // bytes (0xFF, 45); exactly 255 gives 2 bytes (255, 0).
            byte[] tLen = new byte[]{(byte) 0xc};
            // Example: 300 content bytes + 16 UUID bytes + 1 type byte + 2 length bytes = 319
            // bytes.
            int totalBufferLen = sideInfo.length + UUID2.length + tLen.length + contentLenLen;
            int BUFFER_MAX_LEN = 4096;
            // Messages over 4096 bytes in total are rejected with -10086 before any buffer is
            // allocated.
            if (totalBufferLen > BUFFER_MAX_LEN) {
                return -10086;
            }

            ByteBuffer buffer;
            // Without a media side object (after releaseEngine) -10087 is returned.
            if (this.mediaSideInfo != null) {
                buffer = ByteBuffer.allocateDirect(totalBufferLen);
                buffer.put(this.UUID2, 0, this.UUID2.length);
                buffer.put(tLen, 0, tLen.length);

                int sideInfoLen;
                // Writes 0xFF for each full 255-byte step; a remainder of exactly 255 is written
                // as 255 followed by 0, so the reader still finds a byte that is not 0xFF.
                for (sideInfoLen = sideInfo.length; sideInfoLen > 0; sideInfoLen -= 255) {
                    if (sideInfoLen > 255) {
                        buffer.put((byte) 255);
                    } else if (sideInfoLen == 255) {
                        buffer.put((byte) sideInfoLen);
                        buffer.put((byte) 0);
                    } else if (sideInfoLen > 0) {
                        buffer.put((byte) sideInfoLen);
                    }
                }

                // Content follows the length bytes unchanged; getContentFrom on the receiving side
                // skips the same prefix plus the 4-byte type.
                buffer.put(sideInfo, 0, sideInfo.length);
                // flip sets the limit to the bytes written and moves the position back to 0, so
                // the kit reads the whole message from the start.
                buffer.flip();
                // The length passed equals the bytes written, because contentLenLen matches what
                // the loop writes.
                this.mediaSideInfo.sendMediaSideInfo(buffer, totalBufferLen, false, 0);

                return 0;
            } else {
                return -10087;
            }
        } else {
            return -10085;
        }
    }

    @Override
    public int setNoiseSuppressMode(int monNoiseSuppressMode){
        HostinLogger.i(TAG, "LiveCloudHostIn, setNoiseSuppressMode()  mode: " + monNoiseSuppressMode);
        if (mZegoAVKit != null) {
            mZegoAVKit.setNoiseSuppressMode(monNoiseSuppressMode);
        }
        return 0;
    }

    @Override
    public int setAECMode(int monAECMode) {
        HostinLogger.i(TAG, "LiveCloudHostIn, setAECMode()  mode: " + monAECMode);
        if (mZegoAVKit != null) {
            mZegoAVKit.setAECMode(monAECMode);
        }
        return 0;
    }

    @Override
    public int setReverbPreset(int type) {
        HostinLogger.i(TAG, "LiveCloudHostIn, setReverbPreset()  type: " + type);
        // Types 1–14 select a preset; any other value, including 0, turns reverb off.
        ZegoVoiceReverbType zegoType = ZegoVoiceReverbType.OFF;
        switch (type) {
            case 1:
                zegoType = ZegoVoiceReverbType.SOFT_ROOM;
                break;
            case 2:
                zegoType = ZegoVoiceReverbType.WARM_CLUB;
                break;
            case 3:
                zegoType = ZegoVoiceReverbType.CONCERT_HALL;
                break;
            case 4:
                zegoType = ZegoVoiceReverbType.LARGE_AUDITORIUM;
                break;
            case 5:
                zegoType = ZegoVoiceReverbType.RECORDING_STUDIO;
                break;
            case 6:
                zegoType = ZegoVoiceReverbType.BASEMENT;
                break;
            case 7:
                zegoType = ZegoVoiceReverbType.KTV;
                break;
            case 8:
                zegoType = ZegoVoiceReverbType.POPULAR;
                break;
            case 9:
                zegoType = ZegoVoiceReverbType.ROCK;
                break;
            case 10:
                zegoType = ZegoVoiceReverbType.VOCAL_CONCERT;
                break;
            case 11:
                zegoType = ZegoVoiceReverbType.HIPHOP;
                break;
            case 12:
                zegoType = ZegoVoiceReverbType.MISTY;
                break;
            case 13:
                zegoType = ZegoVoiceReverbType.THREE_DIMENSIONAL_VOICE;
                break;
            case 14:
                zegoType = ZegoVoiceReverbType.GRAMOPHONE;
                break;
        }
        // The static processing call applies globally, so it works even without a kit instance; 0
        // is returned regardless.
        ZegoAudioProcessing.setReverbPreset(zegoType);
        return 0;
    }

    @Override
    public int setVoiceBeautifierParameters(int preset, int param1, int param2) {
        return 0;
    }

    @Override
    public int setVoiceConversionPreset(int preset) {
        return 0;
    }

    @Override
    public int setAudioEffectParameters(int preset, int param1, int param2) {
        return 0;
    }

    @Override
    public void destroy() {
        // Ends and destroys the stats session for this sid; the kit and callbacks stay until
        // releaseEngine.
        if (liveCloudConfig != null) {
            HostinLogger.i(TAG, "LiveCloudHostIn, do Stats.sessionStop(). sid: " +
                            liveCloudConfig.getSid());
            Stats.sessionStop(liveCloudConfig.getSid());
            Stats.sessionDestroy(liveCloudConfig.getSid());
        }
        HostinLogger.i(TAG, "LiveCloudHostIn, do QHLiveCloudUseZego.destroy()..");
        // Dropping the video config makes later transcode attempts stop at the missing-config
        // check.
        mZegoAvConfig = null;
        mVideoSource = null;
        if (mSDKVideoRecorder != null) {
            mSDKVideoRecorder.destroy();
            mSDKVideoRecorder = null;
        }
        // Clearing the stream map makes later callbacks report empty or null uids.
        if (userStreamIdMap != null) {
            userStreamIdMap.clear();
        }
        mMixStreamConfig = null;
        mMixStreamRegions = null;
        mFeedBack = null;
        mMyH265StreamId = null;
    }

    @Override
    public void releaseEngine(boolean unInit) {
        // Stops the shared sound-level monitor and the connection-lost timer first; the timer
        // cancel waits for a run in progress.
        cancelAudioVolumeIndication();
        cancelAutoConnectionLost();
        closeMediaSideInfo();
        // Only an explicit unInit shuts down the manager's SDK, so the kit can be kept for another
        // engine instance.
        if (unInit) {
            QHLiveCloudZegoMananger.getInstance().uninit();
        }
        if (mZegoAVKit != null) {
            // The live callback is detached before the reference is dropped, so later publish or
            // play events no longer reach this instance; after this most calls return -601.
            mZegoAVKit.setZegoLiveCallback((ZegoLiveCallback) null);
            mZegoAVKit = null;
        }
        HostinLogger.i(TAG, "LiveCloudHostIn, do QHLiveCloudUseZego.releaseEngine()..");
    }

    @Override
    public int leaveChannel() {
        // Cleared before the kit check so layout updates stop even when the kit is gone.
        mJoinChannelSuc.set(false);
        if(mZegoAVKit == null) {
            return -601;
        }
        // The local mix is stopped before publishing ends, while the mixed input stream still
        // exists.
        stopZegoMixStream();
        boolean endResult = mZegoAVKit.stopPublish();
        // The relay target is removed after stopPublish using the same H265 choice that added it.
        removePublishStream();
        boolean logoutResult = mZegoAVKit.logoutChannel();
        // After logout, setClientRole only stores roles until the next login.
        mLoginSuc.set(false);
        notifyFirstRemoteFrameMap.clear();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel", mChannelName);
        // 0 only when both stopping the publish and logging out succeeded; stat 304 reports only
        // the logout result.
        int result = (endResult & logoutResult) == true ? 0 : -1;
        notifyHostinStat.notifyStat(304, logoutResult ? 0 : -1, map);

        HostinLogger.i(TAG, "LiveCloudHostIn, do leaveChannel()...");
        return result;
    }

    @Override
    public int setMixStreamInfo(QHLiveCloudHostInEngine.QHMixStreamConfig config) {
        // Only stored; it is read at the next startPublish, updateMixStreamConfig or feedback
        // send.
        mMixStreamConfig = config;
        return 0;
    }

    @Override
    public int updateMixStreamConfig(QHLiveCloudHostInEngine.QHMixStreamRegion[] regions) {
        // Regions are stored and sent as feedback even before joining, so a later publish or
        // feedback uses the newest layout.
        mMixStreamRegions = regions;
        // 内容反馈
        if(mFeedBack != null) {
            // The feedback uses SN(0), or SN(1) with H265, the same name the mixer is keyed by.
            String zegoCombinerStream = QHLiveCloudConfig.getInstance().getSN(0);
            if (canUseH265PushStream()) {
                zegoCombinerStream = QHLiveCloudConfig.getInstance().getSN(1);
            }
            mFeedBack.sendCombineStreamFeedback(zegoCombinerStream, mMixStreamConfig, mMixStreamRegions, false, false, 0);
        }
        // Without a live publish -1 is returned after storing; startPublish applies the stored
        // layout when it starts the local mix.
        boolean isSuccess = mJoinChannelSuc.get();
        if (!isSuccess) {
            return -1;
        }
        if (regions != null) {
            // 如果不使用云控混流，由本地混流更新布局
            if (!mUseLiveCloudCombineStream)
                updateZegoMixStream();
        }
        return 0;
    }

    @Override
    public int setMediaSideCallback(QHLiveCloudMediaSideCallback callback) {
        // Read only when side data arrives, so it can be set or replaced at any time.
        mediaSideCallback = callback;
        return 0;
    }

    /**
     * Exposes the kit this instance uses; null after releaseEngine.
     */
    public ZegoAVKit getRtcEngine() {
        return mZegoAVKit;
    }

    public QHLiveCloudVideoSourceForZego getVideoSource() {
        return mVideoSource;
    }

    /**
     * Exists only in external-render mode; preview, camera switch and local render calls go to it
     * instead of the kit.
     */
    private QHVideoRecorder mSDKVideoRecorder;
    private QHLiveCloudVideoSourceForZego mVideoSource;
    /**
     * Created in the constructor by openMediaSideInfo and cleared by closeMediaSideInfo;
     * sendMediaSideInfo needs it.
     */
    private ZegoMediaSideInfo mediaSideInfo;
    /**
     * Receives decoded user side data for type 1004 messages from mapped streams.
     */
    private QHLiveCloudMediaSideCallback mediaSideCallback;

    // 前4个字节按大端读取为 int 类型
    private int getIntFrom(ByteBuffer byteBuffer, int len) {
        // Returns -1 for fewer than 4 bytes. Absolute gets leave the buffer position unchanged,
        // e.g. bytes 00 00 03 EC give 1004.
        if (len < 4 || byteBuffer == null || byteBuffer.limit() < 4) {
            return -1;
        } else {
            int key = (byteBuffer.get(0) & 255) << 24 | (byteBuffer.get(1) & 255) << 16 | (byteBuffer.get(2) & 255) << 8 | byteBuffer.get(3) & 255;
            return key;
        }
    }

    private byte[] getContentFrom(ByteBuffer byteBuffer, int len) {
        // Requires more than 21 bytes (4 type + 16 UUID + 1 type byte) and no more than remains in
        // the buffer; otherwise an empty array is returned.
        if (len <= UUID2.length + 4 + 1 || byteBuffer == null || len > byteBuffer.remaining()) {
            return new byte[0];
        } else {
            byte[] tmpContent = new byte[len];
            // This relative get advances the buffer position by len, so it relies on getIntFrom
            // having left the position at the start.
            byteBuffer.get(tmpContent);
            int i = 0;
            // 跳过类型(4字节)、UUID 和类型字节
            int offset = UUID2.length + 4 + 1;
            // Counts the length bytes: every 0xFF plus the first byte that is not 0xFF, matching
            // the sender's encoding.
            int someLen = 0;

            // 长度字节：0xFF 连续出现，直到最后一个非 0xFF 字节
            for(i = offset; i < len; ++i) {
                int value = tmpContent[i];
                // A signed byte 0xFF reads as -1; the first other byte is the last length byte and
                // is counted before stopping.
                if (value != -1) {
                    ++someLen;
                    break;
                }

                ++someLen;
            }

            // Example: 100 content bytes arrive as 4+16+1+1+100 = 122 bytes; one length byte gives
            // 122 - 21 - 1 = 100 content bytes.
            i = len - offset - someLen;
            byte[] resultContent = new byte[i];
            System.arraycopy(tmpContent, offset + someLen, resultContent, 0, i);
            return resultContent;
        }
    }

    public String getStringFrom(ByteBuffer byteBuffer, int len) {
        // Returns "" for 4 bytes or fewer, or when len exceeds the buffer's limit.
        if (len <= 4 || byteBuffer == null || len > byteBuffer.limit()) {
            return "";
        } else {
            int strLen = len - 4;
            byte[] content = new byte[strLen];

            for(int i = 0; i < strLen; ++i) {
                content[i] = byteBuffer.get(4 + i);
            }

            // Bytes after the 4-byte type are decoded with the platform default charset; absolute
            // gets leave the buffer position unchanged.
            String sei = new String(content);
            return sei;
        }
    }

    /**
     * 1 maps to aspect fill, 2 to aspect fit, 3 to stretch to fill; any other value falls back to
     * aspect fill with a warning.
     */
    private ZegoAVKitCommon.ZegoVideoViewMode getRenderMode(int renderMode) {
        ZegoAVKitCommon.ZegoVideoViewMode zegoVideoViewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFit;
        switch (renderMode) {
            case 1:
                zegoVideoViewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill;
                break;
            case 2:
                zegoVideoViewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFit;
                break;
            case 3:
                zegoVideoViewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleToFill;
                break;
            default:
                // Unknown modes get aspect fill, not the aspect fit the variable starts with,
                // because this branch overwrites it.
                zegoVideoViewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill;
                HostinLogger.w(TAG, "LiveCloudHostIninput renderMode error! use default!");
                break;
        }
        return zegoVideoViewMode;
    }

    /**
     * Reports a remote video setup as stat 310 with render mode and current role;
     * setRemoteVideoExternalRender reports the same code with "ExternalRender".
     */
    private void showRemoteVideoDot(String uid, String streamId, int renderMode, boolean result) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("channel", mChannelName);
        map.put("uid", uid);
        map.put("renderMode", renderMode);
        map.put("streamId", streamId);
        map.put("role", mCurrRoleMode);
        notifyHostinStat.notifyStat(310, result ? 0 : -1, map);
    }
}
