/*
 * Builds a live-singing state report. The constructor stamps user id, device, timestamp, business
 * 1 and scene value 26, and the string adders attach scene info entries keyed 1 to 6 through
 * addSceneString. The two generic metric methods attach Metric entries. Unlike the score report,
 * it has no constructor that fills fields and no dedicated metric adder, so callers choose both
 * the metric id and the value type.
 */
package com.monitor.quality;

public class MQMetricsLiveSingStateReport extends MQMetricsInfo {

    public final static int LiveSingStateReportNone = 0;
    public final static int LiveSingStateReportPlatformString = 1;
    public final static int LiveSingStateReportLiveIdString = 2;
    public final static int LiveSingStateReportSDKVersionString = 3;
    public final static int LiveSingStateReportTypeString = 4;
    public final static int LiveSingStateReportBusinessSignString = 5;
    public final static int LiveSingStateReportModelVersionString = 6;

    /**
     * Metric ids; the suffix names the value type, so state, final state and device flags (1, 2,
     * 4) fit addMetricInt64 and probability (3) fits addMetricFloat.
     */
    public final static int LiveSingStateReportMetricsNone = 0;
    public final static int LiveSingStateReportMetricsStateInt64 = 1;
    public final static int LiveSingStateReportMetricsFinalStateInt64 = 2;
    public final static int LiveSingStateReportMetricsProbabilityFloat = 3;
    public final static int LiveSingStateReportMetricsAudioDeviceFlagsInt64 = 4;

    // 构造函数
    public MQMetricsLiveSingStateReport(long uid, String device, long timestamp) {
        this.setUid(uid);
        this.setDevice(device);
        this.setTimestamp(timestamp);
        this.setBusiness(1);
        this.getScene().setValue(26);
    }

    /***
     * 添加平台
     * @param platform
     */
    public void addPlatform(String platform) {
        this.addSceneString(MQMetricsLiveSingStateReport.LiveSingStateReportPlatformString, platform);
    }

    /***
     * 添加房间号
     * @param liveId
     */
    public void addLiveId(String liveId) {
        this.addSceneString(MQMetricsLiveSingStateReport.LiveSingStateReportLiveIdString, liveId);
    }

    /***
     * 添加SDK版本号
     * @param sdkVersion
     */
    public void addSDKVersion(String sdkVersion) {
        this.addSceneString(MQMetricsLiveSingStateReport.LiveSingStateReportSDKVersionString, sdkVersion);
    }

    /***
     * 添加类型
     * @param type
     */
    public void addType(String type) {
        this.addSceneString(MQMetricsLiveSingStateReport.LiveSingStateReportTypeString, type);
    }

    /***
     * 添加业务标识
     * @param businessSign
     */
    public void addBusinessSign(String businessSign) {
        this.addSceneString(MQMetricsLiveSingStateReport.LiveSingStateReportBusinessSignString, businessSign);
    }

    /***
     * 添加modelVersion
     * @param modelVersion
     */
    public void addModelVersion(String modelVersion) {
        this.addSceneString(MQMetricsLiveSingStateReport.LiveSingStateReportModelVersionString, modelVersion);
    }

    /**
     * Builds one new SceneInfo per call and passes it to the scene held by MQMetricsInfo.
     */
    private void addSceneString(int id, String value) {
        SceneInfo sceneInfo = new SceneInfo();
        sceneInfo.setId(id);
        sceneInfo.setValue(value);
        this.getScene().addSceneInfo(sceneInfo);
    }

    /**
     * Float and long values reach different Metric.setValue overloads, so the method chosen fixes
     * which overload receives the value.
     */
    public void addMetricFloat(int id, float value) {
        Metric metric = new Metric();
        metric.setId(id);
        metric.setValue(value);
        this.addMetrics(metric);
    }

    public void addMetricInt64(int id, long value) {
        Metric metric = new Metric();
        metric.setId(id);
        metric.setValue(value);
        this.addMetrics(metric);
    }


}
