package com.qihoo.videocloud;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.model.MediaInformation;
import com.qihoo.videocloud.model.PlayerStatus;
import com.qihoo.videocloud.resolution.QHVCPlayMonitor;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @brief 直播视频播放器类
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced, PlayerCallback {

    /**
     * 播放器消息。
     */
    public static class PlayerMsg {
        /**
         * Plain value holder that onPlayerMsg passes to mEventHandler as the object of message
         * 100. For a size change, para1 and para2 hold the aspect-corrected width and height
         * rather than the raw native parameters.
         */
        public PlayerMsg(long playerId, int command, long para1, long para2, int user) {
            this.playerId = playerId;
            this.command = command;
            this.para1 = para1;
            this.para2 = para2;
            this.user = user;
        }

        /** playerId */
        public long playerId;

        /** 消息Id */
        public int command;

        /** 附加参数1 */
        public long para1;

        /** 附加参数2 */
        public long para2;

        /** user */
        public int user;
    }

    /**
     * P2P任务信息。
     */
    public class P2pTaskInfo {
        /** downSpeed 实时下载速度 */
        public long downSpeed;

        /** p2pDownSpeed p2p下载速度 */
        public long p2pDownSpeed;

        /** cdnDownSpeed cdn下载速度 */
        public long cdnDownSpeed;

        /** p2pDownSize p2p下载大小 */
        public long p2pDownSize;

        /** cdnDownSize cdn下载大小 */
        public long cdnDownSize;

        /** cachedSize 当前已下载的数据大小 */
        public long cachedSize;

        /** totalSize 视频文件总大小 */
        public long totalSize;

        /** cacheFinish 是否全部下载完成 */
        public boolean cacheFinish;

        @Override
        public String toString() {
            return "TaskInfo{" + "downSpeed=" + downSpeed + ", p2pDownSpeed=" + p2pDownSpeed
                    + ", cdnDownSpeed=" + cdnDownSpeed + ", p2pDownSize=" + p2pDownSize + ", cdnDownSize="
                    + cdnDownSize + ", cachedSize=" + cachedSize + ", totalSize=" + totalSize + ", cacheFinish="
                    + cacheFinish + '}';
        }
    }

    /** mObjTag 调用QHVCPlayer的对象的字符串 */
    private String mObjTag = "";

    /** mPlayType 播放类型 */
    private int mPlayType;

    /** mCurrentState 播放器当前状态  */
    private volatile int mCurrentState = 0;

    /** playerLock 播放器锁  */
    private final ReentrantLock mPlayerLock = new ReentrantLock();

    /** handlerLock 播放器锁  */
    private final ReentrantLock mHandlerLock = new ReentrantLock();

    /** mPlayerId */
    private long mPlayerId = 0;

    /** 播放控制对象 */
    private PlayerControl mPlayerControl;

    /** mListenerInfo 消息管理对象 */
    private ListenerInfo mListenerInfo;

    /** mPlayerSettings 播放器参数 */
    private PlayerSettings mPlayerSettings = null;

    /** mDecodeMode 播放器解码器类型 */
    private int mDecodeMode = 10;

    /** videoWidth 视频宽 */
    private int videoWidth;

    private int videoHeight;

    /**
     * Both stay 0 until a -991 message arrives. While either is 0, the width correction on size
     * change is skipped.
     */
    private int mSarNum;
    private int mSarDen;


    private int mUserRotate;

    private int mPropertyRotate;

    /** mRenderMode 播放器窗口显示模式 */
    private int mRenderMode = 0;

    /** mSn p2p任务ID */
    private String mSn;

    /** mPlayUrl 播放地址 */
    private String mPlayUrl;

    /** mEventHandler 消息处理对象 */
    private EventHandler mEventHandler;

    /** mMute 是否静音 */
    private boolean mMute = false;

    private boolean mIsSeek = false;

    /** 缓冲区数据监听 */
    private volatile IQHVCPlayerAdvanced.DataCallBackListener dataCallBackListener;

    /** 延迟统计信息 */
    private volatile IQHVCPlayerAdvanced.DelayListener delayCallBackListener;

    /** aacByteBuffer aac数据 */
    private ByteBuffer mAACByteBuffer = null;

    /** isRecording 是否开启录制 */
    private volatile boolean isRecording;

    /** isPlayComplete 判断播放是否已结束 */
    private volatile boolean isPlayComplete;

    /** mAudioInfo 音频信息 */
    AudioInfo mAudioInfo;

    /**
     * A width or height of 0 or less makes getTransformMatrix fall back to the size of the view
     * passed in.
     */
    private int mSurfaceX = 0;
    private int mSurfaceY = 0;
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;

    QHVCPlayMonitor mPlayMonitor;

    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;

    /** mRecorderSDK 直播音频录制SDK实例*/
    QHVCRecorderSDK mRecorderSDK;

    /** mNetHelper p2p SDK处理对象 */
    private NetHelper mNetHelper;

    /**
     * 获取硬解码器名称
     * */
    public String getHwDecoderName() {
        if (null == mPlayerControl)
            return "";
        return mPlayerControl.getHwDecoderName();
    }


    /**
     * Returns 0 for non-live playback and when no PlayerControl exists, so 0 cannot be told apart
     * from a real timestamp of 0.
     */
    @Override
    public long getLiveCurrentTimestamp() {
        PlayerLogger.d("QHVCPlayer", "getLiveCurrentPosition");
        if (isLive()) {
            long position = 0L;
            mPlayerLock.lock();
            try {
                if (mPlayerControl != null) {
                    position = mPlayerControl.getPosition(true);
                }
            } finally {
                mPlayerLock.unlock();
            }
            return position;
        }
        return 0L;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        // Native fields are added only when a control and a non-zero player id exist.
        // real_play_url is always put, even when it is null.
        Map<String, Object> mediaInformation = new HashMap<>();
        if (mPlayerControl != null && mPlayerId != 0) {
            MediaInformation info = new MediaInformation();
            mPlayerControl.getMediaInformation(mPlayerId, info);
            mediaInformation.put("video_duration", getDuration());
            mediaInformation.put("video_width", info.getVideoWidth());
            mediaInformation.put("video_height", info.getVideoHeight());
            mediaInformation.put("video_fps", info.getVideoFps());
            mediaInformation.put("video_format", info.getVideoDecodeName());
            mediaInformation.put("video_decode_pix_format", info.getVideoDecodePixFmt());//传解码出的帧格式
            mediaInformation.put("audio_format", info.getAudioDecodeName());
            mediaInformation.put("audio_channel", info.getAudioChannel());
            mediaInformation.put("audio_sample_rate", info.getAudioSampleRate());
            mediaInformation.put("bitrate", info.getBitrate());
            mediaInformation.put("audio_bitrate", info.getAudioBitrate());
            mediaInformation.put("video_decoder_name", info.getHwCodecName());
        }

        mediaInformation.put("real_play_url", this.mPlayUrl);
        // 播放类型1: p2p
        if (mNetHelper != null && mPlayType == 1) {
            P2pTaskInfo taskInfo = new P2pTaskInfo();
            if (mNetHelper.getP2pTaskInfo(mSn, taskInfo) == 0) {
                mediaInformation.put("p2ptask_download_speed", taskInfo.downSpeed);
                mediaInformation.put("p2ptask_p2p_download_speed", taskInfo.p2pDownSpeed);
                mediaInformation.put("p2ptask_cdn_download_speed", taskInfo.cdnDownSpeed);
                mediaInformation.put("p2ptask_p2p_download_size", taskInfo.p2pDownSize);
                mediaInformation.put("p2ptask_cnd_download_size", taskInfo.cdnDownSize);
                mediaInformation.put("p2ptask_cache_size", taskInfo.cachedSize);
                mediaInformation.put("p2ptask_total_size", taskInfo.totalSize);
                mediaInformation.put("p2ptask_cache_finish", taskInfo.cacheFinish);
            }
        }
        return mediaInformation;
    }

    @Override
    public long getPlayerId() {
        return mPlayerId;
    }

    public PlayerStatus getPlayerStatus() {
        mPlayerLock.lock();
        try {
            return JPlayer.getPlayStatus(mPlayerId);
        } finally {
            mPlayerLock.unlock();
        }
    }

    @Override
    public int getPropertyRotate() {
        return mPropertyRotate;
    }


    public boolean getRecordingState() {
        return isRecording;
    }

    @Override
    public int getRenderMode() {
        return mRenderMode;
    }

    protected  Matrix getTransformMatrix(View view) {
        float scaleX, scaleY;
        // Only the case where both sizes are 0 is rejected. A size-change message with a height of
        // 0 would still reach the division below.
        if (videoWidth == 0 && videoHeight == 0) {
            return null;
        }

        float videoAspectRatio = (float)videoWidth / (float)videoHeight;
        int rotation = mPropertyRotate;
        float surfaceX = mSurfaceX;
        float surfaceY = mSurfaceY;
        int actualWidth = mSurfaceWidth;
        int actualHeight = mSurfaceHeight;

        if (view != null && (actualWidth <= 0 || actualHeight <= 0)) {
            //未设置surface尺寸时使用view的尺寸
            actualWidth = view.getWidth();
            actualHeight = view.getHeight();
        }
        // A 90 or 270 degree rotation lays the video sideways. The aspect ratio is inverted and
        // the target sides are swapped so the fit is computed in the rotated frame.
        if (rotation == 90 || rotation == 270) {
            videoAspectRatio = 1.0f / videoAspectRatio;
            int temp = actualHeight;
            actualHeight = actualWidth;
            actualWidth = temp;
        }
        float w = actualWidth;
        float h = actualHeight;

        // Mode 0 fits the whole video inside the target, and mode 1 fills the target and crops the
        // overflow. Any other mode leaves w and h at the full target, which stretches the video.
        // Fit example: a 1080x1920 target with 1920x1080 video gives h = 1080/1.778 + 0.5, which
        // is 608 after truncation. The preview rect is then centered with its top at (1920-608)/2
        // = 656. Fill example: the same input gives w = 3413, with its left edge at (1080-3413)/2
        // = -1166.5.
        switch (mRenderMode) {
            case 0: { // 等比适应
                if (w <= h * videoAspectRatio) { // w/h <= videoAspectRatio
                    h = (int) (w / videoAspectRatio + 0.5f);
                } else { // w/h > videoAspectRatio
                    w = (int) (h * videoAspectRatio + 0.5f);
                }
                break;
            }
            case 1: { // 等比填充
                if (w >= h * videoAspectRatio) { // w/h >= videoAspectRatio
                    h = (int) (w / videoAspectRatio + 0.5f);
                } else { // w/h < videoAspectRatio
                    w = (int) (h * videoAspectRatio + 0.5f);
                }
                break;
            }
        }

        RectF surfaceDimensions = new RectF(surfaceX, surfaceY, actualWidth, actualHeight);
        RectF previewRect = new RectF(surfaceX + (surfaceDimensions.width() - w) / 2, surfaceY + (surfaceDimensions.height() - h) / 2,
                surfaceX + (surfaceDimensions.width() - w) / 2 + w, surfaceY + (surfaceDimensions.height() - h) / 2 + h);
        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer getTransformMatrix previewRect [%f, %f, %f, %f]", surfaceDimensions.left, surfaceDimensions.top,
                surfaceDimensions.right, surfaceDimensions.bottom);

        PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer getTransformMatrix surfaceDimensions [%f, %f, %f, %f]", previewRect.left, previewRect.top,
                previewRect.right, previewRect.bottom);

        // The larger of the two video-to-surface ratios is used so that both axes share one scale
        // factor.
        scaleX = (float) videoWidth / surfaceDimensions.width();
        scaleY = (float) videoHeight / surfaceDimensions.height();
        float scale = Math.max(scaleX, scaleY);
        try {
            Matrix matrix = new Matrix();
            if (view != null) {
                Matrix rawMatrix = view.getMatrix();
                if (rawMatrix != null) {
                    PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer getTransformMatrix rawMatrix=" + rawMatrix);
                    matrix.set(rawMatrix);
                }
            }
            matrix.setRectToRect(surfaceDimensions, previewRect, Matrix.ScaleToFit.FILL);
            matrix.postScale(scale, scale);
            // Rotation is applied last, about the surface center, so the fitted and scaled rect
            // turns in place.
            matrix.postRotate(rotation, surfaceDimensions.centerX(), surfaceDimensions.centerY());
            PlayerLogger.d("QHVCPlayer", mObjTag, "QHVCPlayer getTransformMatrix " + matrix);
            return matrix;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getUserRotate() {
        return mUserRotate;
    }

    @Override
    public float getVolume() {
        mPlayerLock.lock();
        try {
            if (mPlayerId == 0) {
                // Returns -1 as a sentinel when there is no native player or control.
                return -1f;
            }

            if (mPlayerControl == null) {
                return -1f;
            }

            return mPlayerControl.getVolume();
        } finally {
            mPlayerLock.unlock();
        }
    }

    @Override
    public boolean isMute() {
        return mMute;
    }

    @Override
    public boolean isPaused() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "isPaused");
        return mCurrentState == 4;
    }

    @Override
    public boolean isPlaying() {
        PlayerLogger.d("QHVCPlayer", mObjTag, "isPlaying");
        return mCurrentState == 3;
    }

    /**
     * 判断是否使用硬编码录制
     */
    public boolean isUseHdRedord(int width,int heigth){

        // Returns false when no settings have been applied. Otherwise hardware recording needs at
        // least 360x640 in either orientation. Decoder mode 11 skips the size check.
        if(mPlayerSettings==null)
            return false;

        int blacklistSupport = GPWebrtcSettings.getInstance().getEnableLiveHwEncodeH264();
        int use_hw_record = mPlayerSettings.getUse_hw_record();
        boolean sizeFit = false;
        if (( width >= 360 && heigth >= 640 ) || (heigth >= 360 && width >= 640)) {
            sizeFit = true;
        }


        PlayerLogger.i("QHVCPlayer", mObjTag, "use_hw_record=" + use_hw_record + " --blackListSupport: " + blacklistSupport + "-- Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT+"--sizeFit:"+sizeFit+"--width:"+width+"--heigth:"+heigth);

        if (getDecoderMode() == 11) {
            return (use_hw_record != 0 && blacklistSupport != 0);
        } else {
            return (use_hw_record != 0  && blacklistSupport != 0 && sizeFit);
        }
    }


    /**
     * 直播刷新接口
     * @return 错误码
     */
    public int liveFlushBuffer() {
        // Flushing is refused with 1007 in states -1, 0, 1 and 5. It is also refused when no
        // control exists.
        if ((mCurrentState == -1)
                || (mCurrentState == 0)
                || (mCurrentState == 1)
                || (mCurrentState == 5)) {
            PlayerLogger.e("QHVCPlayer", mObjTag, "[liveFlushBuffer] invalid status = " + mCurrentState);
            return 1007;
        }

        boolean result = false;
        mPlayerLock.lock();
        try {
            if (mPlayerControl != null) {
                mIsSeek = true;
                // State 6 is moved back to 3 so that a flush after completion continues as
                // playing. onPlayerMsg also stops filtering -996 once the state leaves 6.
                if (mCurrentState == 6) {
                    setCurState(3);
                }
                isPlayComplete = false;
                if (mSurfaceTextureEGLSurface != null) {
                    // Seeking and the MediaCodec flush notice run under the GL thread manager's
                    // monitor, so rendering cannot interleave with the decoder flush.
                    synchronized (mSurfaceTextureEGLSurface.getGLThreadManager()) {
                        int seekReturn = mPlayerControl.seekTo(0, true);
                        PlayerLogger.i("QHVCPlayer", mObjTag,
                                "liveFlushBuffer seekReturn="
                                        + seekReturn);
                        mSurfaceTextureEGLSurface.notifyMediaCodecFlush();
                    }
                } else {
                    int seekReturn = mPlayerControl.seekTo(0, true);
                    PlayerLogger.i("QHVCPlayer", mObjTag,
                            "mSurfaceTextureEGLSurface == null liveFlushBuffer seekReturn="
                                    + seekReturn);
                }
                result = true;
            }
        } finally {
            mPlayerLock.unlock();
        }

        // The stat report and the resolution-switch stop run only after mPlayerLock is released,
        // so they do not hold the player lock.
        if (result) {
            if (mPlayMonitor != null) {
                mPlayMonitor.stat(6, 0, 0, null);
            }
            switchResolutionStopInternal(-4);
        }

        return result ? 0 : 1007;
    }

    @Override
    public void onCustomizeSeiMeta(long player, byte[] uuid, byte[] data) {
        PlayerLogger.d("QHVCPlayer", mObjTag, "onCustomizeSeiMeta playerId=" + player
                + " uuid_len=" + (uuid != null ? uuid.length : 0)
                + " data_len=" + (data != null ? data.length : 0));

        // Only the buffer lengths are logged, with null counted as 0. The data itself goes to the
        // listener unchanged.
        mListenerInfo.onCustomizeSeiMetaSafeCall(uuid, data);
    }

    @Override
    public void onDelayCallBack(long playerId, long delayInMs, long networkCost, long decodeCost) {
        PlayerLogger.d("QHVCPlayer", mObjTag, "onDelayCallBack playerId=" + playerId);
        if (delayCallBackListener != null) {
            delayCallBackListener.onDelay(delayInMs, networkCost, decodeCost);
        }
    }

    @Override
    public void onFrameDataCallBack(long playerId, int format, int width, int height, byte[] data) {
        PlayerLogger.d("QHVCPlayer", mObjTag, "onFrameDataCallBack------------------------------- playerId=" + playerId);
        if (dataCallBackListener != null) {
            dataCallBackListener.OnFrameDataCallBack(format, width, height, data);
        }
    }

    @Override
    public void onMessage(long playerId, int msgType, int what, int extra, int data1, long data2, long pts) {
        // Only what == 1 with a bound AAC buffer is handled. That buffer is handed to the listener
        // and the recorder with data1 as its length.
        if (1 == what && null != this.mAACByteBuffer) {
            mListenerInfo.onAudioFrameDataSafeCall(msgType, extra, data1, this.mAACByteBuffer, pts);

            // Created once and refilled on every frame, so the recorder always receives the
            // current channel count, bit depth and sample rate.
            if (mAudioInfo == null) {
                mAudioInfo = new AudioInfo();
            }

            try{
                if(null != mPlayerControl) {
                    mPlayerControl.getAudioInfo(playerId, mAudioInfo);
                }

                /**直播流录制*/
                if(null != mRecorderSDK) {
                    mRecorderSDK.writeAudioData(this.mAACByteBuffer, data1, pts, mAudioInfo.getChannel(),
                            mAudioInfo.getBitsPerSample(), mAudioInfo.getSampleRate());
                }
            }catch (Exception e){
                PlayerLogger.d("QHVCPlayer", mObjTag, "audio aac data callback. e = " + e.getMessage());
            }

        }

    }

    @Override
    public long onPacketCallBack(long playerId, long para1, long packet) {
        if (null != mListenerInfo && null != mListenerInfo.onPacketListener) {
            return mListenerInfo.onPacketListener.onPacket(getHandle(), para1, packet);
        }
        // With no packet listener, the native packet is returned unchanged.
        return packet;
    }

    @Override
    public void onPerfStatCallBack(long playerId, long avgDelay, long maxDelay, long avgDecodeDelay, long deviaoDelay) {
        PlayerLogger.d("QHVCPlayer", mObjTag, "onPerfStatCallBack playerId=" + playerId);
        if (mListenerInfo != null && mListenerInfo.perfStatListener != null) {
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("avg_delay", avgDelay);
            properties.put("max_delay", maxDelay);
            properties.put("avg_decoder_delay", avgDecodeDelay);
            properties.put("avg_render_delay", deviaoDelay);
            properties.put("decode_mode", mDecodeMode);

            // decode_name is added only in mode 11, and only when the codec name is not empty.
            if (mPlayerControl != null && mPlayerId != 0 && mDecodeMode == 11) {
                MediaInformation info = new MediaInformation();
                mPlayerControl.getMediaInformation(mPlayerId, info);
                String decoder_name = info.getHwCodecName();
                if (!TextUtils.isEmpty(decoder_name)) {
                    properties.put("decode_name", decoder_name);
                }
            }

            mListenerInfo.onPerfStatSafeCall(properties);
        }
    }

    @Override
    public void onPlayerMsg(long playerId, int msgId, long param1, long param2, int user) {
        boolean need_deal_msg = true;
        // -999 is ignored unless the state is 2, and -996 is ignored while the state is 6.
        if (msgId == -999 && mCurrentState != 2) {
            need_deal_msg = false;
        }
        if (msgId == -996 && mCurrentState == 6) {
            need_deal_msg = false;
        }

        // 10: JPLAYER_MSG_START_SUCCESS
        if (msgId == 10) {
            PlayerLogger.i("QHVCPlayer", mObjTag, "onPlayerMsg JPLAYER_MSG_START_SUCCESS");
        }

        if (need_deal_msg) {
            // mHandlerLock keeps mEventHandler stable while messages are posted to it.
            mHandlerLock.lock();
            try {
                if (mEventHandler != null) {
                    // -991: JPLAYER_MSG_VIDEO_SAR, -995: JPLAYER_MSG_VIDEO_SIZE_CHANGE
                    if (msgId == -991) {
                        mSarNum = (int)param1;
                        mSarDen = (int)param2;
                        PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEO_SAR mSarNum=" + mSarNum + " mSarDen=" + mSarDen);
                    } else if (msgId == -995) {
                        videoWidth = (int)param1;
                        videoHeight = (int)param2;
                        if (mSurfaceTextureEGLSurface != null) {
                            // The EGL surface receives the native size before the aspect
                            // correction below.
                            mSurfaceTextureEGLSurface.setVideoWxH(videoWidth, (int)param2);
                        }

                        PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEO_SIZE_CHANGE videoWidth=" + videoWidth + " videoHeight=" + videoHeight);
                        // 按像素宽高比修正视频宽度
                        if (mSarNum > 0 && mSarDen > 0) {
                            videoWidth = videoWidth * mSarNum / mSarDen;
                        }

                        // 100: MSG_PLAYER_NOTIFY
                        Message msg = mEventHandler.obtainMessage(100, new PlayerMsg(playerId, msgId, videoWidth, videoHeight, user));
                        // Size changes jump ahead of messages already queued, so the handler sees
                        // the new size before any earlier queued message.
                        mEventHandler.sendMessageAtFrontOfQueue(msg);
                        PlayerLogger.i("QHVCPlayer", mObjTag, "JPLAYER_MSG_VIDEO_SIZE_CHANGE end videoWidth=" + videoWidth + " videoHeight=" + videoHeight);
                    } else {
                        if (msgId == 10) {
                            PlayerLogger.i("QHVCPlayer", mObjTag, "onPlayerMsg JPLAYER_MSG_START_SUCCESS MSG_PLAYER_NOTIFY");
                        }

                        mEventHandler.obtainMessage(100, new PlayerMsg(playerId, msgId, param1, param2, user)).sendToTarget();
                    }
                } else {
                    PlayerLogger.w("QHVCPlayer", mObjTag, "event handler is null. filter msg. playerId="
                            + playerId + " command=" + msgId + " para1=" + param1 + " para2=" + param2 + " user=" + user);
                }
            } finally {
                mHandlerLock.unlock();
            }
        }
    }
}
