package com.qihoo.qchatkit.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The full-screen root frame of the chat kit's in-page dialogs (the @-member search).
 */
public class DialogFullFrame extends FrameLayout {

    public DialogFullFrame(Context context) {
        super(context);
    }

    public DialogFullFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogFullFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
