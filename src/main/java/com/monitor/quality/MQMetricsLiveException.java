/*
 * Builds a live-exception report: the header and scene value are set in the constructor, the
 * serial number becomes a scene entry, and each error event becomes one metric whose id names the
 * failing component. Most errors carry a message string; push failure carries a numeric error code
 * instead. Every call appends, so one report can hold several errors of the same kind.
 */
package com.monitor.quality;

public class MQMetricsLiveException extends MQMetricsInfo {

    private static final String TAG = "MQMetricsLiveException";

    public static final int LiveExceptionNone = 0;
    public static final int LiveExceptionSnString = 1;



    /**
     * Metric ids; the suffix tells whether the value is a String or a 64-bit code.
     */
    public static final int LiveExceptionMetricsNone = 0;
    public static final int LiveExceptionMetricsLiveCompanionString = 1;
    public static final int LiveExceptionMetricsCameraString = 2;
    public static final int LiveExceptionMetricsOBSString = 3;
    public static final int LiveExceptionMetricsVideoEncoderString = 4;
    public static final int LiveExceptionMetricsPushFailedInt64 = 5;
    public static final int LiveExceptionMetricsPushDisconnectionString = 6;
    public static final int LiveExceptionMetricsDeviceDisconnectionString = 7;

    public MQMetricsLiveException(long uid, String device, long ts){
        setUid(uid);
        setDevice(device);
        setTimestamp(ts);
        setBusiness(1);
        getScene().setValue(6);
    }

    /**
     * The serial number is a scene entry, so it is reported once per report, not per error.
     */
    public void addSN(String sn){
        MQMetricsInfo.SceneInfo sceneInfo = new MQMetricsInfo.SceneInfo();
        sceneInfo.setId(LiveExceptionSnString);
        sceneInfo.setValue(sn);
        this.getScene().addSceneInfo(sceneInfo);
    }

    /**
     * Each message adder creates its own Metric and stores the string unchanged, null included.
     */
    public void addCamera(String errString){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsLiveException.LiveExceptionMetricsCameraString);
        e.setValue(errString);
        addMetrics(e);
    }
    public void addVideoEncoder(String errString){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsLiveException.LiveExceptionMetricsVideoEncoderString);
        e.setValue(errString);
        addMetrics(e);
    }
    /**
     * The code is boxed as a Long, so it serializes as a number while the other errors serialize
     * as strings.
     */
    public void addPushFailed(long errCode){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsLiveException.LiveExceptionMetricsPushFailedInt64);
        e.setValue(errCode);
        addMetrics(e);
    }
    public void addPushDisconnection(String errString){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsLiveException.LiveExceptionMetricsPushDisconnectionString);
        e.setValue(errString);
        addMetrics(e);
    }

    public void addDeviceDisconnection(String errString){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsLiveException.LiveExceptionMetricsDeviceDisconnectionString);
        e.setValue(errString);
        addMetrics(e);
    }


}
