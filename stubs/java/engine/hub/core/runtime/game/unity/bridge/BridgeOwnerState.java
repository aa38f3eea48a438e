package engine.hub.core.runtime.game.unity.bridge;

import app.unity.bridge.impl.UnityBridgeListener;
import app.unity.bridge.impl.UnityBridgeManager;

import lorrador.core.game.runtime.unity.command.CommandSink;

/**
 * Stand-in for the game SDK's owner of a bridged game session: its context id (0 until the session
 * starts), whether it was detached, where the game's commands go and which bridge answers them.
 */
public class BridgeOwnerState implements UnityBridgeListener {
    public long contextId;
    public boolean detached;
    public CommandSink commandSink;
    public UnityBridgeManager commandHandler;
}
