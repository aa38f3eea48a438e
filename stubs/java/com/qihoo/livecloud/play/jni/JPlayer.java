package com.qihoo.livecloud.play.jni;

import android.view.Surface;

import com.qihoo.livecloud.config.PlayerGlobalSetting;
import com.qihoo.videocloud.model.PlayerStatus;

import java.util.Map;

/**
 * Stand-in for the player SDK's static native entry points. The native core is not in the build:
 * the global init answers -1, nothing is preloaded or drawn, and a player's status is empty.
 */
public class JPlayer {

    public static int GlobalSettingInit(PlayerGlobalSetting setting) { return -1; }

    public static void PreloadUrl(String url) { }

    /** Writes a thumbnail of a video file: the core is not in the build, so none is written (-1). */
    public static int genthumb(String videoPath, String jpgPath, int width, int height, int timeMs) { return -1; }

    public static void setSurface(String from, long playerId, Surface surface) { }

    public static void setSurfaceForSoft(String from, long playerId, Surface surface) { }

    public static void setFrameDataCallBack(long playerId, int width, int height, int fps, Map<String, Object> option) { }

    public static void cancelFrameDataCallBack(long playerId) { }

    public static void setDelayCallBack(long playerId, int intervalMs) { }

    public static void setPerfStatCallBack(long playerId, int seconds) { }

    public static void flushLiveDecoder(long playerId) { }

    public static PlayerStatus getPlayStatus(long playerId) { return new PlayerStatus(); }
}
