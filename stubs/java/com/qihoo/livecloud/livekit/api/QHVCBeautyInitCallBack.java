package com.qihoo.livecloud.livekit.api;

/** Publishing kit's callback: the beauty library's set-up result (0 ready). */
public interface QHVCBeautyInitCallBack {
    void onCallback(int result);
}
