package org.cocos2dx.lib;

import com.welsatix.face.MTFaceInfo;
import com.welsatix.utils.MTSize;

/**
 * What the Cocos render asks of its owner and tells it: common notifications and process calls of
 * the native engine, the face data and sensor values the games read, the resolution, and the
 * render's run state.
 */
public interface MTCocos2dxRenderListener {
    String onCommonNotify(String msg, int flag);

    int onCommonProcessCallback(String msg, int flag);

    MTFaceInfo onGetFaceInfo(int flags);

    float[] onGetFacePoints(int flags);

    MTSize onGetResolutionSize();

    float[] onGetSensorValues(int flags);

    int onRunStatusNotify(int event, int code, String descr);
}
