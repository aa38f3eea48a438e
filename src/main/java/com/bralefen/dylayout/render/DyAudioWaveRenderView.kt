package com.bralefen.dylayout.render

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import com.bralefen.dylayout.AudioWaveBackgroundOwner
import com.bralefen.dylayout.AudioWaveCanvasView
import com.bralefen.dylayout.AudioWaveGeometry
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyAudioWaveView
import com.bralefen.dylayout.virtual.views.DyView
import kotlin.math.min

/**
 * Written for the build (the first commit lacks it; from DyAudioWaveView): draws a seat's spectrum
 * wave. The node joins the layout's frame scheduler when it is rendered; while it may play, each
 * frame's geometry is built from the node's spectrum around the centre of its view (in dp) and handed
 * to a wave canvas under its children, with the node's background animation ("url") behind.
 */
class DyAudioWaveRenderView(dyContext: DyContext, dyView: DyAudioWaveView, parentView: DyView?) :
    DyRenderView<DyAudioWaveView>(dyContext, dyView, parentView) {
    private var canvas: AudioWaveCanvasView? = null
    private val background = AudioWaveBackgroundOwner()
    private var canPlay = false

    override fun onAttach(context: Context) {
        dyContext.frameScheduler().addNode(dyView, context)
    }

    override fun onCreateNativeView(context: Context): View? {
        val frame = super.onCreateNativeView(context) as FrameLayout
        canvas = AudioWaveCanvasView(context).also { frame.addView(it, 0, FrameLayout.LayoutParams(-1, -1)) }
        return frame
    }

    /** Shown on screen: attached, and it and its parents visible. */
    fun isNodeVisible(): Boolean = renderView?.isShown == true

    fun updateCanPlay(value: Boolean) {
        canPlay = value
        val root = renderView as? FrameLayout
        background.update(dyView.url, value, root, root?.let { Rect(0, 0, it.width, it.height) })
        if (value) dyContext.frameScheduler().scheduleFrame() else stopRendering()
    }

    fun resetRender() {
        canvas?.clear()
        background.reset()
    }

    fun stopRendering() {
        canvas?.clear()
    }

    fun refreshGeometry() {
        val view = canvas ?: return
        if (!canPlay || view.width == 0 || view.height == 0) return stopRendering()
        val density = view.resources.displayMetrics.density
        val width = view.width / density.toDouble()
        val height = view.height / density.toDouble()
        val state = dyView.state
        val geometry = AudioWaveGeometry.buildGeometry(
            state.raw, state.envelope, state.phase, width / 2, height / 2, min(width, height), 1.0 / density
        ) ?: return stopRendering()
        dyView.history.pushFrame(geometry.main, state.phase)
        view.setGeometry(geometry, dyView.history, state.phase, 0.0, 0f, 0f, (width / 2).toFloat(), (height / 2).toFloat())
    }
}
