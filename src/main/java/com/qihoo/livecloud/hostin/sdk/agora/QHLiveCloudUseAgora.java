/*
 * Bridges the host-in engine interface onto an Agora RtcEngineEx: most calls delegate to the
 * engine, while engine events pass through one handler that caches stats, reports numbered events
 * through QHLCNotifyStat and feedback through QHLCHostInFeedback, then forwards to the app's
 * QHLiveCloudEngineEventHandler, often on the UI thread. A successful join arms a one-minute RTMP
 * push timer for non-audience roles and optional engine-side transcoding. A lost connection arms a
 * repeating, capped callback timer that a rejoin cancels. Side-info bytes are framed into a queue
 * that the metadata observer drains, and remote frames for Surface targets go to per-uid
 * renderers.
 */
package com.qihoo.livecloud.hostin.sdk.agora;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.bralefen.rtc.manager.GPVideoProfile;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCHostInFeedback;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCNotifyStat;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.agora.videorender.QHVCRemoteVideoRender;
import com.qihoo.livecloud.hostin.sdk.agora.videorender.RemoteVideoFrameObserver;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinLocalAudioCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudMediaSideCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.hostin.sdk.recorder.beauty.QHHostinSurfaceView;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.hostin.utils.SDKHostinCloudControl;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Stats;

import io.agora.base.VideoFrame;
import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.ClientRoleOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.IAudioFrameObserver;
import io.agora.rtc2.IMetadataObserver;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.RtcEngineEx;
import io.agora.rtc2.UserInfo;
import io.agora.rtc2.audio.AudioParams;
import io.agora.rtc2.live.LiveTranscoding;
import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Most wrappers below forward to mRtcEngine and fall back to -1, 0 or an empty value when the
 * engine is null, which is the case after destroy or when engine creation threw. Engine callbacks
 * and app calls can arrive on different threads, so shared state uses atomics, synchronized
 * methods or the renderer map's own lock.
 */
public class QHLiveCloudUseAgora implements QHLiveCloudHostInEngine {

  /**
   * App handler kept for doOnConnectionLost; the engine handler built in initHandler uses its own
   * captured copy of the same object.
   */
  private QHLiveCloudEngineEventHandler mEngineEventHandler;
  /**
   * Static, so every construction replaces it; each engine receives whichever handler was current
   * when its constructor copied it into RtcEngineConfig.
   */
  private static IRtcEngineEventHandler mRtcHandler;
  private RtcEngineEx mRtcEngine;
  private String mChannelName;
  /**
   * Uid string from the last joinChannel; volume and network callbacks substitute it for the
   * engine's local uid 0, so those events carry null before any join.
   */
  private String myUid;
  private int mCurrSentBitrate; //视频当前实时码率   单位：Kbps
  private int mCurrSentAudioBitrate; //音频当前实时码率  单位：Kbps
  private int mCurrSentFrameRate; //当前实时视频帧率
  /**
   * Set only by onNetworkQuality for the local user, then read by feedback, heartbeat stats and
   * the stats wrappers.
   */
  private int mCurrTxQuality; //当前实时上行网络质量
  private int mCurrRxQuality; //当前实时下行网络质量
  /**
   * Starts as audience, so onJoinChannelSuccess arms no RTMP push unless setClientRole chose
   * another role first. joinChannel reads this field, not its clientRole argument, to pick the
   * join role, and role 8 is stored here as is.
   */
  private int mCurrRoleMode = Constants.CLIENT_ROLE_AUDIENCE; //当前角色
  /**
   * Backdated by 60 s so the first onRtcStats after construction already passes the heartbeat
   * test: now minus (start minus 60000) is 60000 plus the elapsed time, which exceeds 60000 once a
   * millisecond has passed.
   */
  private long mLastHeartBeatTime;
  /**
   * Local capture size, set by onFirstLocalVideoFrame and onVideoSizeChanged and reported as width
   * and height in periodic feedback; stays 0 until the first local frame.
   */
  private int mLocalVideoWidth = 0;
  private int mLocalVideoHeight = 0;
  /**
   * Engine uid mapped to the time its last stat 313 was sent, so onRemoteVideoStats reports each
   * remote uid at most once per 60 s.
   */
  private HashMap<Integer, Long> lastRemoteStatsMap;
  /**
   * Last stats handed to the app by onRtcStats; replayed to onLeaveChannel when the engine reports
   * null stats, and on error 18. Null until the first onRtcStats with a handler set.
   */
  private QHLiveCloudEngineEventHandler.RtcStats lastRtcStats;

  /**
   * Stats reporter bound to the config's sid; every numbered notifyStat in this class goes through
   * it.
   */
  private QHLCNotifyStat notifyHostinStat;
  /**
   * True from onJoinChannelSuccess until onLeaveChannel or destroy. While true, joinChannel
   * refuses with -2; while false, setLiveTranscodingToAgora returns -3 and updateMixStreamConfig
   * returns -1.
   */
  private AtomicBoolean mJoinChannelSuc;

  /**
   * Timer that repeats the lost-connection callback; created by autoCallbackOnConnectionLost, shut
   * down and nulled by cancelCallbackOnConnectionLost.
   */
  private ScheduledExecutorService mExecutorService;
  /**
   * Counts lost-connection callbacks since the last reset; doOnConnectionLost delivers only while
   * the incremented count is below MAX_CALLBACK_CONNECTIONLOST_TIMES, so at most 7 reach the app
   * per loss.
   */
  private AtomicInteger mAutoOnConnectionLostTimes;
  private final int MAX_CALLBACK_CONNECTIONLOST_TIMES = 8;

  /**
   * Either anchor or guest: joinChannel picks anchor when the channel name equals the config's SN
   * and guest otherwise; sent with every feedback report.
   */
  private String mActualRoleMode = "anchor";
  /**
   * Seconds between periodic feedback reports, taken from cloud control and raised to 10 when
   * below 1.
   */
  private int mFeedBackStatusInterval;
  private boolean mUseLiveCloudCombineStream; // 默认true, 是否使用云端合流，否则使用声网的合流
  /**
   * Start of the current feedback session, reset at join success; totalTime in every feedback
   * report is measured from it.
   */
  private long startFeedBackTime;
  /**
   * Time of the last periodic report; feedbackForRtcStats sends once more than
   * mFeedBackStatusInterval seconds have passed since it, and the leave report puts the gap as
   * timeDuration.
   */
  private long lastFeedBackTime;
  /**
   * Starts true, is cleared by onJoinChannelSuccess and set again by the leave report, so periodic
   * feedback goes out only between those two points.
   */
  private AtomicBoolean mFeedBackOver;

  QHLCHostInFeedback mFeedBack;
  /**
   * Created once by registerAudioFrameObserver; the null check there keeps later callback setters
   * from registering a second observer.
   */
  private IAudioFrameObserver mAudioFrameObserver = null;
  /**
   * Single-thread timer that re-issues the RTMP push every 60 s; only the two synchronized methods
   * that create and shut it down touch it.
   */
  private ScheduledExecutorService mAddPublishStreamExecutorService = null;
  /**
   * Log directory from the rtc_log_path option; the public constructor appends a separator if
   * missing and then agora/ before handing it to the engine. Empty means the engine gets no log
   * config.
   */
  private String mKeyLogPath = "";
  private int mLogFileSizeInKB = 2048; // default 2 mb
  private boolean mEnableSDKBeautyCapture = false; // 是否由SDK进行美颜采集
  private boolean mRequestSoftwareEncoder = false; //是否请求软编码
  private boolean mUseExternalRender = false;
  private AtomicBoolean mChangeingToAudience = new AtomicBoolean(false); // 是否正在从主播切换到observer
  /**
   * Latency level saved when setClientRole defers the switch to audience, applied later in
   * onRtmpStreamingStateChanged; -1 until such a deferral.
   */
  private int mAudienceLatencyLevel = -1;

  /**
   * FIFO of framed side-info packets: sendMediaSideInfo appends and the metadata observer removes
   * one per onReadyToSendMetadata call. Vector makes each single add or remove synchronized.
   */
  private Vector vMediaSideInfo;
  /**
   * Fixed 16-byte tag placed at the front of every packet sendMediaSideInfo builds; getContentFrom
   * skips its length plus one on receipt without comparing the bytes.
   */
  private byte[] UUID2 = {(byte) 0xfa, '2', 'T', ';', '5', 'f', 'G', (byte) 0xb1,
                          (byte) 0xb8, '\2', '\'', (byte) 0xd2, (byte) 0x8f,
                          '[', (byte) 0x8c, (byte) 0xa1};
  /**
   * Custom video track id from createPushingVideoTrack; joinChannel publishes that track only when
   * the id is above 0, so the track must be created before joining.
   */
  private int mVideoTrack = -1;
  /**
   * Renderer per remote uid string for Surface targets. Every read and write synchronizes on the
   * map itself, because onRenderVideoFrame reads it from engine callbacks while the app adds and
   * removes entries.
   */
  private HashMap<String, RemoteVideoFrameObserver> mAllRemoteVideo;
  private Context mContext;

  /**
   * joinChannel may override it from the enableRtmpStream option, stopRtmpStream clears it and
   * startRtmpStream sets it; addPublishStream reads it on every timer tick.
   */
  private boolean mEnableRtmpStream = true; //是否开启Rtmp流发送

  private AtomicInteger mCreateNumber;
  private AtomicInteger mRenderReleaseNumber;
  private long mLastPrintRetainTime;
  private long mLastPrintReleaseTime;
  private LiveCloudConfig liveCloudConfig;
  /**
   * Mix settings from setMixStreamInfo and regions from updateMixStreamConfig; read for
   * engine-side transcoding and included in combine-stream feedback. Either may be null.
   */
  private QHMixStreamConfig mMixStreamConfig;
  private QHMixStreamRegion[] mMixStreamRegions;
  private QHLiveCloudMediaSideCallback mediaSideCallback;
  /**
   * Built lazily by the first beauty-capture setupLocalVideo call and detached in destroy.
   */
  private QHLiveCloudVideoSourceForAgora liveCloudVideoSourceForAgora;
  private QHHostinSurfaceView mBeautySurfaceView;
  /**
   * Read on each audio frame, so setting either callback later, or to null, takes effect without
   * re-registering the observer.
   */
  private QHHostinAudioFrameCallback mAudioMixFrameCallback;
  private QHHostinLocalAudioCallback mLocalAudioFrameCallback;

  /**
   * Shared setup for the public constructor. It reads the global QHLiveCloudConfig's
   * LiveCloudConfig and calls getSid on it directly, so that config must be set before
   * construction.
   */
  private QHLiveCloudUseAgora() {
    this.lastRemoteStatsMap = new HashMap<>();
    this.mJoinChannelSuc = new AtomicBoolean(false);
    mExecutorService = null;
    this.mAutoOnConnectionLostTimes = new AtomicInteger(0);
    mFeedBackStatusInterval = 0;
    mUseLiveCloudCombineStream = true;
    startFeedBackTime = System.currentTimeMillis();
    lastFeedBackTime = System.currentTimeMillis();
    // Starts true so feedbackForRtcStats sends nothing before the first join success.
    mFeedBackOver = new AtomicBoolean(true);
    mAudioFrameObserver = null;
    mAddPublishStreamExecutorService = null;

    vMediaSideInfo = new Vector<byte[]>();
    mAllRemoteVideo = new HashMap<>();
    mCreateNumber = new AtomicInteger(0);
    mRenderReleaseNumber = new AtomicInteger(0);
    mLastPrintRetainTime = System.currentTimeMillis();

    mLastPrintReleaseTime = System.currentTimeMillis();

    liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
    notifyHostinStat = new QHLCNotifyStat(liveCloudConfig.getSid());
    notifyHostinStat.setNativeVersion(RtcEngine.getSdkVersion());
    mLastHeartBeatTime = System.currentTimeMillis() - 60000;
    mFeedBack = new QHLCHostInFeedback(liveCloudConfig.getSid(), liveCloudConfig.getCid());

    // Cloud control can override the feedback interval and the mixing choice; when it yields no
    // object, the interval stays 0 (raised to 10 below) and cloud-side mixing stays on.
    SDKHostinCloudControl cloudControl = SDKHostinCloudControl.fromJsonString(
            CloudControlManager.getInstance().getConfigJson());
    if (cloudControl != null) {
      mFeedBackStatusInterval = cloudControl.getStreamStatusInterval();
      // Only a combinedTask of 1 keeps cloud-side mixing; any other value lets join success and
      // updateMixStreamConfig push LiveTranscoding through the engine when a mix config exists.
      mUseLiveCloudCombineStream = (cloudControl.getCombinedTask() == 1);
    }
    if (mFeedBack != null) {
      mFeedBack.setUseLiveCloudCombineStream(mUseLiveCloudCombineStream);
      mFeedBack.setNativeVersion(RtcEngine.getSdkVersion());
    }
    // For example a configured 0 or -5 becomes 10 s, while 30 stays 30.
    if (mFeedBackStatusInterval < 1) {
      mFeedBackStatusInterval = 10;
    }
  }

  public QHLiveCloudUseAgora(Context context, String appid, boolean useExternalRender,
      QHLiveCloudEngineEventHandler eventHandler,
      HashMap<String, Object> hashMap) {
    // Defaults first, then analysisOptions can override log settings, then initHandler must run
    // before mRtcHandler is copied into the engine config below.
    this();
    analysisOptions(hashMap);
    initHandler(eventHandler);
    mContext = context;
    mUseExternalRender = useExternalRender;
    try {
      RtcEngineConfig config = new RtcEngineConfig();
      config.mContext = context.getApplicationContext();
      config.mAppId = appid;
      config.mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING;
      // Read right after initHandler set it; since the field is static, the value captured here is
      // what this engine calls even if another instance is built later.
      config.mEventHandler = mRtcHandler;
      // update mKeyLogPath if not empty
      if (!TextUtils.isEmpty(mKeyLogPath)) {
        RtcEngineConfig.LogConfig logConfig = new RtcEngineConfig.LogConfig();
        // For example /sdcard/log becomes /sdcard/log/agora/, and /sdcard/log/ ends up the same.
        if (!mKeyLogPath.endsWith(File.separator)) {
          mKeyLogPath += File.separator;
        }
        mKeyLogPath += "agora/";
        logConfig.filePath = mKeyLogPath;
        logConfig.fileSizeInKB = mLogFileSizeInKB;
        config.mLogConfig = logConfig;
      }
      // An exception here is only printed: mRtcEngine stays null, the two observer registrations
      // below skip, and wrappers fall back to their no-engine results.
      mRtcEngine = (RtcEngineEx) RtcEngine.create(config);
    } catch (Exception e) {
      e.printStackTrace();
    }
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, ian, do QHLiveCloudUseAgora()....");
    openMediaSideInfo();
    registerVideoFrameObserver();
  }

  /**
   * Timer body that starts a plain RTMP push of the local stream to the config's first main
   * address. It runs once a minute while armed, re-issuing the same start each time; it only logs
   * when RTMP is disabled and quietly skips when the address is empty or there is no engine.
   */
  private void addPublishStream() {
    if (mEnableRtmpStream) {
      String sendURL = QHLiveCloudConfig.getInstance().getMainAddr(0);
      if (mRtcEngine != null && !TextUtils.isEmpty(sendURL)) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn, startRtmpStreamWithoutTranscoding: " + sendURL
                + ", transcodingEnabled: false");
        mRtcEngine.startRtmpStreamWithoutTranscoding(sendURL);
      }
    } else {
      HostinLogger.i("LiveCloudHostIn",
          "LiveCloudHostIn, addPublishStream failed, mEnableRtmpStream is false！！ ");
    }
  }

  /**
   * Reads the two log options, keeping defaults unless type and value fit: rtc_log_path must be a
   * non-empty String and rtc_log_fileSizeInKB a positive Integer. A Long such as 4096L fails the
   * Integer check and is ignored, as are 0 and -1. A null map changes nothing.
   */
  private void analysisOptions(HashMap<String, Object> hashMap) {
    if (hashMap != null) {
      if (hashMap.containsKey("rtc_log_path")) {
        Object obj = hashMap.get("rtc_log_path");
        if (obj != null && obj instanceof String) {
          String logPath = (String) obj;
          if (!TextUtils.isEmpty(logPath)) {
            mKeyLogPath = logPath;
          }
        }
      }
      if (hashMap.containsKey("rtc_log_fileSizeInKB")) {
        Object obj = hashMap.get("rtc_log_fileSizeInKB");
        if (obj != null && obj instanceof Integer) {
          int logSize = (Integer) obj;
          if (logSize > 0) {
            mLogFileSizeInKB = logSize;
          }
        }
      }
    }
  }

  /**
   * Arms the RTMP push timer: first push after 1 s, then every 60 s. The audience role returns at
   * once and an existing timer is left alone, so repeated calls from join success, role change and
   * startRtmpStream create at most one. synchronized pairs it with removeAutoAddPublishStreamTask
   * on the same field.
   */
  private synchronized void autoAddPublishStream() {
    if (mCurrRoleMode == Constants.CLIENT_ROLE_AUDIENCE) {
      return;
    }
    if (mAddPublishStreamExecutorService == null) {
      int tickInSec = 60;
      mAddPublishStreamExecutorService = Executors.newScheduledThreadPool(1);
      mAddPublishStreamExecutorService.scheduleAtFixedRate(new Runnable() {
        @Override
        public void run() {
          addPublishStream();
        }
      }, 1, tickInSec, TimeUnit.SECONDS);
    }
  }

  /**
   * Arms the repeat timer after a loss: first tick at 5 s, then every 20 s. The timer keeps
   * ticking until cancelCallbackOnConnectionLost; only the counter in doOnConnectionLost stops the
   * app from hearing more. A second loss while it runs adds no timer.
   */
  private void autoCallbackOnConnectionLost() {
    if (mExecutorService == null) {
      int delayedOffsetInSec = 5;
      int tickInSec = 20;
      mExecutorService = Executors.newScheduledThreadPool(1);
      mExecutorService.scheduleAtFixedRate(new Runnable() {
        @Override
        public void run() {
          doOnConnectionLost(true);
        }
      }, delayedOffsetInSec, tickInSec, TimeUnit.SECONDS);
    }
  }

  /**
   * Resets the counter so the next loss gets the full set of callbacks again. It is called from
   * onRejoinChannelSuccess and destroy.
   */
  private void cancelCallbackOnConnectionLost() {
    mAutoOnConnectionLostTimes.set(0);
    if (mExecutorService != null) {
      mExecutorService.shutdown();
      try {
        // shutdown stops further ticks; the unbounded wait lets a tick already in progress finish
        // before the field is nulled, blocking the caller (the rejoin callback or destroy) for
        // that long.
        mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
      } catch (Exception e) {
        e.printStackTrace();
      }
      mExecutorService = null;
      HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, cancelCallbackOnConnectionLost success!! ");
    }
  }

  /**
   * Counts first, then delivers on the UI thread with the fixed code 112 while the count is below
   * 8. Trace: the engine's onConnectionLost gives count 1; ticks at 5, 25, 45, 65, 85 and 105 s
   * give 2 to 7; the tick at 125 s gives 8 and later ones are dropped. The isAuto flag does not
   * change the path.
   */
  private void doOnConnectionLost(boolean isAuto) {
    final int times = mAutoOnConnectionLostTimes.addAndGet(1);
    if (times < MAX_CALLBACK_CONNECTIONLOST_TIMES) {
      GPThreadTools.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: auto callback onConnectionLost()... channel: " + mChannelName + ", times: "
                  + times);
          if (mEngineEventHandler != null) {
            mEngineEventHandler.onConnectionLost(112);
          }
        }
      });
    }
  }

  /**
   * Final report of a session, called from onLeaveChannel. With null stats the sendBitrate and
   * sendAudioBitRate entries are left out. It passes true as notifyFeedback's fifth argument where
   * join and periodic reports pass false, and false, true as the combine-stream flags (join passes
   * true, false; periodic false, false), then sets mFeedBackOver so periodic reports stop.
   */
  private void feebackForLeaveChannel(IRtcEngineEventHandler.RtcStats rtcStats) {
    HashMap<String, Object> para = new HashMap<>();
    long totalTime = System.currentTimeMillis() - startFeedBackTime;
    long timeDuration = System.currentTimeMillis() - lastFeedBackTime;
    para.put("totalTime", totalTime);
    para.put("timeDuration", timeDuration);
    para.put("sendQuality", mCurrTxQuality);
    if (rtcStats != null) {
      para.put("sendBitrate", rtcStats.txKBitRate);
    }
    para.put("sendFps", mCurrSentFrameRate);
    if (rtcStats != null) {
      para.put("sendAudioBitRate", rtcStats.txAudioKBitRate);
    }
    if (mFeedBack != null) {
      String sn = QHLiveCloudConfig.getInstance().getSN(0);
      mFeedBack.notifyFeedback(para, mActualRoleMode, mChannelName, sn, true, 0, "-1");
      mFeedBack.sendCombineStreamFeedback(sn, mMixStreamConfig, mMixStreamRegions, false, true, 0);
      mFeedBackOver.set(true);
    }
  }

  /**
   * Periodic report driven by onRtcStats and throttled to one per mFeedBackStatusInterval seconds:
   * with 10, a call 10.5 s after the last report sends and one 9 s after returns. lastFeedBackTime
   * advances even while mFeedBackOver suppresses sending.
   */
  private void feedbackForRtcStats() {
    long timeDuration = System.currentTimeMillis() - lastFeedBackTime;
    if (timeDuration > mFeedBackStatusInterval * 1000) {
      String streamID = QHLiveCloudConfig.getInstance().getSN(0);
      if (mFeedBack != null && !mFeedBackOver.get()) {
        mFeedBack.sendCombineStreamFeedback(streamID, mMixStreamConfig, mMixStreamRegions, false, false, 0);
      }
      lastFeedBackTime = System.currentTimeMillis();
      HashMap<String, Object> para = new HashMap<>();

      // rtc_ctx tells whether engine-side mixing has a target: mode 3 with mix_dst and the canvas
      // size when the mix address is non-empty, else mode 1. A JSON error is printed and whatever
      // keys were already added are still sent.
      JSONObject rtc_ctx = new JSONObject();
      try {
        rtc_ctx.put("dst", QHLiveCloudConfig.getInstance().getMainAddr(0));
        String mix_dst = null;
        int out_width = 0;
        int out_height = 0;
        if (mMixStreamConfig != null) {
          mix_dst = mMixStreamConfig.getMixStreamAddr();
          out_width = mMixStreamConfig.getCanvasWidth();
          out_height = mMixStreamConfig.getCanvasHeight();
        }
        if (!TextUtils.isEmpty(mix_dst)) {
          rtc_ctx.put("mode", 3);
          rtc_ctx.put("mix_dst", mix_dst);
          rtc_ctx.put("out_width", out_width);
          rtc_ctx.put("out_height", out_height);
        } else {
          rtc_ctx.put("mode", 1);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      para.put("sendQuality", mCurrTxQuality);
      para.put("sendBitrate", mCurrSentBitrate);
      para.put("sendFps", mCurrSentFrameRate);
      para.put("sendAudioBitRate", mCurrSentAudioBitrate);
      para.put("totalTime", System.currentTimeMillis() - startFeedBackTime);
      para.put("timeDuration", timeDuration);
      para.put("rtc_ctx", rtc_ctx.toString());
      para.put("width", mLocalVideoWidth);
      para.put("height", mLocalVideoHeight);
      if (mFeedBack != null && !mFeedBackOver.get()) {
        mFeedBack.notifyFeedback(para, mActualRoleMode, mChannelName, streamID, false, 0, "-1");
      }
    }
  }

  /**
   * Strips the framing sendMediaSideInfo adds: skips the tag length plus one, then the run of 0xFF
   * length bytes and the one byte that ends it, returning the rest. Trace for a 300-byte payload:
   * 17 prefix bytes, then 0xFF and 45, so 2 length bytes are skipped and 300 remain. Null or input
   * shorter than 17 bytes yields an empty array; prefix bytes are not checked.
   */
  private byte[] getContentFrom(byte[] pBytes) {
    byte[] mAgoraUUID = UUID2;
    int mIndexPrefixLen = mAgoraUUID.length + 1;
    if (pBytes != null && pBytes.length >= mIndexPrefixLen) {
      int agoraLen = 0;
      int i = mIndexPrefixLen;
      for (; i < pBytes.length; i++) {
        if (pBytes[i] != (byte) 0xFF) {
          agoraLen++;
          break;
        }
        agoraLen++;
      }
      // If every byte after the prefix is 0xFF, the loop consumes them all and the result is
      // empty.
      byte[] mByteReturn = new byte[pBytes.length - mIndexPrefixLen - agoraLen];
      System.arraycopy(pBytes, mIndexPrefixLen + agoraLen, mByteReturn, 0,
          pBytes.length - mIndexPrefixLen - agoraLen);
      return mByteReturn;
    }
    return new byte[0];
  }

  /**
   * Parses the mix background colour as a decimal int after dropping a leading #: #123456 gives
   * 123456, while #FF0000 or a null colour throws inside the try and leaves 0. Without a mix
   * config the result is 0.
   */
  private int getMergeStreamBackgroundColor() {
    int bgColor = 0;
    if (mMixStreamConfig != null) {
      String color = mMixStreamConfig.getBackgroundColor();
      if (!TextUtils.isEmpty(color) && color.startsWith("#")) {
        color = color.substring(1, color.length());
      }
      try {
        bgColor = Integer.parseInt(color);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return bgColor;
  }

  /**
   * Builds the single engine event handler. Each override null-checks the captured handler before
   * forwarding; callbacks that post through GPThreadTools.runOnUiThread reach the app on the UI
   * thread, while the rest call it on the engine's callback thread. Several also cache stats or
   * send numbered stats first, so those side effects happen even without an app handler.
   */
  private void initHandler(final QHLiveCloudEngineEventHandler engineHandler) {
    mEngineEventHandler = engineHandler;
    mRtcHandler = new IRtcEngineEventHandler() {

      @Override
      public void onActiveSpeaker(int uid) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onActiveSpeaker(), channel: " + mChannelName + ",uid:" + uid);
        if (engineHandler != null)
          engineHandler.onActiveSpeaker(uid);
      }

      @Override
      public void onAudioEffectFinished(int soundId) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onAudioEffectFinished(), channel: " + mChannelName + "，soundId：" + soundId);
        if (engineHandler != null)
          engineHandler.onAudioEffectFinished(soundId);
      }

      @Override
      public void onAudioMixingFinished() {
        if (engineHandler != null)
          engineHandler.onAudioMixingFinished();
      }

      @Override
      public void onAudioMixingStateChanged(int state, int reason) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onAudioMixingStateChanged(), channel: " + mChannelName + "，state:" + state + ",reason:" + reason);
        if (engineHandler != null)
          engineHandler.onAudioMixingStateChanged(state, reason);
      }

      @Override
      public void onAudioPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onAudioPublishStateChanged(), channel: " + channel + ",oldState:"
                + oldState + ",newState:" + newState + ",elapseSinceLastState:" + elapseSinceLastState);
        if (engineHandler != null)
          engineHandler.onAudioPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
      }

      @Override
      public void onAudioQuality(int uid, int quality, short delay, short lost) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onAudioQuality, uid:" + uid
            + ",quality:" + quality + ",delay:" + delay + ",lost:" + lost);
        String speakId = String.valueOf(uid);
        if (engineHandler != null)
          engineHandler.onAudioQuality(speakId, quality, delay, lost);
      }

      @Override
      public void onAudioRouteChanged(int routing) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onAudioRouteChanged(), channel: " + mChannelName + ",routing:" + routing);
        if (engineHandler != null)
          engineHandler.onAudioRouteChanged(routing);
      }

      @Override
      public void onAudioSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onAudioSubscribeStateChanged(), channel: " + channel + ",uid:" + uid);
        if (engineHandler != null)
          engineHandler.onAudioSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState);
      }

      @Override
      public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        StringBuffer stringBuffer = new StringBuffer();
        // The engine reports the local speaker as uid 0; it is renamed to myUid so the app sees
        // one id for itself.
        QHLiveCloudEngineEventHandler.AudioVolumeInfo[] speakers_ = new QHLiveCloudEngineEventHandler.AudioVolumeInfo[speakers.length];
        for (int i = 0; i < speakers.length; ++i) {
          String suid = String.valueOf(speakers[i].uid);
          if (speakers[i].uid == 0) {
            suid = myUid;
          }
          speakers_[i] = new QHLiveCloudEngineEventHandler.AudioVolumeInfo(suid, speakers[i].volume);
          stringBuffer.append(" " + suid + ":");
          stringBuffer.append(speakers[i].volume);
        }

        if (engineHandler != null)
          engineHandler.onAudioVolumeIndication(speakers_, totalVolume);
      }

      @Override
      public void onCameraExposureAreaChanged(Rect rect) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onCameraExposureAreaChanged(), channel: " + mChannelName);
        if (engineHandler != null)
          engineHandler.onCameraExposureAreaChanged(rect);
      }

      @Override
      public void onCameraFocusAreaChanged(Rect rect) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onCameraFocusAreaChanged(), channel: " + mChannelName);
        if (engineHandler != null)
          engineHandler.onCameraFocusAreaChanged(rect);
      }

      @Override
      public void onChannelMediaRelayEvent(int code) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onChannelMediaRelayEvent(), channel: " + mChannelName + ",code: " + code);
        if (engineHandler != null)
          engineHandler.onChannelMediaRelayEvent(code);
      }

      @Override
      public void onChannelMediaRelayStateChanged(int state, int code) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onChannelMediaRelayStateChanged(), channel: " + mChannelName + ",state:" + state + ",code:" + code);
        if (engineHandler != null)
          engineHandler.onChannelMediaRelayStateChanged(state, code);
      }

      @Override
      public void onClientRoleChanged(final int oldRole, final int newRole, ClientRoleOptions newRoleOptions) {
        // Arms or stops the RTMP push timer before the app hears of the change; stopping blocks
        // until a running push tick finishes. mCurrRoleMode is not updated here, only in
        // setClientRole and the deferred audience path.
        if (newRole == Constants.CLIENT_ROLE_AUDIENCE) {
          removeAutoAddPublishStreamTask();
        } else {
          autoAddPublishStream();
        }
        GPThreadTools.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (engineHandler != null) {
              HostinLogger.i("LiveCloudHostIn",
                  "LiveCloudHostIn: onClientRoleChanged(), channel: " + mChannelName + ",oldRole:" + oldRole
                      + ",newRole:" + newRole);
              engineHandler.onClientRoleChanged(oldRole, newRole);
            }
          }
        });

      }

      @Override
      public void onConnectionInterrupted() {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn: onConnectionInterrupted(), channel: " + mChannelName);
        // Stat 308 with the channel and stream id, using -1 when the SN is empty.
        HashMap<String, Object> para = new HashMap<>();
        para.put("channel", mChannelName);
        String streamId = QHLiveCloudConfig.getInstance().getSN(0);
        para.put("streamId", TextUtils.isEmpty(streamId) ? "-1" : streamId);
        notifyHostinStat.notifyStat(308, 0, para);
        if (engineHandler != null)
          engineHandler.onConnectionInterrupted();
      }

      @Override
      public void onConnectionLost() {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn: onConnectionLost()... channel: " + mChannelName);
        // Stat 307, then an immediate app callback (count 1) and the 20 s repeat timer, which
        // keeps re-notifying until a rejoin or destroy cancels it or the count reaches 8.
        HashMap<String, Object> para = new HashMap<>();
        para.put("channel", mChannelName);
        String streamId = QHLiveCloudConfig.getInstance().getSN(0);
        para.put("streamId", TextUtils.isEmpty(streamId) ? "-1" : streamId);
        notifyHostinStat.notifyStat(307, 0, para);
        doOnConnectionLost(false);
        autoCallbackOnConnectionLost();
      }

      @Override
      public void onConnectionStateChanged(int state, int reason) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onConnectionStateChanged(), channel: " + mChannelName + ",state:" + state + ",reason:" + reason);
        if (engineHandler != null)
          engineHandler.onConnectionStateChanged(state, reason);
      }

      @Override
      public void onError(int errCode) {
        // errType starts at 3602 and becomes 3601 only for codes 17, 101 and 102, which are also
        // reported as a failed join: stat 302 with the error code, elapsed -1 and rejoin false.
        // Example: code 101 sends stat 302 with 101 and then onError(3601, 101); code 5 sends stat
        // 306 and onError(3602, 5).
        int errType = 3602;
        HashMap<String, Object> para = new HashMap<String, Object>();
        para.put("channel", mChannelName);
        switch(errCode) {
          case 17:
          case 101:
          case 102:
            para.put("uid", myUid);
            para.put("elapsed", -1);
            para.put("rejoin", false);
            notifyHostinStat.notifyStat(302, errCode, para);
            errType = 3601;
            break;
          case 18:
              // Code 18 also hands the app a leave with the last cached stats, which is null if no
              // onRtcStats arrived yet; mJoinChannelSuc is not cleared on this path.
              notifyHostinStat.notifyStat(306, errCode, para);
              if (engineHandler != null) {
                  engineHandler.onLeaveChannel(lastRtcStats);
              }
              break;
          default:
            notifyHostinStat.notifyStat(306, errCode, para);
            break;
        }
        HostinLogger.e("LiveCloudHostIn", "LiveCloudHostIn,onError, errType: "
            + errType + ", errCode: " + errCode + ",channel:" + mChannelName);
        if (engineHandler != null)
          engineHandler.onError(errType, errCode);
      }

      @Override
      public void onFirstLocalAudioFramePublished(int elapsed) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstLocalAudioFramePublished(), channel: " + mChannelName + ",elapsed:" + elapsed);
        if (engineHandler != null)
          engineHandler.onFirstLocalAudioFramePublished(elapsed);
      }

      // Caches the size for the "width" and "height" entries of periodic feedback.
      // onVideoSizeChanged updates it for the local user.
      @Override
      public void onFirstLocalVideoFrame(Constants.VideoSourceType sourceType, final int width, final int height, final int elapsed) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onFirstLocalVideoFrame, width: " + width + ",height:" + height + ",elapsed: " + elapsed);
        mLocalVideoWidth = width;
        mLocalVideoHeight = height;
        GPThreadTools.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (engineHandler != null)
              engineHandler.onFirstLocalVideoFrame(width, height, elapsed);
          }
        });
      }

      @Override
      public void onFirstLocalVideoFramePublished(Constants.VideoSourceType sourceType, int elapsed) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onFirstLocalVideoFramePublished(), channel: " + mChannelName + ",elapsed:" + elapsed);
        if (engineHandler != null)
          engineHandler.onFirstLocalVideoFramePublished(elapsed);
      }

      @Override
      public void onFirstRemoteVideoDecoded(int uid, final int width, final int height, final int elapsed) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn: onFirstRemoteVideoDecoded, uid: " + uid + ",w:" + width + ",h:" + height + ",elapsed:" + elapsed);
        final String peerSuid = String.valueOf(uid);
        GPThreadTools.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (engineHandler != null)
              engineHandler.onFirstRemoteVideoDecoded(peerSuid, width, height, elapsed);
          }
        });
      }

      @Override
      public void onFirstRemoteVideoFrame(int uid, final int width, final int height, final int elapsed) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onFirstRemoteVideoFrame, channel: " + mChannelName + ",uid:"
                + uid + ",width:" + width + ",height:" + height + ",elapsed:" + elapsed);
        final String peerSuid = String.valueOf(uid);
        // Stat 311 with the frame size and elapsed time; streamId here is the integer -1, not the
        // SN.
        HashMap<String, Object> para = new HashMap<String, Object>();
        para.put("channel", mChannelName);
        para.put("uid", peerSuid);
        para.put("width", width);
        para.put("height", height);
        para.put("elapsed", elapsed);
        para.put("streamId", -1);
        notifyHostinStat.notifyStat(311, 0, para);
        GPThreadTools.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (engineHandler != null)
              engineHandler.onFirstRemoteVideoFrame(peerSuid, width, height, elapsed);
          }
        });
      }

      @Override
      public void onJoinChannelSuccess(final String channel, int uid, final int elapsed) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onJoinChannelSuccess, uid: " + uid + ", streamID: "
                + QHLiveCloudConfig.getInstance().getSN(0) + ",channel:" + channel + ", elapsed: " + elapsed + " object: " + QHLiveCloudUseAgora.this);
        // Must come first: setLiveTranscodingToAgora below returns -3 while the flag is false.
        mJoinChannelSuc.set(true);
        //发送反馈
        startFeedBackTime = System.currentTimeMillis();
        // Opens the feedback session so feedbackForRtcStats starts sending.
        mFeedBackOver.set(false);
        // Arms the push timer only for non-audience roles; with the default audience role nothing
        // is pushed until setClientRole changes it.
        autoAddPublishStream();
        setLiveTranscodingToAgora();
        if (mFeedBack != null) {
          String streamID = QHLiveCloudConfig.getInstance().getSN(0);
          // Join report: null parameters, and for the combine-stream report the first flag true
          // and the second false.
          mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, streamID, false,0, "-1");
          mFeedBack.sendCombineStreamFeedback(streamID, mMixStreamConfig, mMixStreamRegions, true, false, 0);
        }
        final String peerSuid = String.valueOf(uid);
        HashMap<String, Object> para = new HashMap<>();
        para.put("channel", channel);
        para.put("uid", peerSuid);
        para.put("elapsed", elapsed);
        para.put("rejoin", false);
        // Stat 302 with result 0 and rejoin false; onRejoinChannelSuccess sends the same code with
        // rejoin true.
        notifyHostinStat.notifyStat(302, 0, para);
        if (engineHandler != null) {
          GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              engineHandler.onJoinChannelSuccess(channel, peerSuid, elapsed);
            }

          });
        }
      }

      @Override
      public void onLeaveChannel(RtcStats rtcStats) {
        if (rtcStats != null) {
          HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onLeaveChannel, channel: "
              + mChannelName + ", totalDuration: " + rtcStats.totalDuration + ", txBytes:"
              + rtcStats.txBytes + ",rxBytes:" + rtcStats.rxBytes + ",txKBitRate:"
              + rtcStats.txKBitRate + ",rxKBitRate:" + rtcStats.rxKBitRate + ",txAudioKBitRate:"
              + rtcStats.txAudioKBitRate + ",rxAudioKBitRate:" + rtcStats.rxAudioKBitRate
              + ",txVideoKBitRate:" + rtcStats.txVideoKBitRate + ",rxVideoKBitRate:"
              + rtcStats.rxVideoKBitRate + ",txPacketLossRate:" + rtcStats.txPacketLossRate
              + ",rxPacketLossRate:" + rtcStats.rxPacketLossRate + ",cpuTotalUsage:" + rtcStats.cpuTotalUsage
              + ",cpuAppUsage:" + rtcStats.cpuAppUsage + " object : " + QHLiveCloudUseAgora.this);
        }
        // Cleared before the final feedback so joinChannel accepts a new call; until this callback
        // arrives after leaveChannel, joinChannel still returns -2.
        mJoinChannelSuc.set(false);
        feebackForLeaveChannel(rtcStats);
        // rtcStats maybe null
        if (rtcStats != null) {
          HashMap<String, Object> para = new HashMap<>();
          para.put("channel", mChannelName);

          para.put("totalDuration", rtcStats.totalDuration);
          para.put("txBytes", rtcStats.txBytes);
          para.put("rxBytes", rtcStats.rxBytes);
          para.put("txKBitRate", rtcStats.txKBitRate);
          para.put("rxKBitRate", rtcStats.rxKBitRate);
          para.put("txAudioKBitRate", rtcStats.txAudioKBitRate);
          para.put("rxAudioKBitRate", rtcStats.rxAudioKBitRate);
          para.put("txVideoKBitRate", rtcStats.txVideoKBitRate);
          para.put("rxVideoKBitRate", rtcStats.rxVideoKBitRate);
          para.put("cpuTotalUsage", rtcStats.cpuTotalUsage);
          para.put("cpuAppUsage", rtcStats.cpuAppUsage);
          // Stat 305 goes out only with real engine stats.
          notifyHostinStat.notifyStat(305, 0, para);
        }
        // With a handler set, the app gets a leave either way: lastRtcStats when the engine gave
        // null, otherwise a wrapper carrying the cached frame rate and uplink quality.
        if (engineHandler != null && rtcStats == null) {
          engineHandler.onLeaveChannel(lastRtcStats);
        } else if (engineHandler != null) {
          engineHandler.onLeaveChannel(new QHLiveCloudEngineEventHandler.RtcStats(rtcStats.totalDuration,
              rtcStats.txBytes, rtcStats.rxBytes, rtcStats.txKBitRate, rtcStats.rxKBitRate,
              rtcStats.txAudioKBitRate, rtcStats.rxAudioKBitRate, rtcStats.txVideoKBitRate, rtcStats.rxVideoKBitRate,
              rtcStats.txPacketLossRate, rtcStats.rxPacketLossRate, rtcStats.users, rtcStats.cpuTotalUsage, rtcStats.cpuAppUsage,
              mCurrSentFrameRate, mCurrTxQuality));
        }
      }

      @Override
      public void onLocalAudioStateChanged(int state, int error) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onLocalAudioStateChanged(), channel: " + mChannelName
                + ",state: " + state + ",error:" + error);
        if (engineHandler != null)
          engineHandler.onLocalAudioStateChanged(state, error);
      }

      @Override
      public void onLocalAudioStats(LocalAudioStats localAudioStats) {
        if (engineHandler != null) {
          // Only numChannels, sentBitrate, sentSampleRate and txPacketLossRate are copied; other
          // wrapper fields keep their defaults.
          QHLiveCloudEngineEventHandler.LocalAudioStats localAudioStats_ = new QHLiveCloudEngineEventHandler.LocalAudioStats();
          localAudioStats_.numChannels = localAudioStats.numChannels;
          localAudioStats_.sentBitrate = localAudioStats.sentBitrate;
          localAudioStats_.sentSampleRate = localAudioStats.sentSampleRate;
          localAudioStats_.txPacketLossRate = localAudioStats.txPacketLossRate;

          HostinLogger.i("LiveCloudHostIn",
              "LiveCloudHostIn:onLocalAudioStats(), channel: " + mChannelName
                  + "stats: " + localAudioStats_.toString());
          engineHandler.onLocalAudioStats(localAudioStats_);
        }

      }

      @Override
      public void onLocalUserRegistered(int uid, String userAccount) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onLocalUserRegistered(), channel: " + mChannelName + ",uid:"
                + uid + ",userAccount: " + userAccount);
        if (engineHandler != null)
          engineHandler.onLocalUserRegistered(uid, userAccount);
      }

      @Override
      public void onLocalVideoStateChanged(Constants.VideoSourceType sourceType, int localVideoState, int error) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onLocalVideoStateChanged(), channel: " + mChannelName + ",localVideoState:"
                + localVideoState + ",error:" + error);
        if (engineHandler != null)
          engineHandler.onLocalVideoStateChanged(localVideoState, error);
      }

      @Override
      public void onLocalVideoStats(Constants.VideoSourceType sourceType, LocalVideoStats localVideoStats) {
        if (localVideoStats == null) {
          return;
        }
        // Cached before the handler check so feedback and the heartbeat see current values even
        // without an app handler.
        mCurrSentBitrate = localVideoStats.sentBitrate;
        mCurrSentFrameRate = localVideoStats.sentFrameRate;
        if (engineHandler != null) {
          QHLiveCloudEngineEventHandler.LocalVideoStats localVideoStats_ = new QHLiveCloudEngineEventHandler.LocalVideoStats(
              localVideoStats.sentBitrate, localVideoStats.sentFrameRate, 0);
          localVideoStats_.targetBitrate = localVideoStats.targetBitrate;
          localVideoStats_.targetFrameRate = localVideoStats.targetFrameRate;
          localVideoStats_.encodedBitrate = localVideoStats.encodedBitrate;
          localVideoStats_.encodedFrameWidth = localVideoStats.encodedFrameWidth;
          localVideoStats_.encodedFrameHeight = localVideoStats.encodedFrameHeight;
          localVideoStats_.encodedFrameCount = localVideoStats.encodedFrameCount;
          localVideoStats_.packageLost = localVideoStats.txPacketLossRate;
          localVideoStats_.codecType = localVideoStats.codecType;
          HostinLogger.i("LiveCloudHostIn",
              "LiveCloudHostIn:onLocalVideoStats, channel: " + mChannelName + localVideoStats_.toString());
          engineHandler.onLocalVideoStats(localVideoStats_);
        }
      }

      @Override
      public void onMediaEngineLoadSuccess() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onMediaEngineLoadSuccess(), channel: " + mChannelName);
        if (engineHandler != null)
          engineHandler.onMediaEngineLoadSuccess();
      }

      @Override
      public void onMediaEngineStartCallSuccess() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onMediaEngineStartCallSuccess(), channel: " + mChannelName);
        if (engineHandler != null)
          engineHandler.onMediaEngineStartCallSuccess();
      }

      @Override
      public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        String uidStr = String.valueOf(uid);
        // Uid 0 or the uid matching myUid is the local user: its qualities are cached for feedback
        // and stats and it is reported as myUid. Other uids pass through as strings and change no
        // cached state.
        if (uid == 0 || (!TextUtils.isEmpty(uidStr) && uidStr.equals(myUid))) {
          mCurrTxQuality = txQuality;
          mCurrRxQuality = rxQuality;
          uidStr = myUid;
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onNetworkQuality, uid:" + uid + ",txQuality:" + txQuality + ",rxQuality:" + rxQuality);
        if (engineHandler != null)
          engineHandler.onNetworkQuality(uidStr, txQuality, rxQuality);
      }

      @Override
      public void onNetworkTypeChanged(int type) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onNetworkTypeChanged(), channel: " + mChannelName + ",type: " + type);
        if (engineHandler != null)
          engineHandler.onNetworkTypeChanged(type);
      }

      @Override
      public void onRejoinChannelSuccess(final String channel, int uid, final int elapsed) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onRejoinChannelSuccess, uid: " + uid + ", streamID: "
                + QHLiveCloudConfig.getInstance().getSN(0) + ",channel:" + channel + ", elapsed: " + elapsed);
        // Stops the repeat timer and resets the counter, so a later loss again gets up to 7
        // callbacks; this blocks until an in-progress tick ends.
        cancelCallbackOnConnectionLost();
        final String peerSuid = String.valueOf(uid);
        HashMap<String, Object> para = new HashMap<String, Object>();
        para.put("channel", channel);
        para.put("uid", peerSuid);
        para.put("elapsed", elapsed);
        para.put("rejoin", true);
        notifyHostinStat.notifyStat(302, 0, para);
        if (engineHandler != null) {
          GPThreadTools.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              engineHandler.onRejoinChannelSuccess(channel, peerSuid, elapsed);
            }
          });
        }
      }

      @Override
      public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onRemoteAudioStateChanged(), channel: " + mChannelName + ",uid:" + uid + ",state: " + state + ",reason: " + reason + ",elapsed:" + elapsed);
        if (engineHandler != null) {
          engineHandler.onRemoteAudioStateChanged(uid, state, reason, elapsed);
        }
      }

      @Override
      public void onRemoteAudioStats(RemoteAudioStats remoteAudioStats) {
        if (engineHandler != null) {
          QHLiveCloudEngineEventHandler.RemoteAudioStats stats = new QHLiveCloudEngineEventHandler.RemoteAudioStats(remoteAudioStats.uid, remoteAudioStats.quality, remoteAudioStats.audioLossRate,
              remoteAudioStats.numChannels, remoteAudioStats.receivedBitrate, remoteAudioStats.totalActiveTime,
              remoteAudioStats.publishDuration, remoteAudioStats.qoeQuality, remoteAudioStats.qualityChangedReason, remoteAudioStats.mosValue);
          stats.networkTransportDelay = remoteAudioStats.networkTransportDelay;
          stats.jitterBufferDelay = remoteAudioStats.jitterBufferDelay;
          stats.receivedSampleRate = remoteAudioStats.receivedSampleRate;
          stats.totalFrozenTime = remoteAudioStats.totalFrozenTime;
          stats.frozenRate = remoteAudioStats.frozenRate;
          engineHandler.onRemoteAudioStats(stats);
        }
      }

      @Override
      public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onRemoteVideoStateChanged(), channel: " + mChannelName + ",uid:" + uid + ",state:" + state + ",reason: " + reason + ",elapsed:" + elapsed);
        if (engineHandler != null) {
          engineHandler.onRemoteVideoStateChanged(uid, state, reason, elapsed);
        }
      }

      @Override
      public void onRemoteVideoStats(RemoteVideoStats remoteVideoStats) {
        if (remoteVideoStats == null) {
          return;
        }
        String strUid = String.valueOf(remoteVideoStats.uid);
        if (engineHandler != null) {
          // The wrapper's last argument is fixed at -1.
          QHLiveCloudEngineEventHandler.RemoteVideoStats stats = new QHLiveCloudEngineEventHandler.RemoteVideoStats(
              strUid, remoteVideoStats.delay, remoteVideoStats.width,
              remoteVideoStats.height, remoteVideoStats.receivedBitrate,
              remoteVideoStats.decoderOutputFrameRate, remoteVideoStats.rxStreamType, -1);
          HostinLogger.i("LiveCloudHostIn",
              "LiveCloudHostIn:onRemoteVideoStats, channel: " + mChannelName +
                  stats.toString());
          engineHandler.onRemoteVideoStats(stats);
        }
        // Defaults to 61 s ago so the first stats for a uid are reported at once; after that stat
        // 313 goes out once the uid's last report is more than 60 s old, e.g. stats at 0, 30 and
        // 61 s report at 0 and 61.
        long lastReportTime = System.currentTimeMillis() - 61 * 1000;
        if (lastRemoteStatsMap.containsKey(remoteVideoStats.uid)) {
          lastReportTime = lastRemoteStatsMap.get(remoteVideoStats.uid);
        }
        if (System.currentTimeMillis() - lastReportTime > 60 * 1000) {
          lastRemoteStatsMap.put(remoteVideoStats.uid, System.currentTimeMillis());
          HashMap<String, Object> para = new HashMap<String, Object>();
          para.put("channel", mChannelName);
          para.put("uid", strUid);
          para.put("delay", remoteVideoStats.delay);
          para.put("width", remoteVideoStats.width);
          para.put("height", remoteVideoStats.height);
          para.put("receivedBitrate", remoteVideoStats.receivedBitrate);
          para.put("videoFPS", remoteVideoStats.decoderOutputFrameRate);
          para.put("rxStreamType", remoteVideoStats.rxStreamType);
          para.put("streamId", -1);
          para.put("rxQuality", -1);
          notifyHostinStat.notifyStat(313,
              0, para);
        }
      }

      @Override
      public void onRequestToken() {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onRequestToken(), channel: " + mChannelName);
        if (engineHandler != null)
          engineHandler.onRequestToken();
      }

      @Override
      public void onRtcStats(RtcStats rtcStats) {
        // Null stats are logged and dropped before any caching or feedback.
        if (rtcStats == null) {
          HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onRtcStatus error, stats is null!!");
          return;
        }
        // send stats callback
        if (engineHandler != null) {
          QHLiveCloudEngineEventHandler.RtcStats stats = new QHLiveCloudEngineEventHandler.RtcStats(rtcStats.totalDuration,
              rtcStats.txBytes, rtcStats.rxBytes, rtcStats.txKBitRate, rtcStats.rxKBitRate,
              rtcStats.txAudioKBitRate, rtcStats.rxAudioKBitRate, rtcStats.txVideoKBitRate, rtcStats.rxVideoKBitRate,
              rtcStats.txPacketLossRate, rtcStats.rxPacketLossRate, rtcStats.users, rtcStats.cpuTotalUsage, rtcStats.cpuAppUsage,
              mCurrSentFrameRate, mCurrTxQuality);
          engineHandler.onRtcStats(stats);
          // Cached only when an app handler exists, so without one lastRtcStats stays null.
          lastRtcStats = stats;
          HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRtcStats, " + stats.toString());
        }
        // Audio bitrate cached for feedback, which is called on each stats tick but sends only
        // when its interval has passed.
        mCurrSentAudioBitrate = rtcStats.txAudioKBitRate;
        feedbackForRtcStats();

        // Heartbeat stat 303 at most once per 60 s, combining engine stats with the cached sender
        // bitrate, frame rate and both qualities.
        if (System.currentTimeMillis() - mLastHeartBeatTime > 60 * 1000) {
          mLastHeartBeatTime = System.currentTimeMillis();
          String streamID = QHLiveCloudConfig.getInstance().getSN(0);
          HashMap<String, Object> para = new HashMap<String, Object>();
          para.put("channel", mChannelName);

          para.put("totalDuration", rtcStats.totalDuration);
          para.put("txBytes", rtcStats.txBytes);
          para.put("rxBytes", rtcStats.rxBytes);
          para.put("txKBitRate", rtcStats.txKBitRate);
          para.put("rxKBitRate", rtcStats.rxKBitRate);
          para.put("txAudioKBitRate", rtcStats.txAudioKBitRate);
          para.put("rxAudioKBitRate", rtcStats.rxAudioKBitRate);
          para.put("txVideoKBitRate", rtcStats.txVideoKBitRate);
          para.put("rxVideoKBitRate", rtcStats.rxVideoKBitRate);
          para.put("txPacketLossRate", rtcStats.txPacketLossRate);
          para.put("rxPacketLossRate", rtcStats.rxPacketLossRate);
          para.put("cpuTotalUsage", rtcStats.cpuTotalUsage);
          para.put("cpuAppUsage", rtcStats.cpuAppUsage);

          para.put("sentBitrate", mCurrSentBitrate);
          para.put("sentFrameRate", mCurrSentFrameRate);
          para.put("txQuality", mCurrTxQuality);
          para.put("rxQuality", mCurrRxQuality);
          para.put("streamId", streamID);
          notifyHostinStat.notifyStat(303, 0, para);
        }
      }

      @Override
      public void onRtmpStreamingEvent(String s, int i) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onRtmpStreamingEvent(), channel: " + mChannelName + ",url:" + s + ",error: " + i);
        if (engineHandler != null)
          engineHandler.onRtmpStreamingEvent(s, i);
      }

      @Override
      public void onRtmpStreamingStateChanged(String url,
          int state, int errCode) {
        // rtmp stream stopped, now set client role to audience
        if (mChangeingToAudience.get()
            && state == 0
            && errCode == 100) {
          // Completes a switch deferred by setClientRole, but only for the exact pair state 0 and
          // errCode 100 while the flag is set; any other report leaves the flag set and the role
          // unchanged. The URL is not checked.
          mChangeingToAudience.set(false);
          if (mRtcEngine != null) {
            mCurrRoleMode = Constants.CLIENT_ROLE_AUDIENCE;
            ClientRoleOptions mClientRoleOptions = new ClientRoleOptions();
            mClientRoleOptions.audienceLatencyLevel = mAudienceLatencyLevel;
            mRtcEngine.setClientRole(mCurrRoleMode, mClientRoleOptions);
          }
        }

        HashMap<String, Object> para = new HashMap<String, Object>();
        para.put("channel", mChannelName);
        String streamId = QHLiveCloudConfig.getInstance().getSN(0);
        para.put("streamId", TextUtils.isEmpty(streamId) ? "-1" : streamId);
        para.put("url", url);
        para.put("state", state);
        // Stat 315 carries the error code as its result and the state in its parameters.
        notifyHostinStat.notifyStat(315, errCode, para);
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn: onRtmpStreamingStateChanged(), channel: " + mChannelName + ",url:" + url
                + "， state: " + state + ", errCode:" + errCode);
        if (engineHandler != null)
          engineHandler.onRtmpStreamingStateChanged(url, state, errCode);
      }

      @Override
      public void onStreamMessage(int uid, int streamId, byte[] data) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onStreamMessage(), channel: " + mChannelName + ",uid:" + uid + ",streamId: " + streamId);
        if (engineHandler != null)
          engineHandler.onStreamMessage(uid, streamId, data);
      }

      @Override
      public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onStreamMessageError(), channel: " + mChannelName + ",uid: " + uid
                + ",streamId: " + streamId + ",error:" + error + ",missed: " + missed + ",cached:" + cached);
        if (engineHandler != null)
          engineHandler.onStreamMessageError(uid, streamId, error, missed, cached);
      }

      @Override
      public void onTokenPrivilegeWillExpire(String token) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onTokenPrivilegeWillExpire(), channel: " + mChannelName);
        if (engineHandler != null)
          engineHandler.onTokenPrivilegeWillExpire(token);
      }

      @Override
      public void onUserEnableLocalVideo(int uid, boolean enabled) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onUserEnableLocalVideo(), channel: " + mChannelName +
                ",uid:" + uid + ",enabled:" + enabled);
        if (engineHandler != null)
          engineHandler.onUserEnableLocalVideo(uid, enabled);
      }

      @Override
      public void onUserEnableVideo(int uid, boolean enabled) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn: onUserEnableVideo,uid:" + uid + ",enabled:" + enabled);
        String strUid = String.valueOf(uid);
        if (engineHandler != null)
          engineHandler.onUserEnableVideo(strUid, enabled);
      }

      @Override
      public void onUserInfoUpdated(int uid, UserInfo userInfo) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onUserInfoUpdated(), channel: " + mChannelName + "，uid: " + uid + ",userInfo: " + userInfo.toString());
        if (engineHandler != null)
          engineHandler.onUserInfoUpdated(uid, userInfo);
      }

      @Override
      public void onUserJoined(int uid, int elapsed) {
        if (engineHandler != null) {
          String strUid = String.valueOf(uid);
          HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onUserJoined, channel: " + mChannelName + ",uid: " + uid + ",elapsed: " + elapsed);
          engineHandler.onUserJoined(strUid, elapsed);
        }
      }

      @Override
      public void onUserMuteAudio(int uid, boolean muted) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn: onUserMuteAudio,uid:" + uid + ",muted:" + muted);
        String strUid = String.valueOf(uid);
        if (engineHandler != null)
          engineHandler.onUserMuteAudio(strUid, muted);
      }

      @Override
      public void onUserMuteVideo(int uid, boolean muted) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn: onUserMuteVideo,uid:" + uid + ",muted:" + muted);
        String strUid = String.valueOf(uid);
        if (engineHandler != null)
          engineHandler.onUserMuteVideo(strUid, muted);
      }

      @Override
      public void onUserOffline(int uid, final int reason) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onUserOffline, channel: " + mChannelName + ",uid: " + uid + ",reason: " + reason);
        final String strUid = String.valueOf(uid);
        GPThreadTools.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (engineHandler != null)
              engineHandler.onUserOffline(strUid, reason);
          }
        });
      }

      @Override
      public void onVideoPublishStateChanged(Constants.VideoSourceType sourceType, String channel,
          int oldState, int newState, int elapseSinceLastState) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn:onVideoPublishStateChanged(), channel: " + channel +
                ",oldState: " + oldState + ",newState:" + newState + ",elapseSinceLastState:" + elapseSinceLastState);
        if (engineHandler != null)
          engineHandler.onVideoPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
      }

      @Override
      public void onVideoSizeChanged(Constants.VideoSourceType sourceType, final int uid, final int width, final int height, final int rotation) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: onVideoSizeChanged, uid:" + uid + ",width:" + width + ",height:" + height + ",rotation:" + rotation);
        // Local size is tracked for feedback; remote sizes go only to the app.
        if (uid == 0 || String.valueOf(uid).equals(myUid)) {
          mLocalVideoWidth = width;
          mLocalVideoHeight = height;
        }

        GPThreadTools.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (engineHandler != null)
              engineHandler.onVideoSizeChanged(String.valueOf(uid), width, height, rotation);
          }
        });
      }

      @Override
      public void onVideoSubscribeStateChanged(String channel, int uid, final int oldState, final int newState, int elapseSinceLastState) {
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn: onVideoSubscribeStateChanged(), channel: " + channel
                + ",uid:" + uid + ",oldState: " + oldState + ",newState: "
                + newState + ",elapseSinceLastState:" + elapseSinceLastState);
        if (engineHandler != null)
          engineHandler.onVideoSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState);
      }

      public void onWarning(int warn) {
        if (engineHandler != null)
          engineHandler.onWarning(warn);
      }

      @Override
      public void onCameraReady() {
        GPThreadTools.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (engineHandler != null) {
              engineHandler.onCameraReady();
            }
          }
        });
      }

      @Override
      public void onClientRoleChangeFailed(int reason, int currentRole) {
        // Only logged; the app is not told of a failed role change.
        HostinLogger.i("LiveCloudHostIn",
            "LiveCloudHostIn: onClientRoleChangeFailed(), channel: " + mChannelName + ",currentRole:" + currentRole);
      }

      @Override
      public void onFirstRemoteAudioFrame(int uid, int elapsed) {
        // Only logged; not forwarded to the app.
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstRemoteAudioFrame, channel: " + mChannelName + ",uid:" + uid + ",elapsed:" + elapsed);
      }

      @Override
      public void onVideoStopped() {
        GPThreadTools.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (engineHandler != null) {
              engineHandler.onVideoStopped();
            }
          }
        });
      }
    };
  }

  /**
   * Registers the metadata observer that carries side info. Received packets are unframed by
   * getContentFrom and passed on with the sender uid as a string and the engine's timestamp; with
   * no mediaSideCallback they are dropped. Each onReadyToSendMetadata call takes the oldest queued
   * packet, or an empty array when the queue is empty. Skipped when the engine is null.
   */
  private void openMediaSideInfo() {
    if (mRtcEngine != null) {
      mRtcEngine.registerMediaMetadataObserver(new IMetadataObserver() {
        @Override
        public void onMetadataReceived(byte[] bytes, int uid, long l) {
          if (mediaSideCallback != null) {
            String peerSuid = String.valueOf(uid);
            byte[] mContent = getContentFrom(bytes);
            mediaSideCallback.onRecvMediaSideInfo(peerSuid, mContent, l);
          }
        }

        @Override
        public byte[] onReadyToSendMetadata(long l, int i) {
          if (vMediaSideInfo != null && vMediaSideInfo.size() > 0) {
            byte[] bA = (byte[]) vMediaSideInfo.elementAt(0);
            vMediaSideInfo.removeElementAt(0);
            if (bA != null && bA.length > 0) {
              return bA;
            }
          }
          return new byte[0];
        }

        @Override
        public int getMaxMetadataSize() {
          return 1024;
        }
      }, 0);
    }
  }

  /**
   * Creates and registers the audio observer once per instance; later calls from either callback
   * setter return at once, since the observer reads the callback fields per frame. Mixed-frame
   * parameters are set to 48000 Hz, 2 channels and 1024 samples per call before registering. Every
   * frame hook returns false.
   */
  private void registerAudioFrameObserver() {
    if (mRtcEngine != null && mAudioFrameObserver == null) {
      mAudioFrameObserver = new IAudioFrameObserver() {
        @Override
        public int getObservedAudioFramePosition() {
          return 0;
        }

        @Override
        public AudioParams getPlaybackAudioParams() {
          return null;
        }

        @Override
        public AudioParams getRecordAudioParams() {
          return null;
        }

        @Override
        public AudioParams getMixedAudioParams() {
          return null;
        }

        public AudioParams getPublishAudioParams() {
          return null;
        }

        @Override
        public AudioParams getEarMonitoringAudioParams() {
          return null;
        }

        @Override
        public boolean onMixedAudioFrame(String channelId, int uid, int samplesPerChannel, int bytesPerSample, int channels, int samplesPerSec, ByteBuffer buffer, long elapsedTimeMs, int bufferLength) {
          if (mAudioMixFrameCallback != null) {
            // Copies exactly one frame out of the engine buffer, e.g. 1024 samples times 2
            // channels times 2 bytes per sample gives 4096 bytes, reported as 16 bits per sample.
            byte[] data = new byte[samplesPerChannel * channels * bytesPerSample];
            buffer.get(data);
            mAudioMixFrameCallback.onAudioFrame(data, samplesPerSec, channels, bytesPerSample * 8);
          }
          return false;
        }

        @Override
        public boolean onPlaybackAudioFrame(String channelId, int uid, int samplesPerChannel, int bytesPerSample, int channels, int samplesPerSec, ByteBuffer buffer, long elapsedTimeMs, int bufferLength) {
          return false;
        }

        @Override
        public boolean onPlaybackAudioFrameBeforeMixing(String channelId, int uid, int type, int samplesPerChannel, int bytesPerSample, int channels, int samplesPerSec, ByteBuffer buffer, long elapsedTimeMs, int bufferLength) {
          return false;
        }

        @Override
        public boolean onRecordAudioFrame(String channelId, int uid, int samplesPerChannel, int bytesPerSample, int channels, int samplesPerSec, ByteBuffer buffer, long elapsedTimeMs, int bufferLength) {
          if (mLocalAudioFrameCallback != null) {
            // Hands over the engine's own ByteBuffer, not a copy, with bytesPerSample times 8 as
            // the bit depth.
            mLocalAudioFrameCallback.onLocalAudioFrame(buffer, samplesPerSec, channels, bytesPerSample * 8, elapsedTimeMs);
          }
          return false;
        }

        public boolean onPublishAudioFrame(String channelId, int uid, int samplesPerChannel, int bytesPerSample, int channels, int samplesPerSec, ByteBuffer buffer, long elapsedTimeMs, int bufferLength) {
          return false;
        }

        @Override
        public boolean onEarMonitoringAudioFrame(int type, int samplesPerChannel, int bytesPerSample, int channels, int samplesPerSec, ByteBuffer buffer, long elapsedTimeMs, int bufferLength) {
          return false;
        }
      };

      mRtcEngine.setMixedAudioFrameParameters(48000, 2, 1024);

      int ret = mRtcEngine.registerAudioFrameObserver(mAudioFrameObserver);
      HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do registerAudioFrameObserver(), result: " + ret);
    }
  }

  /**
   * Routes decoded remote frames to the per-uid renderers that setupRemoteVideo registers for
   * Surface targets; every other hook returns false or 0. Skipped without an engine.
   */
  private void registerVideoFrameObserver() {
    if (mRtcEngine != null) {
      mRtcEngine.registerVideoFrameObserver(new IVideoFrameObserver() {
        @Override
        public boolean onCaptureVideoFrame(int type, VideoFrame videoFrame) {
          return false;
        }

        @Override
        public boolean onMediaPlayerVideoFrame(VideoFrame videoFrame, int videoId) {
          return false;
        }

        @Override
        public boolean onRenderVideoFrame(String channelId, int uid, VideoFrame videoFrame) {
          VideoFrame.Buffer originFrame = videoFrame.getBuffer();
          // Produces a new buffer using the rotated width and height as both crop and output size;
          // this new frame, not the engine's, is what a renderer receives or what is released when
          // none exists.
          originFrame = originFrame.cropAndScale(0, 0, videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight(),
              videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight());
          VideoFrame videoFrame1 = new VideoFrame(originFrame, videoFrame.getRotation(), videoFrame.getTimestampNs());

          String useUid = String.valueOf(uid);
          RemoteVideoFrameObserver remoteRender;
          // The map lock is held only for the lookup; the renderer is called outside it.
          synchronized (mAllRemoteVideo) {
            remoteRender = mAllRemoteVideo.get(useUid);
          }
          if (remoteRender != null) {
            return remoteRender.onRenderVideoFrame(channelId, uid, videoFrame1);
          } else {
            // no renderer registered for this uid, drop the frame
            autoUpdateRenderReleaseNum(5);
            // Releases the wrapper built above so its buffer is not held when no renderer claims
            // it.
            videoFrame1.release();
          }
          return false;
        }

        @Override
        public boolean onPreEncodeVideoFrame(int type, VideoFrame videoFrame) {
          return false;
        }

        @Override
        public int getVideoFrameProcessMode() {
          return 0;
        }

        @Override
        public int getVideoFormatPreference() {
          return 0;
        }

        @Override
        public boolean getRotationApplied() {
          return false;
        }

        @Override
        public boolean getMirrorApplied() {
          return false;
        }

        @Override
        public int getObservedFramePosition() {
          return 0;
        }
      });
    }
  }

  /**
   * Stops the RTMP push timer and waits without limit for a running push call to return before
   * nulling the field. It does not stop a push already started, so callers pair it with
   * removePublishStream. With no timer it does nothing.
   */
  private synchronized void removeAutoAddPublishStreamTask() {
    if (mAddPublishStreamExecutorService != null) {
      mAddPublishStreamExecutorService.shutdown();
      try {
        mAddPublishStreamExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
      } catch (Exception e) {
        e.printStackTrace();
      }
      mAddPublishStreamExecutorService = null;
      HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, removeAutoAddPublishStreamTask success!! ");
    }
  }

  /**
   * Stops the engine-side mix push, but only when engine-side mixing is in use and a mix address
   * is set.
   */
  private void removeMergeStreamForAgora() {
    if (mUseLiveCloudCombineStream) {
      return;
    }
    String urlStr = null;
    if (mMixStreamConfig != null) {
      urlStr = mMixStreamConfig.getMixStreamAddr();
    }
    if (mRtcEngine != null && !TextUtils.isEmpty(urlStr)) {
      mRtcEngine.stopRtmpStream(urlStr);
    }
  }

  /**
   * Stops the push to the main address now; the timer is separate, so callers also stop it or the
   * next tick would start the push again.
   */
  private void removePublishStream() {
    String sendURL = QHLiveCloudConfig.getInstance().getMainAddr(0);
    if (mRtcEngine != null && !TextUtils.isEmpty(sendURL)) {
      HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, stopRtmpStream: " + sendURL);
      mRtcEngine.stopRtmpStream(sendURL);
    }
  }

  /**
   * Pushes a mixed stream through the engine to the mix address. Returns -3 before join success,
   * -1 for cloud-side mixing, a missing config, no engine or an empty address, else the engine's
   * result. Called from join success and updateMixStreamConfig, so setMixStreamInfo alone applies
   * nothing.
   */
  private int setLiveTranscodingToAgora() {
    if (!mJoinChannelSuc.get()) {
      return -3;
    }

    if (mUseLiveCloudCombineStream || mMixStreamConfig == null) {
      return -1;
    }

    LiveTranscoding transcoding = new LiveTranscoding();
    transcoding.width = mMixStreamConfig.getCanvasWidth();
    transcoding.height = mMixStreamConfig.getCanvasHeight();
    transcoding.videoBitrate = mMixStreamConfig.getVideoBitrate();
    transcoding.videoFramerate = mMixStreamConfig.getVideoFps();
    // GOP in frames, e.g. a 2 s key-frame interval at 15 fps gives 30.
    transcoding.videoGop = mMixStreamConfig.getIframeInterval() * mMixStreamConfig.getVideoFps();

    // Only 48000 and 32000 map exactly; any other rate, such as 16000, becomes 44100.
    if (mMixStreamConfig.getAudioSampleRate() == 48000) {
      transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_48000;
    } else if (mMixStreamConfig.getAudioSampleRate() == 32000) {
      transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_32000;
    } else {
      transcoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_44100;
    }

    transcoding.audioBitrate = mMixStreamConfig.getAudioBitrate();
    transcoding.audioChannels = mMixStreamConfig.getAudioNumsChannel();
    transcoding.backgroundColor = getMergeStreamBackgroundColor();

    // add users
    if (mMixStreamRegions != null && mMixStreamRegions.length > 0) {
      for (QHMixStreamRegion region : mMixStreamRegions) {
        LiveTranscoding.TranscodingUser user = new LiveTranscoding.TranscodingUser();
        // A non-numeric userID becomes uid 0 through strUid2int.
        user.uid = strUid2int(region.userID);
        user.x = region.x;
        user.y = region.y;
        user.width = region.width;
        user.height = region.height;
        // Shifted up by one, so a region with zOrder 0 becomes 1.
        user.zOrder = region.zOrder + 1;
        user.alpha = (float) region.alpha;
        transcoding.addUser(user);
      }
    }

    String addr = mMixStreamConfig.getMixStreamAddr();
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, startRtmpStreamWithTranscoding: " + addr);
    if (mRtcEngine != null && !TextUtils.isEmpty(addr)) {
      return mRtcEngine.startRtmpStreamWithTranscoding(addr, transcoding);
    }
    return -1;
  }

  /**
   * Parses a decimal uid, logging and returning 0 on failure; abc or 3000000000 (beyond int range)
   * both give 0.
   */
  private int strUid2int(String strUid) {
    int uid = 0;
    try {
      uid = Integer.valueOf(strUid);
    } catch (Exception e) {
      HostinLogger.e("LiveCloudHostIn", e.getMessage());
    }
    return uid;
  }

  @Override
  public int adjustAudioMixingPlayoutVolume(int volume) {
    if (mRtcEngine != null) {
      return mRtcEngine.adjustAudioMixingPlayoutVolume(volume);
    }
    return -1;
  }

  @Override
  public int adjustAudioMixingPublishVolume(int volume) {
    if (mRtcEngine != null) {
      return mRtcEngine.adjustAudioMixingPublishVolume(volume);
    }
    return -1;
  }

  @Override
  public int adjustAudioMixingVolume(int volume) {
    if (mRtcEngine != null) {
      return mRtcEngine.adjustAudioMixingVolume(volume);
    }
    return -1;
  }

  /**
   * Creates a custom video track and keeps its id for joinChannel; a negative id is logged and
   * kept, so joinChannel then publishes no custom track. Without an engine it returns the current
   * id, -1 unless a track was made before.
   */
  protected int createPushingVideoTrack() {
    if (mRtcEngine != null) {
      mVideoTrack = mRtcEngine.createCustomVideoTrack();
      if (mVideoTrack < 0) {
        HostinLogger.e("LiveCloudHostIn", "LiveCloudHostIn, createPushingVideoTrack failed, mVideoTrack = " + mVideoTrack);
      }
    }
    return mVideoTrack;
  }

  /**
   * Tears down in order: renderer map, video source, beauty view, joined flag, timers, engine, then the
   * stats session for the config's sid. RtcEngine.destroy is static and acts on the engine
   * singleton, not only this instance's reference.
   */
  @Override
  public void destroy() {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, destroy()...");
    if (mAllRemoteVideo != null) {
      // Clearing under the map lock means later frames find no renderer and take the release path
      // in onRenderVideoFrame.
      synchronized (mAllRemoteVideo) {
        mAllRemoteVideo.clear();
      }
    }
    if (liveCloudVideoSourceForAgora != null) {
      liveCloudVideoSourceForAgora.detach();
    }

    if (mBeautySurfaceView != null) {
      mBeautySurfaceView.destroy();
      mBeautySurfaceView = null;
    }
    // Cleared directly rather than waiting for onLeaveChannel, so join-gated calls see no session.
    mJoinChannelSuc.set(false);
    // Both timers are stopped, each waiting for a running tick, before the engine is destroyed
    // below, so no tick runs against a destroyed engine.
    cancelCallbackOnConnectionLost();
    removeAutoAddPublishStreamTask();
    if (mRtcEngine != null) {
      RtcEngine.destroy();
      mRtcEngine = null;
    }
    // Later feedback paths check for null and skip.
    mFeedBack = null;

    if (this.liveCloudConfig != null) {
      HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do Stats.sessionStop(). sid: " + this.liveCloudConfig.getSid());
      Stats.sessionStop(this.liveCloudConfig.getSid());
      Stats.sessionDestroy(this.liveCloudConfig.getSid());
    }
  }

  @Override
  public boolean isVideoDecoderSupported(int codecType) {
    return false;
  }

  @Override
  public boolean isVideoEncoderSupported(int codecType) {
    return false;
  }

  @Override
  public int disableVideo() {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do disableVideo(), channel: " + mChannelName);
    if (mRtcEngine != null) {
      return mRtcEngine.disableVideo();
    }
    return -1;
  }

  @Override
  public int enableAudioVolumeIndication(int interval, int smooth) {
    int ret = -1;
    if (mRtcEngine != null) {
      // The third engine argument is fixed to true.
      ret = mRtcEngine.enableAudioVolumeIndication(interval, smooth, true);
    }

    return ret;
  }

  @Override
  public int enableDualStreamMode(boolean enabled) {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.enableDualStreamMode(enabled);
    }
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:enableDualStreamMode, enabled: " + enabled);
    return ret;
  }

  @Override
  public int enableInEarMonitoring(boolean enabled) {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.enableInEarMonitoring(enabled);
    }
    return ret;
  }

  @Override
  public int enableLocalVideo(boolean enabled) {
    int ret = -1;
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do enableLocalVideo(), enabled: " + enabled + " , channel: " + mChannelName);
    if (mRtcEngine != null) {
      ret = mRtcEngine.enableLocalVideo(enabled);
    }
    return ret;
  }

  @Override
  public int enableSoundPositionIndication(boolean enabled) {
    // Returns 0 whether or not an engine exists or accepts the call.
    if (mRtcEngine != null)
      mRtcEngine.enableSoundPositionIndication(enabled);
    return 0;
  }

  @Override
  public int enableVideo() {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do enableVideo(), channel: " + mChannelName);
    if (mRtcEngine != null) {
      return mRtcEngine.enableVideo();
    }
    return -1;
  }

  @Override
  public int getAudioMixingCurrentPosition() {
    if (mRtcEngine != null)
      return mRtcEngine.getAudioMixingCurrentPosition();
    return -1;
  }

  @Override
  public int getAudioMixingDuration() {
    // Falls back to 0, not -1, without an engine.
    int ret = 0;
    if (mRtcEngine != null) {
      ret = mRtcEngine.getAudioMixingDuration();
    }

    return ret;
  }

  @Override
  public int getAudioMixingPlayoutVolume() {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.getAudioMixingPlayoutVolume();
    }

    return ret;
  }

  @Override
  public int getAudioMixingPublishVolume() {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.getAudioMixingPublishVolume();
    }

    return ret;
  }

  @Override
  public long getNativeHandle() {
    long ptr = -1;
    if (mRtcEngine != null) {
      ptr = mRtcEngine.getNativeHandle();
    }

    return ptr;
  }

  @Override
  public String getParameter(String parameter, String args) {
    // Falls back to an empty string without an engine.
    String ret = "";
    if (mRtcEngine != null) {
      ret = mRtcEngine.getParameter(parameter, args);
    }
    return ret;
  }

  @Override
  public boolean isSpeakerphoneEnabled() {
    boolean ret = false;

    if (mRtcEngine != null) {
      ret = mRtcEngine.isSpeakerphoneEnabled();
    }

    return ret;
  }

  /**
   * Joins with the token and settings for config index 0. Channel and uid are stored before any
   * check, so they change even when the call returns -101 for a non-numeric uid or -2 because a
   * session is still marked joined. The join role comes from mCurrRoleMode, not clientRole, which
   * is only logged. Stat 301 is sent with the engine's result, or -1 without an engine, and that
   * result is returned.
   */
  @Override
  public synchronized int joinChannel(String channelName, String optionalInfo, String uid,
      int clientRole, Map<String, Object> options) {
    String token = QHLiveCloudConfig.getInstance().getToken(0);
    mChannelName = channelName;
    myUid = uid;
    int uidInt = 0;
    try {
      // The engine takes integer uids: 12345 works while user_1 or 3000000000 returns -101.
      uidInt = Integer.parseInt(uid);
    } catch (Exception e) {
      e.printStackTrace();
      HostinLogger.e("LiveCloudHostIn", "LiveCloudHostIn, joinChannel failed, uid transform to int failed, use Agora!");
      return -101;
    }

    int loginResult = -1;
    // Still true after leaveChannel until the engine's onLeaveChannel arrives, so a quick rejoin
    // can get -2.
    if (this.mJoinChannelSuc.get() == true) {
      HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, call joinChannel, but mJoinChannelSuc is TRUE, return!!");
      return -2;
    }
    String rtmpUrl = QHLiveCloudConfig.getInstance().getMainAddr(0);
    if (options != null) {
      // Only a Boolean enableRtmpStream changes the flag; the value then persists for later joins
      // and for the push timer.
      Object obj = options.get("enableRtmpStream");
      if (obj != null && obj instanceof Boolean) {
        mEnableRtmpStream = (Boolean) obj;
      }
    }
    if (mRtcEngine != null) {
      // Engine private parameters set before every join: the audio codec choice and the video
      // payload cap.
      mRtcEngine.setParameters("{\"che.audio.specify.codec\":\"AACLC\"}");
      mRtcEngine.setParameters("{\"che.video.maxVideoPayload\":1200}");
      ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();
      // Any non-audience mode, including the stored role 8, joins as broadcaster.
      if (mCurrRoleMode == Constants.CLIENT_ROLE_AUDIENCE) {
        channelMediaOptions.clientRoleType = Constants.CLIENT_ROLE_AUDIENCE;
      } else {
        channelMediaOptions.clientRoleType = Constants.CLIENT_ROLE_BROADCASTER;
      }

      channelMediaOptions.autoSubscribeAudio = true;
      channelMediaOptions.autoSubscribeVideo = true;

      // Track ids of 0 or below, including the default -1, publish no custom track.
      if (mVideoTrack > 0) {
        channelMediaOptions.publishCustomVideoTrack = true;
        channelMediaOptions.customVideoTrackId = mVideoTrack;
      }
      loginResult = mRtcEngine.joinChannel(token, channelName, uidInt, channelMediaOptions);

    }

    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel(), uid: " + uid
        + ", channelName: " + channelName + ",streamMode: " + clientRole + "， loginResult: " + loginResult
        + " object: " + this);
    if (options != null) {
      HostinLogger.i("LiveCloudHostIn",
          "LiveCloudHostIn, do joinChannel(), extraInfo: " + options.toString());
    }
    String sn = QHLiveCloudConfig.getInstance().getSN(0);
    String isp = QHLiveCloudConfig.getInstance().getIsp(0);
    String appId = QHLiveCloudConfig.getInstance().getAppid(0);
    HashMap<String, Object> para = new HashMap<String, Object>();
    para.put("channel", channelName);
    para.put("optionalInfo", optionalInfo);
    para.put("uid", uid);
    para.put("result", loginResult);
    para.put("rtmpAddress", rtmpUrl);
    para.put("sn", sn);
    para.put("rtcIsp", isp);
    para.put("appId", appId);
    if (mRtcEngine != null) {
      para.put("hostinSdkVersion", RtcEngine.getSdkVersion());
    }
    notifyHostinStat.notifyStat(301, 0, para);
    if (!TextUtils.isEmpty(channelName)) {
      // anchor when the channel name equals the stream SN, guest otherwise; an empty name keeps
      // the previous value.
      if (channelName.equals(QHLiveCloudConfig.getInstance().getSN(0))) {
        mActualRoleMode = "anchor";
      } else {
        mActualRoleMode = "guest";
      }
    }

    return loginResult;
  }

  /**
   * Asks the engine to leave, then stops the push timer, the main push and any engine-side mix
   * push, and sends stat 304 with the engine's result. synchronized with joinChannel;
   * mJoinChannelSuc stays true until the engine's onLeaveChannel, which also sends the final
   * feedback.
   */
  @Override
  public synchronized int leaveChannel() {
    int result = -1;
    if (mRtcEngine != null) {
      result = mRtcEngine.leaveChannel();
    }
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do leaveChannel(), channel: "
        + mChannelName + " object : " + QHLiveCloudUseAgora.this);
    removeAutoAddPublishStreamTask();
    removePublishStream();
    removeMergeStreamForAgora();
    HashMap<String, Object> para = new HashMap<String, Object>();
    para.put("channel", mChannelName);
    notifyHostinStat.notifyStat(304, result, para);
    return result;
  }

  @Override
  public void monitorBluetoothHeadsetEvent(boolean enabled) {
    if (mRtcEngine != null)
      mRtcEngine.monitorBluetoothHeadsetEvent(enabled);
  }

  @Override
  public void monitorConnectionEvent(boolean enabled) {

  }

  @Override
  public void monitorHeadsetEvent(boolean enabled) {
    if (mRtcEngine != null)
      mRtcEngine.monitorHeadsetEvent(enabled);
  }

  @Override
  public int muteAllRemoteAudioStreams(boolean muted) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: muteAllRemoteAudioStreams, muted: " + muted
        + ",channel: " + mChannelName + ", myUid: " + myUid);
    if (mRtcEngine != null) {
      return mRtcEngine.muteAllRemoteAudioStreams(muted);
    }
    return -1;
  }

  @Override
  public int muteAllRemoteVideoStreams(boolean muted) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: muteAllRemoteVideoStreams, muted: " + muted
        + ",channel: " + mChannelName + ", myUid: " + myUid);
    if (mRtcEngine != null) {
      return mRtcEngine.muteAllRemoteVideoStreams(muted);
    }
    return -1;
  }


  /**
   * Sends stat 309 with the engine result as its code and type audio; the video and remote
   * variants below use the same code with their own type and uid.
   */
  @Override
  public int muteLocalAudioStream(boolean muted) {
    int result = 0;

    if (mRtcEngine != null) {
      result = mRtcEngine.muteLocalAudioStream(muted);
    } else {
      result = -1;
    }
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: muteLocalAudioStream, muted: " + muted);
    HashMap<String, Object> para = new HashMap<String, Object>();
    para.put("channel", mChannelName);
    para.put("uid", myUid);
    para.put("muted", muted);
    para.put("type", "audio");
    if (notifyHostinStat != null) {
      notifyHostinStat.notifyStat(309, result, para);
    }

    return result;
  }

  @Override
  public int muteLocalVideoStream(boolean muted) {
    int result = 0;

    if (mRtcEngine != null) {
      result = mRtcEngine.muteLocalVideoStream(muted);
    } else {
      result = -1;
    }
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: muteLocalVideoStream, muted: " + muted
        + ",channel: " + mChannelName + ", uid: " + myUid);
    HashMap<String, Object> para = new HashMap<String, Object>();
    para.put("channel", mChannelName);
    para.put("uid", myUid);
    para.put("muted", muted);
    para.put("type", "video");
    notifyHostinStat.notifyStat(309, result, para);
    return result;
  }

  /**
   * A non-numeric uid returns -101 before any engine call or stat.
   */
  @Override
  public int muteRemoteAudioStream(String uid, boolean muted) {
    int result = 0;
    int muidInt = 0;
    try {
      muidInt = Integer.parseInt(uid);
    } catch (Exception e) {
      return -101;
    }

    if (mRtcEngine != null) {
      result = mRtcEngine.muteRemoteAudioStream(muidInt, muted);
    } else {
      result = -1;
    }
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:muteRemoteAudioStream, uid: " + uid
        + ",muted: " + muted + ", result: " + result);

    HashMap<String, Object> para = new HashMap<String, Object>();
    para.put("channel", mChannelName);
    para.put("uid", uid);
    para.put("muted", muted);
    para.put("type", "audio");
    if (notifyHostinStat != null) {
      notifyHostinStat.notifyStat(309, result, para);
    }
    return result;
  }

  @Override
  public int muteRemoteVideoStream(String uid, boolean muted) {
    int result = 0;
    int muidInt = 0;
    try {
      muidInt = Integer.parseInt(uid);
    } catch (Exception e) {
      return -101;
    }
    if (mRtcEngine != null) {
      result = mRtcEngine.muteRemoteVideoStream(muidInt, muted);
    } else {
      result = -1;
    }
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:muteRemoteVideoStream, uid: " + uid
        + ",muted: " + muted + ", result: " + result);
    HashMap<String, Object> para = new HashMap<String, Object>();
    para.put("channel", mChannelName);
    para.put("uid", uid);
    para.put("muted", muted);
    para.put("type", "video");
    if (notifyHostinStat != null) {
      notifyHostinStat.notifyStat(309, result, para);
    }
    return result;
  }

  @Override
  public int pauseAudioMixing() {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.pauseAudioMixing();
    }

    return ret;
  }

  /**
   * Only logs; the engine is freed by destroy.
   */
  @Override
  public void releaseEngine(boolean useAsync) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, releaseEngine()...");
  }

  /**
   * Sends stat 312 with the parsed uid, then releases and drops that uid's Surface renderer. The
   * release runs under the map lock, so onRenderVideoFrame's lookup waits for it. Returns 1 once
   * the uid parses, whether or not a renderer existed; a non-numeric uid returns -101 with no
   * stat.
   */
  @Override
  public int removeRemoteVideo(String streamId, String uid) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: removeRemoteVideo, channel: " + mChannelName
        + ", streamId: " + streamId + ", uid: " + uid);

    int muidInt = 0;
    try {
      muidInt = Integer.parseInt(uid);
    } catch (Exception e) {
      return -101;
    }

    HashMap<String, Object> para = new HashMap<String, Object>();
    para.put("channel", mChannelName);
    para.put("uid", muidInt);
    para.put("streamId", streamId);
    notifyHostinStat.notifyStat(312,
        0, para);

    synchronized (mAllRemoteVideo) {
      if (mAllRemoteVideo.containsKey(uid)) {
        ((QHVCRemoteVideoRender) mAllRemoteVideo.get(uid)).release();
        mAllRemoteVideo.remove(uid);
      } else {
        HostinLogger
            .w("LiveCloudHostIn", "LiveCloudHostIn: removeRemoteVideo failed, mAllRemoteVideo list don't include this uid. channel: "
                + mChannelName + ", streamId: " + streamId + ", uid: " + uid);

      }
    }


    return 1;
  }

  @Override
  public int resumeAudioMixing() {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.resumeAudioMixing();
    }

    return ret;
  }

  /**
   * Frames content for the metadata channel and queues it; the engine picks it up later through
   * onReadyToSendMetadata, one packet per request. Layout: 16-byte tag, one tag byte, length
   * bytes, payload. Returns 0 when queued, -10085 for null or empty content, -10086 when the
   * framed size exceeds 4096 and -10087 if the queue is missing or the buffer is read-only.
   * Example: 300 bytes frame to 16 + 1 + 2 + 300 = 319.
   */
  @Override
  public int sendMediaSideInfo(byte[] content) {
    int hasRead = 0;
    int sumLength = 0;
    if (content == null || content.length == 0) {
      return -10085;
    }
    int withLength = content.length;
    sumLength = content.length;
    int userDataLen = 0;
    byte[] myLengthTag = {'\f'};
    // Number of length bytes: one per full 255 plus one, or 1 below 255, e.g. 100 gives 1, 255
    // gives 2, 300 gives 2 and 600 gives 3.
    if (withLength / 255 > 0) {
      userDataLen = withLength / 255 + 1;
    } else {
      userDataLen = 1;
    }
    withLength += userDataLen;
    withLength += UUID2.length;
    withLength += 1;

    // For example 4000 bytes of content give 4000/255 = 15, so 16 length bytes and 4000 + 16 + 17
    // = 4033, accepted; 4080 gives 4080 + 17 + 17 = 4114, rejected.
    if (withLength > 4096) {
      return -10086;
    }
    if (vMediaSideInfo != null) {
      ByteBuffer byteBuffer = ByteBuffer.allocateDirect(withLength);
      byteBuffer.put(UUID2, 0, UUID2.length);
      byteBuffer.put(myLengthTag, 0, 1);
      // payload length, written in 255-byte chunks
      while (sumLength > 0) {
        // Each full 255 beyond the last chunk writes 0xFF, e.g. 300 writes 0xFF then 45.
        if (sumLength > 255) {
          byteBuffer.put((byte) 0xFF);
        } else if (sumLength == 255) {
          // Exactly 255 left writes 0xFF then a 0x00 terminator, because getContentFrom stops only
          // on a byte other than 0xFF.
          byteBuffer.put((byte) sumLength);
          byteBuffer.put((byte) 0x00);
        } else if (sumLength > 0) {
          byteBuffer.put((byte) sumLength);
        }
        sumLength -= 255;
      }
      // Writes the whole payload; hasRead stays 0.
      byteBuffer.put(content, hasRead, content.length);
      byteBuffer.flip();
      // Copies the direct buffer into a heap array so the queue holds plain byte arrays for the
      // observer to return.
      byte[] by = new byte[withLength];
      if (byteBuffer.isReadOnly()) {
        return -10087;
      }
      byteBuffer.get(by);
      vMediaSideInfo.add(by);
      return 0;
    }
    return -10087;
  }

  /**
   * Accepted and ignored; returns 0 without reaching the engine.
   */
  @Override
  public int setAECMode(int aecMode) {
    return 0;
  }

  @Override
  public int setAudioDeviceMode(int deviceMode) {
    return 0;
  }

  @Override
  public int setAudioEffectParameters(int preset, int param1, int param2) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setAudioEffectParameters, preset: "
        + preset + ",param1: " + param1 + "， param2: " + param2);
    if (mRtcEngine != null)
      return mRtcEngine.setAudioEffectParameters(preset, param1, param2);
    return -1;
  }

  @Override
  public int setAudioEffectPreset(int audioEffectPreset) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setAudioEffectPreset, preset: "
        + audioEffectPreset);
    if (mRtcEngine != null)
      return mRtcEngine.setAudioEffectPreset(audioEffectPreset);
    return -1;
  }

  /**
   * Stores the mixed-audio callback and registers the shared observer if not yet done; passing
   * null later stops delivery but leaves the observer registered. Returns 0 even without an
   * engine.
   */
  @Override
  public int setAudioFrameCallback(QHHostinAudioFrameCallback callback) {
    mAudioMixFrameCallback = callback;
    registerAudioFrameObserver();
    return 0;
  }

  @Override
  public int setAudioMixingPosition(int pos) {
    if (mRtcEngine != null) {
      return mRtcEngine.setAudioMixingPosition(pos);
    }

    return -1;
  }

  @Override
  public int setAudioProfile(int profile, int scenario) {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.setAudioProfile(profile, scenario);
    }

    return ret;
  }


  @Override
  public int setCaptureVolume(int volume) {
    // Only logs and returns 0; capture volume is not changed.
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setCaptureVolume()  volume: " + volume);
    return 0;
  }

  @Override
  public int setChannelProfile(int profile) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:setChannelProfile, profile: " + profile);
    if (mRtcEngine != null) {
      return mRtcEngine.setChannelProfile(profile);
    }
    return -1;
  }

  /**
   * Role 8 is stored as is but the engine is set to broadcaster. Going to audience while joined as
   * non-audience with an RTMP push is deferred: the push is stopped first and the role is applied in
   * onRtmpStreamingStateChanged. That path returns -1 at once. Without an engine, -1 is returned
   * and the role is not stored.
   */
  @Override
  public int setClientRole(int newRole, int audienceLatencyLevel) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setClientRole  newRole: " + newRole
        + ", audienceLatencyLevel : " + audienceLatencyLevel);
    if (mRtcEngine != null) {
      // Role 8 is kept in mCurrRoleMode so joinChannel and the push timer treat it as
      // non-audience, while the engine itself gets broadcaster.
      if (newRole == 8) {
        mCurrRoleMode = newRole;
        return mRtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
      } else if (newRole == Constants.CLIENT_ROLE_AUDIENCE) {
        // Applied at once when already audience, not joined or not pushing, since there is no push
        // to stop.
        if (mCurrRoleMode == Constants.CLIENT_ROLE_AUDIENCE || !mJoinChannelSuc.get()
            || !mEnableRtmpStream
            || TextUtils.isEmpty(QHLiveCloudConfig.getInstance().getMainAddr(0))) {
          // Only this branch and the deferred path pass a latency level; other roles are set
          // without ClientRoleOptions.
          mCurrRoleMode = newRole;
          ClientRoleOptions clientRoleOptions = new ClientRoleOptions();
          clientRoleOptions.audienceLatencyLevel = audienceLatencyLevel;
          return mRtcEngine.setClientRole(newRole, clientRoleOptions);
        } else {
          // stop publish rtmp stream, then set role to audience
          mChangeingToAudience.set(true);
          // Saved for onRtmpStreamingStateChanged, which sets the role once the push reports
          // stopped; mCurrRoleMode keeps the old role until then.
          mAudienceLatencyLevel = audienceLatencyLevel;
          removePublishStream();
          removeAutoAddPublishStreamTask();
        }
      } else {
        // Any other role is stored and set without latency options.
        mCurrRoleMode = newRole;
        return mRtcEngine.setClientRole(newRole);
      }
    }
    return -1;
  }

  @Override
  public int setEnableSpeakerphone(boolean enabled) {
    int ret = -1;
    if (mRtcEngine != null) {
      ret = mRtcEngine.setEnableSpeakerphone(enabled);
    }
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setEnableSpeakerphone, enabled: " + enabled + ",result: " + ret);
    return ret;
  }

  @Override
  public int setEncryptionMode(String encryptionMode) {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.setEncryptionMode(encryptionMode);
    }

    return ret;
  }

  @Override
  public int setEncryptionSecret(String secret) {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.setEncryptionSecret(secret);
    }

    return ret;
  }

  @Override
  public int setInEarMonitoringVolume(int volume) {
    int ret = -1;
    if (mRtcEngine != null) {
      ret = mRtcEngine.setInEarMonitoringVolume(volume);
    }

    return ret;
  }

  @Override
  public int setLocalAudioFrameCallback(QHHostinLocalAudioCallback callback, QHAudioParams audioParams) {
    mLocalAudioFrameCallback = callback;
    if (mRtcEngine != null && audioParams != null) {
      mRtcEngine.setRecordingAudioFrameParameters(
          audioParams.sampleRate,
          audioParams.channel,
          audioParams.mode,
          audioParams.samplesPerCall
      );
    }

    registerAudioFrameObserver();
    return 0;
  }

  @Override
  public int setLocalRenderMode(int mode) {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.setLocalRenderMode(mode);
    }

    return ret;
  }

  @Override
  public int setLocalVideoExternalRender(QHLocalVideoRenderCallback callback) {
    return 0;
  }

  /**
   * Maps band indexes 0 to 9 onto the engine's bands from 31 Hz to 16 kHz, e.g. 5 gives 1 kHz; any
   * other index falls back to 31 Hz.
   */
  @Override
  public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setLocalVoiceEqualization, bandFrequency: "
        + bandFrequency + ",bandGain:" + bandGain);
    int ret = -1;
    if (mRtcEngine != null) {
      Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY bandFrequency_ = Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY.AUDIO_EQUALIZATION_BAND_31;
      switch (bandFrequency) {
        case 0:
          bandFrequency_ = Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY.AUDIO_EQUALIZATION_BAND_31;
          break;
        case 1:
          bandFrequency_ = Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY.AUDIO_EQUALIZATION_BAND_62;
          break;
        case 2:
          bandFrequency_ = Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY.AUDIO_EQUALIZATION_BAND_125;
          break;
        case 3:
          bandFrequency_ = Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY.AUDIO_EQUALIZATION_BAND_250;
          break;
        case 4:
          bandFrequency_ = Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY.AUDIO_EQUALIZATION_BAND_500;
          break;
        case 5:
          bandFrequency_ = Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY.AUDIO_EQUALIZATION_BAND_1K;
          break;
        case 6:
          bandFrequency_ = Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY.AUDIO_EQUALIZATION_BAND_2K;
          break;
        case 7:
          bandFrequency_ = Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY.AUDIO_EQUALIZATION_BAND_4K;
          break;
        case 8:
          bandFrequency_ = Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY.AUDIO_EQUALIZATION_BAND_8K;
          break;
        case 9:
          bandFrequency_ = Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY.AUDIO_EQUALIZATION_BAND_16K;
          break;
        default:
          bandFrequency_ = Constants.AUDIO_EQUALIZATION_BAND_FREQUENCY.AUDIO_EQUALIZATION_BAND_31;
          break;
      }
      ret = mRtcEngine.setLocalVoiceEqualization(bandFrequency_, bandGain);
    }

    return ret;
  }

  @Override
  public int setLocalVoicePitch(double pitch) {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.setLocalVoicePitch(pitch);
    }

    return ret;
  }

  /**
   * Maps 0 to 4 onto dry level, wet level, room size, wet delay and strength; any other type keeps
   * dry level.
   */
  @Override
  public int setLocalVoiceReverb(int reverbType, int value) {
    int ret = -1;

    if (mRtcEngine != null) {
      Constants.AUDIO_REVERB_TYPE reverbType_ = Constants.AUDIO_REVERB_TYPE.AUDIO_REVERB_DRY_LEVEL;
      switch (reverbType) {
        case 0:
          reverbType_ = Constants.AUDIO_REVERB_TYPE.AUDIO_REVERB_DRY_LEVEL;
          break;
        case 1:
          reverbType_ = Constants.AUDIO_REVERB_TYPE.AUDIO_REVERB_WET_LEVEL;
          break;
        case 2:
          reverbType_ = Constants.AUDIO_REVERB_TYPE.AUDIO_REVERB_ROOM_SIZE;
          break;
        case 3:
          reverbType_ = Constants.AUDIO_REVERB_TYPE.AUDIO_REVERB_WET_DELAY;
          break;
        case 4:
          reverbType_ = Constants.AUDIO_REVERB_TYPE.AUDIO_REVERB_STRENGTH;
          break;
        default:
          break;
      }
      ret = mRtcEngine.setLocalVoiceReverb(reverbType_, value);
    }

    return ret;
  }

  /**
   * Sends the low stream size, frame rate and bitrate as one engine private JSON parameter, e.g.
   * 320, 180, 15, 200 fill width, height, frameRate and bitRate of
   * che.video.lowBitRateStreamParameter. Returns the engine's result.
   */
  @Override
  public int setLowStreamConfig(int width, int height, int fps, int birtate) {
    int ret = -1;

    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setLowStreamConfig width: "
        + width + ", height: " + height + ", fps: " + fps + ", birtate: " + birtate);
    if (mRtcEngine != null) {
      String vProfileString = String
          .format(
              "{\"che.video.lowBitRateStreamParameter\":{\"width\":%d,\"height\":%d,\"frameRate\":%d,\"bitRate\":%d}}",
              width, height, fps, birtate);
      ret = mRtcEngine.setParameters(vProfileString);
    }

    return ret;
  }

  @Override
  public int setMediaSideCallback(QHLiveCloudMediaSideCallback callback) {
    mediaSideCallback = callback;
    return 0;
  }

  /**
   * Only stores the config; it takes effect at the next join success or updateMixStreamConfig.
   */
  @Override
  public int setMixStreamInfo(QHMixStreamConfig config) {
    mMixStreamConfig = config;
    return 0;
  }

  @Override
  public int setNoiseSuppressMode(int mode) {
    return 0;
  }

  /**
   * Logged then passed through; setVideoProfile and setVideoProfileEx route their start bitrate
   * through it.
   */
  @Override
  public int setParameters(String parameters) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setParameters: var: " + parameters);
    int ret = -1;
    if (mRtcEngine != null) {
      ret = mRtcEngine.setParameters(parameters);
    }
    return ret;
  }

  @Override
  public void setPreferHeadset(boolean enabled) {
    if (mRtcEngine != null)
      mRtcEngine.setPreferHeadset(enabled);
  }

  @Override
  public int setRecvBufferLevelLimit(int minLimit, int maxLimit) {
    return 0;
  }

  @Override
  public int setRemoteRenderMode(String uid, int mode) {
    int ret = -1;
    int uidInt = 0;
    try {
      uidInt = Integer.parseInt(uid);
    } catch (Exception e) {
      return -101;
    }
    if (mRtcEngine != null) {
      ret = mRtcEngine.setRemoteRenderMode(uidInt, mode);
    }

    return ret;
  }

  @Override
  public int setRemoteVideoExternalRender(String uid, String streamId, QHExternalRenderCallback callback) {
    return 0;
  }

  /**
   * Also called by setupRemoteVideo for SurfaceView targets to request the high stream.
   */
  @Override
  public int setRemoteVideoStreamType(String uid, int streamType) {
    int ret = -1;
    int uidInt = 0;
    try {
      uidInt = Integer.parseInt(uid);
    } catch (Exception e) {
      return -101;
    }
    if (mRtcEngine != null) {
      ret = mRtcEngine.setRemoteVideoStreamType(uidInt, streamType);
    }
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:setRemoteVideoStreamType, uid: "
        + uid + ", streamType: " + streamType + ", result: " + ret);
    return ret;
  }

  @Override
  public int setReverbPreset(int reverbPreset) {
    return -1;
  }

  @Override
  public int setSubscribeAudioAllowlist(int[] uidList) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setSubscribeAudioAllowlist()...");
    return mRtcEngine.setSubscribeAudioAllowlist(uidList);
  }

  @Override
  public int setSubscribeAudioBlocklist(int[] uidList) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setSubscribeAudioBlocklist()...");
    return mRtcEngine.setSubscribeAudioBlocklist(uidList);
  }

  @Override
  public int setSubscribeVideoAllowlist(int[] uidList) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setSubscribeVideoAllowlist()...");
    return mRtcEngine.setSubscribeVideoAllowlist(uidList);
  }

  @Override
  public int setSubscribeVideoBlocklist(int[] uidList) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setSubscribeVideoBlocklist()...");
    return mRtcEngine.setSubscribeVideoBlocklist(uidList);
  }

  @Override
  public int setTranscodeToH264StreamConfig(boolean mixStream,
      QHLiveCloudTranscodeConfig config) {
    return 0;
  }

  /**
   * Maps the frame rate by value: 1, 7, 10, 15, 24 and 30 map exactly and any other, e.g. 60,
   * becomes 15 fps. Orientation 0, 1 and 2 map to adaptive, fixed landscape and fixed portrait;
   * other values stay adaptive.
   */
  @Override
  public int setVideoEncoderConfiguration(int width, int height, QHLiveCloudConstant.FRAME_RATE frameRate,
      int bitrate, QHLiveCloudConstant.ORIENTATION_MODE orientationMode) {
    HostinLogger.i("LiveCloudHostIn",
        "LiveCloudHostIn: setVideoEncoderConfiguration, width: " + width +
            ", height: " + height + ", frameRate:" + frameRate + ",bitrate:" + bitrate
            + ",orientationMode: " + orientationMode);
    VideoEncoderConfiguration.FRAME_RATE frameRate_ = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
    switch (frameRate.getValue()) {
      case 1:
        frameRate_ = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_1;
        break;
      case 7:
        frameRate_ = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_7;
        break;
      case 10:
        frameRate_ = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_10;
        break;
      case 15:
        frameRate_ = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
        break;
      case 24:
        frameRate_ = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24;
        break;
      case 30:
        frameRate_ = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30;
        break;
    }

    VideoEncoderConfiguration.ORIENTATION_MODE orientationMode_ = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
    switch (orientationMode.getValue()) {
      case 0:
        orientationMode_ = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
        break;
      case 1:
        orientationMode_ = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
        break;
      case 2:
        orientationMode_ = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
        break;
    }

    int ret = -1;
    if (mRtcEngine != null) {
      VideoEncoderConfiguration vcfg = new VideoEncoderConfiguration(width, height, frameRate_,
          bitrate, orientationMode_);
      ret = mRtcEngine.setVideoEncoderConfiguration(vcfg);
    }

    return ret;
  }

  /**
   * Sets the engine profile, then a start bitrate derived from the profile's bitrate: 60 percent,
   * raised to 300 when lower unless the profile itself is at most 300. For example 1000 gives 600,
   * 400 gives 300, 200 gives 200. The returned value is the profile call's result only.
   */
  @Override
  public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
    int ret = -1;
    if (mRtcEngine != null) {
      ret = mRtcEngine.setVideoProfile(profile, swapWidthAndHeight);
    }
    HostinLogger.i("LiveCloudHostIn",
        "LiveCloudHostIn: setVideoProfile, profile: " + profile + ", swapWidthAndHeight: "
            + swapWidthAndHeight);
    GPVideoProfile videoProfile = GPVideoProfile.forProfile(profile, swapWidthAndHeight);
    int bitrate = videoProfile.getBitrate();
    int startVideoBitrate = (int) (bitrate * 0.6f);
    int minLimit = 300;
    if (startVideoBitrate < minLimit) {
      startVideoBitrate = bitrate > minLimit ? minLimit : bitrate;
    }
    setParameters(
        String.format("{\"che.video.startVideoBitRate\": %d}", startVideoBitrate));
    if (mRtcEngine != null) {
      mRtcEngine.setVideoQualityParameters(true);
    }
    return ret;
  }

  /**
   * Orientation follows the requested shape: wider than tall is fixed landscape, otherwise (square
   * included) fixed portrait. The FRAME_RATE enum is only a placeholder; the int frameRate field
   * is then overwritten with the requested value.
   */
  @Override
  public int setVideoProfileEx(int width, int height, int frameRate, int bitrate) {
    HostinLogger.i("LiveCloudHostIn",
        "LiveCloudHostIn: setVideoProfileEx, width: " + width + ", height: " + height + ", frameRate:"
            + frameRate + ",bitrate:" + bitrate);

    VideoEncoderConfiguration.ORIENTATION_MODE orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
    if (width > height) {
      orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
    }

    int ret = -1;
    if (mRtcEngine != null) {
      VideoEncoderConfiguration.FRAME_RATE fps = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;
      VideoEncoderConfiguration config = new VideoEncoderConfiguration(width, height, fps, bitrate, orientationMode);
      config.frameRate = frameRate;
      ret = mRtcEngine.setVideoEncoderConfiguration(config);
    }

    // 限制启动码率最小值
    int bitrateLimit = bitrate;
    int minLimit = 300;
    // For example 200 starts at 300 while 800 starts at 800; unlike setVideoProfile there is no 60
    // percent step.
    if (bitrate < minLimit) {
      bitrateLimit = minLimit;
    }

    setParameters(
        String.format("{\"che.video.startVideoBitRate\": %d}", bitrateLimit));
    if (mRtcEngine != null) {
      mRtcEngine.setVideoQualityParameters(true);
    }

    return ret;
  }

  @Override
  public int setVoiceBeautifierParameters(int preset, int param1, int param2) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setVoiceBeautifierParameters, preset: "
        + preset + ",param1: " + param1 + "， param2: " + param2);
    if (mRtcEngine != null)
      return mRtcEngine.setVoiceBeautifierParameters(preset, param1, param2);
    return -1;
  }

  @Override
  public int setVoiceBeautifierPreset(int preset) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setVoiceBeautifierPreset, preset: " + preset);
    if (mRtcEngine != null)
      return mRtcEngine.setVoiceBeautifierPreset(preset);
    return -1;
  }

  @Override
  public int setVoiceConversionPreset(int preset) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setVoiceConversionPreset, preset: "
        + preset);
    if (mRtcEngine != null)
      return mRtcEngine.setVoiceConversionPreset(preset);
    return -1;
  }

  /**
   * enableBeautyCapture must be called first, as its flag decides the path here. With it, the view
   * must be a QHHostinSurfaceView fed by a lazily created video source, with no engine call;
   * without it, a SurfaceView or TextureView becomes the engine's local canvas. Other views throw
   * RuntimeException; a non-numeric uid returns -101 before that check.
   */
  @Override
  public int setupLocalVideo(View view, int renderMode, String uid) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: setupLocalVideo, renderMode: "
        + renderMode + ", uid: " + uid + ", EnableSDKBeautyCapture: "
        + mEnableSDKBeautyCapture);
    int suid = 0;
    try {
      suid = Integer.parseInt(uid);
    } catch (Exception e) {
      return -101;
    }
    int ret = -1;
    if (mEnableSDKBeautyCapture) {
      if (view instanceof QHHostinSurfaceView) {
        if (liveCloudVideoSourceForAgora == null) {
          liveCloudVideoSourceForAgora = new QHLiveCloudVideoSourceForAgora(this);
          // The source is attached once per instance; later beauty views reuse it.
          liveCloudVideoSourceForAgora.attach();
          liveCloudVideoSourceForAgora.setVideoTransMode(2);
        }
        mBeautySurfaceView = (QHHostinSurfaceView) view;
        if (mBeautySurfaceView != null) {
          mBeautySurfaceView.setLiveCloudVideoSourceForAgora(liveCloudVideoSourceForAgora);
        }
        ret = 0;
      }else{
        throw new RuntimeException("setupLocalVideo must use QHHostinSurfaceView!");
      }

    } else {
      if (view instanceof SurfaceView) {
        SurfaceView local = (SurfaceView) view;
        if (mRtcEngine != null) {
          ret = mRtcEngine.setupLocalVideo(new VideoCanvas(local, renderMode, suid));
        }
      } else if (view instanceof TextureView) {
        TextureView local = (TextureView) view;
        if (mRtcEngine != null) {
          ret = mRtcEngine.setupLocalVideo(new VideoCanvas(local, renderMode, suid));
        }
      } else {
        throw new RuntimeException("setupLocalVideo must use SurfaceView or TextureView!");
      }
    }

    return ret;
  }

  /**
   * SurfaceView and TextureView targets become engine canvases, and a SurfaceView also asks for
   * the high stream. A Surface target gets a per-uid renderer fed by onRenderVideoFrame. Other
   * objects throw RuntimeException. Stat 310 is sent with the result as its code; a non-numeric
   * uid returns -101 first.
   */
  @Override
  public int setupRemoteVideo(Object view, int renderMode, String uid, String streamId) {
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn,setupRemoteVideo, uid:" + uid + ",renderMode: "
        + renderMode + ",streamId:" + streamId + ",view: " + view);
    int suid = 0;
    try {
      suid = Integer.parseInt(uid);
    } catch (Exception e) {
      return -101;
    }
    int ret = 0;
    if (view instanceof SurfaceView) {
      SurfaceView remote = (SurfaceView) view;
      if (mRtcEngine != null) {
        ret = mRtcEngine.setupRemoteVideo(new VideoCanvas(remote, renderMode, suid));
      } else {
        ret = -1;
      }
      setRemoteVideoStreamType(uid, Constants.VIDEO_STREAM_HIGH);
    } else if (view instanceof Surface) {
      HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn,setRemoteVideoRenderer, uid:" + uid + ",streamId:" + streamId);
      // The Surface path leaves the result at 0.
      QHVCRemoteVideoRender remoteVideoRender;
      synchronized (mAllRemoteVideo) {
        // An existing renderer for the uid is reused rather than built with the new Surface; init
        // runs on each call, outside the lock.
        if (mAllRemoteVideo.containsKey(uid)) {
          remoteVideoRender = (QHVCRemoteVideoRender) mAllRemoteVideo.get(uid);
        } else {
          remoteVideoRender = new QHVCRemoteVideoRender(uid, streamId, (Surface) view, this);
          mAllRemoteVideo.put(uid, remoteVideoRender);
        }
      }
      remoteVideoRender.init();
    } else if (view instanceof TextureView) {
      TextureView remote = (TextureView) view;
      if (mRtcEngine != null) {
        ret = mRtcEngine.setupRemoteVideo(new VideoCanvas(remote, renderMode, suid));
      } else {
        ret = -1;
      }
    } else {
      HostinLogger.e("LiveCloudHostIn",
          "LiveCloudHostIn,setupRemoteVideo failed, view error! uid:" + uid + ",streamId:" + streamId);
      throw new RuntimeException("setupRemoteVideo must use Surface or SurfaceView!");
    }

    HashMap<String, Object> para = new HashMap<String, Object>();
    para.put("channel", mChannelName);
    para.put("uid", uid);
    para.put("renderMode", renderMode);
    para.put("streamId", streamId);
    notifyHostinStat.notifyStat(310,
        ret, para);
    return ret;
  }

  @Override
  public int startAudioMixing(String filePath, boolean loopback, int cycle, int startPos) {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.startAudioMixing(filePath, loopback, cycle, startPos);
    }

    return ret;
  }

  @Override
  public int startAudioRecording(String filePath) {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.startAudioRecording(filePath, Constants.AUDIO_RECORDING_QUALITY_HIGH);
    }

    return ret;
  }

  /**
   * Beauty capture previews through the beauty view and returns 0, or -1 if setupLocalVideo has
   * not supplied one; otherwise the engine previews.
   */
  @Override
  public int startPreview() {
    int ret = -1;
    if (mEnableSDKBeautyCapture) {
      if (mBeautySurfaceView != null) {
        mBeautySurfaceView.startPreview();
        ret = 0;
      }
    } else {
      if (mRtcEngine != null) {
        ret = mRtcEngine.startPreview();
      }
    }
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: startPreview()... EnableSDKBeautyCapture:"
        + mEnableSDKBeautyCapture + ", result: " + ret);
    return ret;
  }

  /**
   * Re-enables pushing and arms the timer, whose first push comes 1 s later; returns 0 even when
   * the audience role keeps the timer from starting.
   */
  @Override
  public int startRtmpStream() {
    mEnableRtmpStream = true;
    autoAddPublishStream();
    return 0;
  }

  @Override
  public int stopAudioMixing() {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.stopAudioMixing();
    }
    return ret;
  }

  @Override
  public int stopAudioRecording() {
    int ret = -1;

    if (mRtcEngine != null) {
      ret = mRtcEngine.stopAudioRecording();
    }

    return ret;
  }

  @Override
  public int stopPreview() {
    int ret = -1;

    if (mEnableSDKBeautyCapture) {
      if (mBeautySurfaceView != null) {
        mBeautySurfaceView.stopPreview();
        ret = 0;
      }
    } else {
      if (mRtcEngine != null) {
        ret = mRtcEngine.stopPreview();
      }
    }
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: stopPreview()...");
    return ret;
  }

  /**
   * Clears the flag first so a tick firing during the stop only logs, then stops the current push
   * and the timer.
   */
  @Override
  public int stopRtmpStream() {
    mEnableRtmpStream = false;
    removePublishStream();
    removeAutoAddPublishStreamTask();
    return 0;
  }

  @Override
  public int switchCamera() {
    int ret = -1;
    if (mRtcEngine != null) {
      ret = mRtcEngine.switchCamera();
    }
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: do switchCamera()...., result : " + ret);
    return ret;
  }

  /**
   * Stores the regions and reports them in combine-stream feedback even before join. Returns -1
   * when not joined, 0 when cloud-side mixing handles layout, else the engine transcoding result.
   */
  @Override
  public int updateMixStreamConfig(QHMixStreamRegion[] mixStreamRegions) {
    if (mixStreamRegions != null && mixStreamRegions.length > 0) {
      StringBuffer stringBuffer = new StringBuffer();
      for (int i = 0, length = mixStreamRegions.length; i < length; ++i) {
        stringBuffer.append(" mixStreamRegions: " + mixStreamRegions[i].toString());
      }
      HostinLogger.i("LiveCloudHostIn",
          "LiveCloudHostIn, updateMixStreamConfig, JoinChannelSuc: " + mJoinChannelSuc + stringBuffer.toString());
    }
    this.mMixStreamRegions = mixStreamRegions;
    if (mFeedBack != null) {
      String sn = QHLiveCloudConfig.getInstance().getSN(0);
      mFeedBack.sendCombineStreamFeedback(sn, mMixStreamConfig, mMixStreamRegions, false, false,
          0);
    }

    if (!mJoinChannelSuc.get()) {
      return -1;
    }

    if (mUseLiveCloudCombineStream) {
      return 0;
    }

    return (mRtcEngine != null) ? setLiveTranscodingToAgora() : -1;
  }

  /**
   * Stores the encoder request for isSoftwareEncoder: hardware is kept only when asked for and
   * supported by CodecConfig, so true on an unsupported device still requests software. Nothing
   * changes without an engine, and the return is -1 in every case.
   */
  @Override
  public int useHardwareEncoder(boolean use) {
    boolean supportHwEncode = CodecConfig.getInstance().supportRtcHardwareEncode();
    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do useHardwareEncoder, hdEncode: " + use
        + ", supportHwEncode: " + supportHwEncode);
    use = supportHwEncode ? use : false;
    if (mRtcEngine != null) {
      if (use) {
        mRequestSoftwareEncoder = false;
      } else {
        mRequestSoftwareEncoder = true;
      }
    }

    return -1;
  }

  /**
   * Forwards with an empty optionalInfo and null options, so settings taken from options, such as
   * enableRtmpStream, keep their current values.
   */
  @Override
  public int joinChannel(String channelName, String optionalInfo, String uid, int clientRole) {
      return joinChannel(channelName, "", uid, clientRole, null);
  }

  @Override
  public int joinChannel(String channelName, String uid, int clientRole) {
    return joinChannel(channelName, "", uid, clientRole);
  }

  public int complain(String callId, String description) {
    return mRtcEngine.complain(callId, description);
  }

  public int createDataStream(boolean reliable, boolean ordered) {
    return mRtcEngine.createDataStream(reliable, ordered);
  }

  public int disableLastmileTest() {
    return 0;
  }

  public int enableAudioQualityIndication(boolean enabled) {
    return mRtcEngine.enableAudioQualityIndication(enabled);
  }

  /**
   * Only sets the flag read by setupLocalVideo, startPreview and stopPreview; set it before
   * setupLocalVideo.
   */
  @Override
  public int enableBeautyCapture(boolean enabled) {
    mEnableSDKBeautyCapture = enabled;
    return 0;
  }

  public boolean enableHighPerfWifiMode(boolean enable) {
    return mRtcEngine.enableHighPerfWifiMode(enable);
  }

  public int enableLastmileTest() {
    return 0;
  }

  @Override
  public int enablePushH265Stream(boolean enabled) {
    return 0;
  }

  public String getCallId() {
    return mRtcEngine.getCallId();
  }

  /**
   * Null after destroy or a failed engine creation.
   */
  public RtcEngineEx getRtcEngine() {
    return mRtcEngine;
  }

  /**
   * Reflects the last useHardwareEncoder call made while an engine existed; false by default.
   */
  public boolean isSoftwareEncoder() {
    return mRequestSoftwareEncoder;
  }

  public int rate(String callId, int rating, String description) {
    return mRtcEngine.rate(callId, rating, description);
  }

  @Override
  public int renewChannelKey(String channelKey) {
    return 0;
  }

  public int sendStreamMessage(int streamId, byte[] data) {
    return mRtcEngine.sendStreamMessage(streamId, data);
  }

  public int startEchoTest() {
    return mRtcEngine.startEchoTest();
  }

  public int stopEchoTest() {
    return mRtcEngine.stopEchoTest();
  }

  public void autoUpdateRenderReleaseNum(int maxNum) {

  }
}
