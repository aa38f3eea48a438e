package com.qihoo.qchat.model;

import org.json.JSONObject;

/**
 * A message of a type this version does not know: its content and the file that holds its binary
 * part are kept so that a later version can show it.
 */
public class UnknownMessageBody extends MessageBody {

    private final String content;
    private final String binPath;

    public UnknownMessageBody(String content) {
        String c = content;
        String p = null;
        try {
            JSONObject json = new JSONObject(content);
            if (json.has("bin_path")) {
                c = json.optString("content");
                p = json.isNull("bin_path") ? null : json.optString("bin_path");
            }
        } catch (Throwable e) {
        }
        this.content = c;
        this.binPath = p;
    }

    public UnknownMessageBody(String content, String binPath) {
        this.content = content;
        this.binPath = binPath;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("content", content);
            json.put("bin_path", binPath == null ? JSONObject.NULL : binPath);
            return json.toString();
        } catch (Throwable e) {
            return content;
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
