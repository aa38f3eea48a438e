package com.qihoo.livecloud.recorder.input.audio;

import android.content.Context;

import com.qihoo.livecloud.recorder.input.BaseInput;
import com.qihoo.livecloud.recorder.setting.MediaSettings;

/**
 * Stand-in for the recorder's microphone input. No audio is captured in this build: it keeps its
 * settings, run and mute state, and hands no buffer to its callback.
 */
public class AudioInput extends BaseInput {
    private volatile boolean running;
    private volatile boolean mute;

    @Override
    public boolean init(Context context, MediaSettings mediaSettings) {
        this.inputSetting = mediaSettings;
        return true;
    }

    @Override
    public void unInit() {
        running = false;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    public void setMute(boolean mute) { this.mute = mute; }

    public boolean isMute() { return mute; }
}
