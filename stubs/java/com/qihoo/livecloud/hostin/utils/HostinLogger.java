package com.qihoo.livecloud.hostin.utils;

import com.qihoo.livecloud.tools.Logger;

/**
 * Stand-in for the live-cloud co-hosting (host-in) SDK's log (the SDK is not served by any
 * registry). Its lines go through the SDK's common log {@link Logger} (v/d/i/w/e, to the system
 * log).
 */
public class HostinLogger extends Logger {
}
