package com.qihoo.livecloud.hostin.sdk.recorder.beauty;

import android.content.Context;
import android.view.SurfaceView;

import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudVideoSourceForAgora;

/**
 * Stand-in for the co-hosting (host-in) SDK's beauty preview view (the SDK is not served by any
 * registry): the surface that shows the camera with the SDK's beauty filters when an Agora room
 * captures through the SDK. It is a plain SurfaceView; nothing draws into it. It keeps the video
 * source it is handed and whether its preview runs; no frame reaches the source.
 */
public class QHHostinSurfaceView extends SurfaceView {
    private QHLiveCloudVideoSourceForAgora videoSource;
    private boolean previewing;

    public QHHostinSurfaceView(Context context) {
        super(context);
    }

    public void setLiveCloudVideoSourceForAgora(QHLiveCloudVideoSourceForAgora source) {
        videoSource = source;
    }

    public void startPreview() {
        previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void destroy() {
        stopPreview();
        videoSource = null;
    }
}
