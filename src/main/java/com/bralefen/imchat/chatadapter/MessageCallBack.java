package com.bralefen.imchat.chatadapter;

/**
 * Told by ChatProcessUtil, once a page of messages is built, the date of the last row that shows
 * its time, so the next page continues the time grouping from it.
 */
public interface MessageCallBack {
    void onTimeLoaded(long lastTime);
}
