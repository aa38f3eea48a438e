package com.qihoo.livecloud.hostin.sdk.event;

import java.util.HashMap;

/**
 * Stand-in for the co-hosting (host-in) SDK's prepare callback (the SDK is not served by any
 * registry): the outcome of a schedule request, as an error code (0 on success), the stream name,
 * the scheduled configuration and a message.
 */
public interface QHLiveCloudPrepareCallBack {
    void scheduleCallback(int errCode, String streamName, HashMap<String, Object> map, String message);
}
