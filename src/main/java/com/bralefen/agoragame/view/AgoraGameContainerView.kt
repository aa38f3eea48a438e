package com.bralefen.agoragame.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.bralefen.dylayout.render.OnContainerRenderListener

/**
 * The frame an in-room game draws into. It is shown only while its layout's listener says the
 * container is in use, and checked again whenever it is attached or laid out.
 */
class AgoraGameContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var containerRenderListener: OnContainerRenderListener? = null

    fun setOnContainerRenderListener(listener: OnContainerRenderListener?) {
        containerRenderListener = listener
        refreshShown()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshShown()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        refreshShown()
    }

    private fun refreshShown() {
        val shown = containerRenderListener?.isContainerShown() ?: false
        val wanted = if (shown) View.VISIBLE else View.GONE
        if (visibility != wanted) visibility = wanted
    }
}
