package com.bralefen.bar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The bar's guide overlay that BarGuideGroup binds: hideGuide hides it and tells its listener, so
 * the group removes the barkeeper.
 */
public class BarGuideView extends FrameLayout {

    public interface OnBarGuideListener {
        void onGuideShow(boolean visible);

        void onGuideHide(boolean hide);
    }

    private OnBarGuideListener barGuideListener;

    public BarGuideView(Context context) {
        super(context);
    }

    public BarGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBarGuideListener(OnBarGuideListener listener) {
        barGuideListener = listener;
    }

    public void hideGuide() {
        setVisibility(GONE);
        if (barGuideListener != null) {
            barGuideListener.onGuideHide(true);
        }
    }
}
