package com.qihoo.qchat.saver;

import android.content.ContentValues;

import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.HistoryQHGroup;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The chat SDK's store for one logged-in user: messages, conversations, groups, group members and
 * users, kept in memory for the life of the login (the encrypted database library of the SDK is
 * not in the build). Messages get ascending local ids (msgId) when saved. Conversation rows keep
 * the column values the managers write (content, lastMsgTime, unReadCount, atCount, stick, ...)
 * beside the Conversation object; unReadCount and atCount also go to the object.
 */
public class SaveExecutor {

    private static final String KEY_LAST_MSG_TIME = "lastMsgTime";
    private static final String KEY_UNREAD = "unReadCount";
    private static final String KEY_AT = "atCount";

    private final Object lock = new Object();
    private long nextMsgId = 1;
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, ConvRow> conversations = new LinkedHashMap<>();
    private final Map<Long, QHGroup> groups = new LinkedHashMap<>();
    private final Map<Long, Map<Long, QHGroupMember>> members = new HashMap<>();
    private final Map<Long, BizUser> users = new HashMap<>();

    private static class ConvRow {
        final Conversation conversation;
        final ContentValues values = new ContentValues();

        ConvRow(Conversation conversation) {
            this.conversation = conversation;
        }

        long lastMsgTime() {
            Long t = values.getAsLong(KEY_LAST_MSG_TIME);
            if (t != null) return t;
            Message last = conversation.getLastMessage();
            return last == null ? 0 : last.getMsgTime();
        }
    }

    private static String key(long cid, Conversation.ConversationType type) {
        return cid + "/" + (type == null ? Conversation.ConversationType.Normal : type);
    }

    // ---- messages ----

    /** Stores the message and gives it the next local id, which is returned. */
    public long saveMessage(Message msg) {
        if (msg == null) return -1;
        synchronized (lock) {
            msg.setMsgId(nextMsgId++);
            messages.add(msg);
            return msg.getMsgId();
        }
    }

    /** Stores every message (each gets its local id) and returns the same list. */
    public List<Message> saveMessageList(List<Message> msgs) {
        if (msgs == null) return new ArrayList<>();
        for (Message m : msgs) saveMessage(m);
        return msgs;
    }

    /** Replaces the stored message with the same local id (or trace id); false when none. */
    public boolean updateMessage(Message msg) {
        if (msg == null) return false;
        synchronized (lock) {
            for (int i = 0; i < messages.size(); i++) {
                Message m = messages.get(i);
                if ((msg.getMsgId() > 0 && m.getMsgId() == msg.getMsgId())
                        || (msg.getMsgId() <= 0 && msg.getTraceId() != null && msg.getTraceId().equals(m.getTraceId()))) {
                    if (msg.getMsgId() <= 0) msg.setMsgId(m.getMsgId());
                    messages.set(i, msg);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A message that did not pass the server's check (named by its server id) is taken as read;
     * returns it, or null when it is not stored.
     */
    public Message updateMessage(long msgSvrId) {
        synchronized (lock) {
            for (Message m : messages) {
                if (m.getMsgSvrId() == msgSvrId) {
                    m.setReadType(Message.ReadType.READ);
                    return m;
                }
            }
            return null;
        }
    }

    public boolean deleteMessage(long msgId) {
        synchronized (lock) {
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                if (it.next().getMsgId() == msgId) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
    }

    public boolean deleteMessage(String traceId) {
        if (traceId == null) return false;
        synchronized (lock) {
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                if (traceId.equals(it.next().getTraceId())) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
    }

    public boolean deleteMessageByMsgSvrId(long conversationId, long msgSvrId) {
        synchronized (lock) {
            boolean removed = false;
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                Message m = it.next();
                if (m.getConversationId() == conversationId && m.getMsgSvrId() == msgSvrId) {
                    it.remove();
                    removed = true;
                }
            }
            return removed;
        }
    }

    public boolean deleteMessageByConversationId(long conversationId) {
        synchronized (lock) {
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                if (it.next().getConversationId() == conversationId) it.remove();
            }
            return true;
        }
    }

    private static final Comparator<Message> BY_TIME = new Comparator<Message>() {
        @Override
        public int compare(Message a, Message b) {
            if (a.getMsgTime() != b.getMsgTime()) return a.getMsgTime() < b.getMsgTime() ? -1 : 1;
            return Long.compare(a.getMsgId(), b.getMsgId());
        }
    };

    private List<Message> ofConversation(long conversationId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.getConversationId() == conversationId) list.add(m);
        }
        Collections.sort(list, BY_TIME);
        return list;
    }

    /** The newest message of the conversation (by time, then id); null when it has none. */
    public Message queryLastMsg(long conversationId) {
        synchronized (lock) {
            List<Message> list = ofConversation(conversationId);
            return list.isEmpty() ? null : list.get(list.size() - 1);
        }
    }

    /** Time of the newest stored message, 0 when none. */
    public long queryLastMsgTime() {
        synchronized (lock) {
            long t = 0;
            for (Message m : messages) t = Math.max(t, m.getMsgTime());
            return t;
        }
    }

    private static boolean typeIn(Message m, String[] types) {
        if (types == null) return false;
        String v = String.valueOf(m.getType() == null ? m.getOriginType() : m.getType().getValue());
        for (String t : types) {
            if (v.equals(t)) return true;
        }
        return false;
    }

    /** Messages whose type value is among types, oldest first. */
    public List<Message> queryMessagesByType(String[] types) {
        synchronized (lock) {
            List<Message> list = new ArrayList<>();
            for (Message m : messages) {
                if (typeIn(m, types)) list.add(m);
            }
            Collections.sort(list, BY_TIME);
            return list;
        }
    }

    /** Messages of the conversation whose type value is among types, oldest first. */
    public List<Message> queryMessagesByType(long conversationId, String[] types) {
        synchronized (lock) {
            List<Message> list = new ArrayList<>();
            for (Message m : ofConversation(conversationId)) {
                if (typeIn(m, types)) list.add(m);
            }
            return list;
        }
    }

    /** Messages of the conversation of one type value, oldest first. */
    public List<Message> queryMessages(long conversationId, int type) {
        return queryMessagesByType(conversationId, new String[]{String.valueOf(type)});
    }

    public Message queryMsgByMsgSvrId(long conversationId, long msgSvrId) {
        synchronized (lock) {
            for (Message m : messages) {
                if (m.getConversationId() == conversationId && m.getMsgSvrId() == msgSvrId) return m;
            }
            return null;
        }
    }

    public Message queryMsgById(long conversationId, long msgId) {
        synchronized (lock) {
            for (Message m : messages) {
                if (m.getConversationId() == conversationId && m.getMsgId() == msgId) return m;
            }
            return null;
        }
    }

    /**
     * Up to count messages of the conversation older than sinceMsgId (0: from the newest), newest
     * first.
     */
    public List<Message> queryMessagesByConversationId(long conversationId, long sinceMsgId, int count) {
        synchronized (lock) {
            List<Message> list = ofConversation(conversationId);
            List<Message> result = new ArrayList<>();
            for (int i = list.size() - 1; i >= 0 && result.size() < count; i--) {
                Message m = list.get(i);
                if (sinceMsgId <= 0 || m.getMsgId() < sinceMsgId) result.add(m);
            }
            return result;
        }
    }

    /** Messages of the conversation with msgIdFrom <= msgId <= msgIdTo, oldest first. */
    public List<Message> queryRangeMessagesByConversationId(long conversationId, long msgIdFrom, long msgIdTo) {
        synchronized (lock) {
            List<Message> result = new ArrayList<>();
            for (Message m : ofConversation(conversationId)) {
                if (m.getMsgId() >= msgIdFrom && m.getMsgId() <= msgIdTo) result.add(m);
            }
            return result;
        }
    }

    /** Up to count messages after sinceId that are still being sent or failed, oldest first. */
    public List<Message> queryUnSendMessage(long sinceId, int count) {
        synchronized (lock) {
            List<Message> result = new ArrayList<>();
            for (Message m : messages) {
                if (result.size() >= count) break;
                if (m.getMsgId() > sinceId && m.getStatus() != null && m.getStatus() != Message.Status.SUCCESS) {
                    result.add(m);
                }
            }
            return result;
        }
    }

    private static boolean unread(Message m) {
        return m.getReadType() == Message.ReadType.UNREAD && m.getDirect() == Message.Direct.RECEIVE;
    }

    public int queryUnReadMsgCount(long conversationId) {
        synchronized (lock) {
            int n = 0;
            for (Message m : messages) {
                if (m.getConversationId() == conversationId && unread(m)) n++;
            }
            return n;
        }
    }

    /** Local id of the oldest unread message of the conversation, 0 when none. */
    public long queryFirstUnReadMsgId(long conversationId) {
        synchronized (lock) {
            for (Message m : ofConversation(conversationId)) {
                if (unread(m)) return m.getMsgId();
            }
            return 0;
        }
    }

    /** Local id of the oldest of the newest limit unread messages of the conversation, 0 when none. */
    public long queryLimitCountUnReadMsgId(long conversationId, int limit) {
        synchronized (lock) {
            List<Message> list = ofConversation(conversationId);
            long id = 0;
            int n = 0;
            for (int i = list.size() - 1; i >= 0 && n < limit; i--) {
                if (unread(list.get(i))) {
                    id = list.get(i).getMsgId();
                    n++;
                }
            }
            return id;
        }
    }

    /** True when the message with this server id is stored and unread. */
    public boolean isUnReadMessage(long msgSvrId) {
        synchronized (lock) {
            for (Message m : messages) {
                if (m.getMsgSvrId() == msgSvrId) return unread(m);
            }
            return false;
        }
    }

    /**
     * Marks the message read; with isLastMsg, also every older message of its conversation.
     */
    public void updateMessageRead(long msgId, boolean isLastMsg) {
        synchronized (lock) {
            Message target = null;
            for (Message m : messages) {
                if (m.getMsgId() == msgId) target = m;
            }
            if (target == null) return;
            target.setReadType(Message.ReadType.READ);
            if (isLastMsg) {
                for (Message m : messages) {
                    if (m.getConversationId() == target.getConversationId() && m.getMsgId() <= msgId) {
                        m.setReadType(Message.ReadType.READ);
                    }
                }
            }
        }
    }

    public void updateMessageRead(Message msg) {
        if (msg == null) return;
        msg.setReadType(Message.ReadType.READ);
        updateMessageRead(msg.getMsgId(), false);
    }

    /** Sets the read type of every message of the conversation; true when any changed. */
    public boolean updateMessageReadType(long conversationId, Message.ReadType readType) {
        synchronized (lock) {
            boolean changed = false;
            for (Message m : messages) {
                if (m.getConversationId() == conversationId && m.getReadType() != readType) {
                    m.setReadType(readType);
                    changed = true;
                }
            }
            return changed;
        }
    }

    public void setMessageAllRead() {
        synchronized (lock) {
            for (Message m : messages) m.setReadType(Message.ReadType.READ);
        }
    }

    // ---- conversations ----

    public Conversation queryConversation(long conversationId) {
        return queryConversation(conversationId, Conversation.ConversationType.Normal);
    }

    public Conversation queryConversation(long conversationId, Conversation.ConversationType type) {
        synchronized (lock) {
            ConvRow row = conversations.get(key(conversationId, type));
            return row == null ? null : row.conversation;
        }
    }

    /** The first conversation of this type (the group notice conversation is one for all groups). */
    public Conversation queryConversation(Conversation.ConversationType type) {
        synchronized (lock) {
            for (ConvRow row : conversations.values()) {
                if (row.conversation.getConversationType() == type) return row.conversation;
            }
            return null;
        }
    }

    private List<ConvRow> sortedRows() {
        List<ConvRow> rows = new ArrayList<>(conversations.values());
        Collections.sort(rows, new Comparator<ConvRow>() {
            @Override
            public int compare(ConvRow a, ConvRow b) {
                return Long.compare(b.lastMsgTime(), a.lastMsgTime());
            }
        });
        return rows;
    }

    /** Every conversation, the one with the newest message first. */
    public List<Conversation> queryAllConversation() {
        synchronized (lock) {
            List<Conversation> list = new ArrayList<>();
            for (ConvRow row : sortedRows()) list.add(row.conversation);
            return list;
        }
    }

    /** Groups of the limit most recent group conversations, with the time of their newest message. */
    public List<HistoryQHGroup> queryLimitConversation(int limit) {
        synchronized (lock) {
            List<HistoryQHGroup> list = new ArrayList<>();
            for (ConvRow row : sortedRows()) {
                if (list.size() >= limit) break;
                Conversation c = row.conversation;
                if (c.getChatType() != Conversation.ChatType.Group
                        || c.getConversationType() != Conversation.ConversationType.Normal) continue;
                QHGroup g = groups.get(c.getConversationId());
                if (g != null) list.add(new HistoryQHGroup(g, row.lastMsgTime()));
            }
            return list;
        }
    }

    public int queryAllConversationUnReadCount() {
        synchronized (lock) {
            int n = 0;
            for (ConvRow row : conversations.values()) n += row.conversation.getUnreadMessageCount();
            return n;
        }
    }

    /** Unread messages of the conversations whose group is not muted. */
    public int queryDisturbConversationUnReadCount() {
        synchronized (lock) {
            int n = 0;
            for (ConvRow row : conversations.values()) {
                QHGroup g = groups.get(row.conversation.getConversationId());
                if (g != null && g.getIsNotDisturb()) continue;
                n += row.conversation.getUnreadMessageCount();
            }
            return n;
        }
    }

    public void setAllConversationRead() {
        synchronized (lock) {
            for (ConvRow row : conversations.values()) {
                row.conversation.setUnreadMessageCount(0);
                row.conversation.setAtMeCount(0);
                row.values.put(KEY_UNREAD, 0);
                row.values.put(KEY_AT, 0);
            }
        }
    }

    /** Stores the conversation (replacing one with the same id and type); returns true. */
    public boolean saveConversation(Conversation conversation) {
        if (conversation == null) return false;
        synchronized (lock) {
            String k = key(conversation.getConversationId(), conversation.getConversationType());
            ConvRow old = conversations.get(k);
            ConvRow row = new ConvRow(conversation);
            if (old != null) row.values.putAll(old.values);
            conversations.put(k, row);
            return true;
        }
    }

    private static void apply(ConvRow row, ContentValues values) {
        row.values.putAll(values);
        Integer unread = values.getAsInteger(KEY_UNREAD);
        if (unread != null) row.conversation.setUnreadMessageCount(unread);
        Integer at = values.getAsInteger(KEY_AT);
        if (at != null) row.conversation.setAtMeCount(at);
    }

    public boolean updateConversation(long conversationId, ContentValues values) {
        return updateConversation(conversationId, Conversation.ConversationType.Normal, values);
    }

    public boolean updateConversation(long conversationId, Conversation.ConversationType type, ContentValues values) {
        if (values == null) return false;
        synchronized (lock) {
            ConvRow row = conversations.get(key(conversationId, type));
            if (row == null) return false;
            apply(row, values);
            return true;
        }
    }

    /** Updates every conversation of this type. */
    public boolean updateConversation(Conversation.ConversationType type, ContentValues values) {
        if (values == null) return false;
        synchronized (lock) {
            boolean any = false;
            for (ConvRow row : conversations.values()) {
                if (row.conversation.getConversationType() == type) {
                    apply(row, values);
                    any = true;
                }
            }
            return any;
        }
    }

    public boolean deleteConversation(long conversationId, Conversation.ConversationType type) {
        synchronized (lock) {
            return conversations.remove(key(conversationId, type)) != null;
        }
    }

    /** Deletes the conversation and its messages up to limitTime. */
    public boolean deleteConversation(long conversationId, Conversation.ConversationType type, long limitTime) {
        synchronized (lock) {
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                Message m = it.next();
                if (m.getConversationId() == conversationId && m.getMsgTime() <= limitTime) it.remove();
            }
            return conversations.remove(key(conversationId, type)) != null;
        }
    }

    /**
     * Deletes the conversation and its messages up to lastMsgTime and up to the server id
     * lastMsgSvrId.
     */
    public boolean deleteConversation(long conversationId, long lastMsgTime, long lastMsgSvrId, Conversation.ConversationType type) {
        synchronized (lock) {
            for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                Message m = it.next();
                if (m.getConversationId() == conversationId && m.getMsgTime() <= lastMsgTime
                        && m.getMsgSvrId() <= lastMsgSvrId) it.remove();
            }
            return conversations.remove(key(conversationId, type)) != null;
        }
    }

    public boolean deleteConversations(List<Long> conversationIds, Conversation.ConversationType type) {
        if (conversationIds == null) return false;
        synchronized (lock) {
            boolean any = false;
            for (Long cid : conversationIds) {
                if (cid != null && conversations.remove(key(cid, type)) != null) any = true;
            }
            return any;
        }
    }

    // ---- groups ----

    public QHGroup queryGroup(long groupId) {
        synchronized (lock) {
            return groups.get(groupId);
        }
    }

    public boolean saveGroupInfo(QHGroup group) {
        if (group == null) return false;
        synchronized (lock) {
            groups.put(group.getId(), group);
            return true;
        }
    }

    public boolean saveGroupInfos(List<QHGroup> list) {
        if (list == null) return false;
        for (QHGroup g : list) saveGroupInfo(g);
        return true;
    }

    /** Replaces a stored group; false when the group is not stored. */
    public boolean updateGroupInfo(QHGroup group) {
        if (group == null) return false;
        synchronized (lock) {
            if (!groups.containsKey(group.getId())) return false;
            groups.put(group.getId(), group);
            return true;
        }
    }

    public boolean updateGroupStatus(long groupId, QHGroup.GroupStatus status) {
        synchronized (lock) {
            QHGroup g = groups.get(groupId);
            if (g == null) return false;
            g.setGroupStatus(status);
            return true;
        }
    }

    public List<QHGroup> queryAllGroups() {
        synchronized (lock) {
            return new ArrayList<>(groups.values());
        }
    }

    public List<QHGroup> queryGroupList(List<Long> groupIds) {
        synchronized (lock) {
            List<QHGroup> list = new ArrayList<>();
            if (groupIds == null) return list;
            for (Long id : groupIds) {
                QHGroup g = id == null ? null : groups.get(id);
                if (g != null) list.add(g);
            }
            return list;
        }
    }

    public int queryAllNormalGroupCount() {
        synchronized (lock) {
            int n = 0;
            for (QHGroup g : groups.values()) {
                if (g.getGroupStatus() == QHGroup.GroupStatus.NORMAL) n++;
            }
            return n;
        }
    }

    // ---- group members ----

    /** Number of stored members of each group, by group id as text. */
    public HashMap<String, Integer> queryGroupMemberCount(List<Long> groupIds) {
        synchronized (lock) {
            HashMap<String, Integer> result = new HashMap<>();
            if (groupIds == null) return result;
            for (Long id : groupIds) {
                if (id == null) continue;
                Map<Long, QHGroupMember> m = members.get(id);
                result.put(String.valueOf(id), m == null ? 0 : m.size());
            }
            return result;
        }
    }

    public List<QHGroupMember> queryGroupMembers(long groupId) {
        synchronized (lock) {
            Map<Long, QHGroupMember> m = members.get(groupId);
            return m == null ? new ArrayList<QHGroupMember>() : new ArrayList<>(m.values());
        }
    }

    public QHGroupMember queryGroupMember(long groupId, long userId) {
        synchronized (lock) {
            Map<Long, QHGroupMember> m = members.get(groupId);
            return m == null ? null : m.get(userId);
        }
    }

    public boolean saveGroupMember(QHGroupMember member) {
        if (member == null) return false;
        synchronized (lock) {
            Map<Long, QHGroupMember> m = members.get(member.getGroupId());
            if (m == null) {
                m = new LinkedHashMap<>();
                members.put(member.getGroupId(), m);
            }
            m.put(member.getId(), member);
            return true;
        }
    }

    public boolean saveGroupMembers(List<QHGroupMember> list) {
        if (list == null) return false;
        for (QHGroupMember member : list) saveGroupMember(member);
        return true;
    }

    public boolean deleteGroupMember(long groupId, long userId) {
        synchronized (lock) {
            Map<Long, QHGroupMember> m = members.get(groupId);
            return m != null && m.remove(userId) != null;
        }
    }

    /** Deletes every member of the group. */
    public boolean deleteGroupMembers(long groupId) {
        synchronized (lock) {
            members.remove(groupId);
            return true;
        }
    }

    /** Deletes the given members of the group. */
    public boolean deleteGroupMembers(long groupId, List<Long> userIds) {
        if (userIds == null) return false;
        synchronized (lock) {
            Map<Long, QHGroupMember> m = members.get(groupId);
            if (m == null) return false;
            for (Long uid : userIds) {
                if (uid != null) m.remove(uid);
            }
            return true;
        }
    }

    /** Deletes every member of each of the groups. */
    public boolean deleteGroupMembers(List<Long> groupIds) {
        if (groupIds == null) return false;
        synchronized (lock) {
            for (Long gid : groupIds) {
                if (gid != null) members.remove(gid);
            }
            return true;
        }
    }

    // ---- users ----

    public BizUser queryBizUser(long userId) {
        synchronized (lock) {
            return users.get(userId);
        }
    }

    public List<BizUser> queryBizUsers(List<Long> userIds) {
        synchronized (lock) {
            List<BizUser> list = new ArrayList<>();
            if (userIds == null) return list;
            Set<Long> seen = new HashSet<>();
            for (Long id : userIds) {
                if (id == null || !seen.add(id)) continue;
                BizUser u = users.get(id);
                if (u != null) list.add(u);
            }
            return list;
        }
    }

    public boolean saveBizUser(BizUser user) {
        if (user == null) return false;
        synchronized (lock) {
            users.put(user.getId(), user);
            return true;
        }
    }

    public boolean saveBizUsers(List<BizUser> list) {
        if (list == null) return false;
        for (BizUser u : list) saveBizUser(u);
        return true;
    }

    /** Replaces a stored user; false when the user is not stored. */
    public boolean updateBizUser(BizUser user) {
        if (user == null) return false;
        synchronized (lock) {
            if (!users.containsKey(user.getId())) return false;
            users.put(user.getId(), user);
            return true;
        }
    }

    public boolean deleteBizUsers(List<Long> userIds) {
        if (userIds == null) return false;
        synchronized (lock) {
            for (Long id : userIds) {
                if (id != null) users.remove(id);
            }
            return true;
        }
    }

    public boolean clearBizUser() {
        synchronized (lock) {
            users.clear();
            return true;
        }
    }

    /** Nothing to export: the store lives in memory only. */
    public void exportDB() {
    }

    /** Forgets everything stored for this login. */
    public void destroy() {
        synchronized (lock) {
            messages.clear();
            conversations.clear();
            groups.clear();
            members.clear();
            users.clear();
        }
    }
}
