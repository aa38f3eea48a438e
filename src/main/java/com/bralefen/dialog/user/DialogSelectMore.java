package com.bralefen.dialog.user;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The "more" sheet of a user card: the user's actions as rows at the bottom of the screen, each
 * handed to the DialogClickListener. updateItems shows the rows that a listener is set for; the
 * bar's card takes block and report.
 */
public class DialogSelectMore extends Dialog {

    public interface DialogClickListener {
        void onBlackClick();

        void onReportClick();

        void onAdminClick();

        void onKickClick();

        void onMuteClick();

        void onCopyClick();

        void onShareClick();
    }

    private final LinearLayout rows;
    private DialogClickListener listener;

    public DialogSelectMore(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.WHITE);
        setContentView(rows);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setDialogClickListener(DialogClickListener listener) {
        this.listener = listener;
    }

    /** Builds the rows again: block and report while a listener is set, then cancel. */
    public void updateItems() {
        rows.removeAllViews();
        if (listener != null) {
            addRow("拉黑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBlackClick();
                }
            });
            addRow("举报", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReportClick();
                }
            });
        }
        addRow("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void addRow(String text, View.OnClickListener click) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextColor(Color.parseColor("#333333"));
        row.setTextSize(16);
        row.setGravity(Gravity.CENTER);
        int height = (int) (50 * getContext().getResources().getDisplayMetrics().density);
        row.setOnClickListener(click);
        rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
