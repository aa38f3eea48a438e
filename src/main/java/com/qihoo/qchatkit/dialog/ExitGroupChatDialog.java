package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirmation sheet of the group chat (leave the group, save a picture): an optional explaining
 * line, the confirm button and a cancel button. The buttons only tell the listener; the listener
 * dismisses the dialog. Without a listener, cancel still closes it.
 */
public class ExitGroupChatDialog extends Dialog {

    /** Told which button was pressed; both do nothing unless overridden. */
    public abstract static class ExitDialogDismissListener {
        public void onCLickOk() {
        }

        public void onClickCancel() {
        }
    }

    private final TextView contentView;
    private final TextView confirmView;
    private ExitDialogDismissListener listener;

    public ExitGroupChatDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        contentView = addRow(root, Color.GRAY, 13);
        contentView.setVisibility(View.GONE);
        confirmView = addRow(root, Color.RED, 16);
        confirmView.setText("退出群聊");
        TextView cancelView = addRow(root, Color.BLACK, 16);
        cancelView.setText("取消");
        confirmView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCLickOk();
            }
        });
        cancelView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickCancel();
            } else {
                dismiss();
            }
        });
        setContentView(root);
    }

    private static TextView addRow(LinearLayout root, int color, int textSizeSp) {
        TextView row = new TextView(root.getContext());
        row.setGravity(Gravity.CENTER);
        row.setTextColor(color);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                root.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** The explaining line above the buttons; empty text hides it. */
    public void setContent(String content) {
        contentView.setText(content);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    public void setExitDialogDismissListener(ExitDialogDismissListener listener) {
        this.listener = listener;
    }
}
