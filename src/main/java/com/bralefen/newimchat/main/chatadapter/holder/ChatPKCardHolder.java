package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.model.MessageChatEntry;

/**
 * Centered PK card row (viewType 30): the entry's tip text, with its time row.
 */
public class ChatPKCardHolder extends ChatTishiHolder {

    public ChatPKCardHolder(Context context, int userType, int position) {
        super(context, userType, position);
    }

    @Override
    public void bindData(MessageChatEntry data, int position) {
        if (data != null && data.viewType == 30) {
            bindMessage(data);
        }
    }
}
