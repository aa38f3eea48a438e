package com.bralefen.main;

import android.view.View;
import android.view.animation.Animation;

/** Written for the build: once the input box has faded out (PrepareMainFragment.slideInPanel), it is hidden. */
final class AnimationEndListener implements Animation.AnimationListener {

    private final PrepareMainFragment fragment;

    AnimationEndListener(PrepareMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.layoutInput.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
