package com.bralefen.detail.watch.live.biz.bottom

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.h5plugin.bottom.BottomNativeBtn
import com.bralefen.main.message.chatlist.MessageUnReadNumBean
import com.bralefen.mytaskredpoint.RedPointTipShowEventBusBean
import com.bralefen.pk.bean.MemberBean
import org.json.JSONObject

/**
 * The live room's bottom bar: comment, private messages (with the unread count), share, more and
 * the gift button. A press is handed to the room ([IPlayBottomAction], the parent fragment); the
 * room drives the bar through its event flow ([config]) and reads the gift button's frame
 * ([LiveBottomContainer.updateViewFrames]).
 */
class LiveBottomFragment : BaseFragment() {
    private var commentView: TextView? = null
    private var messageView: TextView? = null
    private var shareView: TextView? = null
    private var moreView: TextView? = null
    private var giftView: TextView? = null

    var unReadCount = 0
        private set
    var tipCount = 0
        private set
    var isLandscape = false
        private set
    var isH5Playing = false
        private set
    var isSupportLink = false
        private set
    var buffIcon: String? = null
        private set
    var countDownText: String? = null
        private set
    var giftIcon: String? = null
        private set
    var permission: PRoomPermission? = null
        private set
    var linkingMembers: List<MemberBean>? = null
        private set
    private val nativeBtns = ArrayList<BottomNativeBtn>()
    private var actionsPaused = false

    private val action: IPlayBottomAction? get() = parentFragment as? IPlayBottomAction
    private val container: LiveBottomContainer? get() = parentFragment as? LiveBottomContainer

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val bar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        fun button(text: Int, weight: Float, onClick: () -> Unit) = TextView(context).apply {
            setText(text)
            // Light text: the bar lies on the room's dark picture
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            setOnClickListener { if (!actionsPaused) onClick() }
            bar.addView(this, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight))
        }
        commentView = button(R.string.live_bottom_comment, 3f) { action?.showInput(false) }
        messageView = button(R.string.live_bottom_message, 1f) { action?.showMessage() }
        shareView = button(R.string.live_bottom_share, 1f) { action?.share() }
        moreView = button(R.string.live_bottom_more, 1f) { clickMoreBtn() }
        giftView = button(R.string.live_bottom_gift, 1f) { action?.showGiftPanel("") }
        return bar
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> reportGiftFrame(false) }
    }

    private fun reportGiftFrame(refresh: Boolean) {
        val gift = giftView ?: return
        val rect = Rect()
        if (!gift.getGlobalVisibleRect(rect)) return
        val location = IntArray(2).also { gift.getLocationOnScreen(it) }
        val size = Size(gift.width, gift.height)
        if (refresh) container?.refreshViewFrames(rect, location, size)
        else container?.updateViewFrames(rect, location, size)
    }

    fun setBuffIcon(icon: String, isPk: Boolean) {
        buffIcon = icon
    }

    fun setLandscape(land: Boolean) {
        isLandscape = land
        commentView?.visibility = if (land) View.GONE else View.VISIBLE
    }

    fun setCountDownText(text: String?) {
        countDownText = text
    }

    fun addNativeBtn(btn: BottomNativeBtn) {
        nativeBtns.add(btn)
    }

    fun resetBuff() {
        buffIcon = null
        countDownText = null
    }

    fun setSixinUnReadCountOrMsg(count: Int) = setUnReadCount(count)

    fun setSixinUnReadCount(count: Int) = setUnReadCount(count)

    fun setUnReadCount(count: Int) {
        unReadCount = count
        messageView?.text = if (count > 0) getString(R.string.live_bottom_message_count, count)
        else getString(R.string.live_bottom_message)
    }

    fun setTipCount(count: Int) {
        tipCount = count
    }

    fun resumeActions() {
        actionsPaused = false
    }

    fun pauseActions() {
        actionsPaused = true
    }

    fun setH5Playing(playing: Boolean) {
        isH5Playing = playing
    }

    fun handleOutlayData(params: JSONObject?) = Unit

    fun setBottomVisible(show: Boolean) {
        view?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun updateGiftIcon(pk: Boolean, showBuff: Boolean, icon: String?) {
        giftIcon = icon
    }

    fun setEmojiVisible(showEmoji: Boolean) {
        action?.showInput(showEmoji)
    }

    fun showExternalGiftSequence() {
        action?.showExternalGift()
    }

    fun refreshFastGifts() = Unit

    fun refreshExternalGifts() = Unit

    fun setActionVisible(show: Boolean) = setBottomVisible(show)

    fun setChatUnread(show: Boolean) {
        if (!show) setUnReadCount(0)
    }

    fun handleUnReadNum(bean: MessageUnReadNumBean?) {
        if (bean?.isChatAllRead == true) setUnReadCount(0)
    }

    fun refreshShareDot() = Unit

    fun clickMoreBtn() {
        action?.onBottomButtonClick("more")
    }

    fun showPortComment(show: Boolean) {
        commentView?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setSupport(support: Boolean) {
        isSupportLink = support
    }

    fun showMsgIndicator(show: Boolean) = setChatUnread(show)

    fun showImChat(groupId: Long) {
        action?.showImChat(groupId)
    }

    fun refreshGiftPanel(authorUid: String?) {
        action?.showGiftPanel("")
    }

    fun sendFastGift(fastGift: FastGift?) {
        if (fastGift != null) action?.sendFastGift(fastGift)
    }

    fun updateGiftState(clear: Boolean, freeOrAudio: Boolean) {
        giftView?.visibility = if (clear) View.GONE else View.VISIBLE
    }

    fun applyRoomPermission(permission: PRoomPermission?) {
        this.permission = permission
    }

    fun showAction() {
        action?.share()
    }

    fun showPortCommentEmoji(show: Boolean) {
        if (show) action?.showInput(true)
    }

    fun updateRedPoint(bean: RedPointTipShowEventBusBean?) = Unit

    fun showFastGiftTip(fastGift: FastGift) = Unit

    fun updateLinkingMembers(linking: Boolean, list: List<MemberBean>?) {
        linkingMembers = if (linking) list else null
    }

    fun resetViewFrames() = reportGiftFrame(false)

    fun refreshStatus() = reportGiftFrame(true)

    fun releaseView() {
        actionsPaused = false
    }

    companion object {
        private const val KEY_TIMEOUT = "timeout_millis"

        @JvmStatic
        fun newInstance(timeoutMillis: Long) = LiveBottomFragment().apply {
            arguments = Bundle().apply { putLong(KEY_TIMEOUT, timeoutMillis) }
        }
    }
}
