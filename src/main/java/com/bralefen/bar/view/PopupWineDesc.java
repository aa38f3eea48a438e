package com.bralefen.bar.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A wine's description over its showcase item: a small dark note above the item, gone at the
 * next touch outside it.
 */
public class PopupWineDesc extends PopupWindow {

    private final TextView textView;

    private PopupWineDesc(TextView textView) {
        super(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.textView = textView;
        setOutsideTouchable(true);
    }

    public static PopupWineDesc newInstance(Context context) {
        TextView text = new TextView(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        text.setBackgroundColor(Color.parseColor("#CC000000"));
        text.setTextColor(Color.WHITE);
        text.setTextSize(12);
        return new PopupWineDesc(text);
    }

    /** Shows desc above the anchor (the index-th wine of the showcase). */
    public void show(View anchor, String desc, int index) {
        textView.setText(desc);
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (isShowing()) {
            dismiss();
        }
        showAsDropDown(anchor, 0, -anchor.getHeight() - textView.getMeasuredHeight());
    }
}
