package com.qihoo.qchatkit.bean;

/**
 * Event: the message with this id changed its state, and a list that shows it redraws its row.
 */
public class UpdateMessageStatus {

    public final long msgId;

    public UpdateMessageStatus(long msgId) {
        this.msgId = msgId;
    }
}
