package com.bralefen.detail.gift.model.backpack;

import java.util.HashMap;

/**
 * The "data" of a claimed task reward: the new award text of the task row and the payload of the
 * reward result screen, which the row hands to that screen whole (as the "data" extra).
 */
public class BackpackResultData {

    public String award_desc;

    public HashMap<String, Object> dialog;
}
