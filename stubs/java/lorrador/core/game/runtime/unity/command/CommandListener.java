package lorrador.core.game.runtime.unity.command;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

import tech.renlefen.mgp.core.ISudFSMMG;
import tech.renlefen.mgp.core.ISudFSMStateHandle;

/**
 * Stand-in for the game SDK's state store of one loaded game: the last data of every state the game
 * sent (gameStates) and the app sent (appStates), the app's code and a weak reference to the app's
 * game listener. A game command is recorded under its state and answered as handled.
 */
public class CommandListener implements CommandSink {
    public String code = "";
    public final HashMap<String, String> gameStates = new HashMap<>();
    public final HashMap<String, String> appStates = new HashMap<>();
    public final WeakReference<ISudFSMMG> fsmmgRef;

    public CommandListener(ISudFSMMG fsmmg) {
        this.fsmmgRef = new WeakReference<>(fsmmg);
    }

    /** The last data the game sent under this state, or "" when it sent none. */
    public String getPlayerState(String op, String params) {
        String data = gameStates.get(op);
        return data != null ? data : "";
    }

    @Override
    public void handleGameCommand(String cmd, String param, String state, String dataJson, ISudFSMStateHandle handle) {
        if (state != null) {
            gameStates.put(state, dataJson);
        }
        if (handle != null) {
            String answer = "{}";
            try {
                JSONObject o = new JSONObject();
                o.put("ret_code", 0);
                o.put("ret_msg", "success");
                answer = o.toString();
            } catch (Exception ignored) {
            }
            handle.success(answer);
        }
    }
}
