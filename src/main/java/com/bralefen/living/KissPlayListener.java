package com.bralefen.living;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** The screenshot's white flash: the mask hides again when it has faded. */
final class KissPlayListener extends AnimatorListenerAdapter {

    private final LivingActivity activity;

    KissPlayListener(LivingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.screenShotMask.setVisibility(View.GONE);
    }
}
