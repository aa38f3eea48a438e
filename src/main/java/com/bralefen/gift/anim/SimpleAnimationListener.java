package com.bralefen.gift.anim;

import android.view.animation.Animation;

/**
 * A view-animation listener that does nothing on any event; a caller overrides only the events it
 * handles.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
