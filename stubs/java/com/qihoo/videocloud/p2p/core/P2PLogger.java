package com.qihoo.videocloud.p2p.core;

import com.qihoo.livecloud.tools.Logger;

/**
 * Stand-in for the video-cloud SDK's peer-to-peer log (the SDK is not served by any registry).
 * Its lines go through the SDK's common log {@link Logger} (v/d/i/w/e, to the system log).
 */
public class P2PLogger extends Logger {
}
