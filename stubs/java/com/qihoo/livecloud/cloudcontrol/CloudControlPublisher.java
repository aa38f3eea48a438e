package com.qihoo.livecloud.cloudcontrol;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the live-cloud publisher's cloud-control values (the SDK is not served by any
 * registry): the top-level values of the cloud-control JSON, handed to the publisher as they are.
 */
public class CloudControlPublisher {
    private final Map<String, String> values = new LinkedHashMap<>();

    /** The values of the JSON object, or null when there is no JSON or it is not an object. */
    public static CloudControlPublisher fromJsonString(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            JSONObject o = new JSONObject(json);
            CloudControlPublisher c = new CloudControlPublisher();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                c.values.put(k, String.valueOf(o.opt(k)));
            }
            return c;
        } catch (Exception e) {
            return null;
        }
    }

    public String get(String key) {
        return values.get(key);
    }

    @Override
    public String toString() {
        return "CloudControlPublisher" + values;
    }
}
