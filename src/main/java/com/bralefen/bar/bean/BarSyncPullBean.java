package com.bralefen.bar.bean;

import com.google.gson.JsonElement;

/**
 * One answer of the bar's sync pull (/sync/pull): the bar it belongs to (key), how often to pull
 * again (callfreq, seconds) and the values per type in msg.
 */
public class BarSyncPullBean {

    public String key;
    public int callfreq;
    public MessageBean msg;

    public static class MessageBean {
        /** The bar's value of the pepper_bar type, as the server sent it. */
        public JsonElement pepper_bar;
    }
}
