package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.chatadapter.holder.ChatLeftRedPacketsHolder;

/**
 * Incoming shell red packet (viewType 22): the red packet row; a tap opens it.
 */
public class ChatLeftBeikeRedPacketsHolder extends ChatLeftRedPacketsHolder {

    public ChatLeftBeikeRedPacketsHolder(Context context, int userType, int position) {
        super(context, userType, position);
    }

    @Override
    protected boolean bindsViewType(int viewType) {
        return viewType == 22;
    }
}
