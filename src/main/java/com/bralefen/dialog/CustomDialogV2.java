package com.bralefen.dialog;

import android.content.Context;

/**
 * The confirm dialog under its second name: the same title, text and buttons as
 * {@link CustomDialogNew}, with a listener type of its own name.
 */
public class CustomDialogV2 extends CustomDialogNew {

    public interface DismissListener extends CustomDialogNew.DismissListener {
    }

    public CustomDialogV2(Context context) {
        super(context);
    }
}
