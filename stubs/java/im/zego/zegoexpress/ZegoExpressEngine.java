// Stand-in for the Zego Express SDK (no registry serves it): the engine's native core is not in the
// build, so createEngine creates no engine and answers null (getEngine too), as the other RTC SDKs'
// creates fail without theirs; the log and engine settings given before it are kept, and
// destroyEngine reports its completion at once.
package im.zego.zegoexpress;

import android.graphics.SurfaceTexture;

import im.zego.zegoexpress.callback.IZegoAudioDataHandler;
import im.zego.zegoexpress.callback.IZegoCustomVideoCaptureHandler;
import im.zego.zegoexpress.callback.IZegoDestroyCompletionCallback;
import im.zego.zegoexpress.callback.IZegoEventHandler;
import im.zego.zegoexpress.callback.IZegoPublisherUpdateCdnUrlCallback;
import im.zego.zegoexpress.callback.IZegoRoomLoginCallback;
import im.zego.zegoexpress.constants.ZegoOrientation;
import im.zego.zegoexpress.constants.ZegoReverbPreset;
import im.zego.zegoexpress.constants.ZegoVideoCodecID;
import im.zego.zegoexpress.entity.ZegoAudioConfig;
import im.zego.zegoexpress.entity.ZegoAudioFrameParam;
import im.zego.zegoexpress.entity.ZegoCanvas;
import im.zego.zegoexpress.entity.ZegoCustomVideoCaptureConfig;
import im.zego.zegoexpress.entity.ZegoEngineConfig;
import im.zego.zegoexpress.entity.ZegoEngineProfile;
import im.zego.zegoexpress.entity.ZegoLogConfig;
import im.zego.zegoexpress.entity.ZegoPlayerConfig;
import im.zego.zegoexpress.entity.ZegoRoomConfig;
import im.zego.zegoexpress.entity.ZegoSEIConfig;
import im.zego.zegoexpress.entity.ZegoSoundLevelConfig;
import im.zego.zegoexpress.entity.ZegoUser;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

import java.util.HashMap;

public final class ZegoExpressEngine {
    private static ZegoLogConfig logConfig;
    private static final HashMap<String, String> advancedConfig = new HashMap<>();

    private ZegoExpressEngine() {
    }

    public static void setLogConfig(ZegoLogConfig config) {
        logConfig = config;
    }

    public static void setEngineConfig(ZegoEngineConfig config) {
        if (config != null) {
            advancedConfig.putAll(config.advancedConfig);
        }
    }

    public static ZegoExpressEngine createEngine(ZegoEngineProfile profile, IZegoEventHandler eventHandler) {
        return null;
    }

    public static ZegoExpressEngine getEngine() {
        return null;
    }

    public static void destroyEngine(IZegoDestroyCompletionCallback callback) {
        if (callback != null) {
            callback.onDestroyCompletion();
        }
    }

    public void enableHardwareDecoder(boolean enable) {
    }

    public void enableHardwareEncoder(boolean enable) {
    }

    public boolean isVideoEncoderSupported(ZegoVideoCodecID codecID) {
        return false;
    }

    public void setSEIConfig(ZegoSEIConfig config) {
    }

    public void sendSEI(byte[] data) {
    }

    public void enableCustomVideoCapture(boolean enable, ZegoCustomVideoCaptureConfig config) {
    }

    public void setCustomVideoCaptureHandler(IZegoCustomVideoCaptureHandler handler) {
    }

    public SurfaceTexture getCustomVideoCaptureSurfaceTexture() {
        return null;
    }

    public void enableAEC(boolean enable) {
    }

    public void enableANS(boolean enable) {
    }

    public void enableAGC(boolean enable) {
    }

    public void setAudioConfig(ZegoAudioConfig config) {
    }

    public void setVideoConfig(ZegoVideoConfig config) {
    }

    public void setAppOrientation(ZegoOrientation orientation) {
    }

    public void startAudioSpectrumMonitor(int millisecond) {
    }

    public void stopAudioSpectrumMonitor() {
    }

    public void startSoundLevelMonitor(ZegoSoundLevelConfig config) {
    }

    public void stopSoundLevelMonitor() {
    }

    public void startAudioDataObserver(int bitmask, ZegoAudioFrameParam param) {
    }

    public void setAudioDataHandler(IZegoAudioDataHandler handler) {
    }

    public void setCaptureVolume(int volume) {
    }

    public void mutePublishStreamAudio(boolean mute) {
    }

    public void enableCamera(boolean enable) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void loginRoom(String roomID, ZegoUser user, ZegoRoomConfig config, IZegoRoomLoginCallback callback) {
    }

    public void logoutRoom() {
    }

    public void startPublishingStream(String streamID) {
    }

    public void stopPublishingStream() {
    }

    public void addPublishCdnUrl(String streamID, String targetURL, IZegoPublisherUpdateCdnUrlCallback callback) {
    }

    public void removePublishCdnUrl(String streamID, String targetURL, IZegoPublisherUpdateCdnUrlCallback callback) {
    }

    public void startPlayingStream(String streamID, ZegoCanvas canvas, ZegoPlayerConfig config) {
    }

    public void stopPlayingStream(String streamID) {
    }

    public void mutePlayStreamAudio(String streamID, boolean mute) {
    }

    public void mutePlayStreamVideo(String streamID, boolean mute) {
    }

    public void muteAllPlayStreamAudio(boolean mute) {
    }

    public void enableHeadphoneMonitor(boolean enable) {
    }

    public void setHeadphoneMonitorVolume(int volume) {
    }

    public void setReverbPreset(ZegoReverbPreset preset) {
    }

    public ZegoMediaPlayer createMediaPlayer() {
        return null;
    }
}
