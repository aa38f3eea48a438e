/*
 * Starts a scheduling request for a recording stream. It resets and reopens the stats session for
 * the config's sid, chooses the schedule URL, and normalizes the encoder to h264 or h265. It then
 * calls Schedule.scheduleDoscheduling with a callback that logs each state and forwards it to the
 * caller's callback. The chosen URL is kept in a static field, so it carries over into later calls
 * that pass an empty url. The return value only reports whether the request was issued: -1 if it
 * was, -2 if scheduleDoscheduling returned false.
 */
package com.qihoo.livecloud;

import android.text.TextUtils;

import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Map;

public class LiveCloudSchedule {
    private static final String TAG = "LiveCloudSchedule";
    /**
     * newSchedulePrepare overwrites this on every call that passes a url, or when the cid check
     * picks the other default.
     */
    private static String mUrl = "https://schedule-a.example/";

    public static int newSchedulePrepare(String url, final String streamName, String token,
                                         final LiveCloudConfig mConfig, final ScheduleCallBack callBack) {
        // This overload defaults the encoder to h264.
        return newSchedulePrepare(url, streamName, "h264", token, mConfig, callBack);
    }

    public static int newSchedulePrepare(String url, final String streamName, String videoEncoder, String token,
                                         final LiveCloudConfig mConfig, final ScheduleCallBack callBack) {
        Map<String, String> vdiScheduleExtend = new HashMap<String, String>();
        vdiScheduleExtend.put("module", "recorder");
        vdiScheduleExtend.put("sdk_ver", LiveCloudRecorder.getVersion());
        vdiScheduleExtend.put("so_ver", LiveCloudRecorder.getNativeVersion());
        // Destroying the session before starting it means a reused sid begins a fresh stats
        // session, tagged with module, SDK version and native version.
        Stats.sessionDestroy(mConfig.getSid());
        RecorderLogger.i(TAG, "Schedule sessionDestroy*** ");
        Stats.sessionStart(mConfig.getSid(), mConfig.getUid(), mConfig.getCid(), mConfig.getNet(), mConfig.getSn(), vdiScheduleExtend);

        RecorderLogger.i(TAG, "cid=" + mConfig.getCid());
        // With no url, mUrl switches only when the cid lacks the marker string. If the cid
        // contains it, mUrl keeps its current value, which may be a url left by an earlier call.
        if (TextUtils.isEmpty(url)) {
            if (!mConfig.getCid().contains("bralefen")) mUrl = "https://schedule-b.example/";
        } else {
            mUrl = url;
        }
        RecorderLogger.i(TAG, "Schedule url is " + mUrl);

        String acc = "sd";
        String net = "all";
        String actionType = "0";
        String vt = "1";
        String at = "1";
        String scopeId = null;
        String qid = null;
        String scheduleVideoEncoder;
        // Any value other than exactly h264 or h265, including null or empty, falls back to h264.
        // The check is case-sensitive, so "H265" becomes h264.
        if (TextUtils.isEmpty(videoEncoder) || (!videoEncoder.equals("h264") && !videoEncoder.equals("h265"))) {
            scheduleVideoEncoder = "h264";
        } else {
            scheduleVideoEncoder = videoEncoder;
        }
        // vt and at are parsed from fixed strings, giving 1 and 1. scopeId and qid are sent as
        // null, and the int argument is sent as 0.
        boolean i = Schedule.scheduleDoscheduling(mConfig.getSid(), mUrl, 0, actionType, token, Integer.valueOf(vt), Integer.valueOf(at), scopeId, qid, streamName, scheduleVideoEncoder, acc, net, new ScheduleCallBack() {
            @Override
            public void scheduleState(int eventType, int err, String sid, ServerAddrs addrs) {
                RecorderLogger.i(TAG, "scheduleState enent= " + eventType + " sid=" + sid + "----errCode:" + err);
                if (addrs != null) {
                    if (Logger.LOG_ENABLE) {
                        Logger.e(TAG, addrs.toString());
                    }

                }
                // The state is forwarded on every call, so callBack must be non-null or this
                // callback throws NullPointerException.
                callBack.scheduleState(eventType, err, sid, addrs);
            }
        });

        // -1 is the result when the request was issued; only a false return from
        // scheduleDoscheduling changes it to -2.
        int ret = -1;
        if (i == false) {
            ret = -2;
        }

        RecorderLogger.i(TAG, "*******i " + i + ",****ret=" + ret);
        return ret;
    }
}
