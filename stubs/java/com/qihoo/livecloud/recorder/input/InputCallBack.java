package com.qihoo.livecloud.recorder.input;

/** Stand-in for the live-cloud recorder's input callback (the SDK is not served by any registry). */
public interface InputCallBack {
    void onInput(byte[] data, int value1, int value2);

    void onError(int errorCode, int data);
}
