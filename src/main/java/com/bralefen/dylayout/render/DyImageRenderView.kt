package com.bralefen.dylayout.render

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bralefen.dylayout.virtual.DyContext
import com.bralefen.dylayout.virtual.views.DyImageView
import com.bralefen.dylayout.virtual.views.DyView
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Shows a dynamic image: the picture at "src" (or "defaultSrc" while it loads, fails or is empty),
 * scaled by the view's mode and blurred when asked. A background that the parent forwards is
 * redrawn when it arrives.
 */
class DyImageRenderView(dyContext: DyContext, dyView: DyImageView, parentView: DyView?) :
    DyBaseRenderView<DyImageView>(dyContext, dyView, parentView) {
    private var imageView: ImageView? = null

    fun getImageView(): ImageView? = imageView

    override fun onCreateNativeView(context: Context): View? {
        imageView = ImageView(context)
        loadImage()
        return imageView
    }

    override fun dySyncLayout(context: Context, layoutChanged: Boolean) {
        super.dySyncLayout(context, layoutChanged)
        val sourceChanged = dyView.srcSet.getAndSet(false) or dyView.defaultSrcSet.getAndSet(false)
        val lookChanged = dyView.modeSet.getAndSet(false) or dyView.blurSet.getAndSet(false)
        if (sourceChanged || lookChanged) {
            loadImage()
        }
        val backgroundChanged = dyView.bgColorApplied.getAndSet(false) or dyView.bgGradientApplied.getAndSet(false)
        if (backgroundChanged) {
            nativeView?.let { applyRoundStyle(it) }
        }
    }

    private fun loadImage() {
        val view = imageView ?: return
        view.scaleType = dyView.getScaleType()
        val src = dyView.src.ifEmpty { dyView.defaultSrc }
        if (src.isEmpty()) {
            Glide.with(view).clear(view)
            view.setImageDrawable(null)
            return
        }
        val transformation: Transformation<Bitmap> = if (dyView.isBlur()) {
            MultiTransformation(dyView.createTransformation(), BlurTransformation(BLUR_RADIUS))
        } else {
            dyView.createTransformation()
        }
        var request = Glide.with(view).load(src).transform(transformation)
        if (dyView.defaultSrc.isNotEmpty() && src != dyView.defaultSrc) {
            val fallback = Glide.with(view).load(dyView.defaultSrc).transform(transformation)
            request = request.thumbnail(fallback).error(fallback)
        }
        request.into(view)
    }

    companion object {
        private const val BLUR_RADIUS = 25
    }
}
