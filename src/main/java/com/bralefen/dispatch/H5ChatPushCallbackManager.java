package com.bralefen.dispatch;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Hands every room chat message that produced a bean to the H5 pages that listen for chat pushes
 * (each page filters the types it subscribed to). One instance serves the whole app.
 */
public class H5ChatPushCallbackManager {

    /**
     * A page that listens for chat pushes.
     */
    public interface Callback {
        void onChatPush(int type, JSONObject json);
    }

    private static final H5ChatPushCallbackManager INSTANCE = new H5ChatPushCallbackManager();

    private final CopyOnWriteArrayList<Callback> callbacks = new CopyOnWriteArrayList<>();

    public static H5ChatPushCallbackManager getInstance() {
        return INSTANCE;
    }

    /** Adding the same callback twice keeps one entry. */
    public void register(Callback callback) {
        if (callback != null) {
            callbacks.addIfAbsent(callback);
        }
    }

    public void unregister(Callback callback) {
        callbacks.remove(callback);
    }

    /** Calls every registered callback in registration order, on the caller's thread. */
    public void dispatch(int type, JSONObject json) {
        for (Callback callback : callbacks) {
            callback.onChatPush(type, json);
        }
    }
}
