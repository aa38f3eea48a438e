package com.bralefen.views.live;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading state over a live room's video: a spinner with an optional tip under it. It shows
 * while the stream is loading; an empty tip hides the tip line.
 */
public class LiveLoadingView extends LinearLayout {
    private final ProgressBar progressBar;
    private final TextView tipView;
    private boolean loading;

    public LiveLoadingView(Context context) {
        this(context, null);
    }

    public LiveLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipView.setGravity(Gravity.CENTER);
        tipView.setVisibility(View.GONE);
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        addView(tipView, tipParams);
        setVisibility(View.GONE);
    }

    public void setTipText(CharSequence tip) {
        tipView.setText(tip);
        tipView.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
    }

    public void showLoading() {
        loading = true;
        setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loading = false;
        setVisibility(View.GONE);
    }

    /** Between showLoading and hideLoading. */
    public boolean isLoading() {
        return loading;
    }

    /** On the screen now (visible, and its parents too). */
    public boolean isShowing() {
        return isShown();
    }
}
