package com.bralefen.comment;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Written for the build: the first commit lacks it. A notice dialog of the given theme and layout
 * whose button (dlg_ok) tells its listener; a live whose camera failed shows it with dialog_camera.
 */
public class CameraDialog extends Dialog {

    /** What the notice's button does. */
    public interface Listener {
        void onConfirm();
    }

    private Listener listener;

    public CameraDialog(Context context, int theme, int layoutResId) {
        super(context, theme);
        setContentView(layoutResId);
        View ok = findViewById(com.bralefen.R.id.dlg_ok);
        if (ok != null) {
            ok.setOnClickListener(v -> {
                if (listener != null) listener.onConfirm();
            });
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
