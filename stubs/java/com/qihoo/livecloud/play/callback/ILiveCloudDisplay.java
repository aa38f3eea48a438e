package com.qihoo.livecloud.play.callback;

/**
 * Stand-in for the live-cloud SDK's display interface: a view that a player draws into, told the
 * player's handle and when to start and stop drawing.
 */
public interface ILiveCloudDisplay {
    void setHandle(long handle);

    void startRender();

    void stopRender();
}
