package com.bralefen.views.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A full-area error: an icon, a message and a retry button. */
public class ViewError extends LinearLayout {

    public final ImageView errorImage;
    public final TextView errorText;
    public final TextView retryView;

    public ViewError(Context context) {
        this(context, null);
    }

    public ViewError(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        float density = context.getResources().getDisplayMetrics().density;
        errorImage = new ImageView(context);
        errorImage.setImageResource(android.R.drawable.ic_dialog_alert);
        addView(errorImage, new LayoutParams((int) (64 * density), (int) (64 * density)));
        errorText = new TextView(context);
        errorText.setGravity(Gravity.CENTER);
        errorText.setText("网络不给力，请稍后重试");
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = (int) (12 * density);
        addView(errorText, textParams);
        retryView = new TextView(context);
        // Screens find the retry button under this id.
        retryView.setId(com.bralefen.R.id.refresh_btn);
        retryView.setText("重新加载");
        retryView.setGravity(Gravity.CENTER);
        int pad = (int) (8 * density);
        retryView.setPadding(pad * 2, pad, pad * 2, pad);
        LayoutParams retryParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        retryParams.topMargin = (int) (12 * density);
        addView(retryView, retryParams);
    }

    public void setIconRes(int resId) {
        errorImage.setImageResource(resId);
    }

    public void setBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setErrorText(CharSequence text) {
        errorText.setText(text);
    }

    /** Sets the view up once its text is given: the retry button is offered. */
    public void setup() {
        setMode(0);
    }

    /** Mode 0 offers the retry button; any other mode shows the error alone. */
    public void setMode(int mode) {
        retryView.setVisibility(mode == 0 ? VISIBLE : GONE);
    }

}
