package com.bralefen.screenrecorder;

import java.util.List;

/**
 * What PublishVideoManager uploads and publishes: the composed video and its cover with their
 * size and duration, the topic's title and labels, and where it was made.
 */
public class VideoUploadData {
    /** The mode of a video made in a pengpeng (video date) call; published to its own path. */
    public static final int MODE_PENGPENG = 5;

    private String video;
    private String cover;
    private int width;
    private int height;
    private long duration;
    private int mode;
    private boolean positionOn;
    private String festival_theme;
    private String source;
    private String title;
    private List<String> labels;

    public static boolean isPengpengVideo(int mode) {
        return mode == MODE_PENGPENG;
    }

    public String getVideo() {
        return video;
    }

    public VideoUploadData setVideo(String video) {
        this.video = video;
        return this;
    }

    public String getCover() {
        return cover;
    }

    public VideoUploadData setCover(String cover) {
        this.cover = cover;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public VideoUploadData setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public VideoUploadData setHeight(int height) {
        this.height = height;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public VideoUploadData setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public boolean isPositionOn() {
        return positionOn;
    }

    public String getFestival_theme() {
        return festival_theme;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getLabels() {
        return labels;
    }
}
