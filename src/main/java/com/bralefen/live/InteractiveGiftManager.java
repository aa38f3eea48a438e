package com.bralefen.live;

import com.bralefen.bean.comment.GiftInteractiveInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interactive gifts: the render script of such a gift (a JSON object) is played with the
 * interaction's outcome, which the gift message carries as interactive_info.
 */
public class InteractiveGiftManager {

    private InteractiveGiftManager() {
    }

    /**
     * The script with the interaction's session, hit, type and prizes put in as
     * "interactive_info"; the script unchanged when the gift has no interaction.
     *
     * @throws JSONException when the script is no JSON object
     */
    public static String generateInteractiveScript(String scriptStr, GiftInteractiveInfo info) throws JSONException {
        JSONObject script = new JSONObject(scriptStr);
        if (info == null) {
            return script.toString();
        }
        JSONObject interactive = new JSONObject();
        interactive.put("sn", info.sn);
        interactive.put("ts_id", info.ts_id);
        interactive.put("hit", info.hit);
        interactive.put("interactiveType", info.interactiveType);
        JSONArray prizes = new JSONArray();
        if (info.prizes != null) {
            for (Integer prize : info.prizes) {
                prizes.put(prize);
            }
        }
        interactive.put("prizes", prizes);
        script.put("interactive_info", interactive);
        return script.toString();
    }
}
