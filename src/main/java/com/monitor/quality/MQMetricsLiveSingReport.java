/*
 * Builds a live-singing score report on top of MQMetricsInfo. The constructors stamp user id,
 * device, timestamp, business 1 and scene value 24, and the add methods then attach keyed entries.
 * String attributes such as platform, live id and SDK version go into the scene as SceneInfo
 * entries keyed by the first id group. Scores go into the metrics as Metric entries keyed by the
 * second group. Every string adder goes through addSceneString and the score through
 * addMetricFloat, so a new field needs only an id and a one-line adder.
 */
package com.monitor.quality;

public class MQMetricsLiveSingReport extends MQMetricsInfo {
    private final static String TAG = "MQMetricsLiveSingReport";

    /**
     * Scene info keys; 0 is a placeholder that no adder here uses, and these numbers are separate
     * from the metric ids below, so key 1 here and id 1 there refer to different things.
     */
    public final static int LiveSingReportNone = 0;
    public final static int LiveSingReportPlatformString = 1;
    public final static int LiveSingReportLiveIdString = 2;
    public final static int LiveSingReportSDKVersionString = 3;
    public final static int LiveSingReportTypeString = 4;
    public final static int LiveSingReportBusinessSignString = 5;
    public final static int LiveSingReportModelVersionString = 6;

    public final static int LiveSingReportMetricsNone = 0;
    public final static int LiveSingReportMetricsScoreFloat64 = 1;
    public final static int LiveSingReportMetricsMusicScoreFloat = 2;
    public final static int LiveSingReportMetricsSpeechScoreFloat = 3;
    public final static int LiveSingReportMetricsChoirSingingFloat = 4;
    public final static int LiveSingReportMetricsYodelingFloat = 5;
    public final static int LiveSingReportMetricsRappingFloat = 6;
    public final static int LiveSingReportMetricsHummingFloat = 7;

    // 构造函数
    public MQMetricsLiveSingReport(long uid, String device, long timestamp) {
        this.setUid(uid);
        this.setDevice(device);
        this.setTimestamp(timestamp);
        this.setBusiness(1);
        this.getScene().setValue(24);
    }

    /**
     * Convenience constructor: after the base constructor it always adds platform "android" as
     * scene key 1, then live id, SDK version and type as keys 2 to 4, and the score as metric id
     * 1; business sign and model version are left for the caller to add.
     */
    public MQMetricsLiveSingReport(long uid, String device, long timestamp, String liveId, String sdkVersion, String type, float score) {
        this(uid, device, timestamp);
        this.addPlatform("android");
        this.addLiveId(liveId);
        this.addSDKVersion(sdkVersion);
        this.addType(type);
        this.addScore(score);
    }


    /***
     * 添加平台
     * @param platform
     */
    public void addPlatform(String platform) {
        this.addSceneString(MQMetricsLiveSingReport.LiveSingReportPlatformString, platform);
    }

    /***
     * 添加房间号
     * @param liveId
     */
    public void addLiveId(String liveId) {
        this.addSceneString(MQMetricsLiveSingReport.LiveSingReportLiveIdString, liveId);
    }

    /***
     * 添加SDK版本号
     * @param sdkVersion
     */
    public void addSDKVersion(String sdkVersion) {
        this.addSceneString(MQMetricsLiveSingReport.LiveSingReportSDKVersionString, sdkVersion);
    }

    /***
     * 添加类型
     * @param type
     */
    public void addType(String type) {
        this.addSceneString(MQMetricsLiveSingReport.LiveSingReportTypeString, type);
    }

    /***
     * 添加业务标识
     * @param businessSign
     */
    public void addBusinessSign(String businessSign) {
        this.addSceneString(MQMetricsLiveSingReport.LiveSingReportBusinessSignString, businessSign);
    }

    /***
     * 添加modelVersion
     * @param modelVersion
     */
    public void addModelVersion(String modelVersion) {
        this.addSceneString(MQMetricsLiveSingReport.LiveSingReportModelVersionString, modelVersion);
    }

    /**
     * Builds one new SceneInfo per call from the key and value and hands it to the scene object
     * held by MQMetricsInfo.
     */
    private void addSceneString(int id, String value) {
        SceneInfo sceneInfo = new SceneInfo();
        sceneInfo.setId(id);
        sceneInfo.setValue(value);
        this.getScene().addSceneInfo(sceneInfo);
    }

    /***
     * 添加打分数据
     * @param score
     */
    public void addScore(float score) {
        this.addMetricFloat(MQMetricsLiveSingReport.LiveSingReportMetricsScoreFloat64, score);
    }

    /**
     * Public so callers can attach the score ids 2 to 7, which have no dedicated adder; the float
     * is passed to Metric.setValue unchanged.
     */
    public void addMetricFloat(int id, float value) {
        Metric metric = new Metric();
        metric.setId(id);
        metric.setValue(value);
        this.addMetrics(metric);
    }

}
