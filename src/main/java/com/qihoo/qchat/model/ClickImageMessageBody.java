package com.qihoo.qchat.model;

/**
 * Picture that opens on click: the content as stored.
 */
public class ClickImageMessageBody extends MessageBody {

    private final String content;

    public ClickImageMessageBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return content == null ? "" : content;
    }
}
