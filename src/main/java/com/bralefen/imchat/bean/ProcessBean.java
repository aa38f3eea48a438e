package com.bralefen.imchat.bean;

/**
 * Upload progress of a private-chat message, posted on the event bus while its file goes up:
 * current of total bytes of message messageId in the chat with uid. Progress that carries extra
 * belongs to another sender and is ignored by the chat screen.
 */
public class ProcessBean {
    public String uid;
    public int messageId;
    public long current;
    public long total;
    public String extra;
}
