package com.qihoo.livecloud.hostin.utils;

import org.json.JSONObject;

/**
 * Stand-in for the live-cloud host-in SDK's cloud-control values (the SDK is not served by any
 * registry), read from the cloud-control JSON: the stream-status report interval in seconds
 * ({@code streamStatusInterval}) and the combined-task switch ({@code combinedTask}).
 */
public class SDKHostinCloudControl {
    private int streamStatusInterval;
    private int combinedTask;

    /** The values of the JSON object, or null when there is no JSON or it is not an object. */
    public static SDKHostinCloudControl fromJsonString(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            JSONObject o = new JSONObject(json);
            SDKHostinCloudControl c = new SDKHostinCloudControl();
            c.streamStatusInterval = o.optInt("streamStatusInterval", 0);
            c.combinedTask = o.optInt("combinedTask", 0);
            return c;
        } catch (Exception e) {
            HostinLogger.e("SDKHostinCloudControl", "bad cloud control: " + e);
            return null;
        }
    }

    public int getStreamStatusInterval() {
        return streamStatusInterval;
    }

    public int getCombinedTask() {
        return combinedTask;
    }

    @Override
    public String toString() {
        return "SDKHostinCloudControl{streamStatusInterval=" + streamStatusInterval + ", combinedTask=" + combinedTask + "}";
    }
}
