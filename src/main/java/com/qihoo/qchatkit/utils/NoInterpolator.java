package com.qihoo.qchatkit.utils;

import android.view.animation.Interpolator;

/**
 * No easing: an animation runs at an even pace.
 */
public class NoInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input) {
        return input;
    }
}
