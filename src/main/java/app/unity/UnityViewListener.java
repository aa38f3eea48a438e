package app.unity;

/**
 * Told when the shared Unity player view has been created for a game.
 */
public interface UnityViewListener extends PlayerCallback {
    void onCreateUnityView(BridgedUnityPlayer unityPlayer);
}
