package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.model.MessageChatEntry;

/**
 * Own voice chat invite (viewType 25): its text in the own bubble.
 */
public class ChatRightQChatInviteHolder extends ChatRightTextHolder {

    public ChatRightQChatInviteHolder(Context context, int userType, int position) {
        super(context, userType, position);
    }

    @Override
    public void bindData(MessageChatEntry data, int position) {
        if (data != null && data.viewType == 25) {
            bindMessage(data);
        }
    }
}
