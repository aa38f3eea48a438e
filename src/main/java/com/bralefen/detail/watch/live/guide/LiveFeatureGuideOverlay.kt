package com.bralefen.detail.watch.live.guide

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.engine.glide.GlideImageLoader

/**
 * Full-size layer above the live room that draws one guide image at a time. The image is a square
 * of the request's size, centred in the request's area (or in the overlay when there is none).
 * The layer itself takes no touches, so the room below keeps working while a guide shows.
 */
class LiveFeatureGuideOverlay(context: Context) : FrameLayout(context) {

    private val imageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        visibility = View.GONE
    }

    private var shownType: LiveFeatureGuideType? = null

    init {
        isClickable = false
        isFocusable = false
        addView(imageView, LayoutParams(0, 0))
    }

    internal fun show(request: LiveFeatureGuideRenderRequest) {
        val sizePx = (request.sizeDp * resources.displayMetrics.density + 0.5f).toInt()
        val area = request.centerArea?.takeIf { it.isNonEmpty() }
            ?: LiveFeatureGuideArea(0, 0, width, height)
        val placement = area.centerPlacement(sizePx)
        imageView.layoutParams = LayoutParams(sizePx, sizePx).apply {
            leftMargin = placement.left
            topMargin = placement.top
        }
        GlideImageLoader.getInstance().load(request.imageUrl, imageView)
        imageView.visibility = View.VISIBLE
        shownType = request.type
    }

    fun hide() {
        imageView.visibility = View.GONE
        imageView.setImageDrawable(null)
        shownType = null
    }

    fun getShownType(): LiveFeatureGuideType? = shownType

    fun isGuideShowing(): Boolean = shownType != null
}
