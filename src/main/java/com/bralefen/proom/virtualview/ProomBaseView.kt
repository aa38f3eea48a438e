package com.bralefen.proom.virtualview

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean
import com.bralefen.proom.virtualview.props.ProomDyViewProps
import org.json.JSONObject

/**
 * One virtual view of a party room's layout: its props, the Android view made for it and the group
 * it sits in. [setup] (also under the names [build] and [initView]) makes the view, places it by its
 * layout inside the parent's view and adds it to the parent; later changes come as JSON
 * ([updateProps]) or as one prop ([setProp]).
 */
abstract class ProomBaseView<P : ProomDyViewProps>(
    @get:JvmName("layoutManagerRef") val layoutManager: ProomLayoutManager
) {
    private var props: P? = null
    private var view: View? = null
    private var parent: ProomViewGroup<*>? = null
    private var viewId: String = ""

    fun layoutManager(): ProomLayoutManager = layoutManager

    fun getLayoutManager(): ProomLayoutManager? = layoutManager

    fun props(): P = props!!

    fun getProps(): P = props!!

    fun view(): View? = view

    fun parentGroup(): ProomViewGroup<*>? = parent

    fun getParentView(): ProomViewGroup<*>? = parent

    fun setViewId(id: String) {
        viewId = id
        layoutManager.registerView(id, this)
    }

    fun getViewId(): String = viewId

    fun setup(context: Context, props: P, parentView: ProomViewGroup<*>?) {
        this.props = props
        this.parent = parentView
        view = createView(context)
        onSetup(context, props, parentView)
        props.layoutBean?.let { applyLayout(it, parentView) } ?: attach(parentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        parentView?.addChild(this)
    }

    fun build(context: Context, props: P, parentView: ProomViewGroup<*>?) {
        setup(context, props, parentView)
        bindProps(context, props, parentView)
    }

    fun initView(context: Context, props: P, parentView: ProomViewGroup<*>?) {
        setup(context, props, parentView)
        applyProps(context, props, parentView)
    }

    open fun onSetup(context: Context, props: P, parentView: ProomViewGroup<*>?) {
    }

    open fun bindProps(context: Context, props: P, parentView: ProomViewGroup<*>?) {
    }

    open fun applyProps(context: Context, props: P, parentView: ProomViewGroup<*>?) {
    }

    open fun createView(context: Context): View? = FrameLayout(context)

    /** Places the view in its parent's view: edges and sizes of the layout (pixels), a missing size fills. */
    open fun applyLayout(layoutBean: ProomDyLayoutBean, parentView: ProomViewGroup<*>?) {
        val width = if (layoutBean.width > 0) layoutBean.width else ViewGroup.LayoutParams.MATCH_PARENT
        val height = if (layoutBean.height > 0) layoutBean.height else ViewGroup.LayoutParams.MATCH_PARENT
        attach(parentView, width, height)
        (view?.layoutParams as? FrameLayout.LayoutParams)?.let {
            it.leftMargin = layoutBean.left
            it.topMargin = layoutBean.top
            it.rightMargin = layoutBean.right
            it.bottomMargin = layoutBean.bottom
            view?.layoutParams = it
        }
        onLayoutChanged()
    }

    private fun attach(parentView: ProomViewGroup<*>?, width: Int, height: Int) {
        val child = view ?: return
        val container = (parentView?.view() ?: layoutManager.container()) as? ViewGroup ?: return
        if (child.parent !== container) {
            (child.parent as? ViewGroup)?.removeView(child)
            container.addView(child, FrameLayout.LayoutParams(width, height))
        } else {
            child.layoutParams = FrameLayout.LayoutParams(width, height)
        }
    }

    open fun onLayoutChanged() {
    }

    /** A change of props as JSON: the layout is placed again, then the view reads the rest. */
    open fun updateProps(rootView: ProomRootView, pObj: JSONObject) {
        props?.update(pObj)
        if (pObj.has("layout")) {
            props?.layoutBean?.let { applyLayout(it, parent) }
        }
        if (pObj.has("style")) {
            applyStyle(props?.style)
        }
        bindRootView(rootView, pObj)
    }

    open fun bindRootView(rootView: ProomRootView, pObj: JSONObject) {
        applyJson(rootView, pObj)
    }

    open fun applyJson(rootView: ProomRootView, pObj: JSONObject) {
    }

    /** One prop by name, its value as text. */
    open fun setProp(prop: String, value: String?) {
        onPropChanged(prop, value)
    }

    open fun onPropChanged(prop: String, value: String?) {
    }

    /** The style's background colour ("bgColor", #AARRGGBB); other keys are the view's own. */
    fun applyStyle(style: JSONObject?) {
        val color = style?.optString("bgColor", "") ?: return
        if (color.isNotEmpty()) {
            runCatching { view?.setBackgroundColor(Color.parseColor(color)) }
        }
    }

    fun setVisibility(visibility: Int) {
        view?.visibility = visibility
    }

    open fun onReset() {
    }

    open fun release() {
        (view?.parent as? ViewGroup)?.removeView(view)
        layoutManager.unregisterView(viewId, this)
    }
}
