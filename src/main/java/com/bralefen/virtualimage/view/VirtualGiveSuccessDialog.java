package com.bralefen.virtualimage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * Shown when the cart's goods were given to the anchor: a line and two buttons, which the listener
 * hears; onDismiss once the dialog is gone.
 */
public class VirtualGiveSuccessDialog extends Dialog {

    public interface DismissListener {
        void onFirstButtonClick();

        void onSecondButtonClick();

        void onDismiss(Object o);
    }

    private DismissListener dismissListener;

    public VirtualGiveSuccessDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DisplayUtils.dip2px(20);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText("赠送成功");
        title.setTextSize(17);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, padding, 0, 0);
        TextView first = new TextView(context);
        first.setText("确定");
        first.setPadding(0, 0, padding, 0);
        first.setOnClickListener(v -> {
            if (dismissListener != null) {
                dismissListener.onFirstButtonClick();
            }
        });
        TextView second = new TextView(context);
        second.setText("关闭");
        second.setOnClickListener(v -> {
            if (dismissListener != null) {
                dismissListener.onSecondButtonClick();
            }
        });
        buttons.addView(first);
        buttons.addView(second);
        root.addView(title);
        root.addView(buttons);
        setContentView(root);
        setOnDismissListener(dialog -> {
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        });
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }
}
