package com.qihoo.qchat.model;

/**
 * Text message body: the message text (stored and sent as it is) and the ice-break flag that goes
 * along with a first message to a group.
 */
public class TextMessageBody extends MessageBody {

    protected String message;
    public int iceBreak;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public TextMessageBody(String message, int iceBreak) {
        this.message = message;
        this.iceBreak = iceBreak;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message == null ? "" : message;
    }
}
