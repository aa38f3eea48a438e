/*
 * Builds a live statistics report. The constructor stamps user id, device, timestamp, business 1
 * and scene value 3, and addSN puts the device SN into the scene. Each remaining adder creates one
 * Metric with a fixed id from the metric group and passes it to addMetrics. Metric values come in
 * two kinds, matching the String or Int64 suffix of each id: strings for codec names and SDK
 * version, and longs for sizes, rates and counts. The adders share nothing but the inherited
 * report, so any subset may be added in any order.
 */
package com.monitor.quality;

public class MQMetricsLiveStat extends MQMetricsInfo {
    private final static String TAG = "MQMetricsLiveStat";

    /**
     * The scene group has only the SN key; 0 is a placeholder never set here.
     */
    public final static int LiveStatSceneInfoNone = 0;
    public final static int LiveStatSceneInfoSnString = 1;

    /**
     * Metric ids, numbered separately from the scene keys; the suffix gives the value type the
     * matching adder passes to Metric.setValue.
     */
    public final static int LiveStatMetricsNone = 0;
    public final static int LiveStatMetricsVideoEncodeString = 1;
    public final static int LiveStatMetricsVideoWidthInt64 = 2;
    public final static int LiveStatMetricsVideoHeightInt64 = 3;
    public final static int LiveStatMetricsAudioEncodeString = 4;
    public final static int LiveStatMetricsAudioSampleRateInt64 = 5;
    public final static int LiveStatMetricsAudioChannelsInt64 = 6;
    public final static int LiveStatMetricsPowerTypeString = 7;
    public final static int LiveStatMetricsPreFpsInt64 = 8;
    public final static int LiveStatMetricsPreKbpsInt64 = 9;
    public final static int LiveStatMetricsHighCpuInt64 = 10;
    public final static int LiveStatMetricsVideoGamutString = 11;
    public final static int LiveStatMetricsSdkVersionString = 12;

    // 构造函数
    public MQMetricsLiveStat(long uid, String device, long timestamp) {
        this.setUid(uid);
        this.setDevice(device);
        this.setTimestamp(timestamp);
        this.setBusiness(1);
        this.getScene().setValue(3);
    }

    /***
     * 添加SN号
     * @param sn
     */
    public void addSN(String sn) {
        // SN is scene info under key 1, not a metric, so it is stored with the scene rather than
        // in the metric list.
        SceneInfo sceneInfo = new SceneInfo();
        sceneInfo.setId(MQMetricsLiveStat.LiveStatSceneInfoSnString);
        sceneInfo.setValue(sn);
        this.getScene().addSceneInfo(sceneInfo);
    }

    /***
     * 添加视频编码
     * @param videoEncode
     */
    public void addVideoEncode(String videoEncode) {
        // The codec name is a string metric, so it goes through the String overload of
        // Metric.setValue.
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStat.LiveStatMetricsVideoEncodeString);
        metric.setValue(videoEncode);
        this.addMetrics(metric);
    }

    /***
     * 添加视频宽
     * @param videoWidth
     */
    public void addVideoWidth(long videoWidth) {
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStat.LiveStatMetricsVideoWidthInt64);
        metric.setValue(videoWidth);
        this.addMetrics(metric);
    }

    /***
     * 添加视频高
     * @param videoHeight
     */
    public void addVideoHeight(long videoHeight) {
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStat.LiveStatMetricsVideoHeightInt64);
        metric.setValue(videoHeight);
        this.addMetrics(metric);
    }

    /***
     * 添加音频编码
     * @param audioEncode
     */
    public void addAudioEncode(String audioEncode) {
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStat.LiveStatMetricsAudioEncodeString);
        metric.setValue(audioEncode);
        this.addMetrics(metric);
    }

    /***
     * 添加音频采样率
     * @param audioSampleRate
     */
    public void addAudioSampleRate(long audioSampleRate) {
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStat.LiveStatMetricsAudioSampleRateInt64);
        metric.setValue(audioSampleRate);
        this.addMetrics(metric);
    }

    /***
     * 添加音频通道数
     * @param audioChannels
     */
    public void addAudioChannels(long audioChannels) {
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStat.LiveStatMetricsAudioChannelsInt64);
        metric.setValue(audioChannels);
        this.addMetrics(metric);
    }

    /***
     * 添加视频帧率
     * @param videoFps
     */
    public void addPreFps(long videoFps) {
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStat.LiveStatMetricsPreFpsInt64);
        metric.setValue(videoFps);
        this.addMetrics(metric);
    }

    /***
     * 添加视频码率
     * @param videoBps
     */
    public void addPreKbps(long videoBps) {
        // The value is stored as given under the kbps id, with no unit conversion.
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStat.LiveStatMetricsPreKbpsInt64);
        metric.setValue(videoBps);
        this.addMetrics(metric);
    }

    /***
     * 添加sdk版本
     * @param sdkVersion
     */
    public void addSdkVersion(String sdkVersion) {
        // Unlike in the live-singing reports, the SDK version is sent here as a string metric with
        // id 12, not as scene info.
        Metric metric = new Metric();
        metric.setId(MQMetricsLiveStat.LiveStatMetricsSdkVersionString);
        metric.setValue(sdkVersion);
        this.addMetrics(metric);
    }
}
