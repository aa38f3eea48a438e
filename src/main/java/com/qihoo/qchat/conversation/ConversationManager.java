/*
 * Declares the conversation operations an implementation must provide: listener registration,
 * lookups, deletion, unread counts, read state, pinning and creation. Most operations report
 * through a QChatCallback instead of returning a value. createConversation returns its result
 * directly, while setStick, setRead and asyncSetAllMsgRead take no callback at all.
 */
package com.qihoo.qchat.conversation;

import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;

import java.util.List;

public abstract class ConversationManager {
	public abstract void registConversationChangedListener(
			ConversationChangedListener conversationChangedListener);

	public abstract void unregistConversationChangedListener(
			ConversationChangedListener conversationChangedListener);

	public abstract void clearConversation(long targetId,
			QChatCallback qChatCallback);

	public abstract void asyncGetAllConversations(QChatCallback qChatCallback);

	/**
	 * The conversation type here is a plain int, while the delete and stick methods take the
	 * Conversation.ConversationType enum.
	 */
	public abstract void asyncGetConversation(long targetId, int conversationType,
			QChatCallback qChatCallback);

	public abstract void deleteConversation(long targetId, Conversation.ConversationType chatType,
			long lastMessageId, QChatCallback qChatCallback);

	public abstract void deleteConversations(List<Long> targetIds, Conversation.ConversationType conversationType,
			QChatCallback qChatCallback);

	/**
	 * One of three deleteConversation overloads, and the only one that also takes an ownerId.
	 */
	public abstract void deleteConversation(long ownerId, long targetId, long lastMsgId, Conversation.ConversationType
			conversationType, QChatCallback qChatCallback);

	public abstract void asyncQueryAllUnReadCount(QChatCallback callback);

	public abstract void asyncSetAllMsgRead();

	public abstract void deleteConversation(long targetId, Conversation.ConversationType chatType, QChatCallback qChatCallback);

	protected abstract void destroy();

	public abstract void saveGroupNoticeConversation(Message message, QChatCallback callback);

	/**
	 * Takes Conversation.ChatType, not the ConversationType used by the other methods.
	 */
	public abstract Conversation createConversation(long conversationId, Conversation.ChatType type);

	public abstract void asyncQueryDisturbUnReadCount(QChatCallback callback);

	public abstract void setStick(long conversationId, Conversation.ConversationType type, int stickOnOff, long stickTime);

	public abstract void setRead(long targetId, Conversation.ConversationType chatType);
}
