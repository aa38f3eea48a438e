/*
 * Holds the options for publishing a live stream: socket buffer size, the frame drop policy and
 * its three thresholds, retry limits, and settings for writing an MP4 file. Instances are made
 * through Builder.build(), which hands the builder to the private constructor so that each option
 * is copied once. After building, only the four drop settings can be changed through setters; the
 * other six options stay as the builder left them. The class implements BaseSettings, so a built
 * object can be passed wherever that type is expected.
 */
package com.qihoo.livecloud.livekit.api;

import com.qihoo.livecloud.recorder.setting.BaseSettings;

public class QHVCPublishSettings implements BaseSettings {

    private int socketBufferSize = 0;       //socket缓冲区大小
    private int newDrop = 1;                //是否使用新的丢包策略
    private int dropThreshold = 700;        //drop阈值
    private int pframeDropThreshold = 900;  //p帧drop阈值
    private int iframeDropThreshold = 3000;  //i帧drop阈值
    /**
     * This field and the three below have no initializer here; the builder supplies their defaults
     * of 0, 0, 0 and 180.
     */
    private int isOnlyToFile;
    private int needMp4Optimize;
    private int retry_max;
    private int retry_max_time;
    private String mp4FileName;
    /**
     * Copies all ten builder fields, so later calls on the same Builder do not change an object
     * that is already built, and one Builder can build several independent instances.
     */
    private QHVCPublishSettings(Builder builder) {
        this.retry_max = builder.retry_max;
        this.mp4FileName = builder.mp4FileName;
        this.isOnlyToFile = builder.isOnlyToFile;
        this.needMp4Optimize = builder.needMp4Optimize;
        // The builder names this retryMaxTime, while the field and its getter use retry_max_time.
        this.retry_max_time = builder.retryMaxTime;
        this.socketBufferSize = builder.socketBufferSize;
        this.newDrop = builder.newDrop;
        this.dropThreshold = builder.dropThreshold;
        this.pframeDropThreshold = builder.pframeDropThreshold;
        this.iframeDropThreshold = builder.iframeDropThreshold;
    }

    public int getDropThreshold() {
        new StringBuilder().append("dropThreshold: ").append(dropThreshold);
        return dropThreshold;
    }

    public int getIframeDropThreshold() {
        new StringBuilder().append("iframeDropThreshold: ").append(iframeDropThreshold);
        return iframeDropThreshold;
    }

    /**
     * Returns retry_max; the builder counterpart is setMax_retry, not a setter named after the
     * field.
     */
    public int getMax_retry() {
        return retry_max;
    }

    public String getMp4FileName() {
        return mp4FileName;
    }

    public int getMp4Optimize() {
        return needMp4Optimize;
    }

    public int getNewDrop() {
        new StringBuilder().append("newDrop: ").append(newDrop);
        return newDrop;
    }

    public int getOnlyToFile() {
        return isOnlyToFile;
    }

    public int getPframeDropThreshold() {
        new StringBuilder().append("pframeDropThreshold: ").append(pframeDropThreshold);
        return pframeDropThreshold;
    }

    public int getRetry_max_time() {
        return retry_max_time;
    }

    public int getSocketBufferSize() {
        return socketBufferSize;
    }

    /**
     * This setter and the three below change a built object in place, so a caller holding the same
     * instance sees the new drop value on its next get.
     */
    public void setDropThreshold(int dropThreshold) {
        this.dropThreshold = dropThreshold;
    }

    public void setIframeDropThreshold(int iframeDropThreshold) {
        this.iframeDropThreshold = iframeDropThreshold;
    }

    public void setNewDrop(int newDrop) {
        this.newDrop = newDrop;
    }

    public void setPframeDropThreshold(int pframeDropThreshold) {
        this.pframeDropThreshold = pframeDropThreshold;
    }

    /**
     * Leaves every field at its initializer, which for the drop options equals the builder
     * defaults and for the other fields is 0 or null.
     */
    private QHVCPublishSettings() {
    }

    /**
     * Each setter returns this, so calls can be chained, for example new
     * Builder().setMax_retry(3).setRetryMaxTime(60).build().
     */
    public static class Builder {
        private int retry_max = 0;
        private String mp4FileName = "";
        private int isOnlyToFile = 0;
        private int needMp4Optimize = 0;
        /**
         * Default of 180 is used whenever setRetryMaxTime is not called before build().
         */
        private int retryMaxTime = 180;
        private int socketBufferSize = 0;
        private int newDrop = 1;
        private int dropThreshold = 700;
        private int pframeDropThreshold = 900;
        private int iframeDropThreshold = 3000;

        /**
         * Can be called any number of times, and each call takes a new snapshot of the current
         * builder values.
         */
        public QHVCPublishSettings build() {
            return new QHVCPublishSettings(this);
        }

        /**
         * Stores the value unchanged, with no range check, so zero or negative values reach the
         * built settings as given.
         */
        public Builder setDropThreshold(int dropThreshold) {
            this.dropThreshold = dropThreshold;
            new StringBuilder().append("dropThreshold: ").append(dropThreshold);
            return this;
        }

        public Builder setIframeDropThreshold(int iframeDropThreshold) {
            new StringBuilder().append("setIframeDropThreshold: ").append(iframeDropThreshold);
            this.iframeDropThreshold = iframeDropThreshold;
            return this;
        }

        public Builder setMax_retry(int retry_max) {
            this.retry_max = retry_max;
            return this;
        }

        public Builder setMp4FileName(String mp4FileName) {
            this.mp4FileName = mp4FileName;
            return this;
        }

        public Builder setMp4Optimize(int needMp4Optimize) {
            this.needMp4Optimize = needMp4Optimize;
            return this;
        }

        public Builder setNewDrop(int newDrop) {
            this.newDrop = newDrop;
            new StringBuilder().append("newDrop: ").append(newDrop);
            return this;
        }

        public Builder setOnlyToFile(int isOnlyToFile) {
            this.isOnlyToFile = isOnlyToFile;
            return this;
        }

        public Builder setPframeDropThreshold(int pframeDropThreshold) {
            this.pframeDropThreshold = pframeDropThreshold;
            new StringBuilder().append("pframeDropThreshold: ").append(pframeDropThreshold);
            return this;
        }

        public Builder setRetryMaxTime(int retryMaxTime) {
            this.retryMaxTime = retryMaxTime;
            return this;
        }

        public Builder setSocketBufferSize(int socketBufferSize) {
            this.socketBufferSize = socketBufferSize;
            return this;
        }

    }
}
