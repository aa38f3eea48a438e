package com.bralefen.living;

import android.view.View;

import com.bralefen.views.ConfirmDialog;

/** "Quit?" confirmed: the dialog closes and so does the screen. */
final class DialogConfirmListener implements View.OnClickListener {

    private final LivingActivity activity;
    private final ConfirmDialog dialog;

    DialogConfirmListener(LivingActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.onExit();
    }
}
