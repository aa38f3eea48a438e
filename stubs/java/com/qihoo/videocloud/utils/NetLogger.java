package com.qihoo.videocloud.utils;

import com.qihoo.livecloud.tools.Logger;

/**
 * Stand-in for the video-cloud SDK's network log (the SDK is not served by any registry). Its
 * lines go through the SDK's common log {@link Logger} (v/d/i/w/e, to the system log).
 */
public class NetLogger extends Logger {
}
