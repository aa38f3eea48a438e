package com.qihoo.livecloud.play;

import android.content.Context;
import android.view.Surface;

import com.qihoo.livecloud.config.JInstanceSetting;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.utils.JStatInfo;
import com.qihoo.livecloud.utils.JTranserSEIUIDecodeNotify;
import com.qihoo.videocloud.model.MediaInformation;

import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Stand-in for the player SDK's control of one native player. The native core is not in the
 * build: the ids, settings, mute and volume given to it are kept, but no player opens (the open
 * calls answer 0, no player id), native queries answer 0 or an empty value and native commands
 * answer -1. The callback is never called.
 */
public class PlayerControl {

    private static Context sAppContext;

    private String uid;
    private String cid;
    private String sn;
    private String sid;
    private long playerId;
    private long entryTime;
    private int streamType;
    private int playMode;
    private int transport;
    private boolean mute;
    private float volume = 1f;
    private boolean inBackground;
    private boolean suspend;
    private float playBackRate = 1f;
    private PlayerCallback callback;
    private PlayerSettings settings;
    private JInstanceSetting instanceSetting;

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The native library's version; none is loaded in this build. */
    public static String getNativeVersion() {
        return "";
    }

    public static void setAppContext(Context context) {
        sAppContext = context != null ? context.getApplicationContext() : null;
    }

    public void setUid(String uid) { this.uid = uid; }

    public void setCid(String cid) { this.cid = cid; }

    public void setSN(String sn) { this.sn = sn; }

    public void setSid(String sid) { this.sid = sid; }

    public void setPlayerId(long playerId) { this.playerId = playerId; }

    public void setEntryTime(long entryTime) { this.entryTime = entryTime; }

    public void setStreamType(int streamType) { this.streamType = streamType; }

    public void setPlayMode(int playMode) { this.playMode = playMode; }

    public void setTransport(int transport) { this.transport = transport; }

    public void setCallback(PlayerCallback callback) { this.callback = callback; }

    public void playerSetting(PlayerSettings settings) { this.settings = settings; }

    public void setInstanceSetting(JInstanceSetting setting) { this.instanceSetting = setting; }

    public void setMute(boolean mute) { this.mute = mute; }

    public void setVolume(float volume) { this.volume = volume; }

    public float getVolume() { return volume; }

    public void setInBackground(boolean inBackground) { this.inBackground = inBackground; }

    public void setSuspend(boolean suspend) { this.suspend = suspend; }

    public void setPlayBackRate(float rate) { this.playBackRate = rate; }

    public void SetStatDevice(String device) { }

    public void StatStart(JStatInfo info) { }

    public long openLivePlayer(int type, int flag, int isHevc, Map<String, Object> extras) { return 0; }

    public long openHls(String url, int type, int flag, boolean hevc, int mode) { return 0; }

    public long openVideoUrl(String url) { return 0; }

    public void startLive(Map<String, Object> extras) { }

    public void close(int flag) { }

    public int pause(int flag) { return -1; }

    public int seekTo(int msec, boolean accurate) { return -1; }

    public void playSound() { }

    public int getPosition() { return 0; }

    public long getPosition(boolean live) { return 0; }

    public long getCacheDuration() { return 0; }

    public long getcurrentstreamtime() { return 0; }

    public int getAVSync(long playerId) { return 0; }

    public int getAudioVolumeHeight() { return 0; }

    public int getAudioInfo(long playerId, AudioInfo info) { return -1; }

    public int getMediaInformation(long playerId, MediaInformation info) { return -1; }

    public int getUseHwDecoder() { return 0; }

    public String getHwDecoderName() { return ""; }

    public int getUseQy265dec(long playerId) { return 0; }

    public int getUseLent265dec(long playerId) { return 0; }

    public void setUseHwDecoderPriority(int useHwDecode, int hwDecodeType, String packageName) { }

    public void setUseQy265dec(long playerId, int use) { }

    public void setUseLent265dec(long playerId, int use) { }

    public void setUseLent265SoPath(long playerId, String path) { }

    public void setAdapterDecoderFlag(long playerId, int flag) { }

    public void setShared(long playerId, int shared, String key, long value) { }

    public void setDecryptKey(long playerId, String key, int type) { }

    public void setHttpHeader(long playerId, String header) { }

    public void setReferer(long playerId, String referer) { }

    public void setPreviewDuration(long playerId, int duration) { }

    public void enableAnalyzeSei(long playerId, int enable, int type, int flag) { }

    public void enableBufferingLogic(long playerId, int enable) { }

    public void addToGroup(int groupId) { }

    public void setAudioIdleSpeed(float rate) { }

    public void setSurface(String from, long playerId, Surface surface) { }

    public int setTransferSEIDecodeCb(long playerId, JTranserSEIUIDecodeNotify notify) { return -1; }

    public int registerTransferSEI(long playerId, String uuid, int seiType) { return -1; }

    public int stopCache(long[] param, int flag) { return -1; }

    public int resumeCache() { return -1; }

    public void startRecordAAC(ByteBuffer buffer, int size, long pts) { }

    public void stopRecordAAC() { }

    public int initRecorder(String filePath, String fmt, RecordConfig config) { return -1; }

    public int startRecorder() { return -1; }

    public int stopRecorder() { return -1; }

    public int writeStream(long id, int type, long data, int length, long timestamp, long duration, int streamIndex, long pts) {
        return -1;
    }
}
