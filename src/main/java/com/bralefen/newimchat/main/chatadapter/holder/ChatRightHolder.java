package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;

/**
 * Base of the outgoing rows: the user's own avatar sits beside the bubble and is drawn from the
 * anchor handed in through setAnchor; a tap on it goes to the adapter's click listener.
 */
public abstract class ChatRightHolder extends ChatHolder {

    protected com.bralefen.views.GoldBorderRoundedView userPicView;
    /** The user's own avatar, drawn beside outgoing bubbles. */
    protected String otherPic = com.bralefen.user.UserUtils.getUserAvatar();

    public ChatRightHolder(Context context, int imShowType, int viewTag) {
        super(context, imShowType, viewTag);
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
        super.setClickListeners(onclickListener, onLongclickListener);
        if (userPicView != null) {
            userPicView.setOnClickListener(onclickListener);
        }
    }

    /** Refreshes only the send-state views; rows without a send state keep everything as is. */
    public void updateSendState(MessageChatEntry messageChat) {
    }
}
