package com.bralefen.camera;

/**
 * The sizes a camera is asked for: the capture size, the size the picture is cropped and scaled
 * to (target), and the preview size the camera settled on.
 */
public class CameraConfig {
    public int cameraWidth;
    public int cameraHeight;
    public int targetWidth;
    public int targetHeight;
    public int previewWidth;
    public int previewHeight;
}
