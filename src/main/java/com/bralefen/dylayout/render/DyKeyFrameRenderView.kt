package com.bralefen.dylayout.render

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyKeyFrameView
import com.bralefen.dylayout.virtual.views.DyView

/**
 * Plays a key-frame animation (a Lottie file at the view's url) in a loop; a new url replaces the
 * animation, an empty one stops and clears it.
 */
class DyKeyFrameRenderView(dyContext: DyContext, dyView: DyKeyFrameView, parentView: DyView?) :
    DyBaseRenderView<DyKeyFrameView>(dyContext, dyView, parentView) {
    private var animationView: LottieAnimationView? = null

    override fun onCreateNativeView(context: Context): View? {
        animationView = LottieAnimationView(context).apply {
            repeatCount = LottieDrawable.INFINITE
        }
        dyView.urlChanged.set(false)
        play(dyView.url)
        return animationView
    }

    override fun dySyncLayout(context: Context, layoutChanged: Boolean) {
        super.dySyncLayout(context, layoutChanged)
        if (dyView.urlChanged.getAndSet(false)) {
            play(dyView.url)
        }
    }

    private fun play(url: String) {
        val view = animationView ?: return
        view.cancelAnimation()
        if (url.isEmpty()) {
            view.setImageDrawable(null)
            return
        }
        view.setAnimationFromUrl(url)
        view.playAnimation()
    }

    override fun onDestroy() {
        animationView?.cancelAnimation()
        animationView = null
        super.onDestroy()
    }
}
