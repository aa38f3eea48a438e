package com.bralefen.proom.virtualview

import android.content.Context
import android.graphics.Rect
import android.view.View
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.props.ProomDySeatProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/**
 * One seat of the party room: an empty view while nobody sits in it, the audio view for a user on
 * audio, the video view for a user whose video is on. Its place is kept in the manager's seat
 * rects, from which the video view places the video.
 */
class ProomSeatView private constructor(layoutManager: ProomLayoutManager) :
    ProomCommonViewGroup<ProomDySeatProps>(layoutManager) {

    companion object {
        fun newInstance(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatProps,
            parentView: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSeatView {
            return ProomSeatView(layoutManager).apply {
                setup(context, props, parentView)
                setViewId(props.viewId())
                layoutManager.registerSeat(props.seatId().toString(), this)
            }
        }
    }

    private var emptyView: ProomSeatEmptyView? = null
    private var audioView: ProomSeatAudioView? = null
    private var videoView: ProomSeatVideoView? = null
    private var videoRect: Rect? = null

    var user: ProomUser? = null
        private set

    fun setEmptyView(view: ProomSeatEmptyView) {
        emptyView = view
    }

    fun setAudioView(view: ProomSeatAudioView) {
        audioView = view
    }

    fun setVideoView(view: ProomSeatVideoView) {
        videoView = view
    }

    fun emptyView(): ProomSeatEmptyView? = emptyView

    fun audioView(): ProomSeatAudioView? = audioView

    fun videoView(): ProomSeatVideoView? = videoView

    fun setVideoRect(rect: Rect) {
        videoRect = rect
    }

    fun videoRect(): Rect? = videoRect

    /** The seat's rect in the layout, kept for its video view. */
    override fun onLayoutChanged() {
        val bean = props().layoutBean
        if (bean != null) {
            val left = bean.left
            val top = bean.top
            val right = left + (if (bean.width > 0) bean.width else view()?.width ?: 0)
            val bottom = top + (if (bean.height > 0) bean.height else view()?.height ?: 0)
            layoutManager.seatRectManager().putSeatRect(props().seatId().toString(), Rect(left, top, right, bottom))
        }
        super.onLayoutChanged()
    }

    fun refreshSeatLayout() {
        onLayoutChanged()
    }

    /** Shows [puser] in the seat (video when its video is open and allowed), or the empty seat for null. */
    fun updateSeat(puser: ProomUser?) {
        user = puser
        if (puser?.user == null) {
            emptyView?.setVisibility(View.VISIBLE)
            audioView?.setVisibility(View.GONE)
            videoView?.setVisibility(View.GONE)
            return
        }
        val video = puser.isProomOpenVideo() && puser.isProomAllowVideo()
        emptyView?.setVisibility(View.GONE)
        if (video && videoView != null) {
            audioView?.setVisibility(View.GONE)
            videoView?.setVisibility(View.VISIBLE)
            videoView?.updateSeatInfo(1, false, false, puser)
        } else {
            videoView?.setVisibility(View.GONE)
            audioView?.setVisibility(View.VISIBLE)
            audioView?.updateSeatInfo(0, false, false, puser)
        }
    }

    fun dispatchSpeak(speak: Boolean) {
        audioView?.dispatchSpeak(speak)
        videoView?.dispatchSpeak(speak)
    }
}
