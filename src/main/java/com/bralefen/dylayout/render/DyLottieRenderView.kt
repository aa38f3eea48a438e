package com.bralefen.dylayout.render

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyLottieView
import com.bralefen.dylayout.virtual.views.DyView

/** Plays a dynamic view's Lottie file while the view says it is playing, and stops it otherwise. */
open class DyLottieRenderView(dyContext: DyContext, dyView: DyLottieView, parentView: DyView?) :
    DyBaseRenderView<DyLottieView>(dyContext, dyView, parentView) {
    private var animationView: LottieAnimationView? = null
    private var loadedSrc = ""

    override fun onCreateNativeView(context: Context): View? {
        animationView = LottieAnimationView(context)
        dyView.playChanged.set(false)
        applyPlaying()
        return animationView
    }

    override fun dySyncLayout(context: Context, layoutChanged: Boolean) {
        super.dySyncLayout(context, layoutChanged)
        if (dyView.playChanged.getAndSet(false)) {
            applyPlaying()
        }
    }

    private fun applyPlaying() {
        val view = animationView ?: return
        view.repeatCount = if (dyView.loop) LottieDrawable.INFINITE else 0
        if (dyView.src != loadedSrc) {
            view.cancelAnimation()
            loadedSrc = dyView.src
            if (loadedSrc.isNotEmpty()) view.setAnimationFromUrl(loadedSrc) else view.setImageDrawable(null)
        }
        if (dyView.isPlaying() && loadedSrc.isNotEmpty()) {
            if (!view.isAnimating) view.playAnimation()
        } else {
            view.cancelAnimation()
            view.progress = 0f
        }
    }

    override fun onDestroy() {
        animationView?.cancelAnimation()
        animationView = null
        super.onDestroy()
    }
}
