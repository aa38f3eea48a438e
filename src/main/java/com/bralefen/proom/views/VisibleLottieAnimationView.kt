package com.bralefen.proom.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.airbnb.lottie.LottieAnimationView

/** A Lottie view that plays while it is shown and stops when it is hidden. */
class VisibleLottieAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LottieAnimationView(context, attrs) {

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            playAnimation()
        } else {
            cancelAnimation()
        }
    }
}
