/*
 * Slides the root container, the gradual_container view and fragmentContainer by the same vertical
 * offset over 300 ms with an InterJ interpolator, then reports the keyboard height to
 * leftGiftManager.
 */
package com.bralefen.detail.watch.live.biz

import android.animation.Animator
import android.view.View
import com.bralefen.R
import com.bralefen.main.keybroaddialog.InterJ

internal fun LiveBizFragment.animToPositionOnKeyboardChanged(
    listener: Animator.AnimatorListener,
    y: Float
) {
    // Only this animation gets the listener, so listener callbacks follow the root container's
    // animation alone.
    getRootContainer()?.animate()
        ?.setListener(listener)
        ?.translationY(y)
        ?.setInterpolator(InterJ())
        ?.setDuration(300)
        ?.start()

    requireView().findViewById<View>(R.id.gradual_container)
        ?.animate()
        ?.translationY(y)
        ?.setInterpolator(InterJ())
        ?.setDuration(300)
        ?.start()
    view?.requestLayout()

    fragmentContainer?.animate()
        ?.translationY(y)
        ?.setInterpolator(InterJ())
        ?.setDuration(300)
        ?.start()

    // y is negated, so a shift of -400f reports 400.
    leftGiftManager.onSoftKeyboardMeasured((-y).toInt())
}
