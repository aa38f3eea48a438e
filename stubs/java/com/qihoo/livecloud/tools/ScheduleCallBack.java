package com.qihoo.livecloud.tools;

/**
 * Stand-in for the live-cloud SDK's scheduler callback (the SDK is not served by any registry).
 * {@link Schedule} calls it once per request: event {@link Schedule#EVENT_SUCCESS} with the
 * addresses, or {@link Schedule#EVENT_FAILED} with an error code and no addresses.
 */
public interface ScheduleCallBack {
    void scheduleState(int event, int errCode, String sid, ServerAddrs addrs);
}
