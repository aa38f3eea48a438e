package com.bralefen.imchat.model;

/**
 * A red packet sent in a private chat, as its message's textjson carries it.
 */
public class ImRedPacketBean {
    /** Id of the packet on the server. */
    public String id;
    /** Uid of the user who sent it. */
    public String sender;
    /** Greeting written on it. */
    public String title;
}
