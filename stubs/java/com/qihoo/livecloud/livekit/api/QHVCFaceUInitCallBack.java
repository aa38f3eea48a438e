package com.qihoo.livecloud.livekit.api;

/** Publishing kit's callback: the face library's set-up result (0 ready). */
public interface QHVCFaceUInitCallBack {
    void onCallback(int result);
}
