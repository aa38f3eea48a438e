package tech.renlefen.mgp.core;

/** Stand-in for the game SDK's listener of a loaded game's events (the app implements it). */
public interface ISudFSMMG {
    void onGameDestroyed();
}
