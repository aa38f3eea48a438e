/*
 * Builds a dance-detection report: the constructor fixes the header and scene value, and string
 * descriptors such as platform, live id and SDK version become scene entries through one private
 * helper. Numeric results become metrics through a float adder or a 64-bit adder. Unlike the other
 * reports, the metric adders take the id from the caller, so each Metrics constant must be paired
 * with the adder whose suffix matches its type. Repeated calls append rather than replace.
 */
package com.monitor.quality;

public class MQMetricsLiveDanceReport extends MQMetricsInfo {

    /**
     * Scene-entry ids used by the adders below; 0 marks no entry.
     */
    public static final int LiveDanceReportNone = 0;
    public static final int LiveDanceReportPlatformString = 1;
    public static final int LiveDanceReportLiveIdString = 2;
    public static final int LiveDanceReportSDKVersionString = 3;
    public static final int LiveDanceReportTypeString = 4;
    public static final int LiveDanceReportBusinessSignString = 5;
    public static final int LiveDanceReportModelVersionString = 6;

    /**
     * Metric ids; the suffix names the value type to pass, Float through addMetricFloat and Int64
     * through addMetricInt64.
     */
    public static final int LiveDanceReportMetricsNone = 0;
    public static final int LiveDanceReportMetricsProbDanceFloat = 1;
    public static final int LiveDanceReportMetricsProbSitUpperFloat = 2;
    public static final int LiveDanceReportMetricsProbSitMoreFloat = 3;
    public static final int LiveDanceReportMetricsProbStandFloat = 4;
    public static final int LiveDanceReportMetricsFinalResultInt64 = 5;
    public static final int LiveDanceReportMetricsDetectFreqInt64 = 6;



    public MQMetricsLiveDanceReport(long uid, String device, long ts){
        setUid(uid);
        setDevice(device);
        setTimestamp(ts);
        setBusiness(1);
        getScene().setValue(25);
    }

    public void addPlatform(String platform){
        addSceneString(LiveDanceReportPlatformString, platform);
    }
    public void addLiveId(String liveid){
        addSceneString(LiveDanceReportLiveIdString, liveid);
    }
    public void addSDKVersion(String sdkversion){
        addSceneString(LiveDanceReportSDKVersionString, sdkversion);
    }
    public void addType(String type){
        addSceneString(LiveDanceReportTypeString, type);
    }
    public void addBusinessSign(String bizSign){
        addSceneString(LiveDanceReportBusinessSignString, bizSign);
    }
    public void addModelVersion(String modelVersion) { addSceneString(LiveDanceReportModelVersionString, modelVersion); }

    /**
     * Shared by every scene adder, so each call produces a new SceneInfo appended to the scene
     * list in call order.
     */
    private void addSceneString(int Id, String value) {
        MQMetricsInfo.SceneInfo sceneInfo = new MQMetricsInfo.SceneInfo();
        sceneInfo.setId(Id);
        sceneInfo.setValue(value);
        this.getScene().addSceneInfo(sceneInfo);
    }

    /**
     * The float is boxed as a Float, so the JSON carries a fractional number; neither the id nor
     * the range is checked.
     */
    public void addMetricFloat(int Id, float value){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(Id);
        e.setValue(value);
        addMetrics(e);
    }

    /**
     * The long is boxed as a Long; for example
     * addMetricInt64(LiveDanceReportMetricsFinalResultInt64, 3) appends a metric with id 5 and
     * value 3.
     */
    public void addMetricInt64(int Id, long value){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(Id);
        e.setValue(value);
        addMetrics(e);
    }
}
