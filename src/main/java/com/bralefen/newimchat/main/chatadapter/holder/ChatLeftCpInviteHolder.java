package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.chatadapter.holder.ChatLeftTextHolder;

/**
 * Incoming CP invite (viewType 51): its text in the incoming bubble.
 */
public class ChatLeftCpInviteHolder extends ChatLeftTextHolder {

    public ChatLeftCpInviteHolder(Context context, int userType, int position) {
        super(context, userType, position);
    }

    @Override
    protected boolean bindsViewType(int viewType) {
        return viewType == 51;
    }
}
