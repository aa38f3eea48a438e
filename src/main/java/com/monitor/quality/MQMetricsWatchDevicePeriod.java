/*
 * Builds a periodic watch-side device report. The constructor stamps user id, device, timestamp,
 * business 1 and scene value 5. Live id and SN are attached as scene info, and the two delays as
 * long metrics.
 */
package com.monitor.quality;

public class MQMetricsWatchDevicePeriod extends MQMetricsInfo {
    private final static String TAG = "MQMetricsWatchDevicePeriod";

    /**
     * Scene keys for this report; SN is key 2 here, while the other reports use key 1 for SN,
     * since each class numbers its keys on its own.
     */
    public final static int WatchDevicePeriodNone = 0;
    public final static int WatchDevicePeriodLiveIdInt64 = 1;
    public final static int WatchDevicePeriodSnString = 2;

    public final static int WatchDevicePeriodMetricsNone = 0;
    public final static int WatchDevicePeriodMetricsC2cDelayInt64 = 1;
    public final static int WatchDevicePeriodMetricsPlayerDelayInt64 = 2;

    // 构造函数
    public MQMetricsWatchDevicePeriod(long uid, String device, long timestamp) {
        this.setUid(uid);
        this.setDevice(device);
        this.setTimestamp(timestamp);
        this.setBusiness(1);
        this.getScene().setValue(5);
    }

    /***
     * 添加房间号
     * @param liveID
     */
    public void addLiveID(long liveID) {
        SceneInfo sceneInfo = new SceneInfo();
        sceneInfo.setId(MQMetricsWatchDevicePeriod.WatchDevicePeriodLiveIdInt64);
        // The live id is stored as a long through the long SceneInfo.setValue overload, unlike the
        // string live id of the live-singing reports.
        sceneInfo.setValue(liveID);
        this.getScene().addSceneInfo(sceneInfo);
    }

    /***
     * 添加SN号
     * @param sn
     */
    public void addSN(String sn) {
        SceneInfo sceneInfo = new SceneInfo();
        sceneInfo.setId(MQMetricsWatchDevicePeriod.WatchDevicePeriodSnString);
        sceneInfo.setValue(sn);
        this.getScene().addSceneInfo(sceneInfo);
    }

    /***
     * 添加c2c时延
     * @param c2cDelay
     */
    public void addC2cDelay(long c2cDelay) {
        // Each call builds a new Metric, so calling an adder twice creates two Metric objects.
        Metric metric = new Metric();
        metric.setId(MQMetricsWatchDevicePeriod.WatchDevicePeriodMetricsC2cDelayInt64);
        metric.setValue(c2cDelay);
        this.addMetrics(metric);
    }

    /***
     * 添加拉流时延
     * @param playerDelay
     */
    public void addPlayerDelay(long playerDelay) {
        Metric metric = new Metric();
        metric.setId(MQMetricsWatchDevicePeriod.WatchDevicePeriodMetricsPlayerDelayInt64);
        metric.setValue(playerDelay);
        this.addMetrics(metric);
    }
}
