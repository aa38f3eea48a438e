package com.bralefen.detail.refactor.dialog;

import android.app.Dialog;

/**
 * Holds the chat dialog the room shows, so the room can close it when it leaves.
 */
public class LiveChatDialogManager {
    private Dialog dialog;

    public void show(Dialog dialog) {
        dismiss();
        this.dialog = dialog;
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
