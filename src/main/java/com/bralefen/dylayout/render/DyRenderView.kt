package com.bralefen.dylayout.render

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.beans.DyLayoutBean
import com.bralefen.dylayout.virtual.views.DyView

/**
 * Renders a dynamic-layout view as a FrameLayout placed by its layout bean, drawn with its colour,
 * gradient and corners, holding the render views of its children.
 */
open class DyRenderView<T : DyView>(
    @get:JvmName("dyContextValue") val dyContext: DyContext,
    @get:JvmName("dyViewValue") val dyView: T,
    val parentView: DyView?
) : IRenderView {
    /** The decompiled-style accessors that some render views call; the same values as the properties. */
    fun getDyContext(): DyContext = dyContext

    fun getDyView(): T = dyView

    var renderView: View? = null
        protected set

    override fun getView(): View? = renderView

    override fun createView(context: Context): View? {
        val frame = FrameLayout(context)
        renderView = frame
        updateLayout()
        updateStyle()
        frame.visibility = dyView.visibility
        for (child in dyView.children) {
            child.initRenderView(context)?.getView()?.let {
                frame.addView(it)
                dyView.pendingViews.remove(child)
            }
        }
        return frame
    }

    override fun updateView(context: Context, forceLayoutChanged: Boolean) {
        val view = renderView ?: return
        if (dyView.layoutChanged.getAndSet(false) || forceLayoutChanged) {
            updateLayout()
        }
        if (dyView.styleChanged.getAndSet(false)) {
            updateStyle()
        }
        if (dyView.visibilityChanged.getAndSet(false)) {
            view.visibility = dyView.visibility
        }
    }

    /** Places the view by its layout bean; a view without one fills its parent. */
    open fun updateLayout() {
        val bean = dyView.layoutBean
        renderView?.layoutParams = if (bean != null) {
            createLayoutParams(bean, parentView)
        } else {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    open fun createLayoutParams(layoutBean: DyLayoutBean, parentView: DyView?): FrameLayout.LayoutParams {
        val width = if (layoutBean.width > 0) layoutBean.width else ViewGroup.LayoutParams.MATCH_PARENT
        val height = if (layoutBean.height > 0) layoutBean.height else ViewGroup.LayoutParams.MATCH_PARENT
        return FrameLayout.LayoutParams(width, height).apply {
            leftMargin = layoutBean.left
            topMargin = layoutBean.top
        }
    }

    private fun updateStyle() {
        renderView?.background = dyBackgroundOf(dyView)
    }

    override fun onDestroy() {
        (renderView?.parent as? ViewGroup)?.removeView(renderView)
        renderView = null
    }
}
