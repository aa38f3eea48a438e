package com.bralefen.living;

import android.view.View;
import android.view.animation.Animation;

/** The kiss lips show while their animation runs. */
final class KissAnimationListener implements Animation.AnimationListener {

    private final LivingActivity activity;

    KissAnimationListener(LivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.lipsImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.lipsImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
