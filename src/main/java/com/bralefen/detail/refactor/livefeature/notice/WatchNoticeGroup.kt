package com.bralefen.detail.refactor.livefeature.notice

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.bralefen.bean.chat.ChatLiveAnnouncement
import com.bralefen.gift.notice.NoticeProvider

/**
 * The notice bar of the live room. Text notices (addNotice) and the chat notices of the
 * NoticeProvider are shown one at a time in a line added to the notice layout, each for
 * NOTICE_SHOW_MS, text notices first. An announcement of the room replaces what is shown and, when
 * tapped, is handed to the listener. The bar follows the top of the render area.
 */
class WatchNoticeGroup {

    private var activity: Activity? = null
    private var layout: RelativeLayout? = null
    private var noticeView: TextView? = null
    private var noticeProvider: NoticeProvider? = null
    private var landscapeState: MutableLiveData<Boolean>? = null
    private var listener: WatchNoticeGroupListener? = null

    private var authorUid = ""
    private var relateId = ""
    private var isLandscape = false

    private val pending = ArrayDeque<String>()

    /**
     * The text on show, null while the bar is empty.
     */
    private var current: String? = null
    private var currentIsAnnouncement = false

    private val handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable {
        hideCurrent()
        showNotice()
    }

    fun initView(
        activity: Activity,
        layout: RelativeLayout?,
        isLandscape: Boolean,
        noticeProvider: NoticeProvider,
        landscapeState: MutableLiveData<Boolean>?,
    ) {
        this.activity = activity
        this.layout = layout
        this.noticeProvider = noticeProvider
        this.landscapeState = landscapeState
        onLandscapeChanged(isLandscape)
        if (layout != null) {
            val view = TextView(activity)
            view.setTextColor(Color.WHITE)
            view.isSingleLine = true
            view.visibility = View.GONE
            view.setOnClickListener {
                if (currentIsAnnouncement) {
                    listener?.onClickPlayNotice()
                }
            }
            layout.addView(view, RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
            noticeView = view
        }
        noticeProvider.setOnNoticeAvailable {
            if (current == null) {
                showNotice()
            }
        }
    }

    fun setWatchNoticeGroupListener(listener: WatchNoticeGroupListener?) {
        this.listener = listener
    }

    fun setAuthorUid(uid: String) {
        authorUid = uid
    }

    fun setRelateId(relateId: String) {
        this.relateId = relateId
    }

    fun onLandscapeChanged(landscape: Boolean) {
        isLandscape = landscape
        landscapeState?.value = landscape
    }

    fun onRenderAreaChanged(isLandscape: Boolean, rect: Rect) {
        onLandscapeChanged(isLandscape)
        layout?.translationY = rect.top.toFloat()
    }

    fun addNotice(text: String?) {
        if (!text.isNullOrEmpty()) {
            pending.addLast(text)
        }
    }

    /**
     * Shows the next waiting notice unless one is on show.
     */
    fun showNotice() {
        if (current != null) {
            return
        }
        val next = pending.removeFirstOrNull() ?: nextFromProvider() ?: return
        display(next, false)
    }

    private fun nextFromProvider(): String? {
        val provider = noticeProvider ?: return null
        while (true) {
            val chat = provider.poll() ?: return null
            if (!chat.text.isNullOrEmpty()) {
                return chat.text
            }
        }
    }

    /**
     * The room's announcement; one of another room is ignored.
     */
    fun showLiveAnnouncement(announcement: ChatLiveAnnouncement?) {
        val info = announcement?.liveAnnouncement ?: return
        if (!info.liveid.isNullOrEmpty() && relateId.isNotEmpty() && info.liveid != relateId) {
            return
        }
        showAnnouncementText(info.notice)
    }

    /**
     * An announcement the host has just sent.
     */
    fun sendAnnouncement(type: Int, announceText: String?) {
        showAnnouncementText(announceText)
    }

    private fun showAnnouncementText(text: String?) {
        if (text.isNullOrEmpty()) {
            return
        }
        handler.removeCallbacks(hideRunnable)
        hideCurrent()
        display(text, true)
    }

    private fun display(text: String, announcement: Boolean) {
        current = text
        currentIsAnnouncement = announcement
        noticeView?.let {
            it.text = text
            it.visibility = View.VISIBLE
        }
        handler.postDelayed(hideRunnable, NOTICE_SHOW_MS)
    }

    private fun hideCurrent() {
        current = null
        currentIsAnnouncement = false
        noticeView?.visibility = View.GONE
    }

    fun clearNotices() {
        pending.clear()
        handler.removeCallbacks(hideRunnable)
        hideCurrent()
    }

    fun release() {
        clearNotices()
        noticeProvider?.setOnNoticeAvailable(null)
        noticeProvider = null
        listener = null
        noticeView?.let { layout?.removeView(it) }
        noticeView = null
        layout = null
        activity = null
    }

    companion object {
        const val NOTICE_SHOW_MS = 5000L
    }

    /** A disabled group shows no notices (the game room turns it off with a cleared screen). */
    var enabled = true
        private set

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (!enabled) {
            clearNotices()
        }
    }

    // ---- The legacy room (LiveBase) calls these. ----

    fun setVisible(visible: Boolean) {
        layout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setNoticeVisible(visible: Boolean) {
        noticeView?.visibility = if (visible && current != null) View.VISIBLE else View.GONE
    }

    /** The room's announcement from its sync. */
    fun showAnnouncement(announcement: com.bralefen.gift.notice.announcement.LiveAnnouncement?) {
        if (enabled) {
            showAnnouncementText(announcement?.notice)
        }
    }

    /** The room page's form: its notices come from a [NoticeProvider]. */
    fun init(
        activity: Activity,
        layout: RelativeLayout?,
        isLandscape: Boolean,
        noticeProvider: com.bralefen.gift.schedule.Provider<Any, com.bralefen.gift.notice.Notice>?,
        landscapeState: MutableLiveData<Boolean>?,
    ) {
        initView(activity, layout, isLandscape, noticeProvider as NoticeProvider, landscapeState)
    }
}
