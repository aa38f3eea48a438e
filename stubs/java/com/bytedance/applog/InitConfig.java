// Stand-in for the analytics collector SDK's start-up settings (no registry serves the SDK):
// it holds what the app sets; AppLog reads the app id, channel and logger from it.
package com.bytedance.applog;

import java.util.List;

public final class InitConfig {
    final String appId;
    final String channel;
    UriConfig uriConfig;
    ILogger logger;
    boolean logEnable;
    boolean autoStart;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(UriConfig config) { this.uriConfig = config; }
    public void setAutoTrackEnabled(boolean enabled) { }
    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }
    public void setAbEnable(boolean enabled) { }
    public void setMacEnable(boolean enabled) { }
    public void setImeiEnable(boolean enabled) { }
    public void setIccIdEnabled(boolean enabled) { }
    public void setH5BridgeEnable(boolean enabled) { }
    public void setH5BridgeAllowlist(List<String> allowList) { }
    public void setLogger(ILogger logger) { this.logger = logger; }
    public void setLogEnable(boolean enabled) { this.logEnable = enabled; }
}
