/*
 * Holds the common shape of a metrics report and serializes it to JSON: a header of business, uid,
 * device and timestamp, one Scene carrying an int value plus a list of id/value SceneInfo entries,
 * and a list of id/value Metric entries. Subclasses set the header in their constructors and
 * append entries through addMetrics and Scene.addSceneInfo. serialInfo then hands the whole object
 * to MTJSONUtils.toJson. Both lists start empty and non-null, but the public setters can replace
 * them, even with null, which the add methods guard against by logging and dropping the entry.
 */
package com.monitor.quality;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 实体指标信息类
 */
public class MQMetricsInfo {
    private static final String TAG = "MQMetricsInfo";
    /**
     * 业务类型
     */
    private int business;

    /**
     * 用户id
     */
    private long uid;


    /**
     * 设备类型描述
     */
    private String device;


    /**
     * 时间戳
     */
    private long timestamp;

    /**
     * 上报实体指标的信息scene字段 信息对象
     */
    private Scene scene = new Scene();

    /**
     * 上报实体指标的信息metric字段 信息对象 列表
     */
    private List<Metric> metrics = new ArrayList<>();

    /**
     * Entries are appended in call order and duplicates are kept; if setMetrics(null) was called,
     * the entry is discarded after an info log.
     */
    public void addMetrics(Metric metric) {
        if (metrics == null) {
            MTLog.i(TAG, "metrics is null");
            return;
        }
        metrics.add(metric);
    }

    public int getBusiness() {
        return business;
    }

    public String getDevice() {
        return device;
    }

    /**
     * Returns the live list, so callers that modify it change what gets serialized.
     */
    public List<Metric> getMetrics() {
        return metrics;
    }

    public Scene getScene() {
        return scene;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getUid() {
        return uid;
    }

    /**
     * 返回Json形式
     */
    public String serialInfo() {
        // Stays null when toJson throws, so callers must check the result for null before sending
        // or storing it.
        String serial = null;
        try {
            serial = MTJSONUtils.toJson(this);

        } catch (Exception exception) {
            exception.printStackTrace();
            MTLog.e(TAG, "serialInfo failed");
        }
        return serial;
    }

    public void setBusiness(int business) {
        this.business = business;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Replacing the list drops every metric added so far; passing null turns later addMetrics
     * calls into no-ops.
     */
    public void setMetrics(List<Metric> metrics) {
        this.metrics = metrics;
    }

    /**
     * Subclass adders call getScene() without a null check, so a replacement scene must be
     * non-null.
     */
    public void setScene(Scene scene) {
        this.scene = scene;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    /**
     * scene
     */
    public static class Scene {
        /**
         * 场景指标项
         */
        private int value;

        /**
         * scene信息列表
         */
        private List<SceneInfo> sceneinfo = new ArrayList<SceneInfo>();

        /**
         * Same null guard as addMetrics: the entry is dropped with a log if setSceneinfo(null) was
         * called; TAG here is the outer class's tag.
         */
        public void addSceneInfo(SceneInfo sceneInfo) {
            if (sceneinfo == null) {
                MTLog.i(TAG, "sceneinfos is null");
                return;
            }
            sceneinfo.add(sceneInfo);
        }

        public List<SceneInfo> getSceneinfo() {
            return sceneinfo;
        }

        public int getValue() {
            return value;
        }

        public void setSceneinfo(List<SceneInfo> sceneinfo) {
            this.sceneinfo = sceneinfo;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * sceneinfo
     */
    public static class SceneInfo {
        /**
         * 指标类型
         */
        private int id;

        /**
         * 对应指标的具体值，value类型由指标类型 id 决定
         */
        private Object value;

        public int getId() {
            return id;
        }

        public Object getValue() {
            return value;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Every subclass scene adder passes a String here, so scene entries serialize as strings.
         */
        public void setValue(Object value) {
            this.value = value;
        }
    }

    /**
     * metrics
     */
    public static class Metric {
        /**
         * 指标类型
         */
        private int id;

        /**
         * 对应指标的具体值，value类型由指标类型 id 决定
         */
        private Object value;

        public int getId() {
            return id;
        }

        public Object getValue() {
            return value;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * The value is held as Object, so its JSON form follows the runtime type the caller boxed:
         * String, Float or Long in the subclasses.
         */
        public void setValue(Object value) {
            this.value = value;
        }
    }

}
