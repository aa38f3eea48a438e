package com.bralefen.xiehou.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirmation dialog: a title, a message and a cancel and a confirm button. The callers set
 * the buttons' listeners (each dismisses it), and may rename the confirm button.
 */
public class CommonDialog extends Dialog {

    public final TextView titleText;
    public final TextView contentText;
    public final TextView cancelButton;
    public final TextView confirmButton;

    public CommonDialog(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        titleText = new TextView(context);
        titleText.setTextColor(Color.BLACK);
        titleText.setTextSize(17);
        titleText.setGravity(Gravity.CENTER);
        titleText.setVisibility(View.GONE);
        root.addView(titleText);
        contentText = new TextView(context);
        contentText.setTextColor(Color.DKGRAY);
        contentText.setTextSize(15);
        contentText.setPadding(0, pad, 0, pad);
        root.addView(contentText);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = button(context, "取消", Color.DKGRAY);
        confirmButton = button(context, "确定", Color.rgb(0xFF, 0x44, 0x66));
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    private static TextView button(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(16);
        button.setGravity(Gravity.CENTER);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    public void setTitleText(CharSequence title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    /** The message under the title. */
    public void setMessage(CharSequence message) {
        contentText.setText(message);
    }
}
