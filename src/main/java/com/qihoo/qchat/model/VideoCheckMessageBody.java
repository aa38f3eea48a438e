package com.qihoo.qchat.model;

import org.json.JSONObject;

/**
 * Result of the server's check of a video: names the video message (its server id "msg_id")
 * that the check took down, and the text to show.
 */
public class VideoCheckMessageBody extends MessageBody {

    private final String originalContent;
    private String message;
    private long msgSvrId;

    public VideoCheckMessageBody(String originalContent) {
        this.originalContent = originalContent;
        try {
            JSONObject json = new JSONObject(originalContent);
            message = json.optString("txt");
            msgSvrId = json.optLong("msg_id");
        } catch (Throwable e) {
            message = originalContent;
        }
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public String getMessage() {
        return message;
    }

    /** Server id of the checked video message. */
    public long getMsgSvrId() {
        return msgSvrId;
    }

    public long getRecallMsgSvrId() {
        return msgSvrId;
    }

    @Override
    public String toString() {
        return originalContent == null ? "" : originalContent;
    }
}
