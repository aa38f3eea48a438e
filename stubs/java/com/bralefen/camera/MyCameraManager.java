package com.bralefen.camera;

import android.app.Activity;
import android.graphics.SurfaceTexture;

/**
 * Stand-in for the app's camera device layer (opens the camera, previews into a texture, hands
 * frames on). No camera runs here: the manager keeps what it is told, settles on the asked target
 * size as its preview size, reports no zoom and no flash, and gives no frames.
 */
public class MyCameraManager {
    public interface PreviewSizeChangeListener {
        void onChange(int width, int height);
    }

    public interface OnPreviewCallBack {
        void onTargetFrame(byte[] targetFrame, int format, int drawTimes);

        boolean onOriginalFrame(byte[] data, int format, int rotation);
    }

    private CameraConfig cameraConfig = new CameraConfig();
    private boolean frontCamera = true;
    private Activity activity;
    private SurfaceTexture surfaceTexture;
    private PreviewSizeChangeListener previewSizeChangeListener;
    private OnPreviewCallBack previewCallBack;

    private MyCameraManager(Activity activity) {
        this.activity = activity;
    }

    public static MyCameraManager create(Activity activity) {
        return new MyCameraManager(activity);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setPreviewSizeChangeListener(PreviewSizeChangeListener listener) {
        previewSizeChangeListener = listener;
    }

    public void setPreviewCallBack(OnPreviewCallBack callBack) {
        previewCallBack = callBack;
    }

    public void setActivityRotation(int rotation) {
    }

    public void setDisplayRotation(int rotation) {
    }

    public void setCameraConfig(CameraConfig config) {
        cameraConfig = config;
        cameraConfig.previewWidth = config.targetWidth;
        cameraConfig.previewHeight = config.targetHeight;
    }

    public CameraConfig getCameraConfig() {
        return cameraConfig;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public int getZoom() {
        return 0;
    }

    public boolean isZoomSupported() {
        return false;
    }

    public int getMaxZoom() {
        return 0;
    }

    public boolean setZoom(int value) {
        return false;
    }

    public boolean isSupportedFlash() {
        return false;
    }

    public void turnOnFlash() {
    }

    public void turnOffFlash() {
    }

    public void closeCamera() {
        surfaceTexture = null;
    }

    public void release() {
        closeCamera();
        previewCallBack = null;
        previewSizeChangeListener = null;
        activity = null;
    }
}
