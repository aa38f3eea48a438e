package com.qihoo.livecloud.hostin.hostinsdk;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live-cloud host-in SDK's stream feedback (the SDK is not served by any
 * registry): the periodic stream status and the mixed-stream layout go to the statistics of the
 * session (sid) and channel (cid).
 */
public class QHLCHostInFeedback {
    private final String sid;
    private final String cid;
    private String nativeVersion;
    private boolean useLiveCloudCombineStream;

    public QHLCHostInFeedback(String sid, String cid) {
        this.sid = sid;
        this.cid = cid;
    }

    public void setNativeVersion(String nativeVersion) {
        this.nativeVersion = nativeVersion;
    }

    public void setUseLiveCloudCombineStream(boolean use) {
        this.useLiveCloudCombineStream = use;
    }

    public void notifyFeedback(Map<String, ?> values, String roleMode, String channelName, String sn,
                               boolean first, int errCode, String errMsg) {
        Map<String, String> m = new HashMap<>();
        if (values != null) {
            for (Map.Entry<String, ?> e : values.entrySet()) m.put(e.getKey(), String.valueOf(e.getValue()));
        }
        m.put("cid", String.valueOf(cid));
        m.put("role", String.valueOf(roleMode));
        m.put("channel", String.valueOf(channelName));
        m.put("sn", String.valueOf(sn));
        m.put("first", first ? "1" : "0");
        m.put("errMsg", String.valueOf(errMsg));
        if (nativeVersion != null) m.put("nativeVersion", nativeVersion);
        Stats.notifyCommonStat(sid, "hostin_feedback", 0, errCode, m);
    }

    public void sendCombineStreamFeedback(String sn, QHLiveCloudHostInEngine.QHMixStreamConfig config,
                                          QHLiveCloudHostInEngine.QHMixStreamRegion[] regions, boolean stop,
                                          boolean first, int errCode) {
        Map<String, String> m = new HashMap<>();
        m.put("cid", String.valueOf(cid));
        m.put("sn", String.valueOf(sn));
        m.put("liveCloudCombine", useLiveCloudCombineStream ? "1" : "0");
        m.put("regions", String.valueOf(regions == null ? 0 : regions.length));
        m.put("stop", stop ? "1" : "0");
        m.put("first", first ? "1" : "0");
        Stats.notifyCommonStat(sid, "hostin_combine", 0, errCode, m);
    }
}
