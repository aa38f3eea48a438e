package com.qihoo.qchat.model;

import org.json.JSONObject;

/**
 * A recall: names the recalled message by its server id ("msg_id") and carries the text to show
 * ("txt"), the recalled content ("recall_content", offered for re-editing) and its type
 * ("recall_type"). getMessage gives the whole JSON as stored.
 */
public class ReCallMessageBody extends MessageBody {

    private final String message;
    private String txt;
    private long recallMsgSvrId;
    private String recallContent;
    private int recallType;

    public ReCallMessageBody(String message) {
        this.message = message;
        try {
            JSONObject json = new JSONObject(message);
            txt = json.optString("txt");
            recallMsgSvrId = json.optLong("msg_id");
            recallContent = json.optString("recall_content");
            recallType = json.optInt("recall_type");
        } catch (Throwable e) {
            txt = message;
        }
    }

    public String getMessage() {
        return message;
    }

    public String getTxt() {
        return txt;
    }

    public long getRecallMsgSvrId() {
        return recallMsgSvrId;
    }

    public String getRecallContent() {
        return recallContent;
    }

    public int getRecallType() {
        return recallType;
    }

    @Override
    public String toString() {
        return message == null ? "" : message;
    }
}
