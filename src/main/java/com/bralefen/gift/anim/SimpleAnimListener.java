package com.bralefen.gift.anim;

import android.animation.Animator;

/**
 * An animator listener that does nothing on any event; a caller overrides only the events it
 * handles.
 */
public class SimpleAnimListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
