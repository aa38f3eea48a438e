// Stand-in for the speech recognition SDK's command thread (com.ishumei.smrtasr, not served by any
// registry). The recognition service can't be had, so the commands (1 set up, 2 start a session,
// 3 audio, 4 stop, 5 destroy) only move the session state and count the audio; no text is
// recognised.
package com.ishumei.smrtasr.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class CommandHandler extends Handler {
    public static final int STATE_IDLE = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_IN_SESSION = 2;
    public static final int STATE_DESTROYED = 3;

    private volatile int state = STATE_IDLE;
    private volatile long audioBytes;

    public CommandHandler(Looper looper) {
        super(looper);
    }

    public void sendCommand(int command, Object arg) {
        sendMessage(obtainMessage(command, arg));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                state = STATE_READY;
                break;
            case 2:
                if (state == STATE_READY) {
                    state = STATE_IN_SESSION;
                    audioBytes = 0;
                } else {
                    AsrLogConfig.logger.error("2301, session can't start in state " + state);
                }
                break;
            case 3:
                if (state == STATE_IN_SESSION && msg.obj instanceof byte[]) {
                    audioBytes += ((byte[]) msg.obj).length;
                }
                break;
            case 4:
                if (state == STATE_IN_SESSION) {
                    state = STATE_READY;
                }
                break;
            case 5:
                state = STATE_DESTROYED;
                break;
            default:
                break;
        }
    }

    public int getState() {
        return state;
    }

    public long getAudioBytes() {
        return audioBytes;
    }
}
