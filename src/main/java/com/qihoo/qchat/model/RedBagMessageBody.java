package com.qihoo.qchat.model;

import org.json.JSONObject;

/**
 * A red packet sent in a group: the raw content ({"comment", "sender", "tsid", ...}) and the
 * state this device keeps for it (localStatus: 0 untouched; other values set by the chat screen).
 */
public class RedBagMessageBody extends MessageBody {

    protected String content;
    protected String comment;
    protected int sender;
    protected String tsId;
    protected int localStatus;

    public RedBagMessageBody() {
    }

    public RedBagMessageBody(String content) {
        setContent(content);
    }

    public void setContent(String content) {
        this.content = content;
        try {
            JSONObject json = new JSONObject(content);
            comment = json.optString("comment");
            sender = json.optInt("sender");
            tsId = json.optString("tsid");
            localStatus = json.optInt("local_status");
        } catch (Throwable e) {
        }
    }

    public String getComment() {
        return comment;
    }

    public int getSender() {
        return sender;
    }

    public String getTsId() {
        return tsId;
    }

    public int getLocalStatus() {
        return localStatus;
    }

    public void setLocalStatus(int localStatus) {
        this.localStatus = localStatus;
    }

    /** The content with the local state written into it. */
    public String toJson() {
        try {
            JSONObject json = content == null ? new JSONObject() : new JSONObject(content);
            json.put("local_status", localStatus);
            return json.toString();
        } catch (Throwable e) {
            return content;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{sender=" + sender + ", tsId=" + tsId
                + ", localStatus=" + localStatus + ", comment=" + comment + "}";
    }
}
