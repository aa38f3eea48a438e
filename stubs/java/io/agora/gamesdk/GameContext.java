// Stand-in for the Agora game SDK (io.agora.gamesdk), which no registry serves: only the members
// that the first commit's GameEngine, GameScene and datasource files call. See README, "Stand-ins".
package io.agora.gamesdk;

/** What the app gives the engine: its app id, the signed-in user and RTM token, the log settings and its event handler. */
public class GameContext {
    public IGameEngineEventHandler eventHandler;
    private final String appId;
    private final String uId;
    private String rtmToken;
    private final String installId;
    private final LogConfig logConfig;
    private final boolean debuggable;

    public GameContext(String appId, String uId, String rtmToken, String installId, LogConfig logConfig,
                       boolean debuggable, IGameEngineEventHandler eventHandler) {
        this.appId = appId;
        this.uId = uId;
        this.rtmToken = rtmToken;
        this.installId = installId;
        this.logConfig = logConfig;
        this.debuggable = debuggable;
        this.eventHandler = eventHandler;
    }

    public String getAppId() { return appId; }
    public String getUId() { return uId; }
    public String getRtmToken() { return rtmToken; }
    public void setRtmToken(String rtmToken) { this.rtmToken = rtmToken; }
    public String getInstallId() { return installId; }
    public LogConfig getLogConfig() { return logConfig; }
    public boolean isDebuggable() { return debuggable; }
}
