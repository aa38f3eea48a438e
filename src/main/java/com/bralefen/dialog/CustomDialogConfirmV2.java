package com.bralefen.dialog;

import android.content.Context;

/**
 * The confirm dialog as RandomAccostView's tips use it: a text and an OK button (the cancel button
 * hidden with setShowCancel(false)), both set through {@link CustomDialogNew}'s setters.
 */
public class CustomDialogConfirmV2 extends CustomDialogConfirm {

    public CustomDialogConfirmV2(Context context) {
        super(context);
    }
}
