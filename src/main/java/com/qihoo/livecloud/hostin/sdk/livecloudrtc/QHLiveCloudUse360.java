/*
 * Adapts the host-in engine interface onto GPWebRtcManager, with GPWebRtcCameraManager for local
 * camera capture and GPExSurfaceTexture for external input. The constructor creates the manager
 * and installs an internal event handler on it. That handler logs each callback and records
 * quality, bitrate and frame rate. It forwards callbacks to the caller's handler, some through
 * GPThreadTools.runOnUiThread and some on the thread that delivered them, and it drives the
 * feedback reports. A successful join opens a feedback period, each RtcStats callback may send a
 * periodic report once mFeedBackStatusInterval seconds have passed, and leaving the channel sends
 * a final report and closes the period. The camera manager exists only after setupLocalVideo, so
 * the preview and camera-switch calls do nothing before it.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLCHostInFeedback;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinLocalAudioCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudMediaSideCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.hostin.utils.SDKHostinCloudControl;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class QHLiveCloudUse360 implements QHLiveCloudHostInEngine {
    /**
     * Created in the private constructor; destroy releases it and sets it to null, and the camera
     * manager and surface texture are both built around this instance.
     */
    private GPWebRtcManager rtcManager;
    /**
     * Created lazily by the first setupLocalVideo call and bound to that renderer view; released
     * and nulled in destroy.
     */
    private GPWebRtcCameraManager cameraManager;
    /**
     * Set by joinChannel; onNetworkQuality compares each reported uid against it to record only
     * this user's own quality.
     */
    private String myUid = "";
    /**
     * Set to getSN(0) at join time and used here only in log lines.
     */
    private String myStreamId = "";
    /**
     * Either 90 or 0, set by setVideoProfile; it is passed to GPExSurfaceTexture only when that
     * texture is first created, so later changes do not reach an existing texture.
     */
    private int orientation = 0;
    /**
     * Either "anchor" or "guest", chosen in joinChannel by comparing the channel with getSN(0),
     * and sent with every feedback report.
     */
    private String mActualRoleMode = "anchor";//用户身份
    /**
     * Period in seconds between periodic feedback reports, read from cloud control in
     * initFeedbackParam and forced to 10 when the value is below 1.
     */
    private int mFeedBackStatusInterval = 0;
    /**
     * Reset at join success; totalTime in every report is measured from it.
     */
    private long startFeedBackTime = System.currentTimeMillis();
    /**
     * Reset each time feedbackForRtcStats passes its interval check; timeDuration in reports is
     * measured from it.
     */
    private long lastFeedBackTime = System.currentTimeMillis();
    /**
     * True while no feedback period is open: it starts true, is cleared by a successful join and
     * is set again on leave, and while true periodic reports are not sent.
     */
    private AtomicBoolean mFeedBackOver = new AtomicBoolean(true);
    /**
     * Stays -1 until onNetworkQuality reports for myUid; mCurrTxQuality is what reports send as
     * sendQuality.
     */
    private int mCurrTxQuality = -1;
    private int mCurrRxQuality = -1;
    /**
     * Last sent bitrate and frame rate from onLocalVideoStats, 0 until the first such callback;
     * used by the periodic and leave reports.
     */
    private int mCurrSentBitrate;
    private int mCurrSentFrameRate;
    
    /**
     * Read once in the constructor; its sid and cid build mFeedBack, and its sid names the Stats
     * session that destroy stops.
     */
    private LiveCloudConfig liveCloudConfig; //房间配置，和QHLiveCloudConfig里相同

    /**
     * Null after destroy; every use checks for null, so callbacks arriving after destroy send no
     * feedback.
     */
    QHLCHostInFeedback mFeedBack; //liveCloudFeedBack

    private QHLiveCloudEngineEventHandler mEventHander;
    private QHLiveCloudEngineEventHandler engineEventHandler360;
    /**
     * Stored by setMixStreamInfo and updateMixStreamConfig and sent with every combine-stream
     * feedback; either can be null when no mix was set.
     */
    private QHLiveCloudHostInEngine.QHMixStreamConfig mMixStreamConfig;
    private QHLiveCloudHostInEngine.QHMixStreamRegion[] mMixStreamRegions;
    /**
     * Set in joinChannel before createSession is called, so isHost compares against the channel
     * being joined.
     */
    private String channelName;
    private GPExSurfaceTexture exSurfaceTexture;


    /**
     * Last times the matching callback was logged; 0 means the next call logs, and after that each
     * callback logs at most once per 9 seconds.
     */
    private long lastLocalVideoStatsTime = 0L;
    private long lastRemoteVideoStatsTime = 0L;
    private long lastNetworkQualityTime = 0L;
    private long lastRtcStatsTime = 0L;

    /**
     * Stats.coreOpenUdxLib runs before the manager is created, and every public constructor goes
     * through here first.
     */
    private QHLiveCloudUse360() {
        Stats.coreOpenUdxLib("");
        rtcManager = GPWebRtcManager.createWebRtcManager();
    }

    /**
     * QHLiveCloudConfig must already hold a live cloud config, because its sid and cid are read
     * without a null check. The internal handler is built and installed before initFeedbackParam
     * reads the report interval.
     */
    public QHLiveCloudUse360(Context context, boolean userVideoCapture, QHLiveCloudEngineEventHandler eventHander) {
        this();
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, create QHLiveCloudUse360()..., userVideoCapture : "+userVideoCapture);

        liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        mFeedBack = new QHLCHostInFeedback(liveCloudConfig.getSid(),liveCloudConfig.getCid());
        mFeedBack.setNativeVersion(GPWebRtcManager.getNativeVersion());
        mEventHander = eventHander;
        // Connection-interrupted, connection-lost, first-remote-frame, leave and user-offline
        // events are posted to the UI thread. The error, warning, join, camera-ready and stats
        // events are forwarded on the thread that delivered them. mEventHander is null-checked at
        // the moment of forwarding.
        engineEventHandler360 = new QHLiveCloudEngineEventHandler() {
            @Override
            public void onCameraReady() {
                if (mEventHander != null) {
                    mEventHander.onCameraReady();
                }
            }

            @Override
            public void onConnectionInterrupted() {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onConnectionInterrupted()..., channel: "+channelName + ",uid:"+ myUid + ", streamId:"+ myStreamId);
                
                // The runnable reads mEventHander when it runs on the UI thread, not when it is
                // posted.
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHander != null) {
                            mEventHander.onConnectionInterrupted();
                        }
                    }
                });
            }

            @Override
            public void onConnectionLost(final int errCode) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onConnectionLost()..., errCode: "+errCode+", channel: "+channelName + ",uid:"+ myUid + ", streamId:"+ myStreamId);
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHander != null) {
                            mEventHander.onConnectionLost(errCode);
                        }
                    }
                });
            }

            @Override
            public void onError(int errType, int errCode) {
                HostinLogger.e("LiveCloudHostIn", "LiveCloudHostIn:onError()..., errType: "+errType+", errCode: "+ errCode+ ", channel: "+channelName + ",uid:"+ myUid + ", streamId:"+ myStreamId);
                if (mEventHander != null) {
                    mEventHander.onError(errType, errCode);
                }
            }

            @Override
            public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
                //Useless For Now
            }

            @Override
            public void onFirstRemoteVideoFrame(final String uid, final int width, final int height, final int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstRemoteVideoFrame, channel: " + channelName + ",uid:"+ uid + ",width:" + width + ",height:" + height +",streamId:" + myStreamId);
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHander != null) {
                            mEventHander.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                        }
                    }
                });
            }

            @Override
            public void onJoinChannelSuccess(final String channel, final String uid, int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onJoinChannelSuccess, uid: " + uid  + ", streamID: " + myStreamId + ",channel:" + channel);

                if (mEventHander != null) {
                    mEventHander.onJoinChannelSuccess(channel, uid, elapsed);
                }
                feedbackForJoinChannelSuccess();
            }

            @Override
            public void onLeaveChannel(final RtcStats stats) {
                // A null stats object is only skipped for logging; it is still forwarded to the
                // caller and handed to the leave feedback, which then leaves out sendBitrate.
                if(stats != null) {
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onLeaveChannel, channel: " + channelName
                            + ", totalDuration: " + stats.totalDuration + ", txBytes:" + stats.txBytes + ",rxBytes:" + stats.rxBytes + ",txKBitRate:" + stats.txKBitRate + ",rxKBitRate:" + stats.rxKBitRate +
                            ",txAudioKBitRate:" + stats.txAudioKBitRate + ",rxAudioKBitRate:" + stats.rxAudioKBitRate + ",txVideoKBitRate:" + stats.txVideoKBitRate + ",rxVideoKBitRate:" + stats.rxVideoKBitRate +
                            ",cpuTotalUsage:" + stats.cpuTotalUsage + ",cpuAppUsage:" + stats.cpuAppUsage);
                }
                // Only the forwarding is posted; the leave feedback below runs at once on this
                // thread, so it may be sent before the caller's onLeaveChannel runs.
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHander != null) {
                            mEventHander.onLeaveChannel(stats);
                        }
                    }
                });
                feebackForLeaveChannel(stats);
            }

            @Override
            public void onLocalVideoStats(LocalVideoStats stats) {
                // Throttled logging: the first call logs, then a call logs only when more than
                // 9000 ms have passed. For example, calls at t, t+5000 and t+9500 log at t and
                // t+9500.
                if(lastLocalVideoStatsTime==0||(System.currentTimeMillis()-lastLocalVideoStatsTime)>1000*9){
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onLocalVideoStats, channel: "+channelName + stats.toString());
                    lastLocalVideoStatsTime = System.currentTimeMillis();
                }
                // Kept for the periodic and leave feedback reports, which send them as sendBitrate
                // and sendFps.
                mCurrSentBitrate = stats.sentBitrate;
                mCurrSentFrameRate = stats.sentFrameRate;
                if (mEventHander != null) {
                    mEventHander.onLocalVideoStats(stats);
                }
            }

            @Override
            public void onNetworkQuality(final String uid, final int txQuality, final int rxQuality) {
                if(lastNetworkQualityTime==0||(System.currentTimeMillis()-lastNetworkQualityTime)>9000){
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onNetworkQuality, channel: "+channelName+", uid: "+ uid + ", txQuality: " + txQuality +", rxQuality: "+rxQuality);
                    lastNetworkQualityTime = System.currentTimeMillis();
                }
                if (mEventHander != null) {
                    mEventHander.onNetworkQuality(uid, txQuality, rxQuality);
                }
                // Reports for other users are forwarded but do not change the recorded quality.
                if (!TextUtils.isEmpty(uid) && uid.equals(myUid)) {
                    mCurrTxQuality = txQuality;
                    mCurrRxQuality = rxQuality;
                }
            }

            @Override
            public void onRemoteVideoStats(RemoteVideoStats stats) {
                // Null stats are forwarded to the caller but not logged.
                if(stats != null){
                    if(lastRemoteVideoStatsTime==0||(System.currentTimeMillis()-lastRemoteVideoStatsTime)>9000){
                        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRemoteVideoStats, channel: "+channelName + stats.toString());
                        lastRemoteVideoStatsTime = System.currentTimeMillis();
                    }
                }
                if (mEventHander != null) {
                    mEventHander.onRemoteVideoStats(stats);
                }
            }

            @Override
            public void onRtcStats(RtcStats stats){
                if(stats != null){
                    if(lastRtcStatsTime==0||(System.currentTimeMillis()-lastRtcStatsTime)>9000){
                        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRtcStats, " + stats.toString());
                        lastRtcStatsTime = System.currentTimeMillis();
                    }
                }
                if (mEventHander != null) {
                    mEventHander.onRtcStats(stats);
                }
                // Called on every RtcStats callback; feedbackForRtcStats itself decides whether
                // the report interval has passed.
                feedbackForRtcStats();
            }
            @Override
            public void onUserMuteAudio(String uid, boolean muted) {
                //Useless For Now
            }
            @Override
            public void onUserMuteVideo(String uid, boolean muted) {
                //Useless For Now
            }
            @Override
            public void onUserOffline(final String uid, final int reason) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: callback onUserOffline, uid:"+uid+",steamID:-1, errCode:0");
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHander != null) {
                            mEventHander.onUserOffline(uid, reason);
                        }
                    }
                });
            }
            @Override
            public void onWarning(int warnCode) {
                HostinLogger.w("LiveCloudHostIn", "LiveCloudHostIn:onWarning()...  warnCode:"+warnCode+", channel: "+channelName + ",uid:"+ myUid + ", streamId:"+ myStreamId);
                if (mEventHander != null) {
                    mEventHander.onWarning(warnCode);
                }
            }
            
            @Override
            public void onFirstRemoteVideoDecoded(final String uid, int width, int height, int elapsed){
                // Useless For Now
            }
            
            @Override
            public void onVideoStopped() {
                //Useless For Now
            }
        };
        
        // The capture mode, context and event handler are all set on the manager here, before any
        // channel is joined.
        rtcManager.setUserVideoCapture(userVideoCapture);
        rtcManager.setContext(context);
        rtcManager.setEventHandler(engineEventHandler360);
        initFeedbackParam();
    }


    /**
     * Final report of a feedback period, always for stream ID 0. totalTime counts from join
     * success and timeDuration from the last periodic report. For example, a join at 1000 ms, a
     * last report at 61000 ms and a leave at 65000 ms give totalTime 64000 and timeDuration 4000.
     * The flag that closes the period is set only when mFeedBack still exists.
     */
    private void feebackForLeaveChannel(QHLiveCloudEngineEventHandler.RtcStats stats) {
        HashMap<String, Object> params = new HashMap<>();
        int streamID = 0;
        long totalTime = System.currentTimeMillis()-startFeedBackTime;
        long timeDuration  = System.currentTimeMillis()-lastFeedBackTime;
        params.put("totalTime", totalTime);
        params.put("timeDuration",timeDuration);
        params.put("sendQuality",mCurrTxQuality);
        if (stats!=null){
            params.put("sendBitrate",stats.txKBitRate);
        }
        params.put("sendFps",mCurrSentFrameRate);
        if (mFeedBack!=null){
            String sn = QHLiveCloudConfig.getInstance().getSN(streamID);
            // The true argument marks this notify as the closing one, unlike the false passed by
            // the join and periodic reports.
            mFeedBack.notifyFeedback(params,mActualRoleMode,channelName, sn,true,streamID,""+rtcManager.getGid());
            mFeedBack.sendCombineStreamFeedback(sn, mMixStreamConfig, mMixStreamRegions,false,true,streamID);
            mFeedBackOver.set(true);
        }
    }

    /**
     * Opens a feedback period: resets startFeedBackTime, clears mFeedBackOver so periodic reports
     * may be sent, and sends a notify with no parameters plus a combine-stream feedback flagged as
     * the start. lastFeedBackTime is not reset here, so the first periodic report can come on the
     * next RtcStats callback if the interval has already passed since construction or the previous
     * report.
     */
    private void feedbackForJoinChannelSuccess() {
        startFeedBackTime = System.currentTimeMillis();
        int streamID = 0;
        mFeedBackOver.set(false);
        if (mFeedBack!=null){
            String sn = QHLiveCloudConfig.getInstance().getSN(streamID);
            mFeedBack.notifyFeedback(null,mActualRoleMode,channelName, sn,false,streamID,""+rtcManager.getGid());
            mFeedBack.sendCombineStreamFeedback(sn, mMixStreamConfig, mMixStreamRegions,true,false,streamID);
        }
    }

    /**
     * Runs on each RtcStats callback but acts only when more than mFeedBackStatusInterval * 1000
     * ms have passed since lastFeedBackTime. With the default of 10 seconds, a callback 10001 ms
     * after the last report sends one. The timer is reset even while no period is open, and in
     * that case neither report is sent.
     */
    private void feedbackForRtcStats() {
        long timeDuration  = System.currentTimeMillis()-lastFeedBackTime;
        if(timeDuration>mFeedBackStatusInterval * 1000){
            int streamID = 0;
            //如果还没有结束连麦，按间隔发送混流反馈
            if(mFeedBack!=null && !mFeedBackOver.get()){
                mFeedBack.sendCombineStreamFeedback(QHLiveCloudConfig.getInstance().getSN(streamID), mMixStreamConfig, mMixStreamRegions,false,false,streamID);
            }
            lastFeedBackTime = System.currentTimeMillis();
            HashMap<String, Object> params = new HashMap<>();
            JSONObject jsonObj= new JSONObject();
            try {
                // rtc_ctx always carries the main address and mode; the mix address and canvas
                // size are added only when a mix config exists and its address is not empty.
                jsonObj.put("dst" , QHLiveCloudConfig.getInstance().getMainAddr(streamID));
                jsonObj.put("mode" , 3);

                String mixStreamAddr = null;
                int out_width = 0;
                int out_height = 0;

                if (mMixStreamConfig != null ){
                    mixStreamAddr = mMixStreamConfig.getMixStreamAddr();
                    out_width = mMixStreamConfig.getCanvasWidth();
                    out_height = mMixStreamConfig.getCanvasHeight();
                }
                if((!TextUtils.isEmpty(mixStreamAddr)) ){
                    jsonObj.put("mix_dst" , mixStreamAddr);
                    jsonObj.put("out_width" , out_width);
                    jsonObj.put("out_height" , out_height);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            params.put("sendQuality",mCurrTxQuality);
            params.put("sendBitrate",mCurrSentBitrate);
            params.put("sendFps",mCurrSentFrameRate);
            params.put("totalTime",System.currentTimeMillis()-startFeedBackTime);
            params.put("timeDuration",timeDuration);
            params.put("rtc_ctx",jsonObj.toString());
            // The over flag is checked again here, after the JSON is built, so a leave that lands
            // in between stops this notify.
            if(mFeedBack!=null && !mFeedBackOver.get()) {
                mFeedBack.notifyFeedback(params, mActualRoleMode, channelName, QHLiveCloudConfig.getInstance().getSN(streamID), false, streamID, "" + rtcManager.getGid());
            }
        }
    }

    /**
     * Reads the stream-status interval from the cloud control JSON and turns on combine-stream use
     * in mFeedBack. The interval becomes 10 when the control data does not parse (left at 0) or
     * gives a value below 1.
     */
    private void initFeedbackParam() {
        SDKHostinCloudControl hostinCloudControl = SDKHostinCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if(hostinCloudControl!=null){
            mFeedBackStatusInterval =  hostinCloudControl.getStreamStatusInterval();
            hostinCloudControl.getCombinedTask();
        }
        if (mFeedBack != null) {
            mFeedBack.setUseLiveCloudCombineStream(true);
        }
        if(mFeedBackStatusInterval<1){
            mFeedBackStatusInterval = 10;
        }
    }

    @Override
    public void releaseEngine(boolean waitFor) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do QHLiveCloudUse360.releaseEngine()..");
    }

    /**
     * Stops and destroys the Stats session for the config sid first. It then releases the surface
     * texture and camera manager, both built around rtcManager, before releasing rtcManager
     * itself. Clearing mFeedBack stops any later callback from sending feedback.
     */
    @Override
    public void destroy(){
        if(liveCloudConfig !=null){
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do Stats.sessionStop(). sid: "+liveCloudConfig.getSid());
            Stats.sessionStop(liveCloudConfig.getSid());
            Stats.sessionDestroy(liveCloudConfig.getSid());
        }



        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do destroy().." );
        if (exSurfaceTexture != null) {
            exSurfaceTexture.release();
            exSurfaceTexture = null;
        }
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }
        if(rtcManager != null) {
            rtcManager.release();
            rtcManager = null;
        }
        mFeedBack = null;
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, destroy end .." );

        
    }



    /**
     * The texture is created on the first call with that call's size and the current orientation;
     * later calls return the same texture and ignore their width and height.
     */
    public SurfaceTexture getExSurfaceTexture(int width, int height) {
        if (exSurfaceTexture == null){
            exSurfaceTexture = new GPExSurfaceTexture(rtcManager, width, height, orientation);
        }
        return exSurfaceTexture.getSurfaceTexture();
    }




    /**
     * Answers from the shared GPWebrtcAudioManager's current device, so a route changed outside
     * this class is reflected too.
     */
    @Override
    public boolean isSpeakerphoneEnabled() {
        boolean enable = GPWebrtcAudioManager.getAudioManager().getAudioDevice() == GPWebrtcAudioManager.AudioDevice.SPEAKER_PHONE;
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do isSpeakerphoneEnabled(), enable:" + enable);
        return enable;
    }

    @Override
    public int joinChannel(String channel, String info, String uid, int streamID, Map<String, Object> options) {
        return 0;
    }

    /**
     * Asks the manager to leave the room; the leave feedback is sent from onLeaveChannel, not
     * here.
     */
    @Override
    public int leaveChannel() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do leaveChannel()..." );
        rtcManager.leaveRoom();
        if (Logger.LOG_ENABLE) {
            GPLog.GPLOG(getClass(), "leaveChannel end");
        }
        return 0;
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean mute) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteAllRemoteAudioStreams, muted: " + mute );
        return rtcManager.muteAllRemoteAudioStreams(mute);
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean mute) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteAllRemoteVideoStreams , muted: " + mute );
        return rtcManager.muteAllRemoteVideoStreams(mute);
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteLocalAudioStream , muted: " + mute );
        return rtcManager.muteLocalAudioStream(mute);
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteLocalVideoStream, muted: " + mute );
        return rtcManager.muteLocalVideoStream(mute);
    }

    @Override
    public int muteRemoteAudioStream(String uid, boolean muted) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteRemoteAudioStream, uid: "+uid+", muted: " + muted);
        return rtcManager.muteRemoteAudioStream(uid, muted);
    }

    @Override
    public int muteRemoteVideoStream(String uid, boolean muted) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteRemoteVideoStream, uid: "+uid+", muted: " + muted);
        return rtcManager.muteRemoteVideoStream(uid, muted);
    }

    /**
     * Hands externally captured frames to the manager; frames are dropped once destroy has cleared
     * it.
     */
    public void onFrameData(byte[] data, long timestamp, int width, int height) {
        if (rtcManager != null) {
            rtcManager.onFrameData(data, timestamp, width, height);
        }
    }

    /**
     * Returns -1 when the manager is gone, otherwise the result of delSub; only uid picks the
     * subscription, and streamID is just logged.
     */
    @Override
    public int removeRemoteVideo(String streamID, String uid) {
        if (Logger.LOG_ENABLE) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, removeRemoteVideo,  uid: " + uid+", streamId: "+streamID);
            GPLog.GPLOG(getClass(), "removeRemoteVideo start");
        }
        int result = -1;
        if (rtcManager  !=  null){
            result = rtcManager.delSub(uid);
        }
        if (Logger.LOG_ENABLE) {
            GPLog.GPLOG(getClass(), "removeRemoteVideo end");
        }
        return result;
    }


    /**
     * The callback is added to the manager, and 0 is returned whether or not a manager exists.
     */
    @Override
    public int setAudioFrameCallback(QHHostinAudioFrameCallback qhHostinAudioFrameCallback) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setAudioFrameCallback()" );
        if (rtcManager != null){
            rtcManager.addAudioFrameCallback(qhHostinAudioFrameCallback);
        }
        return 0;
    }

    /**
     * Routes audio through the shared audio manager: speakerphone when enabled, earpiece
     * otherwise.
     */
    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        if (Logger.LOG_ENABLE) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setEnableSpeakerphone(), enabled:" + enabled + ", uid: " + myUid);
        }
        GPWebrtcAudioManager.getAudioManager().setAudioDevice(
                enabled ? GPWebrtcAudioManager.AudioDevice.SPEAKER_PHONE : GPWebrtcAudioManager.AudioDevice.EARPIECE);
        return 0;
    }

    /**
     * The config is stored for feedback even when null, then forwarded to the manager.
     */
    @Override
    public int setMixStreamInfo(QHMixStreamConfig mixStreamConfig) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setMixStreamInfo, QHMixStreamConfig = " );
        if(mixStreamConfig != null){
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn" + mixStreamConfig.toString());
        }
        mMixStreamConfig =  mixStreamConfig;
        if (rtcManager != null) {
            rtcManager.setMixStreamInfo(mixStreamConfig);
        }
        return 0;
    }

    /**
     * Subscribes to uid with a callback instead of a view; streamID is only logged here.
     */
    @Override
    public int setRemoteVideoExternalRender(String uid, String streamID, QHExternalRenderCallback remoteVideoRenderCallback) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setRemoteVideoExternalRender(), uid: "+uid+",streamId: "+streamID);
        if (rtcManager  !=  null){
            rtcManager.addSub(uid, remoteVideoRenderCallback);
        }

        return 0;
    }

    /**
     * A true flag sets orientation 90 and false sets 0, before the manager applies the profile;
     * the log names the flag as swapping width and height.
     */
    @Override
    public int setVideoProfile(int width_height, boolean onOff) {
        if(onOff) {
            orientation = 90;
        }else {
            orientation = 0;
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setVideoProfile(), profile:" + width_height + ", swapWidthAndHeight: "+ onOff );
        return rtcManager.setVideoProfile(width_height, onOff);

    }

    /**
     * Only a GPWebRtcRendererView is accepted, and anything else throws RuntimeException. The
     * camera manager is built on the first call only, so views passed in later calls are ignored.
     * Returns 1 on success.
     */
    @Override
    public int setupLocalVideo(View local, int ratioMode, String streamId) {
        if (Logger.LOG_ENABLE) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setupLocalVideo, renderMode: " + ratioMode +",uid: "+streamId);
            GPLog.GPLOG(getClass(), "setupLocalVideo start");
        }
        if (!(local instanceof GPWebRtcRendererView)) {
            throw new RuntimeException("setupLocalVideo must use SurfaceViewRenderer!");
        }
        if (null == cameraManager) {
            cameraManager = new GPWebRtcCameraManager(rtcManager, (GPWebRtcRendererView) local);
        }
        if (Logger.LOG_ENABLE) {
            GPLog.GPLOG(getClass(), "setupLocalVideo end");
        }
        return 1;
    }


    /**
     * Accepts a GPWebRtcRendererView or a Surface and subscribes uid to it under streamId; any
     * other object throws RuntimeException. Returns 1 on success.
     */
    @Override
    public int setupRemoteVideo(Object remote, int ratioMode, String uid, String streamId) {
        if (Logger.LOG_ENABLE) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setupRemoteVideo,  uid: " + uid + ", streamId: " + streamId +"\uff0c view: "+remote);
            GPLog.GPLOG(getClass(), "setupRemoteVideo start");
        }
        if (remote instanceof GPWebRtcRendererView) {
            rtcManager.addSub(uid, (GPWebRtcRendererView) remote, streamId);
        }else if(remote instanceof Surface){
            rtcManager.addSub(uid, (Surface)remote, streamId);
        }else {
            throw new RuntimeException("setupRemoteVideo must use SurfaceViewRenderer!");
        }
        if (Logger.LOG_ENABLE) {
            GPLog.GPLOG(getClass(), "setupRemoteVideo end");

        }
        return 1;
    }

    /**
     * Does nothing until setupLocalVideo has created the camera manager.
     */
    @Override
    public int startPreview() {
        if (Logger.LOG_ENABLE) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do startPreview(), uid: " + myUid);
            GPLog.GPLOG(getClass(), "startPreview start");
        }
        if (cameraManager != null) {
            cameraManager.start();
        }
        if (Logger.LOG_ENABLE) {
            GPLog.GPLOG(getClass(), "startPreview end");
        }
        return 0;
    }

    @Override
    public int stopPreview() {
        if (Logger.LOG_ENABLE) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do stopPreview(), uid: " + myUid);
            GPLog.GPLOG(getClass(), "stopPreview start");
        }
        if (cameraManager != null) {
            cameraManager.stop();
        }
        if (Logger.LOG_ENABLE) {
            GPLog.GPLOG(getClass(), "stopPreview end");
        }
        return 0;
    }

    @Override
    public int switchCamera() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do switchCamera(), uid:" + myUid);
        if (cameraManager != null) {
            cameraManager.changeCamera();
        }
        return 0;
    }

    /**
     * Stores the regions and sends a combine-stream feedback at once with the current mix config,
     * even when no feedback period is open, then forwards the regions to the manager.
     */
    @Override
    public int updateMixStreamConfig(QHMixStreamRegion[] regions) {
        mMixStreamRegions =  regions;
        int streamID = 0;
        String sn = QHLiveCloudConfig.getInstance().getSN(streamID);
        if (mFeedBack != null){
            mFeedBack.sendCombineStreamFeedback(sn, mMixStreamConfig, mMixStreamRegions,false,false,streamID);
        }
        if ( rtcManager != null )
            rtcManager.updateMixStreamConfig(regions);
         return 0;
    }

    /**
     * A global hardware H.264 setting of 0 forces software encoding whatever the caller asked;
     * nothing is applied when the manager is gone.
     */
    @Override
    public int useHardwareEncoder(boolean use) {
        if (rtcManager  !=  null){
            int mHwEncodeH264Supported = GPWebrtcSettings.getInstance().getEnableHwEncodeH264();
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do useHardwareEncoder, hdEncode: " + use + ", supportHwEncode: " +mHwEncodeH264Supported);

            if (0 == mHwEncodeH264Supported) {
                use = false;
            }
            rtcManager.setUseHw(use);
        }
        return 0;
    }

    /**
     * Stores uid and the host stream ID, and passes optionalUid to the manager as its stream mode.
     * channelName is set before createSession so isHost sees the new channel. For example, with
     * getSN(0) equal to "abc", joining "abc" sends host flag 1 and sets the role to anchor, while
     * "xyz" sends 0 and sets guest. An empty channel keeps the previous role.
     */
    @Override
    public int joinChannel(String channelId, String info, String uid, int optionalUid) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel start, uid: "+uid +", channelName: "+channelId);
        myUid = uid;
        myStreamId = QHLiveCloudConfig.getInstance().getSN(0);
        rtcManager.setStreamMode(optionalUid);
        rtcManager.startTime();

        int loginResult;
        this.channelName = channelId;
        loginResult = rtcManager.createSession(channelId, uid, isHost() ? 1 : 0);

        if(!TextUtils.isEmpty(channelId)){
            String hostStreamId = QHLiveCloudConfig.getInstance().getSN(0);
            if( channelId.equals(hostStreamId)){
                mActualRoleMode = "anchor";
            }else {
                mActualRoleMode = "guest";
            }
        }

        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel end, uid: "+uid +", channelName: "+channelId + "\uff0c loginResult: " +loginResult);

        // Returns the createSession result; join success is reported later through
        // onJoinChannelSuccess.
        return loginResult;
    }

    /**
     * Same as the four-argument join with an empty info string.
     */
    @Override
    public int joinChannel(String channelId, String uid, int optionalUid) {
        return joinChannel(channelId, "", uid, optionalUid);
    }

    /**
     * False when either the current channel or getSN(0) is empty; otherwise true only on an exact
     * string match.
     */
    private boolean isHost() {
        String hostStreamId = QHLiveCloudConfig.getInstance().getSN(0);
        return !TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(hostStreamId) && channelName.equals(hostStreamId);
    }
    
    @Override
    public int renewChannelKey(String token) {
        return 0;
    }
    
    @Override
    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }
    
    @Override
    public int setRemoteVideoStreamType(String uid, int streamType) {
        return 0;
    }
    
    @Override
    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }
    
    @Override
    public int setChannelProfile(int profile) {
        return 0;
    }
    
    @Override
    public int sendMediaSideInfo(byte[] bytes) {
        return -1;
    }
    
    @Override
    public int enableLocalVideo(boolean enabled) {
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
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }
    
    @Override
    public int setVideoEncoderConfiguration(int width, int height, QHLiveCloudConstant.FRAME_RATE frameRate, int bitrate, QHLiveCloudConstant.ORIENTATION_MODE orientationMode) {
        return 0;
    }
    
    @Override
    public int enableBeautyCapture(boolean enable) {
        return 0;
    }
    
    @Override
    public int setMediaSideCallback(QHLiveCloudMediaSideCallback callback) {
        return 0;
    }
    
    @Override
    public long getNativeHandle() {
        return 0;
    }

    @Override
    public int setClientRole(int role, int level) {
        return 0;
    }

    /**
     * Passes the mode straight to the manager's video capture source setting.
     */
    public void setTransMode(int mode){
        rtcManager.setUserVideoCaptureFrom(mode);
    }

    @Override
    public int setVideoProfileEx(int width, int height, int frameRate, int bitrate) {
        return -1;
    }

    @Override
    public int setParameters(String parameters) {
        return 0;
    }

    @Override
    public String getParameter(String parameter, String args) {
        return null;
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, int replace, int cycle) {
        return 0;
    }

    @Override
    public int stopAudioMixing() {
        return 0;
    }

    @Override
    public int enableSoundPositionIndication(boolean enabled) {
        return 0;
    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean autoMonitor) { }

    @Override
    public void monitorConnectionEvent(boolean autoMonitor) { }

    @Override
    public void monitorHeadsetEvent(boolean autoMonitor) { }

    @Override
    public void setPreferHeadset(boolean enabled) { }

    @Override
    public int startAudioRecording(String filePath) {
        return 0;
    }

    @Override
    public int stopAudioRecording() {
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
    public int getAudioMixingPlayoutVolume() {
        return 0;
    }

    @Override
    public int getAudioMixingPublishVolume() {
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
    public int setLowStreamConfig(int width, int height, int fps, int quality) {
        return 0;
    }

    @Override
    public int setLocalRenderMode(int renderMode) {
        return 0;
    }

    @Override
    public int setLocalVideoExternalRender(QHLocalVideoRenderCallback callback) {
        return 0;
    }

    @Override
    public int setRemoteRenderMode(String uid, int renderMode) {
        return 0;
    }

    @Override
    public int setCaptureVolume(int volume) {
        return 0;
    }

    @Override
    public int startRtmpStream() {
        return 0;
    }

    @Override
    public int stopRtmpStream() {
        return 0;
    }

    @Override
    public int setNoiseSuppressMode(int mode) {
        return 0;
    }

    @Override
    public int setAudioDeviceMode(int mode) {
        return 0;
    }

    @Override
    public int setAECMode(int mode) {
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
    public int setLocalVoiceReverb(int reverbKey, int value) {
        return 0;
    }

    @Override
    public int setLocalAudioFrameCallback(QHHostinLocalAudioCallback callback, QHAudioParams audioParams) {
        return 0;
    }

    @Override
    public int enablePushH265Stream(boolean on) {
        return 0;
    }

    @Override
    public int setRecvBufferLevelLimit(int limitMs, int type) {
        return 0;
    }

    @Override
    public int setSubscribeVideoAllowlist(int[] uids) {
        return 0;
    }

    @Override
    public int setSubscribeAudioAllowlist(int[] uids) {
        return 0;
    }

    @Override
    public int setSubscribeVideoBlocklist(int[] uids) {
        return 0;
    }

    @Override
    public int setSubscribeAudioBlocklist(int[] uids) {
        return 0;
    }

    @Override
    public int setReverbPreset(int preset) {
        return 0;
    }

    @Override
    public int setVoiceBeautifierPreset(int preset) {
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
    public int setAudioEffectPreset(int preset) {
        return 0;
    }

    @Override
    public int enableInEarMonitoring(boolean enabled) {
        return 0;
    }

    @Override
    public int setInEarMonitoringVolume(int volume) {
        return 0;
    }

    @Override
    public int setTranscodeToH264StreamConfig(boolean enable, QHLiveCloudTranscodeConfig config) {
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
    public boolean isVideoDecoderSupported(int codecType) {
        return false;
    }

    @Override
    public boolean isVideoEncoderSupported(int codecType) {
        return false;
    }
}
