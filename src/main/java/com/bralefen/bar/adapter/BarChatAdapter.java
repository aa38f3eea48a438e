/*
 * Shows a list of chat messages in a RecyclerView that uses a single view type, so every row
 * inflates the same item layout. Binding picks a highlighted background when a message's sub_type
 * is 1 and fills the text from the message, using the current user id from BarStateManager. The
 * adapter holds the caller's list reference, so the item count and bound rows follow whatever that
 * list contains when RecyclerView asks.
 */
package com.bralefen.bar.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.bar.message.BarBaseChat;

import java.util.List;

public class BarChatAdapter extends RecyclerView.Adapter {
    /**
     * The only view type. getItemViewType returns it for every position, so the check in
     * createChatHolder matches whenever RecyclerView calls onCreateViewHolder.
     */
    private static final int TYPE_CHAT = 1;

    static class ChatHolder extends RecyclerView.ViewHolder {
        private View itemRoot;
        private TextView commentView;

        public ChatHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.bar_chat_item_root);
            commentView = itemView.findViewById(R.id.bar_chat_comment);
        }
    }

    private LayoutInflater inflater;
    private List<BarBaseChat> chats;

    public BarChatAdapter(Context context, List<BarBaseChat> chats) {
        inflater = LayoutInflater.from(context);
        this.chats = chats;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindChatHolder((ChatHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createChatHolder(parent, viewType);
    }

    @NonNull
    public ChatHolder createChatHolder(@NonNull ViewGroup parent, int idx) {
        if (idx == TYPE_CHAT) {
            // The item is inflated with no parent, so layout params on the item's XML root are not
            // resolved against the RecyclerView.
            return new ChatHolder(inflater.inflate(R.layout.list_item_bar_chat, null, false));
        }
        return null;
    }

    public void bindChatHolder(@NonNull ChatHolder holder, int position) {
        // A null list or a position past its end leaves the holder untouched, so it keeps whatever
        // it showed from its last bind.
        if (chats == null || chats.size() <= position) {
            return;
        }

        if (holder == null || holder.commentView == null) {
            return;
        }

        // setBreakStrategy exists only from API 23, so older devices keep their default line
        // breaking.
        if (Build.VERSION.SDK_INT >= 23) {
            holder.commentView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
        }
        BarBaseChat chat = chats.get(position);
        // Both branches set a background because holders are recycled. Setting only the highlight
        // would leave it on rows that are reused for other messages.
        if (chat.sub_type == 1) {
            holder.itemRoot.setBackgroundResource(R.drawable.chat_msg_background_ff9125);
        } else {
            holder.itemRoot.setBackgroundResource(R.drawable.chat_msg_background);
        }

        holder.commentView.setText(chat.getChatText(BarStateManager.getInstance().getSuid()));
    }

    @Override
    public int getItemCount() {
        return chats != null ? chats.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_CHAT;
    }

}
