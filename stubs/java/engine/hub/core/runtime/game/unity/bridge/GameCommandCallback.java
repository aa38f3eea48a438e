package engine.hub.core.runtime.game.unity.bridge;

import android.util.Log;

import app.unity.bridge.impl.UnityBridgeManager;

import tech.renlefen.mgp.core.ISudFSMStateHandle;

/**
 * Stand-in for the game SDK's answer handle of one game command: the answer goes back to the game
 * through the bridge under the command's context id and state.
 */
public class GameCommandCallback implements ISudFSMStateHandle {
    private final long ctxId;
    private final String state;
    private final UnityBridgeManager bridge;

    public GameCommandCallback(long ctxId, String state, UnityBridgeManager bridge) {
        this.ctxId = ctxId;
        this.state = state;
        this.bridge = bridge;
    }

    @Override
    public void success(String result) {
        answer(true, result);
    }

    @Override
    public void failure(String result) {
        answer(false, result);
    }

    private void answer(boolean ok, String result) {
        if (bridge == null) {
            return;
        }
        try {
            bridge.sendGameCustomCommandCallback(ctxId, ok, state, result);
        } catch (Exception e) {
            Log.w("GameCommandCallback", "answer to game failed", e);
        }
    }
}
