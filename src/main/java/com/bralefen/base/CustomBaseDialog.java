package com.bralefen.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog whose window takes the size and gravity its subclass gives (wrap content, centred,
 * unless overridden); they are applied each time the dialog starts showing, through
 * {@link #initWindow(Context)}, which a subclass may extend. Clicks on views that take the dialog as
 * their listener come to {@link #onClick(View)}.
 */
public class CustomBaseDialog extends Dialog implements View.OnClickListener {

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
        initWindow(getContext());
    }

    /** Gives the window the size and gravity of getDialogWidth/Height/Gravity. */
    protected void initWindow(Context ctx) {
        Window window = getWindow();
        if (window != null) {
            window.setLayout(getDialogWidth(), getDialogHeight());
            window.setGravity(getDialogGravity());
        }
    }

    /** Subclasses handle their own views' clicks; the base has none. */
    @Override
    public void onClick(View v) {
    }

    /** Takes the back key first; true when it handled it. */
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    /** Told when the dialog's window comes and goes. */
    public interface AttachListener {
        void onAttachedToWindow();

        void onDetachedFromWindow();
    }

    private OnBackPressedListener onBackPressedListener;
    private AttachListener attachListener;

    public void setOnBackPressedListener(OnBackPressedListener listener) {
        onBackPressedListener = listener;
    }

    public void setAttachListener(AttachListener listener) {
        attachListener = listener;
    }

    @Override
    public void onBackPressed() {
        if (onBackPressedListener != null && onBackPressedListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (attachListener != null) {
            attachListener.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (attachListener != null) {
            attachListener.onDetachedFromWindow();
        }
    }
}
