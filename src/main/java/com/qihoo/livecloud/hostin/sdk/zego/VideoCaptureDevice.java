/*
 * Capture device that captures nothing itself. The Zego engine passes it a client in
 * allocateAndStart, and QHLiveCloudVideoSourceForZego fetches that client through getClient to
 * push frames or obtain a surface texture. The camera, view and capture controls all report
 * success without acting. supportBufferType tells the engine which kind of frame delivery the
 * source uses, based on its transmission mode.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.view.View;

import com.qihoo.livecloud.tools.Logger;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;

public class VideoCaptureDevice extends ZegoVideoCaptureDevice {

    public static final String TAG = "QHLiveCloudVideoSourceForZego";
    /**
     * Bit values for buffer types; supportBufferType returns only MEM or SURFACE_TEXTURE.
     */
    public static final int PIXEL_BUFFER_TYPE_UNKNOWN = 0x00;
    public static final int PIXEL_BUFFER_TYPE_MEM = 0x01;
    public static final int PIXEL_BUFFER_TYPE_CV_PIXEL_BUFFER = 0x02;
    public static final int PIXEL_BUFFER_TYPE_SURFACE_TEXTURE = 0x04;
    public static final int PIXEL_BUFFER_TYPE_GL_TEXTURE_2D = 0x08;

    /**
     * Set by allocateAndStart and cleared by stopAndDeAllocate; null before the first call and
     * after the second.
     */
    private Client mClient = null;
    private QHLiveCloudVideoSourceForZego mVideoSource;

    public VideoCaptureDevice(QHLiveCloudVideoSourceForZego videoSourceForZego) {
        mVideoSource = videoSourceForZego;
    }

    @Override
    protected int enableTorch(boolean enable) {
        return 0;
    }

    @Override
    protected void allocateAndStart(Client client) {
        mClient = client;
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, TAG + ", allocateAndStart.....");
        }
    }

    @Override
    protected int takeSnapshot() {
        return 0;
    }

    @Override
    protected int setView(View view) {
        return 0;
    }

    @Override
    protected int setViewMode(int i) {
        return 0;
    }

    @Override
    protected int setViewRotation(int i) {
        return 0;
    }

    @Override
    protected int setCaptureRotation(int i) {
        return 0;
    }

    @Override
    protected int startCapture() {
        return 0;
    }

    @Override
    protected int stopCapture() {
        return 0;
    }

    @Override
    protected void stopAndDeAllocate() {
        try {
            // If the client is already null, the resulting exception is caught and logged and the
            // field stays null.
            mClient.destroy();
            mClient = null;
        } catch (Exception e) {
            Logger.e("LiveCloudHostIn", e.getMessage());
        }
    }

    @Override
    protected int startPreview() {
        // Preview and capture share the same no-op path.
        return startCapture();
    }

    @Override
    protected int stopPreview() {
        return stopCapture();
    }

    @Override
    protected int setFrontCam(int i) {
        return 0;
    }

    @Override
    protected int setResolution(int i, int i1) {
        return 0;
    }

    @Override
    protected int setFrameRate(int i) {
        return 0;
    }

    @Override
    protected int setPowerlineFreq(int i) {
        return 0;
    }

    @Override
    protected int supportBufferType() {
        // Mode 2 or a missing source selects surface textures; any other mode selects memory
        // buffers, which is what the byte arrays sent by deliverFrame need.
        if (mVideoSource != null) {
            if (mVideoSource.getVideoTransMode() == 2) {
                if (Logger.LOG_ENABLE)
                    Logger.d(TAG, TAG + ", supportBufferType: " + PIXEL_BUFFER_TYPE_SURFACE_TEXTURE);
                return PIXEL_BUFFER_TYPE_SURFACE_TEXTURE;
            } else {
                if (Logger.LOG_ENABLE)
                    Logger.d(TAG, TAG + ", supportBufferType: " + PIXEL_BUFFER_TYPE_MEM);
                return PIXEL_BUFFER_TYPE_MEM;
            }
        }

        return PIXEL_BUFFER_TYPE_SURFACE_TEXTURE;
    }

    public Client getClient() {
        return mClient;
    }
}
