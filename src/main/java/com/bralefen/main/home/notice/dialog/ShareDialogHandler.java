package com.bralefen.main.home.notice.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Message 0 (posted when the progress or slide animation of the share dialog has run) closes the
 * dialog if it is still shown.
 */
class ShareDialogHandler extends Handler {

    private final WeakReference<DialogShareFragment> fragmentRef;

    ShareDialogHandler(DialogShareFragment fragment) {
        super(Looper.getMainLooper());
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        DialogShareFragment fragment = fragmentRef.get();
        if (msg.what == 0 && fragment != null && fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }
}
