package com.qihoo.vplayer;

import android.content.DialogInterface;

/** The mobile-data prompt: go on playing, or leave the player. */
final class ExitDialogListener implements DialogInterface.OnClickListener {

    private final PlayerActivity activity;

    ExitDialogListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which != DialogInterface.BUTTON_POSITIVE) {
            activity.isExiting = true;
            activity.PlayerExit();
            activity.finish();
        }
    }
}
