// Stand-in for Tencent's cloud rendering (TCR) SDK entry, which no registry serves by name. The
// cloud game host and its rendering service can't be had: init always ends in onFailure, so no
// session is ever created and no remote game shows.
package com.tencent.tcr.sdk.api;

import android.content.Context;

public class TcrSdk {

    private static final TcrSdk INSTANCE = new TcrSdk();

    private TcrLogger logger;

    public static TcrSdk getInstance() {
        return INSTANCE;
    }

    public void setLogger(TcrLogger logger) {
        this.logger = logger;
    }

    /** Starts the SDK; here it always fails, as no cloud rendering service is reachable. */
    public void init(Context context, String config, AsyncCallback<Void> callback) {
        if (logger != null) {
            logger.i("TcrSdk", "init: no cloud rendering service");
        }
        callback.onFailure(-1, "no cloud rendering service");
    }

    /** A session of the cloud game; none exists without a started SDK. */
    public TcrSession createTcrSession(TcrSessionConfig config) {
        return null;
    }
}
