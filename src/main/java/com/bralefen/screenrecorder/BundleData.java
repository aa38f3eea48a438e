package com.bralefen.screenrecorder;

import com.bralefen.bean.AuchorBean;

/**
 * A clip recorded in a room and what goes with it to the upload and the publish page: its files,
 * the user, the share tags, its size and orientation (1 portrait, 2 landscape), and once uploaded
 * its addresses.
 */
public class BundleData {
    private String videoPath;
    private String videoName;
    private String waterMarkPath;
    private String userId;
    private String userName;
    private String shareTag;
    private String shareExtra;
    private String videoId;
    private AuchorBean authorInfo;
    private long streamTime;
    private int orientation;
    private String videoUrl;
    private String coverUrl;
    private String uploadInfo;
    private int width;
    private int height;

    public static BundleData create() {
        return new BundleData();
    }

    public BundleData setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public BundleData setVideoName(String videoName) {
        this.videoName = videoName;
        return this;
    }

    public BundleData setWaterMarkPath(String waterMarkPath) {
        this.waterMarkPath = waterMarkPath;
        return this;
    }

    public BundleData setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public BundleData setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public BundleData setShareTag(String shareTag) {
        this.shareTag = shareTag;
        return this;
    }

    public BundleData setShareExtra(String shareExtra) {
        this.shareExtra = shareExtra;
        return this;
    }

    public BundleData setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public BundleData setAuthorInfo(AuchorBean authorInfo) {
        this.authorInfo = authorInfo;
        return this;
    }

    public void setStreamTime(long streamTime) {
        this.streamTime = streamTime;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setUploadInfo(String uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getWaterMarkPath() {
        return waterMarkPath;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getShareTag() {
        return shareTag;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getStreamTime() {
        return streamTime;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
