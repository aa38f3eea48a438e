package com.zego.zegoavkit2;

import android.graphics.SurfaceTexture;
import android.view.View;

/**
 * Stand-in for the classic Zego SDK's external video capture device (the SDK is not served): the
 * hooks that the engine calls on an app's capture device, the client that takes its frames and a
 * frame's format. No engine runs, so nothing calls the hooks and no client is handed over.
 */
public abstract class ZegoVideoCaptureDevice {

    /** What takes the device's frames inside the engine. */
    public interface Client {
        void destroy();

        void onByteBufferFrameCaptured(byte[] data, int size, VideoCaptureFormat format, long timestampNs, int timestampBase);

        SurfaceTexture getSurfaceTexture();
    }

    /** A frame's size, plane strides, rotation and pixel format. */
    public static class VideoCaptureFormat {
        public int width;
        public int height;
        public int[] strides = new int[4];
        public int rotation;
        public int pixel_format;
    }

    protected abstract void allocateAndStart(Client client);

    protected abstract void stopAndDeAllocate();

    protected abstract int startCapture();

    protected abstract int stopCapture();

    protected abstract int supportBufferType();

    protected abstract int startPreview();

    protected abstract int stopPreview();

    protected abstract int enableTorch(boolean enable);

    protected abstract int takeSnapshot();

    protected abstract int setView(View view);

    protected abstract int setViewMode(int mode);

    protected abstract int setViewRotation(int rotation);

    protected abstract int setCaptureRotation(int rotation);

    protected abstract int setFrontCam(int front);

    protected abstract int setResolution(int width, int height);

    protected abstract int setFrameRate(int fps);

    protected abstract int setPowerlineFreq(int freq);
}
