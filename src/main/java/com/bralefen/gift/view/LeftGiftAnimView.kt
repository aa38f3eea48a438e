package com.bralefen.gift.view

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.refactor.livefeature.gift.LeftAnimDelegate

/**
 * One row of the small gifts that slide in at the room's left (written for the build from its
 * callers: LeftGiftAnimFragment, GiftGroup, BigGiftWrapper and the 1v1 and IM gift groups): the
 * sender, "送出 gift" and the combo count ("x N"). Two rows share one queue of waiting gifts; a row
 * that has shown its gift long enough takes the next waiting one, or goes idle and hides.
 */
class LeftGiftAnimView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), LeftAnimDelegate {

    /** A gift as the rows queue it: one entry per sender and gift, its combo count growing. */
    class SimpleGiftInfo(val gift: ChatGift, val effect: Boolean) {
        var repeatNum: Int = gift.mGiftBean?.relativeInfo?.repeatNum ?: 1
            private set
        var customRepeat = false
            private set

        /** The sender's uid and the gift's id. */
        fun getKey(): String = "${gift.mAuthorBean?.uid}_${gift.mGiftBean?.giftid}"
        fun setRepeatNum(num: Int) { repeatNum = num }
        fun markCustomRepeat() { customRepeat = true }
    }

    interface OnAnimItemClickListener {
        fun onAnimItemClick(user: AuchorBean?)
    }

    interface OnShowBigAnimListener {
        fun onShowBigAnim(firstLeft: Boolean, path: String, width: Int, height: Int)
    }

    private val nameView = TextView(context)
    private val countView = TextView(context)
    private var iconView: ImageView? = null
    private var queue: MutableList<SimpleGiftInfo>? = null
    private var queueMap: MutableMap<String, SimpleGiftInfo>? = null
    private var current: SimpleGiftInfo? = null
    private var itemClickListener: OnAnimItemClickListener? = null
    private var bigAnimListener: OnShowBigAnimListener? = null
    private var broadcastListener: GiftBroadcastListener? = null
    private var showEnabled = true
    private var index = 0
    private var secondary = false
    private var title: CharSequence? = null
    private val endRunnable = Runnable { finishAnim() }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(nameView)
        addView(countView)
        visibility = INVISIBLE
        setOnClickListener { itemClickListener?.onAnimItemClick(current?.gift?.mAuthorBean) }
    }

    /** The waiting gifts both rows take from, and the same gifts by key. */
    fun setGiftQueue(queue: MutableList<SimpleGiftInfo>, map: MutableMap<String, SimpleGiftInfo>) {
        this.queue = queue
        queueMap = map
    }

    fun setIndex(index: Int) { this.index = index }
    fun setPosition(position: Int) = setIndex(position)
    fun setSecondary(secondary: Boolean) { this.secondary = secondary }
    fun setSecondaryStyle(secondary: Boolean) = setSecondary(secondary)
    fun setOnAnimItemClickListener(listener: OnAnimItemClickListener?) { itemClickListener = listener }
    fun setOnShowBigAnimListener(listener: OnShowBigAnimListener?) { bigAnimListener = listener }
    fun setGiftBroadcastListener(listener: GiftBroadcastListener?) { broadcastListener = listener }
    fun setBroadcastListener(listener: GiftBroadcastListener?) = setGiftBroadcastListener(listener)
    fun setGiftIconView(view: ImageView?) { iconView = view }
    fun setBroadcastIcon(view: ImageView?) = setGiftIconView(view)
    fun setGiftMode(enabled: Boolean) {}

    /** Rows hidden by the room show no gift until shown again. */
    fun setShowEnabled(enabled: Boolean) {
        showEnabled = enabled
        if (!enabled) visibility = INVISIBLE
    }

    fun setGiftVisible(visible: Boolean) = setShowEnabled(visible)

    /** No gift is showing on this row. */
    fun isIdle(): Boolean = current == null

    /** This row shows the same sender's same gift (its combo goes on here). */
    fun isShowingGift(info: SimpleGiftInfo): Boolean = current?.getKey() == info.getKey()

    fun showGift(gift: ChatGift, effect: Boolean) = show(SimpleGiftInfo(gift, effect))

    override fun showGift(gift: ChatGift, effect: Boolean, fromBigGift: Boolean) = showGift(gift, effect)

    private fun show(info: SimpleGiftInfo) {
        val sameGift = current?.getKey() == info.getKey()
        current = info
        val sender = info.gift.mAuthorBean?.getVerifiedName().orEmpty()
        nameView.text = title ?: "$sender 送出 ${info.gift.mGiftBean?.giftname.orEmpty()}"
        countView.text = " x${info.repeatNum}"
        if (!sameGift) iconView?.let { GlideImageLoader.getInstance().loadImage(info.gift.mGiftBean?.icon, it) }
    }

    override fun startAnim() {
        if (!showEnabled || current == null) return
        visibility = VISIBLE
        removeCallbacks(endRunnable)
        postDelayed(endRunnable, SHOW_MS)
    }

    /** The row's time is up: the next waiting gift, else idle. */
    override fun finishAnim() {
        removeCallbacks(endRunnable)
        title = null
        val next = if (!showEnabled) null else queue?.let { if (it.isEmpty()) null else it.removeAt(0) }
        if (next != null) {
            queueMap?.remove(next.getKey())
            show(next)
            startAnim()
        } else {
            current = null
            visibility = INVISIBLE
        }
    }

    override fun stopAnim() {
        removeCallbacks(endRunnable)
    }

    override fun clear() {
        stopAnim()
        current = null
        title = null
        nameView.text = null
        countView.text = null
    }

    override fun setSoundOpen(open: Boolean) {}
    override fun setReceiver(uid: String?, hidePkEffect: Boolean) {}

    /** A title that replaces the sender line for the next gift ("给 Y"). */
    override fun setTitle(title: String?, titleSpan: SpannableString?) {
        this.title = titleSpan ?: title
    }

    override fun onDestroy() {
        clear()
        itemClickListener = null
        bigAnimListener = null
        broadcastListener = null
    }

    private companion object {
        const val SHOW_MS = 3000L
    }
}
