/*
 * Holds the options for publishing a recording: a session id, retry limits, an MP4 file name with
 * two int flags, an RTMP push address, a socket buffer size and frame-drop thresholds. All of them
 * are plain fields with getters and setters. Some accessor names differ from the fields they
 * reach: getMax_retry uses retry_max, getMp4Optimize uses needMp4Optimize and getOnlyToFile uses
 * isOnlyToFile.
 */
package com.qihoo.livecloud.recorder.setting;

public class PublishSettings implements BaseSettings {

    /**
     * The string fields start as empty strings rather than null.
     */
    private String sid = "";

    /**
     * No initialiser, so it starts at 0, unlike retry_maxTime, which defaults to 180.
     */
    private int retry_max;
    private int retry_maxTime = 180;

    private String mp4FileName = "";
    private int needMp4Optimize = 0;
    private int isOnlyToFile = 0;

    private String rtmpPushAddr = "";
    private int socketBufferSize = 0;
    //丢帧策略
    private int newDrop =1;
    /**
     * Three separate thresholds: a general one and separate P-frame and I-frame limits, defaulting
     * to 700, 900 and 3000.
     */
    private int dropThreshold = 700;
    private int pframeDropThreshold = 900;
    private int iframeDropThreshold = 3000;

    public int getDropThreshold() {
        return dropThreshold;
    }

    public int getIframeDropThreshold() {
        return iframeDropThreshold;
    }

    /**
     * Reads retry_max despite the different accessor name; setMax_retry writes the same field.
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
        return newDrop;
    }

    public int getOnlyToFile() {
        return isOnlyToFile;
    }

    public int getPframeDropThreshold() {
        return pframeDropThreshold;
    }

    public int getRetry_maxTime() {
        return retry_maxTime;
    }

    public String getRtmpPushAddr() {
        return rtmpPushAddr;
    }

    public String getSid() {
        return sid;
    }

    public int getSocketBufferSize() {
        return socketBufferSize;
    }

    public void setDropThreshold(int dropThreshold) {
        this.dropThreshold = dropThreshold;
    }

    public void setIframeDropThreshold(int iframeDropThreshold) {
        this.iframeDropThreshold = iframeDropThreshold;
    }

    public void setMax_retry(int retry_max) {
        this.retry_max = retry_max;
    }

    public void setMp4FileName(String mp4FileName) {
        this.mp4FileName = mp4FileName;
    }

    public void setMp4Optimize(int mp4Optimize) {
        this.needMp4Optimize = mp4Optimize;
    }

    /**
     * newDrop defaults to 1 and is stored as given, with no range check.
     */
    public void setNewDrop(int newDrop) {
        this.newDrop = newDrop;
    }

    public void setOnlyToFile(int onlyToFile) {
        this.isOnlyToFile = onlyToFile;
    }

    public void setPframeDropThreshold(int pframeDropThreshold) {
        this.pframeDropThreshold = pframeDropThreshold;
    }

    public void setRetry_maxTime(int retry_maxTime) {
        this.retry_maxTime = retry_maxTime;
    }

    public void setRtmpPushAddr(String rtmpPushAddr) {
        this.rtmpPushAddr = rtmpPushAddr;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setSocketBufferSize(int size) {
        this.socketBufferSize = size;
    }

    @Override
    public String toString() {
        // newDrop and the three drop thresholds are not included in this text.
        return "PublishSettings{" +
                "sid='" + sid + '\'' +
                ", retry_max=" + retry_max +
                ", retry_maxTime=" + retry_maxTime +
                ", mp4FileName='" + mp4FileName + '\'' +
                ", needMp4Optimize=" + needMp4Optimize +
                ", isOnlyToFile=" + isOnlyToFile +
                ", rtmpPushAddr='" + rtmpPushAddr + '\'' +
                ", socketBufferSize=" + socketBufferSize +
                '}';
    }
}
