package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.chatadapter.holder.ChatRightRedPacketsHolder;

/**
 * Own shell red packet (viewType 23): the red packet row; a tap shows who received it.
 */
public class ChatRightBeikeRedPacketsHolder extends ChatRightRedPacketsHolder {

    public ChatRightBeikeRedPacketsHolder(Context context, int userType, int position) {
        super(context, userType, position);
    }

    @Override
    protected boolean bindsViewType(int viewType) {
        return viewType == 23;
    }
}
