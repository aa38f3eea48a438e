package com.bralefen.base.dialog;

import android.app.Activity;
import android.view.Gravity;

/**
 * A BottomShowDialog that sits at the top of the screen: its content is the layout of
 * getLayoutId(), full width and content height, and a touch outside closes it. Subclasses hand it
 * to their views as click listener and handle the taps in onClick.
 */
public abstract class TopShowDialog extends BottomShowDialog {

    private final Activity hostActivity;

    public TopShowDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        hostActivity = activity;
    }

    /** The activity the dialog was opened over. */
    public Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP;
    }
}
