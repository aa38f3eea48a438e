package com.qihoo.livecloud.recorder.logUtil;

import com.qihoo.livecloud.tools.Logger;

/**
 * Stand-in for the live-cloud recorder SDK's log (the SDK is not served by any registry). Its lines
 * go through the SDK's common log {@link Logger} (d/i/e, to the system log).
 */
public class RecorderLogger extends Logger {
}
