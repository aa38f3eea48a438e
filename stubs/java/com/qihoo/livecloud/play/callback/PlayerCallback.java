package com.qihoo.livecloud.play.callback;

/** Stand-in for the player SDK's callback from the native core to a player (never called here). */
public interface PlayerCallback {

    void onMessage(long playerId, int msgType, int what, int extra, int data1, long data2, long pts);

    void onPlayerMsg(long playerId, int msgId, long param1, long param2, int user);

    void onPlayerMsgHandle(long playerId, int command, long para1, long para2, int user);

    void onSeiMeta(long playerId, long seiType, byte[] data, int size);

    void onCustomizeSeiMeta(long playerId, byte[] uuid, byte[] data);

    void onUserDefineData(long playerId, byte[] data, int length);

    void onDelayCallBack(long playerId, long delayInMs, long networkCost, long decodeCost);

    void onPerfStatCallBack(long playerId, long avgDelay, long maxDelay, long avgDecodeDelay, long deviaoDelay);

    void onFrameDataCallBack(long playerId, int format, int width, int height, byte[] data);

    long onPacketCallBack(long playerId, long para1, long packet);

    void onUpdateGPPlayState(long playerId, long nt, long bvt, long bat);

    void onUpdateStatus(long playerId, int vbps, int abps, int vfps, int afps, int fps, int bitrate,
                        int param1, int param2, int ex);
}
