package com.qihoo.livecloud.livekit.api;

/** Publishing kit's face-sticker callback type (the kit never calls it). */
public interface QHVCFaceUCallBack {
}
