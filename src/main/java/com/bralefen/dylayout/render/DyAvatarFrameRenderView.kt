package com.bralefen.dylayout.render

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyAvatarFrameView
import com.bralefen.dylayout.virtual.views.DyView

/**
 * Draws the frame around a seat's avatar: the image (still or animated) at the view's "res";
 * an empty resource shows no frame.
 */
class DyAvatarFrameRenderView(dyContext: DyContext, dyView: DyAvatarFrameView, parentView: DyView?) :
    DyBaseRenderView<DyAvatarFrameView>(dyContext, dyView, parentView) {
    private var frameView: ImageView? = null

    override fun onCreateNativeView(context: Context): View? {
        frameView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
        dyView.resChanged.set(false)
        showFrame(dyView.resource)
        return frameView
    }

    override fun dySyncLayout(context: Context, layoutChanged: Boolean) {
        super.dySyncLayout(context, layoutChanged)
        if (dyView.resChanged.getAndSet(false)) {
            showFrame(dyView.resource)
        }
    }

    private fun showFrame(resource: String) {
        val view = frameView ?: return
        if (resource.isEmpty()) {
            Glide.with(view).clear(view)
            view.setImageDrawable(null)
        } else {
            Glide.with(view).load(resource).into(view)
        }
    }
}
