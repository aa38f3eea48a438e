package com.qihoo.livecloud.faceu;

import android.content.Context;
import android.graphics.PointF;

import com.qihoo.faceapi.util.QhFaceInfo;

import java.util.Stack;

/**
 * Stand-in for the SDK's face-sticker drawer: it keeps the effect and face-point switches and the
 * faces found, which its native drawing engine (not in the build) would read. Its tracker finds no
 * face.
 */
public class QHVCDrawEff2 {
    public final Object stack_lock = new Object();
    public final Stack<PointF[]> stack_faces = new Stack<>();
    public volatile float[] points;

    private volatile boolean useEff;
    private volatile boolean useFacePoint;

    /** Face tracker of the native face engine; no engine is in the build, so no face is found. */
    public static class QhTracker {
        public QhFaceInfo detectedFace(byte[] data, int width, int height, boolean frontCamera) {
            return null;
        }
    }

    public boolean getUseEff() { return useEff; }

    public void setUseEff(boolean useEff) { this.useEff = useEff; }

    public boolean getUseFacePoint() { return useFacePoint; }

    public void setUseFacePoint(boolean useFacePoint) { this.useFacePoint = useFacePoint; }

    public QhTracker getQhTracker(Context context) {
        return new QhTracker();
    }
}
