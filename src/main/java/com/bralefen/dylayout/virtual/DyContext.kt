package com.bralefen.dylayout.virtual

import com.bralefen.dylayout.DyAnchorListListener

import android.graphics.Rect
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.view.ScrollController
import com.bralefen.dylayout.AudioWaveFrameScheduler
import com.bralefen.dylayout.AudioWaveLayoutBindings
import com.bralefen.dylayout.DyDataCenter
import com.bralefen.dylayout.render.DyContainerRenderView
import com.bralefen.dylayout.render.DyMediaRenderView
import com.bralefen.dylayout.render.DySeatRenderView
import com.bralefen.dylayout.render.IRenderView
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.pk.bean.MemberBean
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.proom.ProomLayoutListener
import com.bralefen.proom.bean.ProomUser
import java.util.concurrent.ConcurrentHashMap

/**
 * What one dynamic layout shares across its views: its data, its views by id, the follow states
 * it knows, and the listeners its views report clicks to.
 */
class DyContext {
    val dataManager = DyDataManager()
    private val views = ConcurrentHashMap<String, DyBaseView>()
    private val followCache = DyFollowCache()
    var viewListener: DyViewListener? = null
    private var proomLayoutListener: ProomLayoutListener? = null
    /** The room's page switcher that the layout's scrolling views hold while touched. */
    private var pageScrollController: ScrollController? = null

    /** The room that seat clicks and follow clicks of the layout are reported to. */
    fun setProomLayoutListener(listener: ProomLayoutListener?) {
        proomLayoutListener = listener
    }

    fun setScrollController(controller: ScrollController?) {
        pageScrollController = controller
    }

    /** What the layout's views hold: it passes each call on to [pageScrollController], if any. */
    val scrollController: ScrollController = object : ScrollController {
        override fun setScrollEnabled(enabled: Boolean) {
            pageScrollController?.setScrollEnabled(enabled)
        }

        override fun requestDisallowInterceptTouchEvent(disallow: Boolean) {
            pageScrollController?.requestDisallowInterceptTouchEvent(disallow)
        }

        override fun setTouchReleased(released: Boolean) {
            pageScrollController?.setTouchReleased(released)
        }
    }

    fun registerView(id: String, view: DyBaseView) {
        views[id] = view
    }

    fun findView(id: String): DyBaseView? = views[id]

    /** The layout's virtual views by their layout id. */
    fun getVirtualViews(): Map<String, DyBaseView> = views

    /** The render view of the layout view with this id, once that view has been rendered. */
    fun findRenderView(id: String): IRenderView? = views[id]?.renderView

    fun getFollowCache(): DyFollowCache = followCache

    private var containerRender: DyContainerRenderView? = null

    /** The render view of the layout's game container, once it has built its native view. */
    fun getContainerRenderView(): DyContainerRenderView? = containerRender

    fun setContainerRenderView(renderView: DyContainerRenderView) {
        containerRender = renderView
    }

    /** A view that dispatches its clicks was clicked. */
    fun onClickView(id: String) {
        viewListener?.onClickView(id)
    }

    /**
     * A seat's user was tapped. The room hears it as a user click of type 1, the type that the
     * room's anchor list (ProomAuchorListView) gives its user clicks.
     */
    fun onUserClick(user: ProomUser?) {
        proomLayoutListener?.onUserClick(user, 1)
    }

    /** The user card of [user]; [type] as the room's user clicks give it. */
    fun showUserCard(user: ProomUser?, type: Int) {
        proomLayoutListener?.onUserClick(user, type)
    }

    /** The anchor count of the layout's anchor list was tapped. */
    fun showAnchorList() {
        proomLayoutListener?.onAnchorCountClick()
    }

    /** The follow button of [uid] was clicked. */
    fun onFollowClick(uid: String, userIconUrl: String?) {
        proomLayoutListener?.int2user(uid, userIconUrl)
    }

    /** A seat's mute button was clicked: the room handles its link control (mute or unmute). */
    fun dispatchLinkControl(linkControl: LinkControlBean) {
        proomLayoutListener?.onLinkControl(linkControl)
    }

    /** The signed-in user's permission in the party room the layout shows (see [setPermission]). */
    @Volatile
    var roomInfo: PRoomPermission? = null
        private set

    /** The room hands over the signed-in user's permission whenever it learns it. */
    fun setPermission(permission: PRoomPermission?) {
        roomInfo = permission
    }

    private val liveInfo = LiveInfo()

    /** The live room and the party room the layout shows (see [setLiveInfo]). */
    fun getLiveInfo(): LiveInfo = liveInfo

    fun setLiveInfo(liveId: String?, proomId: String?) {
        liveInfo.liveId = liveId
        liveInfo.proomId = proomId
    }

    /** The ids that a seat's link control is sent with. */
    class LiveInfo {
        @Volatile
        internal var liveId: String? = null
        @Volatile
        internal var proomId: String? = null

        fun getLiveId(): String? = liveId

        fun getProomId(): String? = proomId
    }

    /** An empty seat was clicked: the room decides whether to take it as host or as guest. */
    fun onEmptySeatClick(seat: String, asHost: Boolean, asGuest: Boolean) {
        proomLayoutListener?.onSeatRole(seat, asHost, asGuest)
    }

    private val layoutConfig = DyLayoutConfig()
    private val cameraSeats = ConcurrentHashMap<Int, String>()
    private val uidSeats = ConcurrentHashMap<String, String>()
    private val mediaRenderViews = ConcurrentHashMap<String, DyMediaRenderView>()
    private val streamMembers = ConcurrentHashMap<String, MemberBean>()
    private val streamInfos = ConcurrentHashMap<String, FpsInfo>()
    private val renderRects = ConcurrentHashMap<String, Rect>()
    /** Hears where each media seat is drawn (see [updateRenderRect]). */
    var renderRectListener: RenderRectListener? = null

    fun interface RenderRectListener {
        fun onRenderRect(seat: String, rect: Rect, camera: Int, uid: String?, fromLayout: Boolean, renderId: Int, full: Boolean)
    }

    fun getLayoutConfig(): DyLayoutConfig = layoutConfig

    /** The seat that shows camera number [camera] (cameras are numbered from 1). */
    fun bindCameraSeat(camera: Int, seat: String) {
        cameraSeats[camera] = seat
    }

    fun getCameraSeat(camera: Int): String? = cameraSeats[camera]

    /** The seat that shows [uid]'s stream; a uid moves when it is bound to another seat. */
    fun bindUidSeat(uid: String, seat: String) {
        uidSeats[uid] = seat
    }

    fun getSeatOfUid(uid: String?): String? = uid?.let { uidSeats[it] }

    fun unbindUidSeat(uid: String) {
        uidSeats.remove(uid)
    }

    /** The media render view that draws [seat]. */
    fun bindRenderView(seat: String, renderView: DyMediaRenderView) {
        mediaRenderViews[seat] = renderView
    }

    fun getRenderView(seat: String?): DyMediaRenderView? = seat?.let { mediaRenderViews[it] }

    /**
     * A media seat was placed at [rect] (screen offsets applied): a copy is kept per seat and the
     * listener is told. fromLayout is true for a layout pass, false for a rebind of a known rect.
     */
    fun updateRenderRect(seat: String, rect: Rect, camera: Int, uid: String?, fromLayout: Boolean, renderId: Int, full: Boolean) {
        val copy = Rect(rect)
        renderRects[seat] = copy
        renderRectListener?.onRenderRect(seat, Rect(copy), camera, uid, fromLayout, renderId, full)
    }

    fun getRenderRect(seat: String?): Rect? = seat?.let { renderRects[it] }?.let { Rect(it) }

    /** Replaces the members whose streams play in this layout; entries without a uid are skipped. */
    fun setStreamMembers(list: List<MemberBean>?) {
        streamMembers.clear()
        list?.forEach { member -> member.uid?.takeIf { it.isNotEmpty() }?.let { streamMembers[it] = member } }
    }

    fun getStreamMember(uid: String?): MemberBean? = uid?.let { streamMembers[it] }

    /** The stream setting the layout gives [uid]'s seat; null keeps the one known. */
    fun updateStreamInfo(uid: String, info: FpsInfo?) {
        if (info != null) {
            streamInfos[uid] = info
        }
    }

    fun getStreamInfo(uid: String?): FpsInfo? = uid?.let { streamInfos[it] }

    /** Who a loading seat shows: the user of the link member or of the stream member. */
    fun getLoadingInfo(uid: String?): AuchorBean? {
        return layoutConfig.getMember(uid)?.user ?: getStreamMember(uid)?.user
    }

    /** Hears the props each seat of the layout declares. */
    interface SeatPropsObserver {
        fun updateSeatProps(seat: String, video: Int, zoomable: Boolean, bigger: Boolean, cloudGame: String, disableClickOnMic: Boolean)
    }

    private val dataCenter = DyDataCenter(this)

    /** The room data of this layout: its users, seat props and follow states. */
    fun getDataCenter(): DyDataCenter = dataCenter

    /** Seats report their props here; the data center keeps them. */
    val seatPropsObserver: SeatPropsObserver
        get() = dataCenter

    @Volatile
    private var selectedUser: ProomUser? = null

    /** Marks [user] as the one the room has picked (for a link); deselecting clears the mark. */
    fun selectUser(user: ProomUser?, select: Boolean) {
        selectedUser = if (select) user else null
    }

    fun clearSelectedUser() {
        selectedUser = null
    }

    /** The user the room has picked, if any. */
    fun getSelectedUser(): ProomUser? = selectedUser

    private val audioWaveScheduler = AudioWaveFrameScheduler()

    /** Drives the layout's audio waves: their frames, their binding and the room's spectrum. */
    internal fun frameScheduler(): AudioWaveFrameScheduler = audioWaveScheduler

    /** The legacy wave views of the layout's seats, kept while a prepared layout is parsed. */
    internal var audioWaveLayoutBindings: AudioWaveLayoutBindings? = null

    /** How the layout is placed: below a top inset or not, filling the screen or not. */
    class LayoutState {
        @Volatile var isTopInsetEnabled = false
        @Volatile var isTopInsetIgnored = false
        @Volatile var isFullMode = false
    }

    val layoutState = LayoutState()

    /** Told after each seat refresh, so what depends on the seats can follow. */
    class LayoutObserver {
        private val observers = java.util.concurrent.CopyOnWriteArrayList<() -> Unit>()

        fun observe(observer: () -> Unit) {
            observers.add(observer)
        }

        fun notifyChanged() = observers.forEach { it() }
    }

    val layoutObserver = LayoutObserver()

    private val seatRenders = ConcurrentHashMap<String, DySeatRenderView>()
    private val seatUsers = ConcurrentHashMap<String, ProomUser>()
    private val seatRects = ConcurrentHashMap<String, Rect>()
    private val seatTargetRects = ConcurrentHashMap<String, Rect>()

    fun registerSeatRender(seat: String, renderView: DySeatRenderView) {
        seatRenders[seat] = renderView
    }

    fun seatRenderView(seat: String?): DySeatRenderView? = seat?.let { seatRenders[it] }

    /** The user who now sits on [seat]. */
    fun onSeatUserChanged(seat: String, user: ProomUser) {
        seatUsers[seat] = user
    }

    /** Where [seat] is on screen; the room hears where its user is. */
    fun updateSeatRect(seat: String, rect: Rect, uid: String?, index: Int, full: Boolean) {
        seatRects[seat] = Rect(rect)
        val user = seatUsers[seat]?.takeIf { uid != null && it.uid == uid } ?: return
        proomLayoutListener?.onUserRect(user, Rect(rect))
    }

    /** Where the seat's target view is inside the layout's root. */
    fun updateSeatTargetRect(seat: String, rect: Rect, uid: String?, index: Int, full: Boolean) {
        seatTargetRects[seat] = Rect(rect)
    }

    fun getSeatRect(seat: String?): Rect? = seat?.let { seatRects[it] }?.let { Rect(it) }

    fun getSeatTargetRect(seat: String?): Rect? = seat?.let { seatTargetRects[it] }?.let { Rect(it) }

    @Volatile
    private var pageVisible = false
    @Volatile
    private var renderReady = false

    /** Whether the room page of the layout is shown, and whether its video render is up. */
    fun setPageVisible(visible: Boolean) {
        pageVisible = visible
    }

    fun isPageVisible(): Boolean = pageVisible

    fun setRenderReady(ready: Boolean) {
        renderReady = ready
    }

    fun isRenderReady(): Boolean = renderReady

    /** A media seat asks the room to play [uid]'s stream into [rect]. */
    fun startPlay(uid: String?, sn: String?, pullUrl: String?, encode: String?, usign: String?, rect: Rect, renderId: Int, muteAudio: Boolean) {
        proomLayoutListener?.onPlayStream(uid, sn, pullUrl, encode, usign, rect, renderId, muteAudio)
    }

    /** The top contributors of a seat were tapped: the room hears it as a click on their user. */
    fun onContributorClick(author: AuchorBean) {
        proomLayoutListener?.onUserClick(ProomUser().apply { user = author; uid = author.uid }, 1)
    }

    /** The anchor list of the layout (when it has one) hears who speaks and the page's calls. */
    var anchorListListener: DyAnchorListListener? = null

    fun anchorListListener(): DyAnchorListListener? = anchorListListener

    /** The anchor list view's listener, under the room's name for it: speaking and page calls reach it. */
    fun setAnchorListListener(listener: com.bralefen.proom.PRoomAnchorListListener?) {
        anchorListListener = listener?.let {
            object : DyAnchorListListener {
                override fun onAnchorSpeaking(uid: String, speaking: Boolean) = it.onSpeakChanged(uid, speaking)

                override fun callMethod(context: android.content.Context, method: String?, params: org.json.JSONObject) =
                    it.onCallMethod(context, method, params)
            }
        }
    }

    /** The room's listener of the layout's users. */
    fun layoutListener(): ProomLayoutListener? = proomLayoutListener

    /** Whether [seat]'s view is on screen. */
    fun isSeatVisible(seat: String): Boolean = seatRenders[seat]?.getView()?.isShown == true

    /** Forgets the shown layout: its views, seats and rects. */
    fun clear() {
        views.values.forEach { it.destroy() }
        views.clear()
        seatRenders.clear()
        seatUsers.clear()
        seatRects.clear()
        seatTargetRects.clear()
        renderRects.clear()
        mediaRenderViews.clear()
        uidSeats.clear()
        cameraSeats.clear()
    }

    /** The layout's page is gone: as [clear], and its listeners are dropped. */
    fun destroy() {
        clear()
        viewListener = null
        anchorListListener = null
        renderRectListener = null
        clearSelectedUser()
    }
}
