package com.bralefen.views.live

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.comment.VirtualPKInfo
import com.bralefen.guard.model.GuardAdapterBean
import com.bralefen.virtualimage.view.VirtualImageTextureView

/**
 * The guard pendant of a live room: shows the user who holds the room's guard (the plugin of the
 * guard sync). A click on it opens that user's profile.
 */
class GuardPendantView(context: Context) : FrameLayout(context) {

    interface GuardOnClickListener {
        fun onAuthorClick(authorBean: AuchorBean, authorId: String?)
        fun onEndTime(endTime: String?)
        fun onPngResult(array: VirtualImageTextureView.PngVirtualArray, endTime: Long, success: Boolean)
        fun onGuardClick(array: VirtualImageTextureView.PngVirtualArray, endTime: Long, guardAdapterBean: GuardAdapterBean?)
        fun onOccupy(uid: String?, liveId: String?, authorId: String?)
        fun onShowChanged(isShow: Boolean)
    }

    var plugin: VirtualPKInfo.Plugin? = null
        private set
    var authorId: String? = null
        private set
    private var clickListener: GuardOnClickListener? = null

    init {
        visibility = View.GONE
        setOnClickListener {
            val p = plugin ?: return@setOnClickListener
            val guard = AuchorBean()
            guard.uid = p.uid
            guard.nickname = p.nickname
            guard.avatar = p.avatar
            clickListener?.onAuthorClick(guard, authorId)
        }
    }

    /** Binds [plugin] as the room's guard. */
    fun setPlugin(plugin: VirtualPKInfo.Plugin, authorId: String?, listener: GuardOnClickListener?) {
        this.plugin = plugin
        this.authorId = authorId
        clickListener = listener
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
