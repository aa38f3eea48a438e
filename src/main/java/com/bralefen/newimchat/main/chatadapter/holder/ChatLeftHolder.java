package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.views.GoldBorderRoundedView;

/**
 * Base of the incoming rows: the sender's avatar sits beside the bubble. bindAvatar shows the
 * other side's picture from the entry; a tap on the avatar goes to the adapter's click listener,
 * which opens the sender's profile.
 */
public abstract class ChatLeftHolder extends ChatHolder {

    protected GoldBorderRoundedView avatarView;

    public ChatLeftHolder(Context context, int imShowType, int viewTag) {
        super(context, imShowType, viewTag);
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
        super.setClickListeners(onclickListener, onLongclickListener);
        if (avatarView != null) {
            avatarView.setOnClickListener(onclickListener);
        }
    }

    protected void bindAvatar(MessageChatEntry messageChat) {
        if (avatarView == null || messageChat == null) {
            return;
        }
        avatarView.setData(messageChat.author, messageChat.otherPic, 0, 0);
    }

    /** bindAvatar under the name the incoming rows call after their own views are bound. */
    protected void bindCommon(MessageChatEntry messageChat) {
        bindAvatar(messageChat);
    }
}
