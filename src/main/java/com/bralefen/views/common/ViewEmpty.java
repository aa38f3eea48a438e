package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A full-area empty state: an icon, a text and an optional action button. */
public class ViewEmpty extends LinearLayout {

    public final ImageView emptyIcon;
    public final TextView emptyText;
    public final TextView jumpButton;

    public ViewEmpty(Context context) {
        this(context, null);
    }

    public ViewEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        float density = context.getResources().getDisplayMetrics().density;
        setPadding(0, (int) (120 * density), 0, 0);
        emptyIcon = new ImageView(context);
        emptyIcon.setImageResource(android.R.drawable.ic_menu_info_details);
        addView(emptyIcon, new LayoutParams((int) (64 * density), (int) (64 * density)));
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setText("暂无内容");
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (12 * density);
        addView(emptyText, textParams);
        jumpButton = new TextView(context);
        jumpButton.setVisibility(GONE);
        addView(jumpButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setEmptyText(CharSequence text) {
        emptyText.setText(text);
    }

    public void setEmptyIcon(int resId) {
        emptyIcon.setImageResource(resId);
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setShowIcon(boolean show) {
        emptyIcon.setVisibility(show ? VISIBLE : GONE);
    }

    /** 0: light text for a dark page; any other style: grey text for a light page. */
    public void setStyle(int style) {
        emptyText.setTextColor(style == 0 ? 0x99FFFFFF : 0xFF999999);
    }

    /** Space above the icon, in pixels. */
    public void setTopOffset(int offset) {
        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
    }

    /** The action button shows once a listener is set. */
    public void setOnJumpClickListener(View.OnClickListener l) {
        jumpButton.setOnClickListener(l);
        jumpButton.setVisibility(VISIBLE);
    }


    public void hideJumpButton() {
        jumpButton.setVisibility(GONE);
    }
}
