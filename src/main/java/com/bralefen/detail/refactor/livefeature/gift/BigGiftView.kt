package com.bralefen.detail.refactor.livefeature.gift

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.engine.glide.GlideImageLoader
import com.bralefen.gift.anim.AnimCaptureCallback

/**
 * Shows a big gift's picture over the room (written for the build from BigGiftWrapper's and
 * BigGiftFragment's calls). When the picture is up the queue is told, so it can show the gift's
 * banner next.
 */
class BigGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** The queue goes on with the gift's banner once its picture shows. */
    interface LoadNextBigGiftListener {
        fun onLoadNextBigGift()
    }

    private val imageView = ImageView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    private var loadNextListener: LoadNextBigGiftListener? = null
    private var captureCallback: AnimCaptureCallback? = null
    private var canShow = true

    fun setLoadNextBigGiftListener(listener: LoadNextBigGiftListener?) { loadNextListener = listener }
    fun setCaptureCallback(callback: AnimCaptureCallback?) { captureCallback = callback }
    fun setCanShow(canShow: Boolean) { this.canShow = canShow }

    fun prepare() {
        imageView.setImageDrawable(null)
    }

    /** Shows the gift's picture (amount of gift giftId); the queue hears of it. */
    fun showGift(animPic: String?, giftId: String?, amount: Long) {
        if (!canShow || animPic.isNullOrEmpty()) return
        visibility = VISIBLE
        GlideImageLoader.getInstance().loadImage(animPic, imageView)
        post { loadNextListener?.onLoadNextBigGift() }
    }

    fun clear() {
        imageView.setImageDrawable(null)
    }

    fun onDestroy() {
        clear()
        loadNextListener = null
        captureCallback = null
    }
}
