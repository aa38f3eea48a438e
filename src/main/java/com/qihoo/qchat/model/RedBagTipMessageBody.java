package com.qihoo.qchat.model;

/**
 * Tip that a red packet was opened or is used up (the packet message's "act"); keeps the packet's
 * content like the packet itself.
 */
public class RedBagTipMessageBody extends RedBagMessageBody {

    public static final String ACT_OVER = "over";
    public static final String ACT_OPEN = "open";

    public RedBagTipMessageBody() {
    }

    public RedBagTipMessageBody(String content) {
        super(content);
    }

    /** The content's "act": ACT_OPEN or ACT_OVER; empty when the content holds none. */
    public String getAct() {
        try {
            return new org.json.JSONObject(content).optString("act");
        } catch (Throwable e) {
            return "";
        }
    }
}
