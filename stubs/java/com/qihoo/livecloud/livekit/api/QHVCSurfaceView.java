package com.qihoo.livecloud.livekit.api;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/** Stand-in for the publishing kit's preview view: a plain GLSurfaceView. */
public class QHVCSurfaceView extends GLSurfaceView {

    public QHVCSurfaceView(Context context) {
        super(context);
    }

    public QHVCSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
