package com.bralefen.live.effect

import android.os.Handler
import android.view.ViewGroup

/**
 * One mode of the effect panel (EffectViewFactory holds one at a time): it puts an [EffectView]
 * into the host's container, fills its beauty and filter panels ([applyToView]) and sends each
 * change as a message to the host's handler.
 */
abstract class BaseEffectViewManager {
    protected var mHandler: Handler? = null
    protected var mListener: EffectDialogListener? = null
    protected var mEffectView: EffectView? = null

    fun setHandler(handler: Handler?) {
        mHandler = handler
    }

    fun getHandler(): Handler? = mHandler

    fun setListener(listener: EffectDialogListener?) {
        mListener = listener
    }

    fun getEffectDialogListener(): EffectDialogListener? = mListener

    fun getEffectView(): EffectView? = mEffectView

    /** Builds the panel in [root] for the orientation and fills it. */
    fun initView(isLandscape: Boolean, root: ViewGroup) {
        val view = EffectView(isLandscape, root.context, null)
        root.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        mEffectView = view
        applyToView()
    }

    /** Takes the panel out of its container and drops the host's handler and listener. */
    open fun release() {
        mEffectView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        mEffectView = null
        mHandler = null
        mListener = null
    }

    abstract fun applyToView()

    abstract fun resetEffects()

    abstract fun getBeautyItems(): List<BeautyView.BeautyItem>
}
