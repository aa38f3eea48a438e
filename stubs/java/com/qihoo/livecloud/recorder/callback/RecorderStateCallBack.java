package com.qihoo.livecloud.recorder.callback;

/** Recorder's state callback: a state and its two values. */
public interface RecorderStateCallBack {
    void recorderState(int state, int value1, int value2);
}
