package com.bralefen.video_render.manager;

/**
 * What LiveCameraManager reports about its camera.
 */
public interface LiveCameraManagerCallback {

    /**
     * Each preview frame (NV21, width x height, taken at timeMs). A non-null return replaces the
     * frame's buffer for the camera's next frames.
     */
    byte[] onCapYuv2(byte[] data, int width, int height, long timeMs);

    /** The camera was closed to switch to the other one. */
    void onSwitchCameraClose();

    void onOpenCameraError();

    void onOpenCameraSuccess();

    void onCloseCameraSuccess();

    /** The torch was turned on (true) or off (false). */
    void onFlashOpen(boolean open);

    /** The preview's display angle changed. */
    void onRotate(int displayOrientation);

    /** The preview size chosen, the frame format code and the display angle. */
    void onCameraPreviewSize(int width, int height, int format, int displayOrientation);

    void onCameraFaceFront(boolean front);
}
