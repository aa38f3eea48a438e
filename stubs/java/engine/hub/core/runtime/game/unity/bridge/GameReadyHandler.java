package engine.hub.core.runtime.game.unity.bridge;

/** Stand-in for the game SDK's callback that the game's SDK object is ready for commands. */
public interface GameReadyHandler {
    void onGameObjectReady();
}
