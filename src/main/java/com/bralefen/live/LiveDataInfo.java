package com.bralefen.live;

import com.google.gson.JsonObject;

/**
 * The prepare-live answer: the stream assignment (sn, push URL and the scheduler's original data).
 */
public class LiveDataInfo {
    public StreamInfo stream;

    public static class StreamInfo {
        public String sn;
        public String push_url;
        public JsonObject origin_deprecated;
    }
}
