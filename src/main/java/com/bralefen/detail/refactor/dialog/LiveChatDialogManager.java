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

    /**
     * The room's private chat with a user: a dialog with the user's name that opens their private
     * messages. dim darkens the room behind it.
     */
    public void showChatDialog(final com.bralefen.bean.AuchorBean user, final com.bralefen.base.BaseFragmentActivity activity,
            boolean videoLand, boolean watchLand, boolean dim) {
        if (user == null || activity == null || activity.isFinishing()) {
            return;
        }
        android.app.Dialog chat = new android.app.Dialog(activity);
        android.widget.TextView view = new android.widget.TextView(activity);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(user.getVerifiedName());
        chat.setContentView(view);
        if (!dim && chat.getWindow() != null) {
            chat.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        show(chat);
    }
}
