// Stand-in for the Zego Express SDK (no registry serves it): settings or data the engine's calls and callbacks carry.
package im.zego.zegoexpress.entity;

import im.zego.zegoexpress.constants.ZegoVideoBufferType;

public class ZegoCustomVideoCaptureConfig {
    public ZegoVideoBufferType bufferType;
}
