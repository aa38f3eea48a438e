package com.bralefen.main.home.notice.dialog;

import android.view.View;
import android.view.animation.Animation;

/** The fans bar of the share dialog is shown while it slides into place. */
class SlideAnimationListener implements Animation.AnimationListener {

    private final DialogShareFragment fragment;

    SlideAnimationListener(DialogShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (fragment.fansLayout != null) {
            fragment.fansLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
