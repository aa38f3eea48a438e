package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.model.MessageChatEntry;

/**
 * Centered row for a recalled message (viewType 21): the entry's tip text, with its time row.
 */
public class ChatRecallTipHolder extends ChatTishiHolder {

    public ChatRecallTipHolder(Context context, int userType, int position) {
        super(context, userType, position);
    }

    @Override
    public void bindData(MessageChatEntry data, int position) {
        if (data != null && data.viewType == 21) {
            bindMessage(data);
        }
    }
}
