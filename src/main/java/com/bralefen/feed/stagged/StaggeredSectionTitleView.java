package com.bralefen.feed.stagged;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/** The title row of a section of a staggered list; a bold title stands out from the feeds. */
public class StaggeredSectionTitleView extends TextView {

    public StaggeredSectionTitleView(Context context) {
        super(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad / 2);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextColor(0xFF222222);
        setTextSize(16);
    }

    public void setTitle(String title, boolean bold) {
        setText(title);
        setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
    }
}
