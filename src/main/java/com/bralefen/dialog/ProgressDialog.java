package com.bralefen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner over the screen while a request runs. {@link #setOptions} decides whether the user may
 * cancel it (back key or a touch outside) and who is told when it is cancelled.
 */
public class ProgressDialog extends Dialog {

    public interface Progressdialoglistener {
        /** The user cancelled the spinner before the work ended. */
        void onDialogDispear();
    }

    private final Activity activity;
    private Progressdialoglistener listener;

    public ProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(activity);
        root.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDialogDispear();
                }
            }
        });
    }

    public void setOptions(boolean cancelable, Progressdialoglistener listener) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        this.listener = listener;
    }

    /** Shows the spinner unless its activity is already going away. */
    public void showLoading() {
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }
        show();
    }

    public void dismissLoading() {
        if (isShowing()) {
            dismiss();
        }
    }
}
