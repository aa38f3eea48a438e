package com.bralefen.main.keybroaddialog

import android.view.animation.Interpolator

/** The keyboard's slide: fast at first, easing out as it reaches its place. */
class InterJ : Interpolator {
    override fun getInterpolation(input: Float): Float = 1f - (1f - input) * (1f - input)
}
