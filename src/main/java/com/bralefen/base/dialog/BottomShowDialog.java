package com.bralefen.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that sits at the bottom of the screen: its content is the layout of getLayoutId(), its
 * size getWidth() x getHeight() (full width, content height unless a subclass says otherwise), and a
 * touch outside closes it. Subclasses hand it to their views as click listener and handle the taps
 * in onClick.
 */
public abstract class BottomShowDialog extends Dialog implements View.OnClickListener {

    public BottomShowDialog(Activity activity) {
        this(activity, 0);
    }

    public BottomShowDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        initDialogAttrs(activity);
    }

    protected abstract int getLayoutId();

    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Where the window sits: the bottom here; TopShowDialog puts it at the top. */
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    /** Called once from the constructor, before the content exists. */
    protected void initDialogAttrs(Context context) {
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Window window = getWindow();
        if (window != null) {
            window.setGravity(getGravity());
            window.setLayout(getWidth(), getHeight());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Taps on the views the subclass listens to; nothing by default. */
    @Override
    public void onClick(View v) {
    }
}
