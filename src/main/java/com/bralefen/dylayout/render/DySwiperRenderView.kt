/*
 * Alternates two child views in place with a vertical slide and fade, then repeats with their
 * roles swapped. scheduleSwitch moves the start onto the main thread; switchViews runs only when
 * there are exactly two children, hiding the first and showing the second. When the incoming
 * animation ends, the next switch is posted after the interval, as long as dyView.isAnimating is
 * true and the renderer is not destroyed. onDestroy sets the destroyed flag before clearing
 * animations, so callbacks still queued return without restarting.
 */
package com.bralefen.dylayout.render

import android.os.Looper
import android.os.Message
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import com.bralefen.base.WeakHandler
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DySwiperView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.thread.ThreadUtils

class DySwiperRenderView(dyContext: DyContext, dyView: DySwiperView, parentView: DyView?) :
    DyRenderView<DySwiperView>(dyContext, dyView, parentView), WeakHandler.IHandler {
    var handler: WeakHandler = WeakHandler(
        this,
        Looper.getMainLooper()
    )
        private set

    /**
     * Checked at the start of every animateSwitch, including delayed ones, so a destroyed renderer
     * starts no new animation.
     */
    private var isDestroyed = false

    private fun switchViews(duration: Int, interval: Int) {
        // With any other child count, nothing is animated.
        if (dyView.children.size == 2) {
            val targetViewToHide = dyView.children[0].renderView?.getView()
            val targetViewToShow = dyView.children[1].renderView?.getView()
            animateSwitch(targetViewToShow, targetViewToHide, duration.toLong(), interval.toLong())
        }
    }

    private fun animateSwitch(
        targetViewToShow: View?,
        targetViewToHide: View?,
        duration: Long,
        interval: Long
    ) {
        if (isDestroyed || targetViewToShow == null || targetViewToHide == null) {
            return
        }
        // The slide distance is this view's height, or 37 pixels when there is no render view.
        // With height 40, the outgoing view moves from 0 to 40 while fading out, and the incoming
        // view moves from -40 to 0 while fading in.
        val fromYDelta = renderView?.height?.toFloat() ?: 37f
        startSlideAnimation(targetViewToHide, 0f, fromYDelta, 1f, 0f, duration, null)
        startSlideAnimation(
            targetViewToShow,
            -fromYDelta,
            0f,
            0f,
            1f,
            duration,
            listener = object :
                Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // Swap roles: the view just hidden is shown on the next round.
                    if (dyView.isAnimating) {
                        // With duration 500 and interval 3000, each view holds for 3000 ms after a
                        // 500 ms switch before the pair swaps back.
                        handler.postDelayed({
                            animateSwitch(
                                targetViewToHide,
                                targetViewToShow,
                                duration,
                                interval
                            )
                        }, interval)
                    }
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }
            }
        )
    }

    private fun startSlideAnimation(
        targetView: View,
        fromYDelta: Float,
        toYDelta: Float,
        fromAlpha: Float,
        toAlpha: Float,
        duration: Long = 1000L,
        listener: Animation.AnimationListener? = null
    ) {
        // The view is made visible before animating so that a view hidden earlier can slide back
        // in; fillAfter keeps the final offset and alpha, because view animations do not change
        // the view's real properties.
        targetView.visibility = View.VISIBLE
        val animation = AnimationSet(true)
        animation.fillAfter = true
        animation.duration = duration
        animation.addAnimation(TranslateAnimation(0f, 0f, fromYDelta, toYDelta))
        animation.addAnimation(AlphaAnimation(fromAlpha, toAlpha))
        animation.setAnimationListener(listener)
        targetView.startAnimation(animation)
    }

    fun clearAnimations() {
        dyView.children?.forEach {
            it.renderView?.getView()?.clearAnimation()
        }
    }

    override fun onDestroy() {
        // The flag is set before super.onDestroy and clearAnimations, so any animateSwitch reached
        // after this point returns at once.
        isDestroyed = true
        super.onDestroy()
        clearAnimations()
    }

    override fun handleMessage(msg: Message?) {
    }

    companion object {
        const val DEFAULT_VISIBILITY = View.GONE
    }

    fun scheduleSwitch(duration: Int, interval: Int) {
        // The switch is run through ThreadUtils.runOnMainThread, since view animations must start
        // on the UI thread.
        ThreadUtils.runOnMainThread { switchViews(duration, interval) }
    }
}
