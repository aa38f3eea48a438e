package com.qihoo.qchat.chat;

import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;

import java.util.List;

/**
 * Messages of the chat SDK: query, send, save, update and delete them, and listeners for new,
 * deleted and recalled messages of a conversation. Results of the async calls come through the
 * QChatCallback.
 */
public abstract class ChatManager {

    public abstract void asyncQueryMessageList(long conversationId, long sinceMsgId, int count, QChatCallback callback);

    public abstract void asyncQueryRangeMessages(long conversationId, long msgIdFrom, long msgIdTo, QChatCallback callback);

    public abstract void asyncUpdateLastMessageTime();

    protected abstract void deleteMessage(long conversationId, Conversation.ConversationType cvType, long msgId);

    public abstract void deleteMessage(long conversationId, Conversation.ConversationType cvType, Message msg);

    protected abstract void destroy();

    public abstract Message queryMessage(long conversationId, long msgSvrId);

    public abstract List<Message> queryUnSendMessage(long sinceId, int count);

    public abstract void registDeleteMessageListener(Long conversationId, DeleteMessageListener listener);

    public abstract void unregistDeleteMessageListener(Long conversationId, DeleteMessageListener listener);

    public abstract void registNewMessageListener(Long conversationId, NewMessageListener.FilterType filter, NewMessageListener listener);

    public abstract void unregistNewMessageListener(Long conversationId, NewMessageListener.FilterType filter, NewMessageListener listener);

    public abstract void registRecallMessageListener(Long conversationId, RecallMessageListener listener);

    public abstract void unregistRecallMessageListener(Long conversationId, RecallMessageListener listener);

    protected abstract void saveMessage(Message msg, QChatCallback callback);

    public abstract void sendMessage(Message msg, QChatCallback callback);

    public abstract boolean testSaveMessages(List<Message> msgs);

    public abstract void updateMessage(Message msg, QChatCallback callback);

    public abstract void updateMessage(Message msg);
}
