package tech.renlefen.mgp.core;

/** Stand-in for the game SDK's answer to a state the app sent to a game. */
public interface ISudListenerNotifyStateChange {
    void onSuccess(String dataJson);

    void onFailure(int retCode, String retMsg);
}
