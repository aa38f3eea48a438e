package com.qihoo.videocloud;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.config.JInstanceSetting;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.JStatInfo;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.model.QualityEffect;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the video-cloud SDK's advanced player interface: the methods that
 * {@link QHVCPlayer} implements, and the audio, SEI, network, recording, snapshot and
 * resolution-switch listener types that the app registers on it.
 */
public interface IQHVCPlayerAdvanced extends IQHVCPlayer {

    interface OnAudioPCMListener {
        void onAudioPCM(int handle, int codecType, ByteBuffer data, long time, int channels, int sampleRate, int bitsPerSample);
    }

    interface OnAudioVolumeListener {
        void onAudioVolume(int handle, int volume);
    }

    interface OnSeiMetaListener {
        void onSeiMeta(int handle, long seiType, byte[] data);
    }

    interface OnCustomizeSeiMetaListener {
        void onCustomizeSeiMeta(int handle, byte[] seiMetaData, byte[] uuid);
    }

    interface OnTransferSeiDecodeListener {
        void onTransferSeiDecode(int handle, String uuid, ByteBuffer data, int length, boolean reliable);
    }

    interface OnPlayerNetStatsListener {
        void onPlayerNetStats(int handle, long cdnBytes, long cdnNetSpeed, long downloadSpeed, long playPos,
                              long bufferPos, long bufferDuration, long videoCacheFrames, long audioCacheFrames,
                              long videoCacheDuration);
    }

    interface DataCallBackListener {
        void OnFrameDataCallBack(int type, int width, int height, byte[] data);
    }

    interface DelayListener {
        void onDelay(long delayInMs, long networkCost, long decodeCost);
    }

    interface PerfStatListener {
        void onPerfStat(Map perfDict, int handle);
    }

    interface OnPacketListener {
        long onPacket(int handle, long para1, long packet);
    }

    interface OnRecordListener {
        void onRecordFailed(int errCode);

        void onRecordSuccess();
    }

    interface OnUserDefinedDataListener {
        void onUserDefinedData(int handle, byte[] data);
    }

    interface QHVCSnapshotListener {
        void onError(int errCode, String errMsg);

        void onSuccess(Bitmap bitmap);
    }

    interface QHVCSwitchResolutionListener {
        void onPrepare();

        void onStart();

        void onSuccess(int index, String source);

        void onError(int errCode, String errMsg);
    }

    interface SurfaceRenderListener extends SurfaceTextureEGLSurface.SurfaceTextureRenderListener {
    }

    int addToGroup(int groupId);
    void clearQualityFilters();
    int disableRender(boolean inBackground);
    int enableBufferingLogic(boolean enable);
    void enableUndistort(boolean isEnable);
    List<QualityEffect> getAllQualityFilters();
    long getCacheDuration();
    int getCurrentPosition();
    List<QualityEffect> getCurrentQualityFilters();
    long getCurrentStreamTime();
    int getDecoderMode();
    int getDuration();
    long getLiveCurrentTimestamp();
    Map<String, Object> getMediaInformation();
    long getPlayerId();
    int getPropertyRotate();
    int getRenderMode();
    int getUserRotate();
    float getVolume();
    boolean isMute();
    boolean isPaused();
    boolean isPlaying();
    int pause();
    int prepareAsync();
    int registerTransferSei(String strUUID, int i_seiType);
    void release();
    void removeQualityFilter(int effectType);
    int seekTo(int msec);
    void setAudioIdleSpeed(float rate);
    void setControlParameter(String jsonStr);
    int setDataSource(int playType, String sn, String channelId, String sign, Map<String, Object> cloudCtrolMap);
    void setDisplay(ILiveCloudDisplay display);
    void setFilterValues(float brightness, float contrast, float saturation);
    int setFontConfig(String fontConfig);
    void setInstanceSetting(JInstanceSetting setting);
    int setMute(boolean mute);
    void setOnCompletionListener(OnCompletionListener completionListener);
    void setOnPreparedListener(OnPreparedListener preparedListener);
    void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener);
    void setOnInfoListener(OnInfoListener infoListener);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener videoSizeChangedListener);
    void setOnErrorListener(OnErrorListener errorListener);
    void setOnSeekCompleteListener(OnSeekCompleteListener seekCompleteListener);
    void setOnAudioPCMListener(OnAudioPCMListener onAudioPCMListener);
    int setOnAudioVolumeListener(OnAudioVolumeListener listener, long period);
    void setOnFrameDateCallBack(int width,int height,int fps, Map<String, Object> option, DataCallBackListener datacallbacklistener);
    void setOnDelayListener(int report_interval_ms,DelayListener delaycallbacklistener);
    void setOnPerfStatListener(int nSecond, PerfStatListener perfstatlistener);
    int setPlayBackRate(float rate);
    void setQualityFilter(QualityEffect effect);
    void setScreenOnWhilePlaying(boolean screenOn);
    void setStatInfo(JStatInfo info);
    void setStatDevice(String device);
    int setResolutionAdapt(boolean isAdapt, QHVCSwitchResolutionListener listener);
    void setOnTransferSeiDecodeListener(OnTransferSeiDecodeListener listener);
    void setOnCodecSwitchListener(OnCodecSwitchListener listener);
    void setOnRealBufferingEventListener(OnRealBufferingEventListener listener);
    void setOnBufferingEventListener(OnBufferingEventListener listener);
    int setSubtitles(String[] subtitles, int offsetms);
    void setOnPacketListener(OnPacketListener onPacketListener);
    void setOnUserDefinedDataListener(OnUserDefinedDataListener listener);
    void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener);
    void setOnCustomizeSeiMetaListener(OnCustomizeSeiMetaListener listener);
    void setOnSeiMetaListener(OnSeiMetaListener listener);
    void setOnProgressChangeListener(onProgressChangeListener onProgressChangeListener);
    void setSurface(String from, SurfaceTexture surfaceTextureCheck);
    void setSurfaceRenderListener(SurfaceRenderListener listener);
    int setSurfaceViewport(int x, int y, int width, int height);
    int setSuspend(boolean suspend);
    void setUndistorType(int type, Map<Integer, Integer> angles);
    void setUserRotate(int mode);
    int setVolume(float volume);
    boolean snapshot(String fileName);
    int start();
    int startRecorder(String filePath, String fmt, RecordConfig config, IQHVCPlayerAdvanced.OnRecordListener listener);
    int stop(int flag);
    int stopRecorder();
    void switchResolution(int resolution, QHVCSwitchResolutionListener listener);
    int switchResolutionStop(String type);
    int switchSubtitles(int index);
    void useQualityFilter(boolean b);
    void useSwapSurface(boolean b);
    int writeStream(long id, int type, long data, int length, long timestamp, long duration, int stream_index, long pts);
    int seekTo(int msec, boolean accurate);
    int setDataSource(int filetype, String url, String appid, String appsign, Map<String, Object> headers, String playUrl, int handleType);
    boolean snapshot(IQHVCPlayerAdvanced.QHVCSnapshotListener listener);
    int setDataSource(int playType, String sn, String channelId);
    int setDataSource(int playType, String sn, String channelId, Map<String, Object> options);
    int setDataSource(int playType, String[] rid, String[] sn, int defaultIndex, String channelId, String sign, Map<String, Object> options);
    int stop();
    boolean isSystemMediaPlayer();
}
