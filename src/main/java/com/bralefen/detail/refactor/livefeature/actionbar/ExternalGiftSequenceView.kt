package com.bralefen.detail.refactor.livefeature.actionbar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean

/**
 * The bottom bar's external gift: it keeps the sequence its manager last showed, and is "showing"
 * while the gift cools down (the manager gives it the data through [setData] only then).
 */
class ExternalGiftSequenceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IExternalGiftSequenceView {

    private var data: ExternalGiftSequenceBean? = null
    private var manager: ExternalGiftSequenceManager? = null
    private var cooling = false

    override fun setData(giftSequenceBean: ExternalGiftSequenceBean?) {
        data = giftSequenceBean
        cooling = giftSequenceBean != null
    }

    override fun setGiftSequenceManager(giftSequenceManager: ExternalGiftSequenceManager?) {
        manager = giftSequenceManager
        giftSequenceManager?.bindView(this)
    }

    override fun showView() {
        visibility = VISIBLE
    }

    override fun hideView() {
        cooling = false
    }

    override fun isShowing(): Boolean = cooling

    override fun getData(): ExternalGiftSequenceBean? = data

    override fun showGiftSequence(data: ExternalGiftSequenceBean?) {
        this.data = data
        visibility = if (data?.isValid() == true) VISIBLE else GONE
    }

    override fun startTimer() {
    }

    /** The server gave a free use back: the cool-down ends. */
    override fun stopTimer() {
        cooling = false
    }
}
