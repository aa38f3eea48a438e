package com.qihoo.videocloud;

import android.os.Looper;
import android.text.TextUtils;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.view.QHVCTextureView;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Player facade that receives native player callbacks through PlayerCallback and turns them into
 * listener calls, state changes and decoder fallback restarts.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    private ListenerInfo mListenerInfo;
    private IQHVCPlayerAdvanced.OnRecordListener mOnRecordListener;
    private EventHandler mEventHandler;

    private String mObjTag = "";
    private long shareStreamId = 0;
    /**
     * State values used here are 2 (transitions to 3 when audio or video is ready), 3 (the only
     * state in which buffering and seek-complete progress are handled), 6 after completion, and -1
     * on error.
     */
    private volatile int mCurrentState = 0;
    /**
     * Guards every use of mPlayerControl, which is null-checked under this lock before each call.
     */
    private final ReentrantLock mPlayerLock = new ReentrantLock();
    private PlayerControl mPlayerControl;
    private long mPlayerId = 0;
    private long mAverageBitrate;
    private long mAverageFps;
    private float mPlayBackRate = 1.0f;
    private String mSessionId;
    Map<String, Object> mStatsMap;
    Map<String, Object> mMediaInfoMap;
    private String mStreamType = "all";
    /**
     * 10 is the mode the fallback paths switch to, logged as the soft decode mode.
     */
    private int mDecodeMode = 10;
    private volatile boolean mHwDecode = false;
    private boolean m264HwDecodeFailed = false;
    private boolean m265HwDecodeFailed = false;
    private int mIsHevc = 0;
    private boolean mFormatNotSupport = false;
    private boolean mInBackground = false;
    private ILiveCloudDisplay mCurrentDisplay;
    private int mSeekTo = 0;
    private int mPropertyRotate;
    private String mSessionIdInitValue;
    private long mStatBeginTick;
    /**
     * Guards the one-time first-frame render report, separately from mFirstFrame.
     */
    private boolean mIsFirstFrame;

    private volatile boolean onlyAudioPlay = false;
    private volatile boolean audioReadyMsgReceive = false;
    private volatile boolean isPlayComplete = false;
    /**
     * Guards startRender so it is called at most once, whether video arrives first or after
     * audio-only playback.
     */
    private boolean mFirstFrame = false;

    private String mPlayUrl;
    private String mChannelId;
    private PreStartStatus mPreStartStatus;
    private long mEntryTime;

    /**
     * Maps each native player command to listener notifications, logging and decoder fallback.
     */
    @Override
    public void onPlayerMsgHandle(long playerId, int command, long para1, long para2, int user) {
        // Only filled in by the hardware decoder failure path, for the stats extra string.
        String videoFormat = "";

        PlayerLogger
                .i("QHVCPlayer", mObjTag, "onPlayerMsgHandle, playerId: " + playerId + ", command: " + command
                        + ", para1: " + para1 + ", para2: " + para2 + ", user: " + user);
        //network or hevc sei msg
        if (command >= -3500 && command <= -3000) {
            mListenerInfo.onInfoSafeCall(command, (int) para2);
            PlayerLogger.i("QHVCPlayer", mObjTag, "network command: " + command + " param2 " + para2);
        }

        //decoder error msg
        if (command == -800 || command == -799) {
            mListenerInfo.onInfoSafeCall(command, (int) para2);
            PlayerLogger.i("QHVCPlayer", mObjTag, "decoder error command: " + command + " param2 " + para2);
        }

        switch (command) {
            case 10: //player start success
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_START_SUCCESS");
                mListenerInfo.onInfoSafeCall(2017, 20001);
                break;
            case -947: //codec switch
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_CODECSWITCH param=" + (int) para1);
                mListenerInfo.onCodecSwitchSafeCall((int) para1);
                break;
            case -974:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_CONNECT_COMPLETE");
                // Only for VOD in the playing state. It forces a final progress of
                // duration/duration so the reported progress reaches 100%.
                if (mCurrentState == 3 && this.isVod()) { // vod. seek complete
                    mPlayerLock.lock();
                    long progress = 0;
                    try {
                        if (mPlayerControl != null) {
                            progress = mPlayerControl.getPosition();
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }
                    // The position packs two values into one long. For example, (5000L << 32) |
                    // 10000 logs total 10000 and pro 5000.
                    if (progress != 0) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "msg complete. onProgressChange total : " + (int) progress + " pro : "
                                + (int) (progress >> 32));
                    }

                    PlayerLogger.i("QHVCPlayer", mObjTag, "msg complete. vod. handle progress 100%");
                    int duration = getDuration();

                    mListenerInfo.setOnProgressChangeSafeCall(duration, duration);
                }
                setCurState(6);
                qosDuration();
                // The completion callback fires at most once, even if this message repeats.
                if (!isPlayComplete) {
                    isPlayComplete = true;
                    mListenerInfo.onCompletionSafeCall();
                }
                break;
            case -975:
                setCurState(-1);
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_CONNECT_FAILED. para1: " + para1 + " param2: " + para2);
                // para1 selects the error detail: 0 gives 10006, 1 gives 10009, and anything else
                // gives 10000.
                if (0 == para1) {
                    mListenerInfo.onErrorSafeCall(1002, 10006);
                    //connection done
                } else if (1 == para1) {
                    mListenerInfo.onErrorSafeCall(1002, 10009);
                    //get metadata failed
                } else {
                    mListenerInfo.onErrorSafeCall(1002, 10000);
                }
                break;
            case -929:
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEOCACHE playerId=" + playerId + " para1=" + para1);
                if (para1 == 1) {
                    mListenerInfo.onInfoSafeCall(2006, 20002);
                } else {
                    PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEOCACHE FAILED");
                    mListenerInfo.onInfoSafeCall(2006, 20003);
                }
                break;
            case -950: //start buffering
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_STARTBUFFERING");
                // Buffering start and stop are ignored unless the player is in state 3, so start
                // and stop events stay paired only while playing.
                if (mCurrentState != 3) {
                    break;
                }
                internalBufferingEventStart();
                break;
            case -949: //stop buffering
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_STOPBUFFERING");
                if (mCurrentState != 3) {
                    break;
                }
                internalBufferingEventStop();
                break;
            case -999:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEO_IS_READY. para1: " + para1);
                // A video-ready message after audio-only playback started clears the audio-only
                // flag. It then only starts rendering, without moving the state or playing sound
                // again.
                if (!onlyAudioPlay) {
                    if (mCurrentState == 2) {
                        setCurState(3);
                        if (mCurrentDisplay != null) {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "startRender playerId : " + mPlayerId);
                            if (!mFirstFrame) {
                                mCurrentDisplay.startRender();
                                mFirstFrame = true;
                            }
                        }
                        mPlayerLock.lock();
                        try {
                            if (mPlayerControl != null) {
                                mPlayerControl.playSound();
                            }
                        } finally {
                            mPlayerLock.unlock();
                        }
                        reportPlayStart();
                        PlayerLogger.i("QHVCPlayer", mObjTag, "mIsHevc=" + mIsHevc);
                        if (mIsHevc == 1) {
                            mListenerInfo.onInfoSafeCall(2007, 20004);
                        }
                    }
                } else {
                    onlyAudioPlay = false;
                    if (isPlaying() && mCurrentDisplay != null) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "startRender playerId : " + mPlayerId);
                        if (!mFirstFrame) {
                            mCurrentDisplay.startRender();
                            mFirstFrame = true;
                        }
                    }
                }
                break;
            case -992:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_AUDIO_IS_READY para1: " + para1);
                // A non-default playback rate is reapplied once audio is ready.
                if (!isDefaultPlayBackRate(mPlayBackRate)) {
                    PlayerLogger.i("QHVCPlayer", mObjTag, "receive audio is ready, set playback rate: " + mPlayBackRate);
                    mPlayerLock.lock();
                    try {
                        if (mPlayerControl != null) {
                            mPlayerControl.setPlayBackRate(mPlayBackRate);
                        }
                    } finally {
                        mPlayerLock.unlock();
                    }
                }
                audioReadyMsgReceive = true;
                // para1 of 0, or an "audio" stream type, means audio-only. This path reaches state
                // 3 and plays sound without ever starting the display.
                if (0 == para1 || TextUtils.equals(mStreamType, "audio")) {
                    onlyAudioPlay = true;
                    if (mCurrentState == 2) {
                        setCurState(3);
                        mPlayerLock.lock();
                        try {
                            if (mPlayerControl != null) {
                                mPlayerControl.playSound();
                            }
                        } finally {
                            mPlayerLock.unlock();
                        }
                        reportPlayStart();
                        PlayerLogger.i("QHVCPlayer", mObjTag, "mIsHevc=" + mIsHevc);
                        if (mIsHevc == 1) {
                            mListenerInfo.onInfoSafeCall(2007, 20004);
                        }
                    }
                } else {
                    onlyAudioPlay = false;
                }
                break;
            case -997:
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_AUDIO_IS_SILENT");
                break;
            case -998:
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEO_RESOLUTION");
                break;
            case -995: // video size changed
                // para1 and para2 are narrowed to int.
                int width = (int) para1;
                int height = (int) para2;
                try {
                    // The view's aspect ratio is set only when the event handler runs on the main
                    // looper, because Android views must be touched on the UI thread. Float
                    // division means a height of 0 yields Infinity or NaN rather than an
                    // exception.
                    if (mEventHandler != null && Looper.getMainLooper() == mEventHandler.getLooper()) {
                        if (mCurrentDisplay != null && mCurrentDisplay instanceof QHVCTextureView) {
                            ((QHVCTextureView) mCurrentDisplay).setVideoRatio((float) width / height);
                        }
                    }
                } catch (Exception e) {
                }
                mListenerInfo.onVideoSizeChangedSafeCall(width, height);
                break;
            case -1001:
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_NO_INIT_FAIL");
                // A -930 format error has already reported an error and set this flag. The -1001
                // that follows is swallowed once instead of producing a second error.
                if (mFormatNotSupport) {
                    mFormatNotSupport = false;
                    break;
                }
                setCurState(-1);
                mListenerInfo.onErrorSafeCall(1002, 10004);
                break;
            case -994:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_DVRENDER playerId=" + playerId + " para1=" + para1 + " para2=" + para2);
                if (para1 == 1) {
                    PlayerLogger.w("QHVCPlayer", mObjTag, "JPLAYER_MSG_DVRENDER QUERY_SURFACE");
                    mListenerInfo.onInfoSafeCall(2010, 20001);
                } else if (para1 == 2) {
                    mListenerInfo.onInfoSafeCall(2011, 20001);
                } else if (para1 == 3) {
                    // The first-frame info and timing stats are sent only once per mIsFirstFrame
                    // reset.
                    if (!mIsFirstFrame) {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "first frame render time=" + (System.currentTimeMillis() - mStatBeginTick) + ", url=" + mPlayUrl);
                        mIsFirstFrame = true;
                        mListenerInfo.onInfoSafeCall(2012, 20001);
                        dotFirstFrameTime();
                    }
                } else if (para1 == 4) {
                    mListenerInfo.onInfoSafeCall(2013, 20001);
                }
                break;
            case -700:
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_DVRENDER_RESETSURFACE playerId=" + playerId + " para1=" + para1 + " para2=" + para2);
                mListenerInfo.onInfoSafeCall(2014, 20001);
                break;
            case -899: //player is busy
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_BUSY");
                break;
            case -948: // file open
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_FILE_OPEN. para1=" + para1 + " para2=" + para2);
                mListenerInfo.onInfoSafeCall(2019, 20001);
                break;
            case -601: // file property rotate
                mPropertyRotate = (int) para1;
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_FILE_PROPERTY_ROTATE mPropertyRotate=" + mPropertyRotate);
                break;
            case -799: // sw decoder is not support
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_SW_DECODER_IS_NOT_SUPPORT playerId=" + playerId + " para1=" + para1 + " para2=" + para2);
                // The restart is posted to the event handler rather than run inside this native
                // callback.
                postMsg(new Runnable() {
                    public void run() {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_SW_DECODER_IS_NOT_SUPPORT stop, not report");
                        mEntryTime = -5;
                        try {
                            stop(0);
                        } catch (IllegalStateException e) {
                            Logger.e("QHVCPlayer", e.getMessage());
                        }

                        try {
                            setDecoderMode(10);
                            PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_SW_DECODER_IS_NOT_SUPPORT QHVCPlayer setDecoderMode(LIVECLOUD_SOFT_DECODE_MODE) seekValue = " + 0);
                            if (mInBackground) {
                                try {
                                    disableRender(true);
                                } catch (IllegalStateException e) {
                                    Logger.e("QHVCPlayer", e.getMessage());
                                }
                                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_SW_DECODER_IS_NOT_SUPPORT QHVCPlayer setInBackground(true)");
                            }
                            // This path restarts from position 0, unlike the hardware fallback,
                            // which can keep the position.
                            mSeekTo = 0;
                            // The restart flags are written under the instance monitor, the same
                            // monitor used by the other restart paths.
                            synchronized (QHVCPlayer.this) {
                                mPreStartStatus.isNeedStartNativeEngine = true;
                                mPreStartStatus.isAlreadySetSurface = false;
                                mPreStartStatus.isInternalReStart = true;
                            }
                            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer JPLAYER_MSG_SW_DECODER_IS_NOT_SUPPORT ----> query surface ---> restart");
                            // MSG_PLAYER_CHECK_IF_TRIGGER_QUERY_SURFACE
                            sendMsg(112);
                            PlayerLogger.i("QHVCPlayer", mObjTag, "MSG_PLAYER_CHECK_IF_TRIGGER_QUERY_SURFACE end");
                        } catch (IllegalStateException e) {
                            Logger.e("QHVCPlayer", e.getMessage());
                        }
                    }
                });
                break;
            case -800: // hw decoder is not support
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT playerId=" + playerId + " para1=" + para1 + " para2=" + para2);
                // If the player is already in mode 10 there is nothing to fall back to, so the
                // message is ignored.
                if (mDecodeMode == 10) {
                    break;
                }
                // For a shared stream the error is reported, but the fallback below still runs.
                if (shareStreamId != 0) {
                    mListenerInfo.onErrorSafeCall(1012, 10008);
                }

                String enUrl = "";
                try {
                    // The encoding name is UTF-8, which every Java platform supports. If encoding
                    // fails anyway, enUrl stays empty and the stats block below is skipped.
                    enUrl = URLEncoder.encode(mPlayUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    PlayerLogger.e("QHVCPlayer", e.getMessage());
                }
                // The failure stat and the per-codec failure flags are recorded only when both the
                // URL and the channel id are non-empty.
                if (!TextUtils.isEmpty(enUrl) && !TextUtils.isEmpty(mChannelId)) {
                    videoFormat = (String) getMediaInformation().get("video_format");
                    if (videoFormat == null) {
                        videoFormat = "";
                    }
                    String hwDecoderName = getHwDecoderName();
                    String stat_extra = "b_url=" + enUrl + "&b_ishevc="
                            + mIsHevc + "&codec=" + videoFormat;
                    if (!TextUtils.isEmpty(hwDecoderName)) {
                        stat_extra = stat_extra + "&hwdecoder=" + hwDecoderName;
                    }
                    Stats.notifyCommonStat(mSessionId, "hwdecodefail",
                            403,
                            (int) para2, stat_extra);
                    // Only the h264 and hevc formats set a per-codec failure flag. Any other
                    // format sets neither.
                    if (TextUtils.equals(videoFormat, "h264")) {
                        m264HwDecodeFailed = true;
                    } else if (TextUtils.equals(videoFormat, "hevc")) {
                        m265HwDecodeFailed = true;
                    }
                }

                postMsg(new Runnable() {
                    public void run() {
                        PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT stop");
                        // By default the restart resumes at the previous seek target. For para2 ==
                        // -807, the current position is read instead, before stop(0) runs.
                        int seekValue = mSeekTo;
                        if (para2 == -807L) {
                            seekValue = getCurrentPosition();
                            mEntryTime = -1;
                        }
                        // The current stats session is closed before stopping. A new session id is
                        // then started from mSessionIdInitValue, so repeated failures never stack
                        // the "__hw_failed" suffix.
                        statsSessionStop(mSessionId, false, mHwDecode, mMediaInfoMap, mStatsMap, mAverageBitrate, mAverageFps);
                        try {
                            stop(0);
                        } catch (IllegalStateException e) {
                            Logger.e("QHVCPlayer", e.getMessage());
                        }

                        try {
                            setDecoderMode(10);
                            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer setDecoderMode(LIVECLOUD_SOFT_DECODE_MODE) seekValue = " + seekValue);
                            if (mInBackground) {
                                try {
                                    disableRender(true);
                                } catch (IllegalStateException e) {
                                    Logger.e("QHVCPlayer", e.getMessage());
                                }
                                PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer setInBackground(true)");
                            }
                            mSeekTo = seekValue;
                            mSessionId = mSessionIdInitValue + "__hw_failed";
                            statsSessionStart(mSessionId);
                            synchronized (QHVCPlayer.this) {
                                mPreStartStatus.isNeedStartNativeEngine = true;
                                mPreStartStatus.isAlreadySetSurface = false;
                                mPreStartStatus.isInternalReStart = true;
                            }
                            PlayerLogger.i("QHVCPlayer", mObjTag, "QHVCPlayer JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT ----> query surface ---> restart");
                            // MSG_PLAYER_CHECK_IF_TRIGGER_QUERY_SURFACE
                            sendMsg(112);
                        } catch (IllegalStateException e) {
                            Logger.e("QHVCPlayer", e.getMessage());
                        }
                    }
                });
                break;
            case -920: //h265 not support
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_FAILED_HEVCPLAYBACK");
                if (mIsHevc == 1) {
                    mListenerInfo.onInfoSafeCall(2007, 20005);
                }
                // Without an event handler, nothing is posted and playback is neither stopped nor
                // restarted.
                if (mEventHandler != null) {
                    postMsg(new Runnable() {
                        public void run() {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "stop play h265");
                            statsSessionStop(mSessionId, false, mHwDecode, mMediaInfoMap, mStatsMap, mAverageBitrate, mAverageFps);

                            if (mCurrentDisplay != null) {
                                mCurrentDisplay.stopRender();
                            }
                            try {
                                stop(0);
                            } catch (IllegalStateException e) {
                                Logger.e("QHVCPlayer", e.getMessage());
                            }
                        }
                    });
                    // Unlike the decoder fallbacks, the decode mode is left unchanged. The restart
                    // goes through resumePlay 2500 ms after the posted stop.
                    postDelayedMsg(new Runnable() {
                        public void run() {
                            synchronized (QHVCPlayer.this) {
                                mPreStartStatus.isNeedStartNativeEngine = true;
                                mPreStartStatus.isAlreadySetSurface = false;
                                mPreStartStatus.isInternalReStart = true;
                            }
                            QHVCPlayer.this.resumePlay();
                        }
                    }, 2500L);
                }
                break;
            case -972:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_STATUS_SEEK. " + para1);
                // Only para1 == -1 is reported to the listener. Other seek statuses are just
                // logged.
                if (para1 == -1) {
                    mListenerInfo.onInfoSafeCall(2009, 20001);
                }
                break;
            case -996:
                PlayerLogger.v("QHVCPlayer", mObjTag, "JPLAYER_MSG_STATUS_UPDATE=" + playerId + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
                replayStatusUpdate(para1, para2, user);
                break;
            case -979: //session has been exit
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_SESSION_CLOSED");
                mListenerInfo.onInfoSafeCall(2004, 20001);
                break;
            case -978:
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_SESSION_CONNECTED");
                break;
            case -987:
                PlayerLogger.w("QHVCPlayer", mObjTag, "JPLAYER_MSG_RECORD_INVALID_FILE playerId=" + playerId);
                if (this.mOnRecordListener != null)
                    this.mOnRecordListener.onRecordFailed(-1);
                break;
            case -500:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_RECORD_SUCCUSS playerId=" + playerId);
                if (this.mOnRecordListener != null)
                    this.mOnRecordListener.onRecordSuccess();
                break;
            case -1000:
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_SUBSCRIBE_FAILED");
                setCurState(-1);
                mListenerInfo.onErrorSafeCall(1002, 10007);
                break;
            case -930: //format not support
                // The flag set here makes the next -1001 message be ignored.
                setCurState(-1);
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_ERROR_FORMATNOTSUPPORT");
                mFormatNotSupport = true;
                mListenerInfo.onErrorSafeCall(1003, (int) para1);

                break;
            case -931: // file not open
                PlayerLogger.e("QHVCPlayer", mObjTag, "JPLAYER_MSG_ERROR_FILENOTOPEN playerId=" + playerId + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
                mListenerInfo.onErrorSafeCall(1004, (int) para1);

                break;
            case -973:
                PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_CONNECT_INBACKGOURND");
                mListenerInfo.onInfoSafeCall(2005, 20001);
                break;
            default:
                PlayerLogger.d("QHVCPlayer", mObjTag, "JPLAYER_MSG_OTHER playerId=" + playerId + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
                break;
        }
    }

}
