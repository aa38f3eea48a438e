package com.CybeNix.utils;

/**
 * Receives the notifications of a native media kit: an event id (what), its value or time
 * (timestamp) and a description (msg). The result goes back to the native caller; 0 when the
 * notification was handled.
 */
public interface HJBaseListener {

    int onNotify(int what, long timestamp, String msg);
}
