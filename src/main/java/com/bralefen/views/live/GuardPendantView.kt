package com.bralefen.views.live

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.guard.model.GuardAdapterBean
import com.bralefen.virtualimage.view.VirtualImageTextureView

/**
 * The guard pendant of a live room: shows the user who holds the room's guard (the plugin of the
 * guard sync) under the guard's image. A click on the image opens the guard panel (the listener's
 * onGuardClick), a click on the name that user's profile. The image is a plain placeholder: the
 * virtual-image renderer is a stand-in that makes no frames.
 */
class GuardPendantView(context: Context) : FrameLayout(context) {

    interface GuardOnClickListener {
        fun onAuthorClick(authorBean: AuchorBean, authorId: String?)
        fun onEndTime(endTime: String?)
        fun onPngResult(array: VirtualImageTextureView.PngVirtualArray, endTime: Long, success: Boolean)
        fun onGuardClick(array: VirtualImageTextureView.PngVirtualArray, endTime: Long, guardAdapterBean: GuardAdapterBean?)
        fun onOccupy(uid: String?, liveId: String?, authorId: String?)
        fun onShowChanged(isShow: Boolean)
        /** Each second of the guard's count-down, as the pendant shows it. */
        fun onCountDown(leftTime: String?) {}
        /** The count-down is shown or (when it ran out) hidden. */
        fun onCountDownShow(show: Boolean) {}
        // Called by the legacy room (LiveBase) under these names.
        fun onUserClick(auchorBean: com.bralefen.bean.AuchorBean?, str: String?) { }
        fun onPendantClick(str: String?) { }
        fun onVirtualImageShow(pngVirtualArray: com.bralefen.virtualimage.view.VirtualImageTextureView.PngVirtualArray?, j: Long, z: Boolean) { }
        fun onVirtualImageClick(pngVirtualArray: com.bralefen.virtualimage.view.VirtualImageTextureView.PngVirtualArray?, j: Long, guardAdapterBean: com.bralefen.guard.model.GuardAdapterBean?) { }
        fun onGuardInfoClick(uid: String?, displayUid: String?, streamerName: String?) { }
        fun onVisibilityChanged(z: Boolean) { }
    }

    private val textView = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }
    var plugin: VirtualPKInfo.Plugin? = null
        private set
    var authorId: String? = null
        private set
    private var clickListener: GuardOnClickListener? = null

    private val imageSize = (56 * resources.displayMetrics.density).toInt()

    /** The guard's image: a solid placeholder with the word 守护 (guard). */
    private val imageView = TextView(context).apply {
        text = "守护"
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        setBackgroundColor(0xFF7B3FE4.toInt())
    }

    init {
        addView(imageView, LayoutParams(imageSize, imageSize, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM).apply { topMargin = imageSize })
        visibility = View.GONE
        imageView.setOnClickListener {
            plugin ?: return@setOnClickListener
            clickListener?.onGuardClick(pngArray ?: VirtualImageTextureView.PngVirtualArray(), leftTime, guardInfo)
        }
        textView.setOnClickListener {
            val p = plugin ?: return@setOnClickListener
            val guard = AuchorBean()
            guard.uid = p.uid
            guard.nickname = p.nickname
            guard.avatar = p.avatar
            clickListener?.onAuthorClick(guard, authorId)
        }
    }

    private var text: String? = null
    private var subText: String? = null
    private var leftTime = 0L
    private var leftTimeText: String? = null
    private var compact = false
    private var offset = 0
    private var hidden = false
    private var guardInfo: GuardAdapterBean? = null
    private var progress: PKActionItem.PKProgress? = null
    private var pngArray: VirtualImageTextureView.PngVirtualArray? = null

    /** The pendant's line: its text, its sub text and the count-down left, one under the other. */
    private fun showLines() {
        textView.text = listOfNotNull(text, subText, leftTimeText).filter { it.isNotEmpty() }.joinToString("\n")
    }

    fun setText(text: String?) {
        this.text = text
        showLines()
    }

    fun setSubText(subText: String?) {
        this.subText = subText
        showLines()
    }

    /** A compact pendant shows only its first line. */
    fun setCompact(compact: Boolean) {
        this.compact = compact
        textView.maxLines = if (compact) 1 else 3
    }

    /** The pendant is moved [offset] pixels down from its place. */
    fun setOffset(offset: Int) {
        this.offset = offset
        translationY = offset.toFloat()
    }

    fun getOffset(): Int = offset

    /** A hidden pendant keeps its state but draws nothing until shown again. */
    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
        alpha = if (hidden) 0f else 1f
    }

    /** Seconds left of the guard's count-down (as the timer last gave them). */
    fun getLeftTime(): Long = leftTime

    fun updateLeftTime(leftTime: Long, leftTimeText: String?) {
        this.leftTime = leftTime
        post {
            this.leftTimeText = if (leftTime < 0) null else leftTimeText
            showLines()
        }
    }

    /** The guard's virtual image; the renderer is a stand-in, so none is made. */
    fun getPngArray(): VirtualImageTextureView.PngVirtualArray? = pngArray

    fun stopPlayback() {
        pngArray = null
    }

    fun setShowing(isShow: Boolean) = setShown(isShow)

    fun setClickListener(listener: GuardOnClickListener?) {
        clickListener = listener
    }

    /** The guard of the panel's answer, kept for the pendant. */
    fun setGuardInfo(guardAdapterBean: GuardAdapterBean) {
        guardInfo = guardAdapterBean
    }

    fun setProgress(progress: PKActionItem.PKProgress?) {
        this.progress = progress
    }

    /** A message of the user [uid] shown on the pendant's sub line. */
    fun showMessage(uid: String?, message: String?) {
        setSubText(message)
    }

    fun release() {
        stopPlayback()
        clickListener = null
    }

    fun destroy() {
        release()
        clear()
    }

    /** Binds [plugin] as the room's guard. */
    fun setPlugin(plugin: VirtualPKInfo.Plugin, authorId: String?, listener: GuardOnClickListener?) {
        this.plugin = plugin
        this.authorId = authorId
        clickListener = listener
        setText(plugin.nickname)
    }

    /** Drops the guard bound and hides the pendant. */
    fun clear() {
        plugin = null
        setShown(false)
    }

    /** Shows or hides the pendant; the listener hears each change. */
    fun setShown(show: Boolean) {
        val wasShown = visibility == View.VISIBLE
        visibility = if (show) View.VISIBLE else View.GONE
        if (wasShown != show) {
            clickListener?.onShowChanged(show)
        }
    }
}
