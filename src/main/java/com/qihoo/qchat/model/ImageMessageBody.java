package com.qihoo.qchat.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Picture message body. The stored form is JSON (toJson); a body made from plain text takes it as
 * the picture's address (the "img_url" that the server sends). The tiny preview travels as the
 * message's binary content and is kept in a file (tinyPath).
 */
public class ImageMessageBody extends FileMessageBody {

    private String remoteUrl;
    private String thumbnailUrl;
    private String localUrl;
    private String tinyPath;
    private String tinyLocalPath;
    private String pic_type;
    private int width;
    private int height;
    /** A dice or rock-paper-scissors picture whose animation has been shown once. */
    public boolean isPlayed;

    public ImageMessageBody() {
    }

    public ImageMessageBody(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(content);
            remoteUrl = json.optString("img_url");
            thumbnailUrl = json.optString("thumbnail_url");
            localUrl = json.optString("local_url");
            tinyLocalPath = json.optString("tiny_local_path");
            pic_type = json.optString("pic_type");
            isPlayed = json.optInt("isPlayed") == 1;
            width = json.optInt("width");
            height = json.optInt("height");
        } catch (Throwable e) {
            remoteUrl = content;
        }
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getTinyPath() {
        return tinyPath;
    }

    public void setTinyPath(String tinyPath) {
        this.tinyPath = tinyPath;
    }

    public String getTinyLocalPath() {
        return tinyLocalPath;
    }

    public void setTinyLocalPath(String tinyLocalPath) {
        this.tinyLocalPath = tinyLocalPath;
    }

    public String getPic_type() {
        return pic_type;
    }

    public void setPic_type(String pic_type) {
        this.pic_type = pic_type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Stored form: every field this device knows. */
    public String toJson() {
        try {
            JSONObject json = new JSONObject(toSendJson());
            json.put("thumbnail_url", thumbnailUrl);
            json.put("local_url", localUrl);
            json.put("tiny_local_path", tinyLocalPath);
            json.put("isPlayed", isPlayed ? 1 : 0);
            return json.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /** Sent form: the address, kind and size of the picture; local paths stay on this device. */
    public String toSendJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("img_url", remoteUrl);
            json.put("pic_type", pic_type);
            json.put("width", width);
            json.put("height", height);
            return json.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return toJson();
    }
}
