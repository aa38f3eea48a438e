package com.bralefen.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

/**
 * Finds, opens and describes the device cameras. Ids are those of android.hardware.Camera; -1
 * stands for no camera of the asked facing. An open that fails gives null, which callers check.
 */
public class CameraHelper {

    public CameraHelper() {
    }

    /** The living screen's helper; the context is not kept. */
    public CameraHelper(Context context) {
    }

    /** The id of the first camera with this facing (Camera.CameraInfo.CAMERA_FACING_*), or -1. */
    public static int getCameraId(int facing) {
        return com.qihoo.livecloud.livekit.camera.CameraHelper.getCameraId(facing);
    }

    public static boolean hasFrontCamera() {
        return getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) != -1;
    }

    /**
     * The angle for Camera.setDisplayOrientation, from the camera's mounting and the display's
     * rotation (rotationIndex is Surface.ROTATION_0..270). A front camera's picture is mirrored, so
     * its angle is turned back the other way.
     */
    public static int getDisplayOrientation(int cameraId, int rotationIndex) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = rotationIndex * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int result = (info.orientation + degrees) % 360;
            return (360 - result) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    public Camera open(int cameraId) {
        try {
            return Camera.open(cameraId);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Camera openFrontCamera() {
        int id = getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        return id == -1 ? null : open(id);
    }

    public Camera openBackCamera() {
        int id = getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
        return id == -1 ? null : open(id);
    }

    public boolean isFrontCamera(int cameraId) {
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** The back camera, else the front one; null when the device has none that opens. */
    public Camera openDefault() {
        Camera camera = openBackCamera();
        return camera != null ? camera : openFrontCamera();
    }

    /** The angle for Camera.setDisplayOrientation of this camera on the activity's display. */
    public int getDisplayOrientation(Activity activity, int cameraId) {
        return getDisplayOrientation(cameraId, activity.getWindowManager().getDefaultDisplay().getRotation());
    }

    /** Whether the device has a camera to switch to (both a back and a front one). */
    public boolean isCameraAvailable() {
        return Camera.getNumberOfCameras() > 1;
    }
}
