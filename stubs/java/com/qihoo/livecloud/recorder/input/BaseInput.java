package com.qihoo.livecloud.recorder.input;

import android.content.Context;

import com.qihoo.livecloud.recorder.setting.MediaSettings;

/**
 * Stand-in for the live-cloud recorder's media-input base (the SDK is not served by any registry):
 * an input (camera, microphone) is set up with the recorder's media settings, started and stopped,
 * and hands each captured buffer to the callback the recorder set.
 */
public abstract class BaseInput {
    protected MediaSettings inputSetting;
    private volatile InputCallBack inputCallBack;

    public abstract boolean init(Context context, MediaSettings mediaSettings);

    public abstract void unInit();

    public abstract void start();

    public abstract void stop();

    public void setInputCallBack(InputCallBack callBack) {
        this.inputCallBack = callBack;
    }

    /** Hands one captured buffer and its two values (width and height for video) to the callback. */
    protected void doCallback(byte[] data, int value1, int value2) {
        InputCallBack callBack = inputCallBack;
        if (callBack != null) callBack.onInput(data, value1, value2);
    }

    /** Reports a capture error to the callback. */
    protected void doErrorCallback(int errorCode, int data) {
        InputCallBack callBack = inputCallBack;
        if (callBack != null) callBack.onError(errorCode, data);
    }
}
