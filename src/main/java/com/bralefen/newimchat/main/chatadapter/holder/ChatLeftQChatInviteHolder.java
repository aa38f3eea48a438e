package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.chatadapter.holder.ChatLeftTextHolder;

/**
 * Incoming voice chat invite (viewType 24): its text in the incoming bubble.
 */
public class ChatLeftQChatInviteHolder extends ChatLeftTextHolder {

    public ChatLeftQChatInviteHolder(Context context, int userType, int position) {
        super(context, userType, position);
    }

    @Override
    protected boolean bindsViewType(int viewType) {
        return viewType == 24;
    }
}
