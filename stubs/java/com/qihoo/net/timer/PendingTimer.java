package com.qihoo.net.timer;

import com.qihoo.pushsdk.message.Message;

/** Stand-in of the push SDK's network layer (not served): connects nothing, holds only what the app calls. */
public class PendingTimer {
    /** Told when the timer with this key fires (timeout true) or is dropped. */
    public interface Callback {
        void onFired(String key, boolean timeout);
    }

    public boolean fired;
    public Callback callback;
    public long deadline;
    public long delay;
    public String key;

    /** A timer for a message's reply: the stand-in makes one that fires nothing. */
    public static PendingTimer fromMessage(Message message) {
        PendingTimer timer = new PendingTimer();
        timer.key = String.valueOf(message);
        return timer;
    }
}
