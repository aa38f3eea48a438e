package com.bralefen.nearby.live.views;

import android.app.Dialog;

/**
 * Told the text of a {@link BottomInputDialogBuilder} dialog when its confirm button is pressed.
 * The plain answer closes the dialog: RandomAccostView's listener calls it only once the text has
 * passed its checks, so an empty text or a missing network keeps the dialog open.
 */
public class SimpleBottomInputListener {

    public void onConfirm(String text, Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
