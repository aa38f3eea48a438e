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

    private var viewId = View.NO_ID

    /** The Android view id of this render view's native view, generated once and then kept. */
    fun getViewId(): Int {
        if (viewId == View.NO_ID) {
            viewId = View.generateViewId()
        }
        return viewId
    }

    /** Runs before the native view is built; render views that need the context first use it. */
    open fun onAttach(context: Context) = Unit

    /**
     * Builds the native view. A subclass whose createView builds its own view keeps it here too,
     * placed by the layout bean, so that getView and later updates reach it.
     */
    override fun initView(context: Context): View? {
        onAttach(context)
        bindView(context)
        val view = renderView
        if (view != null) {
            adjustLayout(context)
        }
        return view
    }

    /**
     * Builds the native view and keeps it as the content view, then lets the subclass set it up,
     * shows it as the dynamic view asks and ends the bind.
     */
    open fun bindView(context: Context) {
        attachContentView(createView(context))
        contentView?.let {
            setupView(it)
            refreshVisibility(context)
            onBindFinished()
        }
    }

    /** The native view of this render view (the same as [renderView]). */
    val contentView: View?
        get() = renderView

    /** Keeps [view] as the native view, placed by the layout bean, unless one is kept already. */
    fun attachContentView(view: View?) {
        if (renderView == null && view != null) {
            renderView = view
            updateLayout()
        }
    }

    /** Wires the native view once it is kept. */
    open fun setupView(view: View) = Unit

    open fun refreshVisibility(context: Context) {
        renderView?.visibility = dyView.visibility
    }

    /** The bind is over. */
    open fun onBindFinished() = Unit

    override fun createView(context: Context): View? = onCreateNativeView(context)

    /** The container's native view: a FrameLayout holding the render views of its children. */
    open fun onCreateNativeView(context: Context): View? {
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
        dySyncLayout(context, forceLayoutChanged)
    }

    /** Brings the native view in line with the dynamic view after its props or data changed. */
    open fun dySyncLayout(context: Context, layoutChanged: Boolean) {
        updateRenderView(context, layoutChanged)
    }

    /** Fits the native view's content to its size once it is placed. */
    open fun adjustLayout(context: Context) = Unit

    /** Applies what changed in the view since the last pass: layout, style and visibility. */
    open fun updateRenderView(context: Context, forceLayoutChanged: Boolean) {
        val view = renderView ?: return
        if (dyView.layoutChanged.getAndSet(false) || forceLayoutChanged) {
            updateLayout()
            adjustLayout(context)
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
        val view = renderView ?: return
        renderView = null
        val parent = view.parent as? ViewGroup ?: return
        // Posted, so a destroy that runs while the parent is already taking the view out (from a
        // detach callback) does not remove it a second time.
        parent.post { if (view.parent === parent) parent.removeView(view) }
    }
}
