package com.bralefen.push;

import android.text.TextUtils;

import com.bralefen.utils.LivingLog;

/**
 * Receives the pushes of one chat room (a bar's room, named by the room id given to start) until
 * stop. The app's long-connection push client is not part of this build, so joining and leaving
 * are kept and logged here and no message arrives through it.
 */
public class ChatRoomPushReceiver {
    private static final String TAG = "ChatRoomPushReceiver";

    private String roomId;

    /** Joins roomId, leaving the room joined before; an empty id joins nothing. */
    public synchronized void start(String roomId) {
        if (TextUtils.equals(this.roomId, roomId)) {
            return;
        }
        stop();
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        this.roomId = roomId;
        LivingLog.d(TAG, "join " + roomId);
    }

    /** Leaves the joined room, if any. */
    public synchronized void stop() {
        if (roomId != null) {
            LivingLog.d(TAG, "quit " + roomId);
            roomId = null;
        }
    }
}
