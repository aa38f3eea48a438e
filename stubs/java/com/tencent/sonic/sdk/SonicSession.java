// Stand-in for the VasSonic SDK (com.tencent.sonic:sdk is served by no registry). A session for one
// url: without the SDK's cache and preload it hands the url straight to its client's web view and
// tells its callbacks that it started, and that it ended when destroyed.
package com.tencent.sonic.sdk;

import java.util.concurrent.CopyOnWriteArrayList;

public class SonicSession {
    public final String srcUrl;
    private final CopyOnWriteArrayList<SonicSessionCallback> callbacks = new CopyOnWriteArrayList<>();
    private SonicSessionClient client;
    private boolean destroyed;

    public SonicSession(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public boolean bindClient(SonicSessionClient client) {
        if (destroyed || client == null) {
            return false;
        }
        this.client = client;
        client.bindSession(this);
        return true;
    }

    public SonicSessionClient getSessionClient() {
        return client;
    }

    public boolean addSessionCallback(SonicSessionCallback callback) {
        return callback != null && callbacks.addIfAbsent(callback);
    }

    public boolean removeSessionCallback(SonicSessionCallback callback) {
        return callbacks.remove(callback);
    }

    void onClientReady() {
        if (destroyed || client == null) {
            return;
        }
        for (SonicSessionCallback callback : callbacks) {
            callback.onSonicSessionStart();
        }
        client.loadUrl(srcUrl, null);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        for (SonicSessionCallback callback : callbacks) {
            callback.onSessionDestroy();
        }
        callbacks.clear();
        client = null;
    }
}
