/*
 * Java front to native player libraries through JNI methods. init takes the PlayerCallback that
 * native code reports through and returns an int; most other calls take an int instance naming the
 * player they act on, while open and setSession take none.
 */
package com.qihoo.jia.play.jinbase;

public class JPlayer {
    public native int init(final PlayerCallback callback);
    public native void setAudioDecode(int instance, int depth, int channel);
    public native void setAudioEncode(int instance, int depth, int channel, int codec);
    public native void setAudioEncodeWithBitrate(int instance, int depth, int channel, int codec, int bitrate);

    public native void open(String url, String userId, String token, String param, String key, int channelId, int record);

    public native void startLive(int instance);
    public native void startRecord(int instance, long time);
    public native boolean beginRecord(int instance, String fullname);
    public native long stopRecord(int instance);
    public native void stop(int instance);
    public native void close(int instance);

    public native boolean snapshot(int instance, String fullname);

    public native long getPlayPos(int instance);
    public native int setPlayPos(int instance, long pos);

    public native void setMute(int instance, boolean mute);
    public native void sendMessage(int instance, String message);
    public native void sendStream(int instance, long pts, int type, boolean is_keyframe, byte[] data, int length,long posinfile);
    public native int getRelayInfo(int instance);
    public native int getUploadSpeed(int instance);

    public native int getLastError(int instance);

    public native void setSession(String uniqueid, String cameraid, String devid, String initurl, String usefor, int channelid, int sessionid);
    public native long setStreamMode(int instance, int rawdata);

    static {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("jplayer");
        System.loadLibrary("playerjni");
    }
}
