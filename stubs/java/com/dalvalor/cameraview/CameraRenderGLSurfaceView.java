// Stand-in for the local video editor's render view, whose GL player and effect engine are not
// part of this build: a plain view that plays and draws nothing (never playing, at time 0).
package com.dalvalor.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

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
}
