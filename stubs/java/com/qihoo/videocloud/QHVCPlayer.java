package com.qihoo.videocloud;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.config.JInstanceSetting;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.utils.JStatInfo;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video-cloud SDK's player. The SDK's native decoder is not in the build, so no
 * stream is opened: the player keeps its source, listeners, display, mute and pause state, and
 * prepareAsync and start answer -1 (no native player, id 0) without calling any listener.
 */
public class QHVCPlayer implements IQHVCPlayerAdvanced {
    private static final String TAG = "QHVCPlayer";
    private static final int NO_PLAYER = -1;

    private final Context context;
    private String sn;
    private String channelId;
    private String playUrl;
    private Map<String, Object> options;
    private boolean mute;
    private boolean paused;
    private boolean renderDisabled;
    private boolean released;
    private int entryMode;
    private int groupId;
    private String controlParameter;
    private JStatInfo statInfo;
    private JInstanceSetting instanceSetting;
    private ILiveCloudDisplay display;
    private SurfaceTexture surface;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnBufferingEventListener onBufferingEventListener;
    private onProgressChangeListener onProgressChangeListener;
    private OnAudioPCMListener onAudioPCMListener;
    private OnAudioVolumeListener onAudioVolumeListener;
    private OnSeiMetaListener onSeiMetaListener;
    private OnCustomizeSeiMetaListener onCustomizeSeiMetaListener;
    private OnTransferSeiDecodeListener onTransferSeiDecodeListener;
    private OnPlayerNetStatsListener onPlayerNetStatsListener;
    private SurfaceTextureEGLSurface.GLThreadListener glThreadListener;

    public QHVCPlayer(Context context) {
        this.context = context;
    }

    public int setDataSource(int playType, String sn, String channelId, String sign, Map<String, Object> options) {
        this.sn = sn;
        this.channelId = channelId;
        this.options = options;
        PlayerLogger.i(TAG, "setDataSource sn=" + sn + " playType=" + playType);
        return 0;
    }

    public int setDataSource(int playType, String sn, String channelId, Map<String, Object> options) {
        return setDataSource(playType, sn, channelId, "", options);
    }

    public int setDataSource(int fileType, String url, String appId, String appSign, Map<String, Object> headers,
                             String playUrl, int handleType) {
        this.playUrl = playUrl;
        return setDataSource(fileType, url, appId, appSign, headers);
    }

    public int prepareAsync() {
        PlayerLogger.i(TAG, "prepareAsync sn=" + sn + ": no native player");
        return NO_PLAYER;
    }

    public int start() {
        paused = false;
        return NO_PLAYER;
    }

    public int pause() {
        paused = true;
        return NO_PLAYER;
    }

    public boolean isPaused() {
        return paused;
    }

    public int stop(int flag) {
        return NO_PLAYER;
    }

    public void release() {
        released = true;
        display = null;
        surface = null;
    }

    public int seekTo(int msec) {
        return NO_PLAYER;
    }

    public int setMute(boolean mute) {
        this.mute = mute;
        return 0;
    }

    public int disableRender(boolean inBackground) {
        renderDisabled = inBackground;
        return 0;
    }

    public int addToGroup(int groupId) {
        this.groupId = groupId;
        return 0;
    }

    public void setEntryMode(int mode) {
        entryMode = mode;
    }

    public void setControlParameter(String jsonStr) {
        controlParameter = jsonStr;
    }

    public void setStatInfo(JStatInfo info) {
        statInfo = info;
    }

    public void setInstanceSetting(JInstanceSetting setting) {
        instanceSetting = setting;
    }

    public void setDisplay(ILiveCloudDisplay display) {
        this.display = display;
    }

    public synchronized void setSurface(String from, SurfaceTexture surfaceTexture) {
        surface = surfaceTexture;
    }

    public int setSurfaceViewport(int x, int y, int width, int height) {
        return 0;
    }

    public void setGLThreadListener(SurfaceTextureEGLSurface.GLThreadListener listener) {
        glThreadListener = listener;
    }

    public int registerTransferSei(String strUUID, int seiType) {
        return 0;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public long getCurrentStreamTime() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    public Map<String, Object> getMediaInformation() {
        return new HashMap<>();
    }

    public long getPlayerId() {
        return 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnBufferingEventListener(OnBufferingEventListener listener) {
        onBufferingEventListener = listener;
    }

    public void setOnProgressChangeListener(onProgressChangeListener listener) {
        onProgressChangeListener = listener;
    }

    public void setOnAudioPCMListener(OnAudioPCMListener listener) {
        onAudioPCMListener = listener;
    }

    public int setOnAudioVolumeListener(OnAudioVolumeListener listener, long period) {
        onAudioVolumeListener = listener;
        return 0;
    }

    public void setOnSeiMetaListener(OnSeiMetaListener listener) {
        onSeiMetaListener = listener;
    }

    public void setOnCustomizeSeiMetaListener(OnCustomizeSeiMetaListener listener) {
        onCustomizeSeiMetaListener = listener;
    }

    public void setOnTransferSeiDecodeListener(OnTransferSeiDecodeListener listener) {
        onTransferSeiDecodeListener = listener;
    }

    public void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener) {
        onPlayerNetStatsListener = listener;
    }
}
