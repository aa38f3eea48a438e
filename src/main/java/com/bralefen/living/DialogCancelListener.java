package com.bralefen.living;

import android.view.View;

import com.bralefen.views.ConfirmDialog;

/** "Quit?" cancelled: the dialog closes and the live goes on. */
final class DialogCancelListener implements View.OnClickListener {

    private final LivingActivity activity;
    private final ConfirmDialog dialog;

    DialogCancelListener(LivingActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
