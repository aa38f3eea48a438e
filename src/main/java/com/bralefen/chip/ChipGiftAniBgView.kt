package com.bralefen.chip

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.engine.glide.GlideImageLoader

/** The background picture of a chip gift's fall: shown for its length, then hidden. */
class ChipGiftAniBgView(context: Context) : ImageView(context) {
    private val hide = Runnable { visibility = View.GONE }

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    fun start(lastingMillis: Long, url: String?) {
        removeCallbacks(hide)
        visibility = View.VISIBLE
        if (!url.isNullOrEmpty()) {
            GlideImageLoader.getInstance().loadImage(url, this)
        }
        postDelayed(hide, lastingMillis)
    }

    fun release() {
        removeCallbacks(hide)
        setImageDrawable(null)
        visibility = View.GONE
    }
}
