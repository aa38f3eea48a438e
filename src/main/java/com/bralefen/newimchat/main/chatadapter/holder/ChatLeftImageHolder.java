package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;

/**
 * Base of the incoming image rows: an incoming row (the sender's avatar beside the bubble) whose
 * subclass inflates its own image layout and fills the row fields.
 */
public class ChatLeftImageHolder extends ChatLeftHolder {

    public ChatLeftImageHolder(Context context, int imShowType, int viewTag) {
        super(context, imShowType, viewTag);
    }
}
