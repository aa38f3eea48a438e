package com.bralefen.bar.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.dialog.CustomDialogNew;

/**
 * The bar's upload progress dialog: a message over a 0-100 progress bar. Status -1 is a running
 * upload; showFailed marks the upload failed and lets the user close the dialog.
 */
public class BarProgressBarDialog extends Dialog {
    public static final int STATUS_RUNNING = -1;
    public static final int STATUS_FAILED = 1;

    private final TextView messageView;
    private final ProgressBar progressBar;

    public BarProgressBarDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout root = CustomDialogNew.newCard(context, pad);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        barParams.topMargin = pad / 2;
        root.addView(progressBar, barParams);

        CustomDialogNew.showCard(this, root, 260);
        setStatus(STATUS_RUNNING);
    }

    /** Percent done, 0 to 100. */
    public void setProgress(int percent) {
        progressBar.setProgress(percent);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    /** A running upload can't be dismissed by the user; a failed one can. */
    public void setStatus(int status) {
        setCancelable(status != STATUS_RUNNING);
        setCanceledOnTouchOutside(status != STATUS_RUNNING);
    }

    public void showFailed() {
        setMessage("上传失败");
        setStatus(STATUS_FAILED);
    }
}
