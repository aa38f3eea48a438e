package com.bralefen.detail.refactor.livefeature.proom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The party room lists' empty state: an icon over a line of text, on a background of its own. */
public class ProomEmptyView extends LinearLayout {
    public final ImageView iconView;
    private final TextView textView;

    public ProomEmptyView(Context context) {
        this(context, null);
    }

    public ProomEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        iconView.setImageResource(android.R.drawable.ic_menu_info_details);
        addView(iconView);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFF999999);
        addView(textView);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setEmptyBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
