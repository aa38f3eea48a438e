package com.bralefen.imchat.imchatview;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog that asks whether a failed message is sent again.
 */
public class ChatReSendMsgDialog extends Dialog {

    public ChatReSendMsgDialog(Context context) {
        super(context);
    }
}
