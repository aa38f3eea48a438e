package com.qihoo.livecloud.livekit.api;

import com.qihoo.livecloud.recorder.info.Constant;

/** Publishing kit's callback: each encoded buffer. */
public interface QHVCEncodeDataCallBack {
    void onEncodeData(byte[] data, int size, long pts, Constant.DataType dataType, Constant.VideoFrameType frameType);
}
