/*
 * Shows a seat's stamp image in a single ImageView whose visibility follows the stamp string. A
 * visibility refresh always resets it to GONE, and each layout sync reapplies dyView.stamp,
 * showing and loading the image if the stamp is non-empty.
 */
package com.bralefen.dylayout.render

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.engine.glide.GlideImageLoader
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyStampView
import com.bralefen.dylayout.virtual.views.DyView

class DyStampRenderView(dyContext: DyContext, dyView: DyStampView, parentView: DyView?) :
    DyBaseRenderView<DyStampView>(dyContext, dyView, parentView) {
    private var stampImageView: ImageView? = null

    /**
     * The stamp is reapplied only after createView has made the ImageView; until then the sync
     * changes nothing here.
     */
    override fun dySyncLayout(context: Context, forceLayoutChanged: Boolean) {
        super.dySyncLayout(context, forceLayoutChanged)
        if (stampImageView != null) {
            setStampImage(dyView.stamp)
        }
    }

    override fun refreshVisibility(context: Context) {
        dyView.visibility = DEFAULT_VISIBILITY
        stampImageView?.setVisibility(dyView.visibility)
    }

    override fun createView(context: Context): View? {
        stampImageView = ImageView(context)
        return stampImageView
    }

    /**
     * A null or empty stamp clears the image with resource 0 and hides the view; otherwise the
     * view is shown and Glide loads the value center-cropped. dyView.visibility is kept in step
     * with the view in both branches.
     */
    fun setStampImage(stamp: String?) {
        val view = stampImageView ?: return
        val url = stamp
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(0)
            dyView.visibility = DEFAULT_VISIBILITY
            view.setVisibility(dyView.visibility)
        } else {
            dyView.visibility = View.VISIBLE
            view.setVisibility(dyView.visibility)
            GlideImageLoader.getInstance().loadImage(
                url,
                view,
                GlideImageLoader.ImageFitType.CenterCrop,
                -1,
                -1
            )
        }
    }

    companion object {
        const val DEFAULT_VISIBILITY = View.GONE
    }
}
