package com.qihoo.qchat.model;

/**
 * What a batch of messages changes in one conversation: its newest message, how many unread and
 * @-me messages it adds (or takes away, for recalls), and whether a group notice came with it.
 */
public class ConversationUpdateInfo {

    private final long conversationId;
    private Message lastMsg;
    private int unreadCount;
    private int atMeCount;
    private Message notice;

    public ConversationUpdateInfo(long conversationId) {
        this.conversationId = conversationId;
    }

    public long getConversationId() {
        return conversationId;
    }

    /** Keeps the newer of the held and the given message (by message time). */
    public void updateLastMsg(Message msg) {
        if (msg == null) return;
        if (lastMsg == null || msg.getMsgTime() >= lastMsg.getMsgTime()) {
            lastMsg = msg;
        }
    }

    public Message getLastMsg() {
        return lastMsg;
    }

    public void incUnreadCount() {
        unreadCount++;
    }

    public void decUnReadCount() {
        unreadCount--;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void incAtMeCount() {
        atMeCount++;
    }

    public void decAtMeCount() {
        atMeCount--;
    }

    public int getAtMeCount() {
        return atMeCount;
    }

    public void addNotice(Message msg) {
        notice = msg;
    }

    public boolean hasNotice() {
        return notice != null;
    }
}
