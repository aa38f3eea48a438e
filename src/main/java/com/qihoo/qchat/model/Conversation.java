package com.qihoo.qchat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation of the chat SDK: with a user (Private) or a group (Group), a normal
 * conversation or a group's notice conversation, with its last message, the loaded messages
 * (oldest first), the unread and at-me counts, the first unread message's id and, for a group,
 * the group's status.
 */
public class Conversation {

    /** Whom the conversation is with. */
    public enum ChatType {
        Private,
        Group
    }

    /** A normal conversation or a group's notice conversation. */
    public enum ConversationType {
        Normal,
        GroupNotice
    }

    private final long conversationId;
    private final ChatType chatType;
    private ConversationType conversationType = ConversationType.Normal;
    private Message lastMessage;
    private final List<Message> messageList = new ArrayList<>();
    private int unreadMessageCount;
    private int atMeCount;
    private long firstUnReadMsgId;
    private QHGroup.GroupStatus groupStatus = QHGroup.GroupStatus.DEFAULT;

    public Conversation(long conversationId, ChatType chatType) {
        this.conversationId = conversationId;
        this.chatType = chatType;
    }

    public long getConversationId() {
        return conversationId;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    /** Marks the conversation read: no unread or at-me messages here, and in the store. */
    public void setRead() {
        unreadMessageCount = 0;
        atMeCount = 0;
        com.qihoo.qchat.agent.QChatAgent.getInstance().getConversationManager().setRead(conversationId, conversationType);
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    /** Replaces the loaded messages (oldest first); null leaves none. */
    public synchronized void setMessageList(List<Message> messages) {
        messageList.clear();
        if (messages != null) {
            messageList.addAll(messages);
        }
    }

    /** Appends the loaded messages to target, so that the caller gets its own copy of the list. */
    public synchronized void copyMsgList(List<Message> target) {
        if (target != null) {
            target.addAll(messageList);
        }
    }

    /** True while no message of the conversation is loaded. */
    public synchronized boolean isEmpty() {
        return messageList.isEmpty();
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    /** One more unread message. */
    public void incUnreadMessageCount() {
        unreadMessageCount++;
    }

    public int getAtMeCount() {
        return atMeCount;
    }

    public void setAtMeCount(int atMeCount) {
        this.atMeCount = atMeCount;
    }

    public long getFirstUnReadMsgId() {
        return firstUnReadMsgId;
    }

    public void setFirstUnReadMsgId(long firstUnReadMsgId) {
        this.firstUnReadMsgId = firstUnReadMsgId;
    }

    /** True for a group conversation whose group the user has muted (as the stored group says). */
    public boolean isNotDisturb() {
        if (chatType != ChatType.Group) return false;
        QHGroup group = com.qihoo.qchat.agent.QChatAgent.getInstance().getGroupInfo(conversationId);
        return group != null && group.getIsNotDisturb();
    }

    public QHGroup.GroupStatus getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(QHGroup.GroupStatus groupStatus) {
        this.groupStatus = groupStatus;
    }
}
