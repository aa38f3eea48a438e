package com.qihoo.livecloud.hostin.sdk.recorder.beauty;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the co-hosting (host-in) SDK's beauty preview view (the SDK is not served by any
 * registry): the surface that shows the camera with the SDK's beauty filters when an Agora room
 * captures through the SDK. It is a plain SurfaceView; nothing draws into it.
 */
public class QHHostinSurfaceView extends SurfaceView {

    public QHHostinSurfaceView(Context context) {
        super(context);
    }
}
