package com.qihoo.livecloud.play;

/** The player SDK's video recording settings: size, bitrate, key-frame interval and rotation. */
public class VideoRecordConfig extends RecordConfig {
    private int videoBitrate;
    private int iFrameInterval;
    private int rotate;
    private int orientation;

    public int getVideoBitrate() { return videoBitrate; }

    public void setVideoBitrate(int videoBitrate) { this.videoBitrate = videoBitrate; }

    public int getiFrameInterval() { return iFrameInterval; }

    public void setiFrameInterval(int iFrameInterval) { this.iFrameInterval = iFrameInterval; }

    public int getRotate() { return rotate; }

    public void setRotate(int rotate) { this.rotate = rotate; }

    public int getOrientation() { return orientation; }

    public void setOrientation(int orientation) { this.orientation = orientation; }
}
