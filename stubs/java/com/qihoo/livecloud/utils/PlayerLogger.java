package com.qihoo.livecloud.utils;

import com.qihoo.livecloud.tools.Logger;

/**
 * Stand-in for the live-cloud player SDK's log (the SDK is not served by any registry). The
 * player's lines go through the SDK's common log {@link Logger} (v/d/i/w/e, to the system log).
 */
public class PlayerLogger extends Logger {
}
