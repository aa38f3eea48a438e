package com.bralefen.focuslottery;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A waiting spinner over the bottom of the screen while a request runs; the height of the area
 * it covers is the subclass's {@link #getDialogHeight()} (the whole height by default).
 */
public class LotteryProgressDialog extends Dialog {

    public LotteryProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout content = new FrameLayout(context);
        content.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getDialogHeight());
        }
    }

    /** Height of the covered area in px. */
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
