package com.bralefen.detail.refactor;

import com.bralefen.bean.KnightBean;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the extra data that comes with a room's chat answers.
 */
public class DataSupport {

    /**
     * The knight-group badges of a chat history, keyed by the message index (the answer's keys are
     * index strings). Keys that are not numbers and badges without a club name or level icon are
     * left out; no data gives an empty map.
     */
    public static HashMap<Integer, KnightBean> getKnightBean(Map<String, KnightBean> data) {
        HashMap<Integer, KnightBean> result = new HashMap<>();
        if (data == null) {
            return result;
        }
        for (Map.Entry<String, KnightBean> entry : data.entrySet()) {
            if (entry.getKey() == null || !KnightBean.isNtightValid(entry.getValue())) {
                continue;
            }
            try {
                result.put(Integer.parseInt(entry.getKey().trim()), entry.getValue());
            } catch (NumberFormatException ignored) {
                // not a message index
            }
        }
        return result;
    }
}
