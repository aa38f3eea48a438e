package com.bralefen.agoragame;

/**
 * Told by the room's H5 game layer when its game engine joins or leaves a channel.
 */
public interface AgoraGameListener {
    void onJoinChannel(String channel);

    void onLeaveChannel(String channel);
}
