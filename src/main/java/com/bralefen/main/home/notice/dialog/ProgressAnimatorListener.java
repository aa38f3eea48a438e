package com.bralefen.main.home.notice.dialog;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grows a progress view with the animator's value (1..100): its width goes from start to end.
 */
class ProgressAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    private final DialogShareFragment fragment;
    private final View progressView;
    private final int start;
    private final int end;

    ProgressAnimatorListener(DialogShareFragment fragment, View progressView, int start, int end) {
        this.fragment = fragment;
        this.progressView = progressView;
        this.start = start;
        this.end = end;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (!fragment.isAdded() || progressView == null) {
            return;
        }
        int percent = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = progressView.getLayoutParams();
        if (params == null) {
            return;
        }
        params.width = start + (end - start) * percent / 100;
        progressView.setLayoutParams(params);
    }
}
