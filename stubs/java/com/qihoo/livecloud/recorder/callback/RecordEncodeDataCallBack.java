package com.qihoo.livecloud.recorder.callback;

import com.qihoo.livecloud.recorder.info.Constant;

/** Stand-in for the live-cloud recorder's encoded-data callback (the SDK is not served by any registry). */
public interface RecordEncodeDataCallBack {
    void onEncodeData(byte[] data, int size, long pts, Constant.DataType dataType, Constant.VideoFrameType frameType);
}
