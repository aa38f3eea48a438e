package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The text bubble of a chat row.
 */
public class ChatMsgText extends AppCompatTextView {

    public ChatMsgText(Context context) {
        super(context);
    }

    public ChatMsgText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
