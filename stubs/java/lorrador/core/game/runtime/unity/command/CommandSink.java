package lorrador.core.game.runtime.unity.command;

import tech.renlefen.mgp.core.ISudFSMStateHandle;

/** Stand-in for the game SDK's receiver of a game's custom commands; the handle takes the answer. */
public interface CommandSink {
    void handleGameCommand(String cmd, String param, String state, String dataJson, ISudFSMStateHandle handle);
}
