package com.zego.zegoavkit2;

/**
 * Stand-in for the classic Zego SDK's capture factory (the SDK is not served): the engine asks it
 * for a capture device and gives the device back when done. No engine runs to ask.
 */
public abstract class ZegoVideoCaptureFactory {
    protected abstract ZegoVideoCaptureDevice create(String deviceId);

    protected abstract void destroy(ZegoVideoCaptureDevice device);
}
