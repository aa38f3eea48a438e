package com.qihoo.qchat.model;

import org.json.JSONObject;

/**
 * Video message body, parsed from and stored as JSON: remote and local video, remote and local
 * cover, size and duration. The sent form leaves the local paths out.
 */
public class VideoMessageBody extends MessageBody {

    public String remoteUrl;
    public String localVideoUrl;
    public String cover;
    public String localCover;
    public int width;
    public int height;
    public long duration;
    private String originalContent;

    public VideoMessageBody(String originalContent) {
        this.originalContent = originalContent;
        try {
            JSONObject json = new JSONObject(originalContent);
            remoteUrl = json.optString("remoteUrl");
            localVideoUrl = json.optString("localVideoUrl");
            cover = json.optString("cover");
            localCover = json.optString("localCover");
            width = json.optInt("width");
            height = json.optInt("height");
            duration = json.optLong("duration");
        } catch (Throwable e) {
        }
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject(toSendJson());
            json.put("localVideoUrl", localVideoUrl);
            json.put("localCover", localCover);
            return json.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    public String toSendJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("remoteUrl", remoteUrl);
            json.put("cover", cover);
            json.put("width", width);
            json.put("height", height);
            json.put("duration", duration);
            return json.toString();
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
