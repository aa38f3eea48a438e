package com.bralefen.detail.refactor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * The room's top-right "more" dialog: a bottom panel whose buttons tell the listener.
 */
public class RightTopMoreDialog extends Dialog {
    private IRightTopMoreBtnListener listener;

    public RightTopMoreDialog(Activity activity) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        setCanceledOnTouchOutside(true);
    }

    public void setListener(IRightTopMoreBtnListener listener) {
        this.listener = listener;
    }

    public IRightTopMoreBtnListener getListener() {
        return listener;
    }
}
