package com.bralefen.gift.view

import android.content.Context
import android.text.SpannableString
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.engine.glide.GlideImageLoader
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.comment.GiftBean
import com.bralefen.detail.refactor.livefeature.gift.GiftBroadcastViewDelegate

/**
 * The banner that announces a big gift over the room (written for the build from BigGiftWrapper's,
 * BigGiftFragment's and GiftGroup's calls): the title line ("X 送给 Y ..."), the gift's icon in the
 * icon view it is bound to, shown for [getAnimDuration] then hidden.
 */
class GiftBroadcastView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs), GiftBroadcastViewDelegate {

    private var iconView: ImageView? = null
    private var giftIcon: String? = null
    private var aware: GiftBroadAnimAware? = null
    private val listeners = LinkedHashSet<GiftBroadcastListener>()
    private var enabledShow = true
    private val hideRunnable = Runnable {
        visibility = INVISIBLE
        iconView?.visibility = INVISIBLE
        aware?.onAnimEnd()
    }

    init {
        gravity = Gravity.CENTER_VERTICAL
        visibility = INVISIBLE
    }

    /** The view that shows the gift's icon beside the banner. */
    fun bindGiftIconView(view: ImageView?) { iconView = view }
    fun setBroadcastIcon(view: ImageView?) = bindGiftIconView(view)
    fun addGiftBroadcastListener(listener: GiftBroadcastListener?) { if (listener != null) listeners.add(listener) }

    override fun setBroadcastListener(listener: GiftBroadcastListener?) {
        listeners.clear()
        addGiftBroadcastListener(listener)
    }

    override fun setBroadAnimAware(aware: GiftBroadAnimAware?) { this.aware = aware }

    override fun setGift(title: String?, titleSpan: SpannableString?, sender: AuchorBean?, gift: GiftBean?,
                         stopped: Boolean, hasPkPlayer: Boolean, isLinkRoom: Boolean) {
        text = titleSpan ?: title
        giftIcon = gift?.icon
    }

    override fun setReceiver(uid: String?, hidePkEffect: Boolean) {}

    override fun clearGift() {
        removeCallbacks(hideRunnable)
        if (visibility == VISIBLE) hideRunnable.run()
        text = null
        giftIcon = null
    }

    override fun startAnim() {
        if (!enabledShow || text.isNullOrEmpty()) return
        removeCallbacks(hideRunnable)
        visibility = VISIBLE
        iconView?.let { icon ->
            icon.visibility = VISIBLE
            GlideImageLoader.getInstance().loadImage(giftIcon, icon)
        }
        aware?.onAnimStart()
        postDelayed(hideRunnable, getAnimDuration())
    }

    override fun getAnimDuration(): Long = 3000L

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        enabledShow = enabled
    }

    override fun onDestroy() {
        removeCallbacks(hideRunnable)
        listeners.clear()
        aware = null
    }
}
