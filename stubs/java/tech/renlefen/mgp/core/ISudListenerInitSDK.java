package tech.renlefen.mgp.core;

/** Stand-in for the game SDK's answer to its start-up. */
public interface ISudListenerInitSDK {
    void onSuccess();

    void onFailure(int errCode, String errMsg);
}
