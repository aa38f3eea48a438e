package com.bralefen.xiehou.sei;

import org.json.JSONObject;

/** One SEI message of a meet card's stream: its type and its data (st: background shown, bg: its address). */
public class SeiBean {
    public int type;
    public JSONObject data = new JSONObject();
}
