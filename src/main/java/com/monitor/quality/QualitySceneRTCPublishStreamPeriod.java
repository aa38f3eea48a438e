/*
 * Defines only id constants for an RTC publish-stream period report: scene info keys 1 to 4 and
 * metric keys 1 to 8, each group with 0 as a placeholder. Unlike the report classes, it does not
 * extend MQMetricsInfo and has no adders. The suffix of each name gives the value type its key
 * expects.
 */
package com.monitor.quality;

public class QualitySceneRTCPublishStreamPeriod {
    private final static String TAG = "QualitySceneRTCPublishStreamPeriod";

    public final static int RTCPublishStreamPeriodNone = 0;
    public final static int RTCPublishStreamPeriodSnString = 1;
    public final static int RTCPublishStreamPeriodPlatformString = 2;
    public final static int RTCPublishStreamPeriodSDKVersionString = 3;
    public final static int RTCPublishStreamPeriodProviderString = 4;

    public final static int RTCPublishStreamPeriodMetricsNone = 0;
    public final static int RTCPublishStreamPeriodMetricsVideoFPSInt64 = 1;
    public final static int RTCPublishStreamPeriodMetricsVideoKBPSInt64 = 2;
    public final static int RTCPublishStreamPeriodMetricsAudioKBPSInt64 = 3;
    public final static int RTCPublishStreamPeriodMetricsAudioSampleRateInt64 = 4;
    public final static int RTCPublishStreamPeriodMetricsAudioNumChannelsInt64 = 5;
    public final static int RTCPublishStreamPeriodMetricsChannelString = 6;
    public final static int RTCPublishStreamPeriodMetricsPushDelayInt64 = 7;
    public final static int RTCPublishStreamPeriodMetricsPushDropFloat64 = 8;
}
