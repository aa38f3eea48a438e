package com.qihoo.livecloud.hostin.sdk.recorder.general;

import android.hardware.Camera;

/**
 * Stand-in for the co-hosting (host-in) SDK's camera choice (the SDK is not served by any
 * registry): the front or the back camera, with the id Android's camera API gives it.
 */
public enum QHCameraType {
    FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT),
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK);

    private final int facing;

    QHCameraType(int facing) {
        this.facing = facing;
    }

    /** The id of the first camera facing this way (0 when none does). */
    public int getCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }
}
