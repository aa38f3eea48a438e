package com.bralefen.imchat.model;

/**
 * Event of an image message whose upload ended: the new thumb JSON (urlJson) and original JSON
 * (urlJson1) of the row at position.
 */
public class ChatImageMgUpdateBean {
    public int position;
    public String urlJson;
    public String urlJson1;
}
