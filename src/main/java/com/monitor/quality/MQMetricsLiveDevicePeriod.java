/*
 * Builds a periodic device-load report: the constructor fills the header and scene value, the
 * serial number becomes a scene entry, and each reading becomes a metric stored as a 64-bit
 * integer. Fractional readings are scaled before truncation so they can travel as integers: usages
 * by 10000 and temperature by 100. Each call appends a new metric.
 */
package com.monitor.quality;

public class MQMetricsLiveDevicePeriod extends MQMetricsInfo {

    private static final String TAG = "MQMetricsLiveDevicePeriod";


    public static final int LiveDevicePeriodSceneInfoNone = 0;
    public static final int LiveDevicePeriodSceneInfoSnString = 1;


    public static final int LiveDevicePeriodMetricsNone = 0;
    public static final int LiveDevicePeriodMetricsCpuUsageInt64 = 1;
    public static final int LiveDevicePeriodMetricsGpuUsageInt64 = 2;
    public static final int LiveDevicePeriodMetricsMemoryUsageInt64 = 3;
    public static final int LiveDevicePeriodMetricsTemperatureInt64 = 4;
    public static final int LiveDevicePeriodMetricsMemoryRemainingInt64 = 5;



    public MQMetricsLiveDevicePeriod(long uid, String device, long ts){
        setUid(uid);
        setDevice(device);
        setTimestamp(ts);
        setBusiness(1);
        getScene().setValue(2);
    }

    /**
     * The serial number goes to the scene list, identifying the device next to the scene value.
     */
    public void addSN(String sn){
        MQMetricsInfo.SceneInfo sceneInfo = new MQMetricsInfo.SceneInfo();
        sceneInfo.setId(LiveDevicePeriodSceneInfoSnString);
        sceneInfo.setValue(sn);
        this.getScene().addSceneInfo(sceneInfo);
    }

    /**
     * Scaled by 10000 in float and truncated toward zero by the cast: 0.5 becomes 5000, and
     * 0.12345 becomes 1234, so four decimal places survive.
     */
    public void addCpuUsage(float cpuUsage){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsLiveDevicePeriod.LiveDevicePeriodMetricsCpuUsageInt64);
        e.setValue((long)(cpuUsage*10000));
        addMetrics(e);
    }
    public void addGpuUsage(float GpuUsage){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsLiveDevicePeriod.LiveDevicePeriodMetricsGpuUsageInt64);
        e.setValue((long)(GpuUsage*10000));
        addMetrics(e);
    }
    public void addMemoryUsage(float memoryUsage){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsLiveDevicePeriod.LiveDevicePeriodMetricsMemoryUsageInt64);
        e.setValue((long)(memoryUsage*10000));
        addMetrics(e);
    }
    /**
     * Multiplied by the double 100.0, so the product is computed in double: 36.5 becomes 3650,
     * keeping two decimal places and truncating the rest.
     */
    public void addTemperature(float temperature){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsLiveDevicePeriod.LiveDevicePeriodMetricsTemperatureInt64);
        e.setValue((long)(temperature*100.0) );
        addMetrics(e);
    }

    /**
     * Stored as given, without the scaling applied to the usage readings.
     */
    public void addMemoryRemaining(long memoryRemaining){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsLiveDevicePeriod.LiveDevicePeriodMetricsMemoryRemainingInt64);
        e.setValue(memoryRemaining);
        addMetrics(e);
    }

}
