package com.qihoo.livecloud.sdk;

import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.tools.Logger;

/**
 * Stand-in for the live-cloud SDK's entry point (the SDK is not served by any registry). It keeps
 * the configuration that the app hands to {@link #init}; the app-id check has no server to ask and
 * always fails (code -1), so nothing is taken as authorized.
 */
public class QHVCSdk {
    private static final QHVCSdk INSTANCE = new QHVCSdk();

    private volatile QHVCSdkConfig config;

    public static QHVCSdk getInstance() {
        return INSTANCE;
    }

    public void init(QHVCSdkConfig config) {
        this.config = config;
        Logger.i("QHVCSdk", "init " + config);
    }

    /** The configuration given to init, or null before it. */
    public QHVCSdkConfig getConfig() {
        return config;
    }

    public void validityCheck(String appId, String authToken, long expire, int nonce,
                              QHVCAppAuth.ResultCallback<String> callback) {
        if (callback != null) {
            callback.onFailed(-1, "no authentication server");
        }
    }
}
