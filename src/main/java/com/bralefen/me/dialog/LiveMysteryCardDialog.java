package com.bralefen.me.dialog;

import android.content.Context;

import com.bralefen.R;

import android.app.Dialog;

/**
 * Dialog of a mystery (noble-invisible) user's card in a live room. The guard dialogs keep one to
 * dismiss it together with the occupy dialog.
 */
public class LiveMysteryCardDialog extends Dialog {

    public LiveMysteryCardDialog(Context context) {
        super(context, R.style.CustomDialog);
    }
}
