package com.bralefen.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog whose window takes the size and gravity its subclass gives (wrap content, centred,
 * unless overridden); they are applied each time the dialog starts showing.
 */
public class CustomBaseDialog extends Dialog {

    public CustomBaseDialog(Context context) {
        super(context);
    }

    public CustomBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** Window width in px or a ViewGroup.LayoutParams constant. */
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Window height in px or a ViewGroup.LayoutParams constant. */
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(getDialogWidth(), getDialogHeight());
            window.setGravity(getDialogGravity());
        }
    }
}
