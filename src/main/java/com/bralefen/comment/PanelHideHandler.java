package com.bralefen.comment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Closes the speed and frame-rate panel of a {@link FpsTimeStatusView} when its time is up (message 0). */
class PanelHideHandler extends Handler {
    private final FpsTimeStatusView view;

    PanelHideHandler(FpsTimeStatusView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            view.hidePanel(100);
        }
    }
}
