package tech.renlefen.mgp.core;

/** Stand-in for the game SDK's handle through which the app answers a game's command. */
public interface ISudFSMStateHandle {
    void success(String result);

    void failure(String result);
}
