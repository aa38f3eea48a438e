package com.qihoo.livecloud.hostin.hostinsdk;

import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live-cloud host-in SDK's event statistics (the SDK is not served by any
 * registry): each event (code 301..315 with its error and values) goes to the statistics of the
 * session, with the RTC engine's version added.
 */
public class QHLCNotifyStat {
    private final String sid;
    private String nativeVersion;

    public QHLCNotifyStat(String sid) {
        this.sid = sid;
    }

    public void setNativeVersion(String nativeVersion) {
        this.nativeVersion = nativeVersion;
    }

    public void notifyStat(int code, int err, Map<String, ?> values) {
        Map<String, String> m = new HashMap<>();
        if (values != null) {
            for (Map.Entry<String, ?> e : values.entrySet()) m.put(e.getKey(), String.valueOf(e.getValue()));
        }
        if (nativeVersion != null) m.put("nativeVersion", nativeVersion);
        Stats.notifyCommonStat(sid, "hostin", code, err, m);
    }
}
