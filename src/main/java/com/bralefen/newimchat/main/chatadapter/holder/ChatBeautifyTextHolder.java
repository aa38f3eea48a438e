package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.chatadapter.holder.ChatLeftTextHolder;
import android.view.View;

import com.bralefen.im.R;
import com.bralefen.imchat.model.MessageChatEntry;

/**
 * Incoming text in a styled bubble (viewType 45): the text bubble on the background the helper gives (bgResId; 0 keeps the plain one).
 */
public class ChatBeautifyTextHolder extends ChatLeftTextHolder {
    public int bgResId;
    public int coverResId;

    public ChatBeautifyTextHolder(Context context, int userType, int position) {
        super(context, userType, position);
    }

    @Override
    protected boolean bindsViewType(int viewType) {
        return viewType == 45;
    }

    @Override
    public void bindData(MessageChatEntry messageChat, int position) {
        super.bindData(messageChat, position);
        View content = rootView.findViewById(R.id.chat_left_text_textview_chattextcontent);
        if (bgResId != 0 && content != null) {
            content.setBackgroundResource(bgResId);
        }
    }
}
