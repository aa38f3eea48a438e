package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.model.MessageChatEntry;

/**
 * Own CP invite (viewType 50): its text in the own bubble.
 */
public class ChatRightCpInviteHolder extends ChatRightTextHolder {

    public ChatRightCpInviteHolder(Context context, int userType, int position) {
        super(context, userType, position);
    }

    @Override
    public void bindData(MessageChatEntry data, int position) {
        if (data != null && data.viewType == 50) {
            bindMessage(data);
        }
    }
}
