/*
 * Builds a periodic push-stream report. The constructor stamps user id, device, timestamp,
 * business 1 and scene value 1. Each adder then wraps one long in a Metric with a fixed id from 1
 * to 5 and passes it to addMetrics. addSN adds the only scene entry, keyed 1 in the scene group.
 * The adders share no state beyond the inherited report, so they can be called in any order after
 * construction.
 */
package com.monitor.quality;

public class MQMetricsLiveStreamPeriod extends MQMetricsInfo {
    private final static String TAG = "MQMetricsLiveStreamPeriod";

    public final static int LiveStreamPeriodSceneInfoNone = 0;
    public final static int LiveStreamPeriodSceneInfoSnString = 1;

    /**
     * All five metrics hold long values; ids start at 1, with 0 as an unused placeholder.
     */
    public final static int LiveStreamPeriodMetricsNone = 0;
    public final static int LiveStreamPeriodMetricsVideoBitrateInt64 = 1;
    public final static int LiveStreamPeriodMetricsVideoFramerateInt64 = 2;
    public final static int LiveStreamPeriodMetricsAudioBitrateInt64 = 3;
    public final static int LiveStreamPeriodMetricsVideoPushDelayInt64 = 4;
    public final static int LiveStreamPeriodMetricsVideoPushDropInt64 = 5;

    // 构造函数
    public MQMetricsLiveStreamPeriod(long uid, String device, long timestamp) {
        this.setUid(uid);
        this.setDevice(device);
        this.setTimestamp(timestamp);
        this.setBusiness(1);
        // Scene value 1 marks this report type; the other reports in this package set 3, 5, 24 and
        // 26 in their own constructors.
        this.getScene().setValue(1);
    }

    /***
     * 添加video比特率
     * @param videoBitrate
     */
    public void addVideoBitrate(long videoBitrate) {
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStreamPeriod.LiveStreamPeriodMetricsVideoBitrateInt64);
        metric.setValue(videoBitrate);
        this.addMetrics(metric);
    }

    /***
     * 添加video帧率
     * @param videoFramerate
     */
    public void addVideoFramerate(long videoFramerate) {
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStreamPeriod.LiveStreamPeriodMetricsVideoFramerateInt64);
        metric.setValue(videoFramerate);
        this.addMetrics(metric);
    }

    /***
     * 添加audio比特率
     * @param audioBitrate
     */
    public void addAudioBitrate(long audioBitrate) {
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStreamPeriod.LiveStreamPeriodMetricsAudioBitrateInt64);
        metric.setValue(audioBitrate);
        this.addMetrics(metric);
    }

    /***
     * 添加video推流延时
     * @param pushDelay
     */
    public void addVideoPushDelay(long pushDelay) {
        // Delay and drop values pass through unchanged; the adder does no unit conversion or range
        // check.
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStreamPeriod.LiveStreamPeriodMetricsVideoPushDelayInt64);
        metric.setValue(pushDelay);
        this.addMetrics(metric);
    }

    /***
     * 添加video推流卡顿
     * @param pushDrop
     */
    public void addVideoPushDrop(long pushDrop) {
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStreamPeriod.LiveStreamPeriodMetricsVideoPushDropInt64);
        metric.setValue(pushDrop);
        this.addMetrics(metric);
    }

    // 添加SN
    public void addSN(String sn) {
        SceneInfo sceneInfo = new SceneInfo();
        sceneInfo.setId(MQMetricsLiveStreamPeriod.LiveStreamPeriodSceneInfoSnString);
        sceneInfo.setValue(sn);
        this.getScene().addSceneInfo(sceneInfo);
    }
}
