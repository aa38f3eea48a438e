package com.qihoo.livecloud.hostin.sdk.agora.videorender;

import io.agora.base.VideoFrame;

/**
 * Receives each frame decoded for a remote user, tagged with its channel and uid.
 */
public interface RemoteVideoFrameObserver {
    /**
     * Called with each video frame received from a remote user.
     * @param channelId The channel name.
     * @param uid The ID of the user who sends the current video frame.
     * @param videoFrame The received video frame.
     */
    boolean onRenderVideoFrame(String channelId, int uid, VideoFrame videoFrame);
}
