package com.bralefen.detail.refactor.livefeature.actionbar

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean

/**
 * The bottom bar's external gift: it shows the gift of the sequence its manager last showed (its
 * task's gift name) and, while the gift cools down (the manager gives it the data through [setData]
 * only then), the seconds left; the view is "showing" until they run out. A tap goes to the
 * manager's onGiftClick.
 */
class ExternalGiftSequenceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IExternalGiftSequenceView {

    private var data: ExternalGiftSequenceBean? = null
    private var manager: ExternalGiftSequenceManager? = null
    private var cooling = false
    private var secondsLeft = 0
    private val label = TextView(context).apply {
        setTextColor(Color.WHITE)
        setPadding(24, 16, 24, 16)
    }
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            secondsLeft--
            if (secondsLeft <= 0) {
                cooling = false
            } else {
                handler.postDelayed(this, 1000)
            }
            render()
        }
    }

    init {
        addView(label)
        visibility = GONE
        setOnClickListener { manager?.onViewClick(activity()) }
    }

    override fun setData(giftSequenceBean: ExternalGiftSequenceBean?) {
        data = giftSequenceBean
        cooling = giftSequenceBean != null
        secondsLeft = giftSequenceBean?.taskInfo?.coolTime ?: 0
        startTimer()
    }

    override fun setGiftSequenceManager(giftSequenceManager: ExternalGiftSequenceManager?) {
        manager = giftSequenceManager
        giftSequenceManager?.bindView(this)
    }

    override fun showView() {
        visibility = if (data?.isValid() == true) VISIBLE else GONE
    }

    override fun hideView() {
        stopTimer()
        visibility = GONE
    }

    override fun isShowing(): Boolean = cooling

    override fun getData(): ExternalGiftSequenceBean? = data

    override fun showGiftSequence(data: ExternalGiftSequenceBean?) {
        this.data = data
        showView()
        render()
    }

    /** Counts the cool-down down a second at a time while one is left. */
    override fun startTimer() {
        handler.removeCallbacks(tick)
        if (cooling && secondsLeft > 0) {
            handler.postDelayed(tick, 1000)
        }
        render()
    }

    /** The server gave a free use back: the cool-down ends. */
    override fun stopTimer() {
        handler.removeCallbacks(tick)
        cooling = false
        render()
    }

    private fun render() {
        val name = data?.taskInfo?.giftName.orEmpty()
        label.text = if (cooling) "$name ${secondsLeft}s" else name
    }

    private fun activity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        return c as? Activity
    }
}
