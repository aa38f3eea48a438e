package com.bralefen.xiehou.utils;

import android.animation.Animator;

public class AnimationUtils {

    /** An animator listener that only hears the end. */
    public abstract static class AnimationEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
