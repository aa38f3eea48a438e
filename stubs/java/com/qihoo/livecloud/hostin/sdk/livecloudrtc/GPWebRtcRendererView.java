package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the co-hosting (host-in) SDK's WebRTC renderer view (the SDK is not served by any
 * registry): the surface that the SDK's own RTC engine ("Qlive") draws a stream into. It is a plain
 * SurfaceView; nothing draws into it.
 */
public class GPWebRtcRendererView extends SurfaceView {

    public GPWebRtcRendererView(Context context) {
        super(context);
    }
}
