package com.bralefen.push.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatCustomChat;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.detail.watch.live.biz.gradual.ChatTextProcessorKt;
import com.bralefen.push.chat.spannablehelper.ChatInterceptImp;
import com.bralefen.livespan.lib.wrapper.SpanArrayWrapper;
import com.bralefen.views.gradual.GradualLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The chat area of a live room: keeps the last {@link #MAX_CHAT_COUNT} chat lines, shows them in the
 * list of the room's chat layout (a {@link GradualLayout}), newest at the bottom, and hands each
 * message on to the room. A spoken message (ChatMsg) goes to the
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

        // The game room (GameBase) also takes these presses of a chat line.
        default void onHotWordClick() {
        }

        default void onMoreClick() {
        }

        default void onLongClick() {
        }
        // Called by the legacy room (LiveBase) under these names.
        default void onLiveDestroy() { }
        default void onLivePause() { }
        default void onTextClick(com.bralefen.bean.chat.BaseChatText baseChatText) { }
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
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ChatLines chatLines = new ChatLines();
    private RecyclerView chatList;

    /**
     * @param chatLayout the layout that shows the chat lines
     * @param isAnchor   whether the user is the anchor of the room
     */
    public ChatManager(Context context, View chatLayout, boolean isAnchor) {
        this.context = context;
        this.chatLayout = chatLayout;
        this.isAnchor = isAnchor;
        // Incoming chats get their display text built for this room's lines.
        ChatFactory.setChatIntercept(new ChatInterceptImp());
        if (chatLayout instanceof GradualLayout) {
            chatList = ((GradualLayout) chatLayout).getRecyclerView();
            chatList.setAdapter(chatLines);
        }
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
        // A custom chat pinned to the bottom goes to the room's banner (processChat posts it), not to the list.
        if (chat instanceof ChatCustomChat && !ChatTextProcessorKt.processChat(chat, Collections.<String>emptyList())) {
            return;
        }
        synchronized (chats) {
            chats.addLast(chat);
            while (chats.size() > MAX_CHAT_COUNT) {
                chats.removeFirst();
            }
        }
        showChats();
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
        showChats();
    }

    /** The list shows the lines kept now, on the main thread, and follows the newest. */
    private void showChats() {
        if (chatList == null) {
            return;
        }
        mainHandler.post(() -> {
            chatLines.lines = getChats();
            chatLines.notifyDataSetChanged();
            if (!chatLines.lines.isEmpty()) {
                chatList.scrollToPosition(chatLines.lines.size() - 1);
            }
        });
    }

    /** A line: the text its chat's intercept built, else its sender's part (the name that its spans make, else the sender's nickname), then its text. */
    static CharSequence lineOf(BaseChatText chat) {
        if (!TextUtils.isEmpty(chat.mChatText)) {
            return chat.mChatText;
        }
        SpannableStringBuilder line = new SpannableStringBuilder();
        if (chat.mBaseSpannableImp instanceof SpanArrayWrapper) {
            line.append(((SpanArrayWrapper) chat.mBaseSpannableImp).spannable);
        } else if (chat.mAuthorBean != null && !TextUtils.isEmpty(chat.mAuthorBean.nickname)) {
            line.append(chat.mAuthorBean.nickname);
        }
        if (!TextUtils.isEmpty(chat.text)) {
            if (line.length() > 0) {
                line.append('：');
            }
            line.append(chat.text);
        }
        return line;
    }

    private final class ChatLines extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<BaseChatText> lines = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView line = new TextView(parent.getContext());
            line.setTextColor(Color.WHITE);
            line.setShadowLayer(2f, 0f, 1f, Color.BLACK);
            int pad = (int) (4 * parent.getResources().getDisplayMetrics().density);
            line.setPadding(pad * 2, pad, pad * 2, pad);
            line.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(line) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BaseChatText chat = lines.get(position);
            ((TextView) holder.itemView).setText(lineOf(chat));
            holder.itemView.setOnClickListener(v -> onItemClick(chat));
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }

    /**
     * Forgets the lines, the listeners and the chat intercept; later messages are ignored.
     */
    public void release() {
        released = true;
        clear();
        chatBeanListener = null;
        onItemCommentClickListener = null;
        ChatFactory.setChatIntercept(null);
    }
}
