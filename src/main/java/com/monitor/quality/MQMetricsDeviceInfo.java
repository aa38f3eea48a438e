/*
 * Builds a device-description report on top of MQMetricsInfo: the constructor fills the common
 * header (uid, device, timestamp, business 1) and stamps the scene with a fixed value. Callers
 * then add the serial number as a scene entry and each hardware attribute as a string metric. Each
 * adder creates a fresh entry and appends it, so calling one twice yields two entries with the
 * same id rather than replacing the first. The finished object becomes JSON through the inherited
 * serialInfo.
 */
package com.monitor.quality;

public class MQMetricsDeviceInfo extends MQMetricsInfo {

    private static final String TAG = "MQMetricsDeviceInfo";

    /**
     * Ids for scene entries; value 0 marks no entry.
     */
    public static final int LiveDeviceInfoNone = 0;
    public static final int LiveDeviceInfoSnString = 1;


    /**
     * Ids for metric entries; each add method below writes one of them, and value 0 marks no
     * metric.
     */
    public static final int LiveDeviceInfoMetricsNone = 0;
    public static final int LiveDeviceInfoMetricsDeviceTypeString = 1;//设备类型描述
    public static final int LiveDeviceInfoMetricsCpuTypeString = 2;
    public static final int LiveDeviceInfoMetricsGpuTypeString = 3;
    public static final int LiveDeviceInfoMetricsMemoryString = 4;
    public static final int LiveDeviceInfoMetricsRemainingString = 5;
    public static final int LiveDeviceInfoMetricsMainBoardString = 6;
    public static final int LiveDeviceInfoMetricsBiosVersionString = 7;



    /**
     * The scene value set here identifies the report kind; getScene() is non-null at this point
     * because the parent field initializer has already run.
     */
    public MQMetricsDeviceInfo(long uid, String device, long ts){
        setUid(uid);
        setDevice(device);
        setTimestamp(ts);
        setBusiness(1);
        getScene().setValue(4);
    }

    /**
     * The serial number goes into the scene list rather than the metrics list, so it is serialized
     * under scene next to the report kind.
     */
    public void addSN(String sn){
        MQMetricsInfo.SceneInfo sceneInfo = new MQMetricsInfo.SceneInfo();
        sceneInfo.setId(LiveDeviceInfoSnString);
        sceneInfo.setValue(sn);
        this.getScene().addSceneInfo(sceneInfo);
    }

    public void addDeviceType(String deviceType){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsDeviceInfo.LiveDeviceInfoMetricsDeviceTypeString);
        e.setValue(deviceType);
        addMetrics(e);
    }
    public void addCPUType(String cpuType){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsDeviceInfo.LiveDeviceInfoMetricsCpuTypeString);
        e.setValue(cpuType);
        addMetrics(e);
    }
    public void addGPUType(String gpuType){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsDeviceInfo.LiveDeviceInfoMetricsGpuTypeString);
        e.setValue(gpuType);
        addMetrics(e);
    }
    public void addMemory(String memory){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsDeviceInfo.LiveDeviceInfoMetricsMemoryString);
        e.setValue(memory);
        addMetrics(e);
    }
    /**
     * The string is passed through as given, with no unit conversion, unlike the numeric readings
     * of the period report.
     */
    public void addRemaining( String remaining){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsDeviceInfo.LiveDeviceInfoMetricsRemainingString);
        e.setValue(remaining);
        addMetrics(e);
    }
    public void addMainBoard( String bios){
        final MQMetricsInfo.Metric e = new MQMetricsInfo.Metric();
        e.setId(MQMetricsDeviceInfo.LiveDeviceInfoMetricsMainBoardString);
        e.setValue(bios);
        addMetrics(e);
    }

}
