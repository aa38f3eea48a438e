package com.bralefen.proom

import android.content.Context
import android.graphics.Rect
import android.view.ViewGroup
import com.bralefen.detail.view.ScrollController
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.ProomAuchorListView
import com.bralefen.proom.virtualview.ProomBaseView
import com.bralefen.proom.virtualview.ProomCommonViewGroup
import com.bralefen.proom.virtualview.ProomLyricView
import com.bralefen.proom.virtualview.ProomRootView
import com.bralefen.proom.virtualview.ProomSeatAudioView
import com.bralefen.proom.virtualview.ProomSeatEmptyView
import com.bralefen.proom.virtualview.ProomSeatVideoView
import com.bralefen.proom.virtualview.ProomSeatView
import com.bralefen.proom.virtualview.ProomDyLyricProps
import com.bralefen.proom.virtualview.props.ProomDyAnchorListProps
import com.bralefen.proom.virtualview.props.ProomDySeatAudioProps
import com.bralefen.proom.virtualview.props.ProomDySeatEmptyProps
import com.bralefen.proom.virtualview.props.ProomDySeatProps
import com.bralefen.proom.virtualview.props.ProomDySeatVideoProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Lays out a party room's seats from its layout JSON (a tree of {"type", "id", "layout", ...,
 * "child": [...]}: "seat", "seatEmpty", "seatAudio", "seatVideo", "anchorList", "lyric", any
 * other type a plain group) into [container], shows the room's users in their seats and passes the
 * views' clicks to the room's [layoutListener].
 */
class ProomLayoutManager(private val context: Context) {

    /** The room's users, as the seats last showed them. */
    class UserManager {
        @Volatile
        var userList: List<ProomUser> = emptyList()
    }

    /** The rects of the seats and of their videos in the layout, by seat id. */
    class SeatRectManager {
        private val seatRects = ConcurrentHashMap<String, Rect>()
        private val videoRects = ConcurrentHashMap<String, Rect>()

        fun putSeatRect(seat: String, rect: Rect) {
            seatRects[seat] = rect
        }

        fun getSeatRect(seat: String): Rect? = seatRects[seat]

        fun putVideoRect(seat: String, rect: Rect) {
            videoRects[seat] = rect
        }

        fun getVideoRect(seat: String): Rect? = videoRects[seat]
    }

    var layoutListener: ProomLayoutListener? = null
    var scrollController: ScrollController? = null
    val userManager = UserManager()

    private var container: ViewGroup? = null
    private var videoContainer: ViewGroup? = null
    private var rootView: ProomRootView? = null
    private var layoutToTop = false
    private val seatRects = SeatRectManager()
    private val views = ConcurrentHashMap<String, ProomBaseView<*>>()
    private val seats = ConcurrentHashMap<String, ProomSeatView>()
    private var anchorListListener: PRoomAnchorListListener? = null
    private var lyricListener: PRoomLyricListener? = null

    fun bindContainer(container: ViewGroup?, videoContainer: ViewGroup?) {
        this.container = container
        this.videoContainer = videoContainer
    }

    fun container(): ViewGroup? = container

    fun videoContainer(): ViewGroup? = videoContainer

    fun rootView(): ProomRootView? = rootView

    fun seatRectManager(): SeatRectManager = seatRects

    /** Whether the layout starts at the top of the screen (else below the status bar): its "setting"."layoutToTop". */
    fun isLayoutToTop(): Boolean = layoutToTop

    /** Builds the layout of [json] into the container, in place of the one shown. */
    fun parse(json: JSONObject): ProomRootView {
        release()
        layoutToTop = json.optJSONObject("setting")?.optString("layoutToTop", "0").let { it == "1" || it == "true" }
        val root = ProomRootView(this)
        root.setup(context, ProomDyViewGroupProps(json), null)
        rootView = root
        createChildren(json, root)
        return root
    }

    private fun createChildren(json: JSONObject, parent: ProomCommonViewGroup<out ProomDyViewGroupProps>) {
        val array = json.optJSONArray("child") ?: return
        for (i in 0 until array.length()) {
            val childJson = array.optJSONObject(i) ?: continue
            val child: ProomBaseView<*> = when (childJson.optString("type")) {
                "seat" -> ProomSeatView.newInstance(context, this, ProomDySeatProps(childJson), parent)
                "seatEmpty" -> ProomSeatEmptyView.newInstance(context, this, ProomDySeatEmptyProps(childJson), parent)
                "seatAudio" -> ProomSeatAudioView.newInstance(context, this, ProomDySeatAudioProps(childJson), parent)
                "seatVideo" -> ProomSeatVideoView.newInstance(context, this, ProomDySeatVideoProps(childJson), parent)
                "anchorList" -> ProomAuchorListView.create(context, this, ProomDyAnchorListProps(childJson), parent)
                "lyric" -> ProomLyricView.create(context, this, ProomDyLyricProps(childJson), parent)
                else -> ProomCommonViewGroup<ProomDyViewGroupProps>(this).also {
                    it.setup(context, ProomDyViewGroupProps(childJson), parent)
                    it.setViewId(childJson.optString("id"))
                }
            }
            if (child is ProomCommonViewGroup<*>) {
                createChildren(childJson, child)
            }
        }
    }

    fun registerView(id: String, view: ProomBaseView<*>) {
        if (id.isNotEmpty()) {
            views[id] = view
        }
    }

    fun unregisterView(id: String, view: ProomBaseView<*>) {
        views.remove(id, view)
    }

    fun findView(id: String): ProomBaseView<*>? = views[id]

    fun registerSeat(seat: String, view: ProomSeatView) {
        seats[seat] = view
    }

    fun findSeat(seat: String): ProomSeatView? = seats[seat]

    /** Seats each user in the seat its "seat" names; the seats nobody names show empty. */
    fun updateUsers(users: List<ProomUser>) {
        userManager.userList = users
        val bySeat = users.filter { !it.seat.isNullOrEmpty() }.associateBy { it.seat!! }
        seats.forEach { (seat, view) -> view.updateSeat(bySeat[seat]) }
    }

    /** A change of one view's props as JSON (an H5 page's or the room's sync). */
    fun updateProps(id: String, props: JSONObject) {
        val root = rootView ?: return
        findView(id)?.updateProps(root, props)
    }

    fun setProp(id: String, prop: String, value: String?) {
        findView(id)?.setProp(prop, value)
    }

    fun showUserCard(user: ProomUser) {
        layoutListener?.onUserClick(user, 1)
    }

    fun onUserClick(user: ProomUser, type: Int) {
        layoutListener?.onUserClick(user, type)
    }

    /** An empty seat was clicked: the room asks for it in the roles the seat's type allows. */
    fun onEmptySeatClick(position: Int, type: String, action: String) {
        layoutListener?.onSeatRole(position.toString(), type == "host", type != "host")
    }

    fun setAnchorListListener(listener: PRoomAnchorListListener?) {
        anchorListListener = listener
        scrollController?.let { listener?.onScrollController(it) }
    }

    fun anchorListListener(): PRoomAnchorListListener? = anchorListListener

    fun setLyricListener(listener: PRoomLyricListener?) {
        lyricListener = listener
    }

    fun onSpeakChange(uid: String, speak: Boolean) {
        anchorListListener?.onSpeakChange(uid, speak)
        seats.values.firstOrNull { it.user?.sameUser(uid) == true }?.dispatchSpeak(speak)
    }

    fun onLyricTime(uid: String, timestamp: Long) {
        lyricListener?.onTimeMillChange(uid, timestamp)
    }

    fun release() {
        rootView?.release()
        rootView = null
        views.clear()
        seats.clear()
    }
}
