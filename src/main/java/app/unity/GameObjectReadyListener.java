package app.unity;

/**
 * Told once the game's SDK object has answered that it is ready for commands.
 */
public interface GameObjectReadyListener {
    void onGameObjectReady();
}
