package com.qihoo.livecloud.livekit.camera;

import android.app.Activity;
import android.hardware.Camera;

/** Stand-in for the SDK's camera helper, over Android's camera API. */
public class CameraHelper {

    /** The id of the first camera facing the given way (Camera.CameraInfo.CAMERA_FACING_*), or -1. */
    public static int getCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /** The display rotation the camera's preview needs on this activity's screen. */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        return com.bralefen.camera.CameraHelper.getDisplayOrientation(cameraId,
                activity.getWindowManager().getDefaultDisplay().getRotation());
    }

    public Camera openFrontCamera() {
        int id = getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        return id < 0 ? null : Camera.open(id);
    }

    public Camera openBackCamera() {
        int id = getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
        return id < 0 ? null : Camera.open(id);
    }

    /** The camera sensor's orientation, which the recorded video is rotated by. */
    public int getVideoOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }
}
