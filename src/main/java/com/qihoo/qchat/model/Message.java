package com.qihoo.qchat.model;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.engine.utils.JSONUtils;

/**
 * One chat message of the chat SDK: its local id (the row id of the message table) and the
 * server's id, type, direction, send status, read state, chat type (private or group), the
 * conversation it belongs to, sender and receiver, time, body, trace id and, in a group, the
 * sender's role and active mark there.
 *
 * Each enum carries the number that the message table and the server use for it; setValue turns
 * a stored number back into the constant (an unknown number gives the default constant).
 */
public class Message {

    /** Message types. UNKONWN keeps the stored number in originType. */
    public enum Type {
        UNKONWN(0),
        TXT(1),
        IMAGE(2),
        VOICE(3),
        VIDEO(4),
        NOTICE(5),
        RED_BAG(6),
        AT(7),
        NOTICE_IMAGE(8),
        BURST(9),
        CARD(10),
        CARD_NEW(11),
        RECALL(12),
        CHECK(13),
        VIDEO_CHECK(14),
        VOICE_DYNAMIC(15),
        GIFT(16),
        RED_BAG_TIP(17),
        CLICK_IMAGE(18);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static Type setValue(int value) {
            for (Type t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return UNKONWN;
        }
    }

    /** Sent by this user or received from someone else. */
    public enum Direct {
        SEND(0),
        RECEIVE(1);

        private final int value;

        Direct(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static Direct setValue(int value) {
            return value == RECEIVE.value ? RECEIVE : SEND;
        }
    }

    /** Send state of a message. */
    public enum Status {
        CREATE(0),
        SENDING(1),
        SUCCESS(2),
        FAIL(3),
        LOCAL_SAVED(4),
        TRANSIENT(5),
        UPLOADED_FILE(6);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static Status setValue(int value) {
            for (Status s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return CREATE;
        }
    }

    /** Whether a received message has been read. */
    public enum ReadType {
        UNREAD(0),
        READ(1);

        private final int value;

        ReadType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ReadType setValue(int value) {
            return value == READ.value ? READ : UNREAD;
        }
    }

    /** Private chat or group chat. */
    public enum ChatType {
        Chat(0),
        GroupChat(1);

        private final int value;

        ChatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ChatType setValue(int value) {
            return value == GroupChat.value ? GroupChat : Chat;
        }
    }

    private long msgId;
    private long msgSvrId;
    private Type type = Type.UNKONWN;
    private int originType;
    private Direct direct = Direct.SEND;
    private Status status = Status.CREATE;
    private ReadType readType = ReadType.UNREAD;
    private ChatType chatType = ChatType.Chat;
    private long conversationId;
    private long msgTime;
    private BizUser from;
    private Contact to;
    private MessageBody body;
    private String traceId;
    private boolean isResend;
    private boolean rubbish;
    private int role;
    private String activeMarkText;
    private QHGroupMemberActiveMark activeMark;
    private int sendProgress;
    private boolean timeShow;

    /** The sender as the app knows it, read from the stored user JSON. */
    public AuchorBean user;
    /** The sender's user JSON as stored with the message. */
    public String userJson;
    /** True for a message that arrived while the app was running (not loaded from history). */
    public boolean isNewMsg;

    public Message() {
    }

    /**
     * A new outgoing message of this type: direction SEND, status CREATE, read, with the current
     * time as its time.
     */
    public static Message createSendMessage(Type type) {
        Message msg = new Message();
        msg.setType(type);
        msg.setDirect(Direct.SEND);
        msg.setStatus(Status.CREATE);
        msg.setReadType(ReadType.READ);
        msg.setMsgTime(System.currentTimeMillis());
        return msg;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getMsgSvrId() {
        return msgSvrId;
    }

    public void setMsgSvrId(long msgSvrId) {
        this.msgSvrId = msgSvrId;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getOriginType() {
        return originType;
    }

    public void setOriginType(int originType) {
        this.originType = originType;
    }

    public Direct getDirect() {
        return direct;
    }

    public void setDirect(Direct direct) {
        this.direct = direct;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ReadType getReadType() {
        return readType;
    }

    public void setReadType(ReadType readType) {
        this.readType = readType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public long getConversationId() {
        return conversationId;
    }

    public void setConversationId(long conversationId) {
        this.conversationId = conversationId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public BizUser getFrom() {
        return from;
    }

    public void setFrom(BizUser from) {
        this.from = from;
    }

    public Contact getTo() {
        return to;
    }

    public void setTo(Contact to) {
        this.to = to;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public boolean getIsResend() {
        return isResend;
    }

    public void setIsResend(boolean isResend) {
        this.isResend = isResend;
    }

    /** A message that was recalled and stays only as a placeholder. */
    public boolean isRubbish() {
        return rubbish;
    }

    public void setRubbish(boolean rubbish) {
        this.rubbish = rubbish;
    }

    /** The sender's role in the group. */
    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /** The sender's active mark in the group, as parsed from its JSON; null without one. */
    public QHGroupMemberActiveMark getActiveMark() {
        return activeMark;
    }

    /** The active mark's JSON as stored with the message. */
    public String getActiveMarkText() {
        return activeMarkText;
    }

    /**
     * Keeps the JSON of the sender's active mark and parses it; null or empty clears the mark, as
     * does JSON that does not parse.
     */
    public void setActiveMark(String value) {
        activeMarkText = value;
        if (TextUtils.isEmpty(value)) {
            activeMark = null;
        } else {
            activeMark = JSONUtils.fromJson(QHGroupMemberActiveMark.class, value);
            if (activeMark != null) {
                activeMark.activeMarkStr = value;
            }
        }
    }

    /** Upload progress (0 to 100) of a message whose file is being sent. */
    public int getSendProgress() {
        return sendProgress;
    }

    public void setSendProgress(int sendProgress) {
        this.sendProgress = sendProgress;
    }

    /** Whether the message list shows the time above this message. */
    public boolean getTimeShow() {
        return timeShow;
    }

    public void setTimeShow(boolean timeShow) {
        this.timeShow = timeShow;
    }

    @Override
    public String toString() {
        return "Message{msgId=" + msgId + ", msgSvrId=" + msgSvrId + ", type=" + type
                + ", direct=" + direct + ", status=" + status + ", chatType=" + chatType
                + ", conversationId=" + conversationId + ", msgTime=" + msgTime
                + ", traceId=" + traceId + "}";
    }
}
