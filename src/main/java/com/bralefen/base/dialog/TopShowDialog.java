package com.bralefen.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that sits at the top of the screen: its content is the layout of getLayoutId(), full
 * width and content height, and a touch outside closes it. Subclasses hand it to their views as
 * click listener and handle the taps in onClick.
 */
public abstract class TopShowDialog extends Dialog implements View.OnClickListener {

    private final Activity hostActivity;

    public TopShowDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        hostActivity = activity;
        setCanceledOnTouchOutside(true);
    }

    protected abstract int getLayoutId();

    /** The activity the dialog was opened over. */
    public Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Taps on the views the subclass listens to; nothing by default. */
    @Override
    public void onClick(View v) {
    }
}
