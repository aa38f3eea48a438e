package tech.renlefen.mgp.engine.hub.real.unity.running;

/**
 * Stand-in for the game SDK's relay of the Unity game's custom commands: it holds the one
 * listener that the game's commands and command answers go to. Without the engine no command
 * arrives.
 */
public final class UnityGameCustomCommandHandler {
    private static volatile IUnityGameCustomCommandListener sListener;

    private UnityGameCustomCommandHandler() {
    }

    public interface IUnityGameCustomCommandListener {
        void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson);

        void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson);
    }

    /** A service-side receiver of the game's commands. */
    public interface Bridge extends IUnityGameCustomCommandListener {
    }

    /** Replaces the listener; null removes it. */
    public static void setIUnityGameCustomCommandListener(IUnityGameCustomCommandListener listener) {
        sListener = listener;
    }
}
