/*
 * Renders a scrolling container for a dynamic layout node. createView picks a horizontal or
 * vertical scroll view from the node's layout size and places a FrameLayout inside it. It then
 * renders each content child into that frame. Scroll changes on the container are forwarded to
 * every listener in scrollListeners, and the context's scroll controller is attached to the
 * container. isChildAllowed asks the created container whether it accepts a given child view.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralefen.detail.view.ScrollController
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyScrollView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.proom.wight.HjHorizontalScrollView
import com.bralefen.proom.wight.HjScrollView

class DyScrollRenderView(
    dyContext: DyContext,
    dyView: DyScrollView,
    parentView: DyView?
) : DyBaseRenderView<DyScrollView>(dyContext, dyView, parentView) {

    /**
     * Outer container, either an HjHorizontalScrollView or an HjScrollView; null until createView
     * runs.
     */
    private var scrollView: ViewGroup? = null
    /**
     * Inner frame that holds the rendered child views, so children are never added to the scroll
     * container directly.
     */
    private var contentLayout: FrameLayout? = null

    private var scrollListeners = ArrayList<DyScrollView.ScrollListener>()

    companion object;

    /**
     * No click handler is attached to the scroll container.
     */
    override fun setupClick(context: Context) {
    }

    override fun createView(context: Context): View? {
        val orientation = resolveOrientation()

        val scrollContainer = when (orientation) {
            ScrollOrientation.HORIZONTAL -> createHorizontalScrollView(context)

            ScrollOrientation.VERTICAL -> createVerticalScrollView(context)
        }
        // Both fields are assigned before addChildViews, which adds children through contentLayout
        // and would add nothing if it were still null.
        scrollView = scrollContainer

        // 关键：内层容器才是 FrameLayout
        val layout = FrameLayout(context)
        contentLayout = layout
        scrollView?.addView(layout)



        addChildViews(context)

        setupScrollListener()

        // The controller is set through the concrete type because the field is typed as ViewGroup;
        // any other type gets no controller.
        val controller: ScrollController = dyContext.scrollController
        when (scrollView) {
            is HjHorizontalScrollView -> {
                (scrollView as HjHorizontalScrollView).setScrollController(controller)
            }
            is HjScrollView -> {
                (scrollView as HjScrollView).setScrollController(controller)
            }
        }

        return scrollView
    }

    private fun createHorizontalScrollView(context: Context): HjHorizontalScrollView {
        return HjHorizontalScrollView(context).apply {
            isHorizontalFadingEdgeEnabled = true
            // Edges fade over 30 pixels and the scrollbar is hidden; the vertical variant mirrors
            // these settings on its own axis.
            setFadingEdgeLength(30)
            isHorizontalScrollBarEnabled = false
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private fun createVerticalScrollView(context: Context): HjScrollView {
        return HjScrollView(context).apply {
            isVerticalFadingEdgeEnabled = true
            setFadingEdgeLength(30)
            isVerticalScrollBarEnabled = false
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
        }
    }

    private fun setupScrollListener() {
        scrollView?.setOnScrollChangeListener { v, scrollX, scrollY, oldX, oldY ->
            dispatchScroll(v, scrollX, scrollY, oldX, oldY)
        }
    }

    private fun dispatchScroll(
        v: View,
        scrollX: Int,
        scrollY: Int,
        oldX: Int,
        oldY: Int
    ) {
        // Listeners are called in list order with the new and old scroll positions unchanged.
        scrollListeners.forEach {
            it.onScrollChange(v, scrollX, scrollY, oldX, oldY)
        }
    }

    private fun addChildViews(context: Context) {
        // A missing content view or child list means no children are added.
        val children = dyView.getContentView()?.children?.toList() ?: return

        for (childView in children) {
            // Children whose render view is not created are skipped.
            val childRender = childView.initRenderView(context) ?: continue
            val childRenderView = childRender.view

            // Layout params that are not FrameLayout params are passed on as null rather than
            // being converted.
            val lp = (childRenderView?.layoutParams as? FrameLayout.LayoutParams)

            contentLayout?.addView(childRenderView, lp)

            // A child rendered here is removed from pendingViews; children not in that set are
            // left as they are.
            if (dyView.pendingViews.contains(childView)) {
                dyView.pendingViews.remove(childView)
            }
        }
    }

    /* =========================
     *  工具方法
     * ========================= */

    private fun resolveOrientation(): ScrollOrientation {
        // Width strictly greater than height gives horizontal. 300x80 is horizontal, while 80x300,
        // a square, or missing sizes (both 0) are vertical.
        val width = dyView.layoutBean?.width ?: 0
        val height = dyView.layoutBean?.height ?: 0
        return if (width > height) {
            ScrollOrientation.HORIZONTAL
        } else {
            ScrollOrientation.VERTICAL
        }
    }

    private enum class ScrollOrientation {
        HORIZONTAL,
        VERTICAL
    }


    /**
     * With no container created yet, or one of another ViewGroup type, every child is allowed.
     */
    fun isChildAllowed(child: View): Boolean {
        return when (val scroll = scrollView) {
            is HjHorizontalScrollView -> scroll.allowsChild(child)
            is HjScrollView -> scroll.allowsChild(child)
            else -> true
        }
    }
}
