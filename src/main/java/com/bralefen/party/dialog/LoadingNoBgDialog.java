package com.bralefen.party.dialog;

import android.content.Context;

/** A loading spinner without a message, over the screen while a request runs. */
public class LoadingNoBgDialog extends LoadingDialog {
    public LoadingNoBgDialog(Context context) {
        super(context);
    }

    public void hideMessage() {
        setLoadingText(null);
    }

    public void startLoading() {
        setCanceledOnTouchOutside(false);
    }
}
