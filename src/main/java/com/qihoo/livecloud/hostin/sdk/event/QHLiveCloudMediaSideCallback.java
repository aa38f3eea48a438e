package com.qihoo.livecloud.hostin.sdk.event;

/**
 * Gets the media side information that a peer sends along its stream: the peer's uid, the payload
 * without its framing, and the time stamp the engine gives it (0 when it gives none).
 */
public interface QHLiveCloudMediaSideCallback {
    void onRecvMediaSideInfo(String uid, byte[] content, long timeStamp);
}
