package com.bralefen.dylayout.render

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.dylayout.virtual.views.DyView

/**
 * Renders a dynamic-layout leaf view (an image, a button, a row of avatars...) as one native view
 * that a subclass builds in [onCreateNativeView]. The base places it by the view's layout bean,
 * draws its colour, gradient and corners, shows or hides it, and routes a click to the context
 * when the view asks for its clicks to be dispatched.
 */
abstract class DyBaseRenderView<T : DyBaseView>(
    val dyContext: DyContext,
    val dyView: T,
    val parentView: DyView?
) : IRenderView {
    var nativeView: View? = null
        protected set

    override fun getView(): View? = nativeView

    /** Builds the native view through [createView], then places, styles and wires it. */
    override fun initView(context: Context): View? {
        val view = createView(context) ?: return null
        nativeView = view
        updateLayout()
        applyRoundStyle(view)
        view.visibility = dyView.visibility
        setupClick(context)
        registerListeners()
        adjustLayout(context)
        return view
    }

    override fun createView(context: Context): View? = onCreateNativeView(context)

    /** The native view of this dynamic view; null draws nothing. */
    open fun onCreateNativeView(context: Context): View? = null

    override fun updateView(context: Context, forceLayoutChanged: Boolean) {
        dySyncLayout(context, dyView.layoutChanged.getAndSet(false) || forceLayoutChanged)
    }

    /** Brings the native view in line with the dynamic view after its props or data changed. */
    open fun dySyncLayout(context: Context, layoutChanged: Boolean) {
        val view = nativeView ?: return
        if (layoutChanged) {
            updateLayout()
            adjustLayout(context)
        }
        if (dyView.styleChanged.getAndSet(false)) {
            applyRoundStyle(view)
        }
        if (dyView.visibilityChanged.getAndSet(false)) {
            refreshVisibility(context)
        }
        if (dyView.dispatchChanged.getAndSet(false)) {
            setupClick(context)
        }
    }

    open fun refreshVisibility(context: Context) {
        nativeView?.visibility = dyView.visibility
    }

    /** Fits the native view's content to its size once it is placed. */
    open fun adjustLayout(context: Context) = Unit

    /** Listeners of the native view besides the dispatched click. */
    open fun registerListeners() = Unit

    open fun applyRoundStyle(view: View) {
        view.background = dyBackgroundOf(dyView)
    }

    /** A view marked "isDispatchOnClickEvent" reports its clicks by id through the context. */
    open fun setupClick(context: Context) {
        val view = nativeView ?: return
        if (dyView.isDispatchOnClickEvent()) {
            view.setOnClickListener { dyContext.onClickView(dyView.id) }
        } else {
            // Clearing the listener leaves the view clickable; it is made to let touches through
            // again, and a subclass puts back its own listener.
            view.setOnClickListener(null)
            view.isClickable = false
            registerListeners()
        }
    }

    /** Places the view by its layout bean; a view without one fills its parent. */
    open fun updateLayout() {
        val bean = dyView.layoutBean
        nativeView?.layoutParams = if (bean != null) {
            val width = if (bean.width > 0) bean.width else ViewGroup.LayoutParams.MATCH_PARENT
            val height = if (bean.height > 0) bean.height else ViewGroup.LayoutParams.MATCH_PARENT
            FrameLayout.LayoutParams(width, height).apply {
                leftMargin = bean.left
                topMargin = bean.top
            }
        } else {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDestroy() {
        (nativeView?.parent as? ViewGroup)?.removeView(nativeView)
        nativeView = null
    }
}

/**
 * The background a dynamic view asks for: its gradient, else its colour, with its corners and
 * border; null when it asks for none.
 */
internal fun dyBackgroundOf(dyView: DyBaseView): Drawable? {
    val round = dyView.roundBean
    val gradient = dyView.gradientBean
    val color = dyView.colorBean
    if (round == null && gradient == null && color == null) return null
    val drawable = if (gradient != null) {
        GradientDrawable(dyOrientationOf(gradient.angle), gradient.colors)
    } else {
        GradientDrawable().apply { setColor(color?.color ?: 0) }
    }
    if (round != null) {
        drawable.cornerRadius = round.cornerRadius.toFloat()
        if (round.borderWidth > 0) drawable.setStroke(round.borderWidth, round.borderColor?.color ?: 0)
    }
    return drawable
}

/** A CSS-like angle (0 = left to right, counter-clockwise) as a gradient orientation. */
internal fun dyOrientationOf(angle: Int): GradientDrawable.Orientation {
    return when (((angle % 360) + 360) % 360 / 45) {
        1 -> GradientDrawable.Orientation.BL_TR
        2 -> GradientDrawable.Orientation.BOTTOM_TOP
        3 -> GradientDrawable.Orientation.BR_TL
        4 -> GradientDrawable.Orientation.RIGHT_LEFT
        5 -> GradientDrawable.Orientation.TR_BL
        6 -> GradientDrawable.Orientation.TOP_BOTTOM
        7 -> GradientDrawable.Orientation.TL_BR
        else -> GradientDrawable.Orientation.LEFT_RIGHT
    }
}
