package com.bralefen.imchat.model;

/**
 * Event of an image message whose upload ended: the new thumb JSON (urlJson) and original JSON
 * (urlJson1) of the message with the id messgeID.
 */
public class ChatImageMgUpdateBean {
    public int messgeID;
    public String urlJson;
    public String urlJson1;
}
