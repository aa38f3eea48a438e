package com.qihoo.videocloud.api;

/**
 * Stand-in for the SDK's network (P2P) module. Only its log-level constant is here; the player
 * looks its P2P methods up by reflection and, finding none, goes without P2P.
 */
public class QHVCNet {
    public static final int QHVC_NET_LOG_LEVEL_NONE = 0;
}
