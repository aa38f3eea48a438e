/*
 * Resolves a server assignment for a hosting session through Schedule and hands the result to a
 * caller-supplied QHLiveCloudPrepareCallBack. Callers set the LiveCloudConfig and callback, and
 * optionally the URL, stream names and encoding, then call prepare. prepare validates these,
 * restarts the Stats session and issues one schedule request, or for "encode_all" an H.264 request
 * followed by a chained H.265 one. Each successful schedule stores its server details in the
 * QHLiveCloudConfig singleton, slot 0 for H.264 and slot 1 for H.265, so later code can read them
 * there. Outcomes arrive asynchronously through the callback, not through return values.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import android.text.TextUtils;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudPrepareCallBack;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Map;

public class QHLiveCloudHostInPrepare {
    private final String TAG = "LiveCloudHostIn";
    private LiveCloudConfig mLiveCloudConfig;
    private QHLiveCloudPrepareCallBack mCallBack;

    /**
     * "h264" and "h265" are passed straight to the schedule request; "encode_all" makes prepare
     * schedule both.
     */
    private String encodeType = "h264";

    /**
     * mSsn and mPKsn are sent unchanged with each schedule request; prepare swaps mSsn for a
     * moment during the chained H.265 request.
     */
    private String mSsn;
    private String mPKsn;
    private String mUrl = "https://schedule.example/";
    private int mProto = 1;


    public QHLiveCloudHostInPrepare() {
    }



    /**
     * Asynchronous: the 0 it returns says nothing about the outcome, which arrives only through
     * scheduleCallBack. The sid is read from mLiveCloudConfig when the request is issued. A
     * finished schedule with a null result is reported as -1.
     */
    private int doPrepare(final String encode_type, final QHLiveCloudPrepareCallBack scheduleCallBack) {
        HostinLogger.i(TAG, "LiveCloudHostIn, doPrepare. encodeType: " + encode_type);
        // The request arguments, sid and mSsn included, are read now on the calling thread, so
        // changing them after this returns does not affect this request.
        Schedule.scheduleDoscheduling(mLiveCloudConfig.getSid(), mUrl, 0, "za", null,
                1, mProto, mSsn, mPKsn, mLiveCloudConfig.getSign(), encode_type, "sd", "all", new ScheduleCallBack() {
                    public void scheduleState(int event, int errCode, String sid, ServerAddrs result) {
                        // event 4 means the schedule finished successfully
                        if (event == 4) {
                            if (result != null) {
                                Logger.i(TAG, "enent = " + event + " sid = " + sid + ",  " + result.toString());
                                HashMap<String, Object> hashMap = new HashMap<>();
                                // index picks the QHLiveCloudConfig slot: 1 for "h265", 0 for any
                                // other encoding such as "h264".
                                int index = 0;
                                if (encode_type.equals("h265")) {
                                    hashMap.put("streamName_h265", result.getSn());
                                    index = 1;
                                }else {
                                    index = 0;
                                }
                                QHLiveCloudConfig.getInstance().setHostinConfig(index, new QHLiveCloudConfig.HostinConfig(result.getAppID(),
                                        result.getIsp(), result.getToken(), result.getAesKey(), result.getSn(), result.getMainAddr()));
                                QHLiveCloudConfig.getInstance().setLiveCloudConfig(mLiveCloudConfig);

                                // The map passed on holds the whole stored config under "schedule"
                                // and, for H.265 only, the stream name under "streamName_h265".
                                hashMap.put("schedule", QHLiveCloudConfig.getInstance().getHostinConfig());
                                scheduleCallBack.scheduleCallback(0, result.getSn(), hashMap, "");
                            } else if (scheduleCallBack != null) {
                                Logger.e(TAG, "enent = " + event + " sid = " + sid + ", result is null");
                                scheduleCallBack.scheduleCallback(-1, null, null, "schedule failed, event:" + event + ", result is null");
                            }
                        } else {
                            if (scheduleCallBack != null) {
                                String message = "schedule failed, event:" + event + ", errCode : " + errCode ;
                                Logger.e(TAG, "enent = " + event + " sid = " + sid + ", errCode: " + errCode);
                                // 417 is the only error code forwarded as is; any other failure,
                                // like a null result above, is reported as -1 with the event and
                                // code in the message.
                                if (errCode == 417) {
                                    scheduleCallBack.scheduleCallback(417, null, null, message);
                                } else {
                                    scheduleCallBack.scheduleCallback(-1, null, null, message);
                                }
                            }
                        }
                    }
                });
        return 0;
    }

    /**
     * Throws when config, channel id, callback or URL is missing; otherwise returns -1 on every
     * path, which is not a result code, since success or failure arrives later through mCallBack.
     */
    public int prepare() {
        if (mLiveCloudConfig == null) {
            throw new RuntimeException("Config is null, Please set LiveCloudConfig!");
        }
        if (TextUtils.isEmpty(mLiveCloudConfig.getCid())) {
            throw new IllegalArgumentException("need channel id");
        }
        if (mCallBack == null) {
            throw new RuntimeException("CallBack is null, Please set QHLiveCloudPrepareCallBack!");
        }
        if (TextUtils.isEmpty(mUrl)) {
            throw new RuntimeException("Schedule url is null, Please set mUrl!");
        }

        // Stopping and then starting the Stats session under the same sid makes each prepare call
        // begin a fresh session.
        Stats.sessionStop(mLiveCloudConfig.getSid());
        final String version = QHLiveCloudEngine.getVersion();
        HostinLogger.i(TAG, "LiveCloudHostIn, do Stats.sessionStart(), sid: " + mLiveCloudConfig.getSid() + ", uid: " + mLiveCloudConfig.getUid()
                + ", cid: " + mLiveCloudConfig.getCid() + ", sn: " + mLiveCloudConfig.getSn() + ", version : " + version );
        Map<String, String> eventParam = new HashMap<>();
        eventParam.put("module", "hostin");
        eventParam.put("sdk_ver", version);
        final String oldSid = mLiveCloudConfig.getSid();
        Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(), mLiveCloudConfig.getCid(), mLiveCloudConfig.getNet(), mLiveCloudConfig.getSn(), eventParam);


        HostinLogger.i(TAG, "LiveCloudHostIn, do Schedule for Hostin, Schedule url: " + mUrl + ", rtc: za, ssn: " + mSsn
                          + ", pksn: " + mPKsn + ", streamType: " + "all" + ",encode: " + encodeType);

        // For "encode_all" the H.265 request runs only after H.264 succeeds, and the outer
        // callback fires once, with the H.265 outcome and map but the H.264 stream name.
        if (encodeType.equals("encode_all")) {
            doPrepare("h264",  new QHLiveCloudPrepareCallBack() {
                @Override
                public void scheduleCallback(int errCode, String streamName_H264, HashMap<String, Object> map, String message) {
                    if (errCode == 0) {
                        final String oldSsn = mSsn;
                        // The H.264 stream name becomes the ssn of the H.265 request.
                        mSsn = streamName_H264;
                        Map<String, String> eventParam = new HashMap<>();
                        eventParam.put("module", "hostin");
                        eventParam.put("sdk_ver", version);
                        // H.265 stats and scheduling use their own session id: sid "abc" becomes
                        // "abc_265".
                        mLiveCloudConfig.setSid( mLiveCloudConfig.getSid() + "_265");
                        Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(), mLiveCloudConfig.getCid(), mLiveCloudConfig.getNet(), mLiveCloudConfig.getSn(), eventParam);
                        QHLiveCloudPrepareCallBack callback = new QHLiveCloudPrepareCallBack() {
                            @Override
                            public void scheduleCallback(int errCode, String streamName_H265, HashMap<String, Object> map, String message) {
                                if (mCallBack != null) mCallBack.scheduleCallback(errCode, streamName_H264, map, message);
                            }
                        };

                        doPrepare("h265",  callback);
                        // Restoring straight after the call works because doPrepare has already
                        // read sid and mSsn; it keeps the caller's sid and ssn for later prepare
                        // calls.
                        mLiveCloudConfig.setSid(oldSid);
                        mSsn = oldSsn;
                    } else {
                        // An H.264 failure ends the chain, so H.265 is never requested.
                        if (mCallBack != null) mCallBack.scheduleCallback(errCode, streamName_H264, map, message);
                    }
                }
            });
        } else {
            doPrepare(encodeType, mCallBack);
        }
        return -1;
    }


    /**
     * Both slots are cleared first, so a one-element array leaves slot 1 empty instead of keeping
     * an older entry; returns -1 only for a null array.
     */
    public int setConfiguration(QHLiveCloudConfig.HostinConfig[] hostinConfigs) {
        HostinLogger.i(TAG, "LiveCloudHostIn, do setConfiguration. " );
        if (hostinConfigs != null) {
            QHLiveCloudConfig.getInstance().setHostinConfig(0, null);
            QHLiveCloudConfig.getInstance().setHostinConfig(1, null);
            for (int i = 0; i < hostinConfigs.length; i ++) {
                QHLiveCloudConfig.getInstance().setHostinConfig(i, hostinConfigs[i]);
            }
            return 0;
        }
        return -1;
    }


    /**
     * Same as calling setLiveCloudConfig and setCallBack after the no-argument constructor.
     */
    public QHLiveCloudHostInPrepare(LiveCloudConfig config, QHLiveCloudPrepareCallBack scheduleCallBack) {
        this();
        mLiveCloudConfig = config;
        mCallBack = scheduleCallBack;
    }

    public void setCallBack(QHLiveCloudPrepareCallBack callBack) {
        mCallBack = callBack;
    }

    public void setEncodeType(String encodeType) {
        this.encodeType = encodeType;
    }

    public void setLiveCloudConfig(LiveCloudConfig LiveCloudConfig) {
        this.mLiveCloudConfig = LiveCloudConfig;
    }

    public void setPKsn(String PKsn) {
        this.mPKsn = PKsn;
    }

    public void setScheduleUrl(String url) {
        this.mUrl = url;
    }

    public void setSsn(String ssn) {
        this.mSsn = ssn;
    }
}
