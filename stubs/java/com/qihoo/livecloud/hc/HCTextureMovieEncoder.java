package com.qihoo.livecloud.hc;

import android.content.Context;
import android.graphics.Bitmap;

import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.faceu.QHVCDrawEff2;

/**
 * Stand-in for the SDK's hardware encoder of the camera texture. No encoder runs in this build:
 * it keeps its recorder, drawer and paused state, and encodes nothing.
 */
public class HCTextureMovieEncoder {
    private LiveCloudRecorder publish;
    private QHVCDrawEff2 drawEff;
    private volatile boolean paused;

    public HCTextureMovieEncoder(Context context, int encodeType, boolean usePublish) { }

    public void setPublish(LiveCloudRecorder publish) { this.publish = publish; }

    public void setDraEff(QHVCDrawEff2 drawEff) { this.drawEff = drawEff; }

    public void pauseEncoder() { paused = true; }

    public void resumeEncoder() { paused = false; }

    public void addWaterMark(Bitmap bitmap, int x, int y) { }

    public void upFaceUByPath(String path) { }

    public void clear() { }

    public void stopRecording() { paused = true; }
}
