package com.bralefen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
    private final TextView messageView;
    private Progressdialoglistener listener;

    public ProgressDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout root = new FrameLayout(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(new ProgressBar(activity));
        messageView = new TextView(activity);
        messageView.setVisibility(View.GONE);
        content.addView(messageView);
        root.addView(content, new FrameLayout.LayoutParams(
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

    /** A text under the spinner, and whether the user may cancel it. */
    public void setMessage(CharSequence message, boolean cancelable) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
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
