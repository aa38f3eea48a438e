/*
 * Connects the group-chat contract to the QChat SDK by registering one shared service object with
 * the contract's registry. Once installed, the service answers contract calls by reading the SDK's
 * recent-group history and conversation store, and by building and queuing group text messages.
 * SDK group records are copied into contract summaries, with null strings replaced by empty ones
 * and order times converted to milliseconds.
 */
package com.qihoo.qchatkit.imcontract;

import com.bralefen.im.groupchat.api.ImGroupChatService;
import com.bralefen.im.groupchat.api.ImGroupChatServices;
import com.bralefen.im.groupchat.api.ImGroupChatSummary;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.HistoryQHGroup;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.utils.ContactUtils;
import com.qihoo.qchatkit.utils.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 为QChat SDK提供的群聊ImContract实现。
 */
public final class ImGroupChatQChatKitAdapter {

    /**
     * A single service instance is created once and reused for every install attempt.
     */
    private static final ImGroupChatService SERVICE = new QChatKitGroupChatService();

    private ImGroupChatQChatKitAdapter() {
    }

    /**
     * 注册QChat SDK的群聊信息到ImContract中，即ImContract可以从SDK获取群聊信息。
     * @return 是否注册成功
     */
    public static boolean install() {
        // Registration happens at most once: if any service is already registered, this returns
        // false without replacing it.
        if (ImGroupChatServices.isRegistered()) {
            return false;
        }
        return ImGroupChatServices.registerService(SERVICE);
    }

    private static final class QChatKitGroupChatService implements ImGroupChatService {

        @Override
        public List<ImGroupChatSummary> recentGroups(final int limit) {
            // A zero or negative limit returns an empty list without querying the SDK.
            if (limit <= 0) {
                return Collections.emptyList();
            }
            final List<HistoryQHGroup> historyGroups = QChatAgent.getInstance().getLimitList(limit);
            if (historyGroups == null || historyGroups.isEmpty()) {
                return Collections.emptyList();
            }
            final List<ImGroupChatSummary> summaries = new ArrayList<>();
            for (final HistoryQHGroup historyGroup : historyGroups) {
                // Null history entries, and entries with no group, are dropped, so the result can
                // be shorter than the list the SDK returned.
                if (historyGroup == null || historyGroup.mQHGroup == null) {
                    continue;
                }
                summaries.add(toSummary(historyGroup.mQHGroup, historyGroup.orderTime));
            }
            return summaries;
        }

        @Override
        public boolean sendGroupTextMessage(final long conversationId, final String content) {
            // The message is built in this order: text type, recipient resolved from the group id,
            // body, group chat type, then conversation id, before being handed to asyncSendMsg
            // with no callback.
            final Message msg = Message.createSendMessage(Message.Type.TXT);
            msg.setTo(ContactUtils.getContactByGroupId(conversationId));
            msg.addBody(new TextMessageBody(content, 0));
            msg.setChatType(Message.ChatType.GroupChat);
            msg.setConversationId(conversationId);
            QChatKitAgent.asyncSendMsg(msg, null);
            // Returns true as soon as the message has been handed off, whatever the outcome of the
            // send.
            return true;
        }

        /**
         * Adds up the unread counts of every conversation the save executor returns, with no
         * filter by chat type. It returns 0 when the executor or the list is null, and skips null
         * entries.
         */
        public long totalUnreadCount() {
            long total = 0;
            if (QChatAgent.getInstance().getSaveExecutor() != null) {
                final List<Conversation> conversationList = QChatAgent.getInstance().getSaveExecutor().queryAllConversation();
                if (conversationList != null) {
                    for (final Conversation conversation : conversationList) {
                        if (conversation == null) {
                            continue;
                        }
                        total += conversation.getUnreadMessageCount();
                    }
                }
            }
            return total;
        }

        private ImGroupChatSummary toSummary(final QHGroup group, final long orderTime) {
            final String groupName = safeString(group.getGroupName());
            // The pinyin is computed from the already null-safe name, and its result is also
            // passed through safeString.
            final String pinyin = safeString(PingYinUtil.getPingYin(groupName));
            return new ImGroupChatSummary(
                    group.getId(),
                    groupName,
                    safeString(group.getAvatar()),
                    group.getMemberTotal(),
                    group.getType(),
                    normalizeOrderTimeMillis(orderTime),
                    pinyin
            );
        }

        private String safeString(final String value) {
            return value == null ? "" : value;
        }

        private long normalizeOrderTimeMillis(final long orderTime) {
            // Values below 9,999,999,999 are taken as seconds and scaled to milliseconds; for
            // example, 1,500,000,000 becomes 1,500,000,000,000, while larger values pass through
            // unchanged.
            if (orderTime < 9_999_999_999L) {
                return orderTime * 1_000L;
            }
            return orderTime;
        }
    }
}
