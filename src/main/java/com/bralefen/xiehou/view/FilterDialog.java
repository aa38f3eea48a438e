package com.bralefen.xiehou.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Picks whose cards the meet stack shows: all, male or female. The caller sets the listeners and the highlight. */
public class FilterDialog extends Dialog {
    public final TextView allButton;
    public final TextView maleButton;
    public final TextView femaleButton;

    public FilterDialog(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        allButton = button(context, "全部", root, pad);
        maleButton = button(context, "男", root, pad);
        femaleButton = button(context, "女", root, pad);
        setContentView(root);
    }

    private static TextView button(Context context, String text, LinearLayout root, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#FF333333"));
        button.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        params.leftMargin = params.rightMargin = pad / 4;
        root.addView(button, params);
        return button;
    }
}
