package com.bralefen.push.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatMsg;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The chat area of a live room: keeps the last {@link #MAX_CHAT_COUNT} chat lines shown in the
 * room's chat layout and hands each message on to the room. A spoken message (ChatMsg) goes to the
 * {@link ChatBeanListener}; a click on a line goes to the {@link OnItemCommentClickListener}. After
 * {@link #release} nothing is kept or dispatched any more.
 */
public class ChatManager {

    /**
     * How many chat lines are kept; the oldest line goes first.
     */
    public static final int MAX_CHAT_COUNT = 100;

    /**
     * Chat type of a spoken message (see ChatFactory).
     */
    private static final int TYPE_CHAT_MSG = 9;

    /**
     * What the room does with the messages of its chat area. A room handles the gift messages
     * that it shows; the others do nothing there.
     */
    public interface ChatBeanListener {
        default void onGiftMagic(String giftData) {
        }

        default void onGiftAction(String act) {
        }

        void onChatMsg(ChatMsg data);
    }

    /**
     * A click on one chat line.
     */
    public interface OnItemCommentClickListener {
        void onItemClick(BaseChatText chat);

        /** A line asked to close the room's page (its request ended the room). */
        void onRequestFinish();

        /** A line's text was tapped to be said again. */
        void onItemTextClick(BaseChatText item);

        /** A line's fans-group badge was tapped. */
        void onFansGroupClick();
    }

    private final Context context;
    private final View chatLayout;
    private boolean isAnchor;
    private boolean proom;
    private boolean micStatus;
    private boolean giftEnabled;
    private AuchorBean anchor;
    private String relateId;
    private boolean released;

    private final LinkedList<BaseChatText> chats = new LinkedList<>();
    private ChatBeanListener chatBeanListener;
    private OnItemCommentClickListener onItemCommentClickListener;

    /**
     * @param chatLayout the layout that shows the chat lines
     * @param isAnchor   whether the user is the anchor of the room
     */
    public ChatManager(Context context, View chatLayout, boolean isAnchor) {
        this.context = context;
        this.chatLayout = chatLayout;
        this.isAnchor = isAnchor;
    }

    public void setChatBeanListener(ChatBeanListener listener) {
        this.chatBeanListener = listener;
    }

    public void setOnItemCommentClickListener(OnItemCommentClickListener listener) {
        this.onItemCommentClickListener = listener;
    }

    public void setAnchor(boolean isAnchor) {
        this.isAnchor = isAnchor;
    }

    /**
     * The anchor and live id of the room whose chat this is.
     */
    public void setRoomInfo(AuchorBean anchor, String relateId) {
        this.anchor = anchor;
        this.relateId = relateId;
    }

    public void setProom(boolean proom) {
        this.proom = proom;
    }

    public void setMicStatus(boolean micStatus) {
        this.micStatus = micStatus;
    }

    public void setGiftEnabled(boolean giftEnabled) {
        this.giftEnabled = giftEnabled;
    }

    /**
     * Keeps a chat line (dropping the oldest beyond {@link #MAX_CHAT_COUNT}) and passes a spoken
     * message to the listener. Null is ignored, and so is everything after release.
     */
    public void addChat(BaseChatText chat) {
        if (chat == null || released) {
            return;
        }
        synchronized (chats) {
            chats.addLast(chat);
            while (chats.size() > MAX_CHAT_COUNT) {
                chats.removeFirst();
            }
        }
        if (chat instanceof ChatMsg && chatBeanListener != null) {
            chatBeanListener.onChatMsg((ChatMsg) chat);
        }
    }

    /**
     * Shows the user's own message at once, as a spoken message of this room. Empty text is
     * ignored.
     */
    public void sendText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ChatMsg msg = new ChatMsg();
        msg.type = TYPE_CHAT_MSG;
        msg.text = text;
        msg.roomId = relateId;
        msg.mRelateId = relateId;
        msg.isSender = true;
        msg.time = System.currentTimeMillis();
        addChat(msg);
    }

    /**
     * A click on a chat line of the layout; passed to the click listener.
     */
    public void onItemClick(BaseChatText chat) {
        if (chat != null && !released && onItemCommentClickListener != null) {
            onItemCommentClickListener.onItemClick(chat);
        }
    }

    /**
     * The chat lines kept, oldest first.
     */
    public List<BaseChatText> getChats() {
        synchronized (chats) {
            return new ArrayList<>(chats);
        }
    }

    public void clear() {
        synchronized (chats) {
            chats.clear();
        }
    }

    /**
     * Forgets the lines and the listeners; later messages are ignored.
     */
    public void release() {
        released = true;
        clear();
        chatBeanListener = null;
        onItemCommentClickListener = null;
    }
}
