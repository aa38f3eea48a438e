package com.qihoo.livecloud.recorder.info;

/**
 * Stand-in for the live-cloud recorder's transport counters (the SDK is not served by any
 * registry). The publisher fills them (native code in the SDK; the setters here); the recorder
 * reads them to work out upload speed, frame rate and drops.
 */
public class MediaTransportInfo {
    private long bytes_sent;
    private long bytes_queued;
    private long bytes_dropped;
    private long queue_length;
    private long video_Iframes_sent;
    private long video_Bframes_sent;
    private long video_Pframes_sent;
    private long video_Iframes_dropped;
    private long video_Bframes_dropped;
    private long video_Pframes_dropped;

    public long getBytes_sent() { return bytes_sent; }
    public void setBytes_sent(long v) { bytes_sent = v; }
    public long getBytes_queued() { return bytes_queued; }
    public void setBytes_queued(long v) { bytes_queued = v; }
    public long getBytes_dropped() { return bytes_dropped; }
    public void setBytes_dropped(long v) { bytes_dropped = v; }
    public long getQueue_length() { return queue_length; }
    public void setQueue_length(long v) { queue_length = v; }
    public long getVideo_Iframes_sent() { return video_Iframes_sent; }
    public void setVideo_Iframes_sent(long v) { video_Iframes_sent = v; }
    public long getVideo_Bframes_sent() { return video_Bframes_sent; }
    public void setVideo_Bframes_sent(long v) { video_Bframes_sent = v; }
    public long getVideo_Pframes_sent() { return video_Pframes_sent; }
    public void setVideo_Pframes_sent(long v) { video_Pframes_sent = v; }
    public long getVideo_Iframes_dropped() { return video_Iframes_dropped; }
    public void setVideo_Iframes_dropped(long v) { video_Iframes_dropped = v; }
    public long getVideo_Bframes_dropped() { return video_Bframes_dropped; }
    public void setVideo_Bframes_dropped(long v) { video_Bframes_dropped = v; }
    public long getVideo_Pframes_dropped() { return video_Pframes_dropped; }
    public void setVideo_Pframes_dropped(long v) { video_Pframes_dropped = v; }

    @Override
    public String toString() {
        return "MediaTransportInfo{bytes_sent=" + bytes_sent + ", bytes_queued=" + bytes_queued
                + ", bytes_dropped=" + bytes_dropped + ", queue_length=" + queue_length
                + ", frames_sent(I/B/P)=" + video_Iframes_sent + "/" + video_Bframes_sent + "/" + video_Pframes_sent
                + ", frames_dropped(I/B/P)=" + video_Iframes_dropped + "/" + video_Bframes_dropped + "/"
                + video_Pframes_dropped + "}";
    }
}
