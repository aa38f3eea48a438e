/*
 * Feeds externally produced video frames into the Zego engine by acting as its capture factory.
 * create lazily builds one VideoCaptureDevice and keeps returning it until destroy releases it.
 * The engine then hands that device a client, and deliverFrame and getSurfaceTexture reach the
 * engine only through that client. The transmission mode stored here is read by
 * VideoCaptureDevice.supportBufferType to offer either surface textures (mode 2) or memory buffers
 * (mode 1).
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.tools.Logger;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

public class QHLiveCloudVideoSourceForZego extends ZegoVideoCaptureFactory implements QHLiveCloudVideoSourceEvent {

    /**
     * Set by create, cleared by destroy, and read on every delivered frame.
     */
    public VideoCaptureDevice mDevice = null;
    private int mVideoTransMode = 2;

    @Override
    protected ZegoVideoCaptureDevice create(String s) {
        if (mDevice == null) {
            mDevice = new VideoCaptureDevice(this);
        }
        Logger.i("LiveCloudHostIn", "LiveCloudHostIn, QHLiveCloudVideoSourceForZego create().....");
        return mDevice;
    }

    @Override
    public void updateSize(int width, int height) {

    }

    @Override
    public void deliverFrame(byte[] i420bytes, int width, int height, int orientationCompen, int front, int mirrored, int angle, int rotation, long timestampNs, int pixel_format) {
        ZegoVideoCaptureDevice.VideoCaptureFormat captureFormat = new ZegoVideoCaptureDevice.VideoCaptureFormat();

        captureFormat.width = width;
        captureFormat.height = height;
        int buffer_len;

        // Maps the caller's format code to Zego's format, strides and byte count; unknown codes
        // keep the format's defaults and use a length of 3/2 bytes per pixel.
        switch (pixel_format) {
            case 1:
                captureFormat.pixel_format = 1;
                // Luma stride is width rounded down to even and chroma stride is half the width
                // rounded down to even, e.g. width 641 gives 640 and 320.
                captureFormat.strides[0] = width % 2 == 1 ? (width -1) : width;
                int stride = width / 4 * 2;
                captureFormat.strides[1] = captureFormat.strides[2] = stride;
                captureFormat.strides[3] = 0;
                buffer_len = width * height * 3 / 2;
                break;
            case 4:
                captureFormat.width = width;
                captureFormat.height = height;
                captureFormat.strides[0] = width;
                captureFormat.strides[1] = 0;
                captureFormat.strides[2] = 0;
                captureFormat.strides[3] = 0;
                // A single-plane frame of one byte per pixel, passed to Zego as format 5.
                captureFormat.pixel_format = 5;
                buffer_len = width * height;
                break;
            case 3:
                captureFormat.width = width;
                captureFormat.height = height;
                captureFormat.strides[0] = width;
                captureFormat.strides[1] = width;
                captureFormat.rotation = rotation;
                captureFormat.pixel_format = 3;
                buffer_len = width * height * 3 / 2;
                break;

            default:
                buffer_len = width * height * 3 / 2;
                break;
        }

        // Copied to a local so the null check and the call use the same device even if destroy
        // clears the field meanwhile; frames that arrive before the engine supplies a client are
        // dropped.
        VideoCaptureDevice device = mDevice;
        if (device != null) {
            ZegoVideoCaptureDevice.Client client = device.getClient();
            if (client != null) {
                client.onByteBufferFrameCaptured(i420bytes, buffer_len, captureFormat, timestampNs, 1000);
            }
        }
    }

    @Override
    protected void destroy(ZegoVideoCaptureDevice zegoVideoCaptureDevice) {
        // Only the device this factory created is forgotten, so the next create builds a fresh
        // one.
        if (zegoVideoCaptureDevice == mDevice)
            mDevice = null;
    }

    @Override
    public void attach() {

    }

    @Override
    public void detach() {

    }

    @Override
    public SurfaceTexture getSurfaceTexture(int w, int h) {
        // Returns null, after logging an error, when no device or client exists yet.
        VideoCaptureDevice device = mDevice;
        if (device != null) {
            ZegoVideoCaptureDevice.Client client = device.getClient();
            if (client != null) {
                return client.getSurfaceTexture();
            } else {
                Logger.e("LiveCloudHostIn", "LiveCloudHostIn,getSurfaceTexture failed in QHLiveCloudVideoSourceForZego, client is null!");
            }
        } else {
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn,getSurfaceTexture failed in QHLiveCloudVideoSourceForZego, mDevice is null!");
        }
        return null;
    }

    public int getVideoTransMode() {
        return mVideoTransMode;
    }

    @Override
    public void setVideoTransMode(int mode) {
        // Values other than 1 and 2 are ignored, keeping the previous mode.
        if (mode == 2 || mode == 1) {
            mVideoTransMode = mode;
        }
    }
}
