package com.CybeNix.audio;

import java.nio.ByteBuffer;

public interface HJAudioListener {
    /**
     * Error codes are negative, so they never collide with the positive AAC data-type codes below.
     */
    int PCM_READ_ERR    = -1; // 未读取到音频PCM数据
    int CAP_OTHER_ERR   = -2; // 其他采集错误

    int AAC_HEADER      = 1;  // 音频数据是Aac extra头部
    int AAC_MDAT        = 2;  // 音频数据是Aac 音频帧数据
    /**
     * onExtraReady：
     * 设置Mp4音频头部数据
     */
    int onExtraReady(ByteBuffer extra, int extraSize);
    /**
     * onCapAAC：
     * 设置Mp4音频帧数据 - AAC帧
     */
    int onCapAAC(ByteBuffer data, int BufferFlag, long uSeconds, int dataSize);
    /**
     * onErr:
     * 反馈 audio error code
     */
    int onErr(int errCode);
}
