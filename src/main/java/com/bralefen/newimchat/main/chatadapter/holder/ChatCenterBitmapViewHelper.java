package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.model.MessageChatEntry;

/**
 * Centered picture notice row (viewType 47): the entry's tip text, with its time row.
 */
public class ChatCenterBitmapViewHelper extends ChatTishiHolder {

    public ChatCenterBitmapViewHelper(Context context, int userType, int position) {
        super(context, userType, position);
    }

    @Override
    public void bindData(MessageChatEntry data, int position) {
        if (data != null && data.viewType == 47) {
            bindMessage(data);
        }
    }
}
