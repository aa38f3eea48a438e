package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

import com.bralefen.imchat.chatadapter.holder.ChatLeftTextHolder;
import com.bralefen.push.PushGameOrderBean;

/**
 * Incoming game order (viewType 31): its text in the incoming bubble; keeps the listener the helper had when it was built.
 */
public class ChatLeftGameOrderHolder extends ChatLeftTextHolder {
    protected final PushGameOrderBean.GameOrderListener gameOrderListener;

    public ChatLeftGameOrderHolder(Context context, int userType, int position, PushGameOrderBean.GameOrderListener gameOrderListener) {
        super(context, userType, position);
        this.gameOrderListener = gameOrderListener;
    }

    @Override
    protected boolean bindsViewType(int viewType) {
        return viewType == 31;
    }
}
