// Stand-in for the local video editor's render view, whose GL player and effect engine are not
// part of this build: a plain view that plays and draws nothing (never playing, at time 0, no
// effect laid on, not reversed, no touch effects to write).
package com.dalvalor.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CameraRenderGLSurfaceView extends View {

    public CameraRenderGLSurfaceView(Context context) {
        super(context);
    }

    public CameraRenderGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isStopped() {
        return false;
    }

    /** The play position, ms. */
    public int getCurrentPlayTime() {
        return 0;
    }

    /** An effect laid over a time span of the video (ms). */
    public static class EffectInfo {
        public String effectName;
        public long startTime;
        public long endTime;
    }

    public List<EffectInfo> getEffectInfos() {
        return new ArrayList<>();
    }

    /** Writes the touch (finger) effects to the given path: there are none. */
    public void sendTouchInfos(String path) {
    }

    public boolean isInverse() {
        return false;
    }
}
