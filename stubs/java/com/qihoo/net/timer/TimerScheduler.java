package com.qihoo.net.timer;

import com.qihoo.pushsdk.message.Message;

/** Stand-in of the push SDK's network layer (not served): connects nothing, holds only what the app calls. */
public interface TimerScheduler {
    void addTimer(PendingTimer timer);

    void removeTimer(String key);

    void scheduleMessage(Message message);

    void clearAllTimers();
}
