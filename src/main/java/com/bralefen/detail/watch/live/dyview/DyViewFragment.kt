/*
 * Hosts a server-driven room layout inside a two-layer FrameLayout and renders it through one
 * DyManager. It finds its collaborators (host listener, live feed, follow, sync and link-room
 * holders) by walking up parent fragments to the activity, and reports backgrounds, clicks, media
 * rects, heights and party-room events back through Listener. applyLiveLayout resets the old
 * layout, parses the new one, then defers rendering to a coroutine that runs after the container's
 * next layout pass. That coroutine then keeps the layout's sync keys in step with the changing
 * link, multi-link and game ids. A layout generation counter and the cancellable layoutJob let a
 * newer layout, a reset or view destruction abandon a pending render, while connectAudioSpectrum
 * re-subscribes whenever the listener's spectrum session changes and tells it whether the layout
 * declares an audio wave.
 */
package com.bralefen.detail.watch.live.dyview

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.view.ScrollController
import com.bralefen.detail.watch.live.filterByLiveId
import com.bralefen.detail.watch.live.AudioWaveRoomSessionOwner
import com.bralefen.detail.watch.live.AudioWaveRoomSessionSnapshot
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.follow.FollowManager
import com.bralefen.detail.watch.live.biz.follow.FollowManagerHolder
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.dyview.component.DyProomLinkManager
import com.bralefen.detail.watch.live.dyview.component.DyRootRectInWindow
import com.bralefen.detail.watch.live.dyview.guide.DyTipsGuideManager
import com.bralefen.detail.watch.live.event.LoginEvent
import com.bralefen.detail.watch.live.proom.proomLinkIdState
import com.bralefen.detail.watch.live.proom.gameIdState
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.sync.SyncKeyManager
import com.bralefen.detail.watch.live.syncbiz.DyLiveLayout
import com.bralefen.detail.watch.live.syncbiz.NO_LAYOUT
import com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkModeEntity
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkRoomHolder
import com.bralefen.dylayout.AudioWaveDiagnostics
import com.bralefen.dylayout.AudioWaveLayoutCapability
import com.bralefen.dylayout.AudioWaveLayoutProcessor
import com.bralefen.dylayout.DyDataCenter
import com.bralefen.dylayout.DyDataListener
import com.bralefen.dylayout.DyManager
import com.bralefen.dylayout.DyParser
import com.bralefen.dylayout.render.DyMediaRenderView
import com.bralefen.dylayout.virtual.DyViewListener
import com.bralefen.dylayout.virtual.views.DyBaseView
import com.bralefen.dylayout.virtual.views.DyMediaView
import com.bralefen.dylayout.virtual.views.DyRootView
import com.bralefen.dylayout.virtual.views.DyView
import com.bralefen.immerse.getTopInset
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.proom.ProomLayoutListener
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.proom.link.RoomAudioSpectrumSession
import com.bralefen.proom.manager.TencentCloudGameManager
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.rtc.spectrum.SpectrumSubscription
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.awaitLayout
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Must be created through newInstance, because viewArgs reads its DyViewArgs from the arguments
 * bundle and throws when the bundle entry is missing.
 */
class DyViewFragment : Fragment() {
    /**
     * Implemented by whichever ancestor fragment or activity findCaller reaches first; when none
     * implements it, every forwarding call in this fragment is skipped.
     */
    interface Listener : DyUiControl, ProomLayoutListener {
        val audioSpectrumSession: RoomAudioSpectrumSession?

        fun isInteractionBlocked(): Boolean

        /**
         * Read only by showTipsGuide, where it and canShowGuide are passed to the guide manager;
         * with no listener both count as false.
         */
        fun isLiveLinkActive(): Boolean

        fun canShowGuide(): Boolean

        /**
         * Called once per rendered layout, after dyManager.render, with the rect computed from the
         * new root view.
         */
        fun onWindowRectChanged(rect: DyRootRectInWindow)

        /**
         * Receives the data center's media rect changes unchanged through dataListener.
         */
        fun onMediaPositionChanged(uid: String?, pos: Int, rect: Rect, mediaViewPos: Int, full: Boolean)

        fun onSeatUpdated(
            seat: String,
            video: Int,
            zoomable: Boolean,
            bigger: Boolean,
            cloudGame: String,
            disableClickOnMic: Boolean
        )

        /**
         * Receives image, gradient and cleared backgrounds from the component tree, and
         * NO_BACKGROUND again in onDestroy so the host drops the last one.
         */
        fun onBackgroundChanged(dyBackground: DyBackground)

        /**
         * Called from showTipsGuide after the guide was offered; it is not called when interaction
         * is blocked.
         */
        fun onLayoutApplied()

        /**
         * Video backgrounds use this separate callback instead of onBackgroundChanged.
         */
        fun onVideoBackground(dyBackground: DyBackground)

        /**
         * Collected by observeLogin through LoginEventCollector.
         */
        val loginEvents: MutableSharedFlow<LoginEvent>

        fun onRenderInfoChanged(renderInfo: List<WatchRenderInfo>)

        /**
         * Gets the id of the component the user clicked.
         */
        fun onViewClicked(id: String)

        /**
         * Read once in onViewCreated and applied through updatePermission; a null value leaves the
         * view controller unchanged.
         */
        val permission: PRoomPermission?

        val scrollStateFlow: StateFlow<Int>?
    }

    /**
     * Used only by updateDyLayout for partial updates; full layouts are parsed by dyManager.
     */
    private val parser = DyParser()
    /**
     * The !! makes a fragment without its args bundle fail on first access; BundleCompat gives the
     * typed lookup across API levels.
     */
    val viewArgs: DyViewArgs by lazy {
        BundleCompat.getParcelable(requireArguments(), KEY_ARGS, DyViewArgs::class.java)!!
    }

    /**
     * Resolved on first use and cached, including a null result, so the first read has to happen
     * while the fragment is attached to its host.
     */
    val listener: Listener? by lazy {
        findCaller<Listener>()
    }
    /**
     * Throws on first use when no ancestor provides a LiveFeedContainer; used by showTipsGuide and
     * for the public-room value in the layout job.
     */
    private val liveFeed: LiveFeed by lazy {
        findCaller<LiveFeedContainer>()?.getLiveFeed()!!
    }
    /**
     * Null leaves follow checking and follow-change observation doing nothing.
     */
    private val followManager: FollowManager? by lazy {
        findCaller<FollowManagerHolder>()?.followManager
    }

    private val syncDataFlowHolder: SyncDataFlowHolder? by lazy {
        findCaller<SyncDataFlowHolder>()
    }
    private val syncKeyManager: SyncKeyManager? by lazy {
        syncDataFlowHolder?.syncKeyManager
    }
    /**
     * Without a holder this is an empty flow that never changes, so the id flows built on it in
     * applyLiveLayout still run.
     */
    internal val syncStateFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>> by lazy {
        syncDataFlowHolder?.syncDataFlow ?: MutableStateFlow(emptyMap())
    }
    /**
     * Lazy, so onDestroy creates it if no guide was ever shown.
     */
    internal val tipsGuideManager by lazy {
        DyTipsGuideManager(dyManager)
    }
    /**
     * Created with the fragment and configured in onCreate; view, stream and data work all go
     * through it.
     */
    internal val dyManager = DyManager()
    private val proomLinkManager by lazy {
        DyProomLinkManager(dyManager)
    }
    /**
     * Re-read from the view controller on each access rather than cached.
     */
    internal val dataCenter: DyDataCenter
        get() = dyManager.viewController().getDataCenter()

    /**
     * Its linkRoomId supplies the link id in the layout job; without a holder that id stays an
     * empty string.
     */
    internal val linkRoomHolder: LinkRoomHolder? by lazy {
        findCaller<GetLinkRoomHolder>()?.getLinkRoomHolder()
    }

    private val audioWaveDiagnostics = AudioWaveDiagnostics("fragment")
    /**
     * Registered recursively on the parent's child fragment manager, so any sibling or nested
     * fragment reaching started calls connectAudioSpectrum again, which picks up a session the
     * listener exposes later.
     */
    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentStarted(fm: FragmentManager, fragment: Fragment) {
            connectAudioSpectrum()
        }
    }

    /**
     * Paired with audioSpectrumSession; cancelled whenever the session changes or the view is
     * destroyed.
     */
    private var spectrumSubscription: SpectrumSubscription? = null
    /**
     * The session last subscribed to; connectAudioSpectrum compares the listener's current session
     * against it with != to decide whether to re-subscribe.
     */
    private var audioSpectrumSession: RoomAudioSpectrumSession? = null
    /**
     * True only while the current parsed layout still contains an audio wave; pushed to the
     * session on every connectAudioSpectrum call.
     */
    private var audioWaveDeclared = false
    private var visibleState = MutableStateFlow(false)
    /**
     * The root of the currently rendered layout; read by updateDyLayout, findChildView and
     * recalculateSize, and cleared by resetLayout and onDestroyView.
     */
    private var rootView: DyRootView? = null
    /**
     * The last layout requested through applyLiveLayout, kept even when that layout never
     * rendered.
     */
    internal var liveLayoutState: SealedLiveLayoutState? = null
        private set
    /**
     * Token of the audio-wave snapshot the current layout was prepared with.
     */
    internal var snapshotLiveId: String? = null
        private set
    /**
     * Incremented by resetLayout and onDestroyView; a layout job captures the value when it starts
     * and gives up after awaitLayout if it no longer matches.
     */
    private var layoutGeneration = 0L
    private var layoutJob: Job? = null
    private var layoutPending = false

    /**
     * Uses requireView, so it throws outside the view's lifetime.
     */
    val containerLayout: FrameLayout
        get() = requireView().findViewById(R.id.dy_container)


    /**
     * Turns the component tree's callbacks into DyBackground values and click ids for the
     * listener; image backgrounds always pass true as their third argument.
     */
    private val viewListener = object :
            DyViewListener {
        override fun onSetImageBackground(src: String, force: Boolean) {
            listener?.onBackgroundChanged(DyBackground.ImageBackground(src, force, true))
        }

        override fun onClearBackground() {
            listener?.onBackgroundChanged(DyBackground.NO_BACKGROUND)
        }

        override fun onSetVideoBackground(src: String, mode: Int, loop: Boolean, mute: Int, force: Boolean) {
            listener?.onVideoBackground(DyBackground.VideoBackground(src, mode, loop, mute, force))
        }

        override fun onSetGradientBackground(colors: IntArray, points: FloatArray) {
            listener?.onBackgroundChanged(DyBackground.GradientBackground(colors, points))
        }

        // Ignored here; frame rates reach the listener through proomLayoutListener.onStreamFps
        // instead.
        override fun onStreamInfo(
            uid: String,
            streamBean: FpsInfo?
        ) {
        }

        override fun onClickView(id: String) {
            listener?.onViewClicked(id)
        }


    }

    /**
     * 170 dp in pixels, used by availableHeight when the server gives no usable minimum; needs a
     * context on first use.
     */
    private val defaultDanmuHeight by lazy {
        DisplayUtils.dip2px(requireContext(), 170f)
    }

    /** The sync keys this observable reads for the room's current ids: none while its id is unknown. */
    private fun SyncObservable.keysOf(ids: DynamicSyncIds): List<SyncKey.KeyOfSyncKey> {
        // The finder is given the fixed ids from viewArgs and the current dynamic ids, and returns
        // the one selected by idName, so the produced key changes whenever that dynamic id
        // changes.
        val id = SyncIdValueFinder(
            viewArgs.liveId, viewArgs.authorId, ids.linkId, viewArgs.proomId, ids.gameId, ids.multiLinkId, ""
        ).findValue(idName)
        return if (id.isEmpty()) emptyList() else listOf(SyncKey.KeyOfSyncKey(key, id))
    }

    /** The selected user of the party room's link is let go. */
    fun releaseProomLink() {
        proomLinkManager.reset()
    }

    /** The room went to its mini layout: the layout's streams and audio wave stop. */
    fun stopRendering() {
        // Only the frame scheduler's room flag is turned off here; the layout's views stay in
        // place.
        dyManager.streamManager().release()
        dyManager.viewController().frameScheduler().isRoomEnabled = false
    }

    fun setAuthorSelected(authorUid: String, select: Boolean) {
        proomLinkManager.selectUser(authorUid, select)
    }

    /**
     * The ids that can change while one layout is shown; the layout job starts from three empty
     * strings until the flows emit.
     */
    data class DynamicSyncIds(
        val linkId: String,
        val multiLinkId: String,
        val gameId: String
    )

    companion object {
        private const val KEY_ARGS = "key_args"

        /**
         * The only place that stores KEY_ARGS, which viewArgs later reads.
         */
        fun newInstance(dyViewArgs: DyViewArgs) = DyViewFragment().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_ARGS, dyViewArgs)
            }
        }

        /**
         * proomId defaults to an empty string for layouts that are not party rooms.
         */
        @Parcelize
        data class DyViewArgs(
            val authorId: String,
            val liveId: String,
            val isProom: Boolean = false,
            val proomId: String = ""
        ) : Parcelable
    }

    /**
     * Installed on the view controller in onCreate; most calls are forwarded to the listener, but
     * user clicks are gated and speaking events stay inside the layout.
     */
    private val proomLayoutListener = object : ProomLayoutListener {
        // A null user is ignored, a logged-out user is sent to login instead, and a user whose
        // clicks the data center disables (a null id is checked as "") is dropped; only the
        // remaining clicks reach the listener.
        override fun onUserClick(puser: ProomUser?, type: Int) {
            puser ?: return
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(activity)
                return
            }
            val isDisabelClick = dataCenter.isClickDisabled(puser.getUserId() ?: "")
            StringBuilder().append("isDisabelClick:").append(isDisabelClick)
            if (isDisabelClick) return
            listener?.onUserClick(puser, type)
        }

        override fun onUserRect(puser: ProomUser?, rect: Rect) {
            listener?.onUserRect(puser, rect)
        }

        override fun int2user(uid: String, userIcon: String?) {
            listener?.int2user(uid, userIcon)
        }

        override fun onBlankClick() {
            listener?.onBlankClick()
        }

        override fun onSeatRole(seat: String, asHost: Boolean, asGuest: Boolean) {
            listener?.onSeatRole(seat, asHost, asGuest)
        }

        override fun onLinkControl(linkControl: LinkControlBean) {
            listener?.onLinkControl(linkControl)
        }

        override fun onStopStream(uid: String) {
            listener?.onStopStream(uid)
        }
        override fun onStreamFps(uid: String?, streamBean: FpsInfo?) {
            listener?.onStreamFps(uid, streamBean)
        }

        override fun onPlayStream(uid: String?, sn: String?, pullUrl: String?, encode: String?, usign: String?, rect: Rect, viewPos: Int, muteAudio: Boolean) {
            listener?.onPlayStream(uid, sn, pullUrl, encode, usign, rect, viewPos, muteAudio)
        }

        // With no listener both mode checks answer false.
        override fun isHostMode(): Boolean {
            return listener?.isHostMode() == true
        }

        override fun isGuestMode(): Boolean {
            return listener?.isGuestMode() == true
        }

        // Goes to the anchor list listener rather than the host; a null or empty uid is dropped.
        override fun onSpeaking(uid: String?, speak: Boolean) {
            val anchorListener = dyManager.viewController().anchorListListener()
            if (!uid.isNullOrEmpty() && anchorListener != null) {
                anchorListener.onAnchorSpeaking(uid, speak)
            }
        }
    }

    /**
     * Does nothing while the listener reports interaction blocked; otherwise offers the guide for
     * this live id and then tells the listener the layout was applied.
     */
    internal fun showTipsGuide(){
        if(listener?.isInteractionBlocked() == true) return
        tipsGuideManager.showGuide(viewArgs.liveId, liveFeed, listener?.isLiveLinkActive() == true, listener?.canShowGuide() == true)
        listener?.onLayoutApplied()
    }

    /**
     * A null permission is ignored, so this cannot clear a permission already set.
     */
    fun updatePermission(permission: PRoomPermission?) {
        if(permission == null) return
        dyManager.viewController().setPermission(permission)
    }

    /**
     * Of the data callbacks only media rect changes are forwarded; key and camera rect changes are
     * ignored.
     */
    private val dataListener: DyDataListener = object : DyDataListener {
        override fun onKeyRemoved(key: String, removeSyncKey: Boolean) {

        }

        override fun onKeysUpdated(keys: HashMap<String, String>) {

        }

        override fun onCameraRectChanged(
            uid: String?,
            pos: Int,
            camera: Int,
            rect: Rect,
            mediaViewPos: Int,
            full: Boolean
        ) {

        }

        override fun onMediaRectChanged(
            uid: String?,
            pos: Int,
            rect: Rect,
            mediaViewPos: Int,
            full: Boolean
        ) {
            listener?.onMediaPositionChanged(uid, pos, rect, mediaViewPos, full)
        }

    }

    /**
     * The boolean tells the data center whether a user list is present: true with the users, false
     * with null.
     */
    fun updateProomUsers(proomUsers: ProomUsers?) {
        if(proomUsers != null){
            dataCenter.setProomUsers(true, proomUsers)
        }else{
            dataCenter.setProomUsers(false, null)
        }
    }

    /**
     * A uid without a seat counts as visible.
     */
    fun isSeatVisible(uid: String) : Boolean {
        val seat = dataCenter.seatOf(uid) ?: return true
        return dyManager.viewController().isSeatVisible(seat)
    }

    /**
     * Null when the uid has no seat or the seat has no render view.
     */
    fun getSeatRect(uid: String) : Rect?{
        val seat = dataCenter.seatOf(uid) ?: return null
        return dyManager.viewController().seatRenderView(seat)?.getSeatRect()
    }

    /**
     * Only alpha changes, so the hidden view stays laid out; the view starts at alpha 0, so the
     * host must call this to show it.
     */
    fun setViewVisible(show: Boolean) {
        requireView().alpha = if (show) 1f else 0f
    }

    /**
     * The !! means the fragment must be added into a container; the media layer is added first so
     * it draws beneath the component layer.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = container!!.context
        return FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            addView(
                FrameLayout(container.context).apply {
                    id = R.id.dy_media_container
                },
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            addView(
                FrameLayout(container.context).apply {
                    id = R.id.dy_container
                },
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            alpha = 0f
        }
    }

    /**
     * Configures the manager before any view exists, so it is ready when onViewCreated binds the
     * containers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dyManager.viewController().setProomLayoutListener(proomLayoutListener)
        dyManager.init(
            viewArgs.authorId,
            viewArgs.liveId,
            viewArgs.isProom,
            viewArgs.proomId
        )

        dyManager.setViewListener(viewListener)
        dyManager.setDataListener(dataListener)
    }

    fun refreshStreams() {
        dyManager.streamManager().refresh()
    }

    fun resetProomLink() {
        proomLinkManager.reset()
    }

    /**
     * Parses the H5 params on the caller's context, resolving component ids through findChildView,
     * then renders on the main thread only if the fragment is still added; the reply is always an
     * empty JSONObject.
     */
    suspend fun updateDyLayout(params: JSONObject): JSONObject {
        StringBuilder().append("updateDyLayout:").append(params)
        val result = parser.parseH5(params) { id ->
            val rootView = rootView
            val componentView = rootView?.findChildView(id)
            StringBuilder().append("getChildView with id:").append(id).append(",result:").append(componentView)
            componentView
        }
        withContext(Dispatchers.Main) {
            if (isAdded) result.renderDyLayout(this@DyViewFragment)
        }
        return JSONObject()
    }

    /**
     * Depth-first search where a view matches itself first, then its children in order, and a
     * DyRootView also searches the current root's background view; the first match wins.
     */
    fun DyBaseView.findChildView(id: String): DyBaseView? {
        if (this.id == id) {
            return this
        }
        val children =
            (this as? DyView)?.children ?: emptyList()
        val bgParent = if (this is DyRootView) {
            listOfNotNull(this@DyViewFragment.rootView?.getBgView())
        } else {
            emptyList()
        }
        children.plus(bgParent).forEach {
            val result = it.findChildView(id)
            if (result != null) {
                return result
            }
        }
        return null
    }

    fun getSeatPosition(seat: String): Int? {
        return dataCenter.positionOf(seat)
    }

    /**
     * Dropped when the fragment has no context or the layout has no anchor list listener.
     */
    fun dispatchMethod(method: String?, params: JSONObject) {
        val context = context ?: return
        dyManager.viewController().anchorListListener()?.callMethod(context, method, params)
    }

    /**
     * A null array is ignored; for each speaker with a non-empty uid, volume above 0 means
     * speaking, e.g. 35 turns speaking on and 0 turns it off, and that flag goes to the anchor
     * list listener, the layout listener and the speaker's seat view if the uid has a seat.
     */
    fun onAudioVolumeIndication(speakers: Array<IMineRtcListener.AudioVolumeInfo>?, totalVolume: Int) {
        if (speakers != null) {
            for (info in speakers) {
                if (!TextUtils.isEmpty(info.uid)) {
                    if (dyManager.viewController().anchorListListener() != null && !TextUtils.isEmpty(info.uid)) {
                        dyManager.viewController().anchorListListener()?.onAnchorSpeaking(info.uid, info.volume > 0)
                    }
                    dyManager.viewController().layoutListener()?.onSpeaking(info.uid, info.volume > 0)
                    val seat = dataCenter.seatOf(info.uid)
                    if (seat != null) {
                        dyManager.viewController().seatRenderView(seat)?.onSpeakChange(info.volume > 0)
                    }
                }
            }
        }
    }

    /**
     * Applies the data to a view before its children; toList iterates a copy of the child list.
     */
    private fun applyDataToViewTree(
        view: DyBaseView,
        data: JSONObject,
        context: Context
    ) {
        view.applyData(data, context)
        val clidren = (view as? DyView)?.children
        clidren?.toList()?.forEach {
            applyDataToViewTree(it, data, context)
        }
    }

    /**
     * Builds {"sync": {...}} from the values that exist only, e.g. three values with one missing
     * give two entries; requireContext throws once detached.
     */
    internal fun updateWithSync(dyRootView: DyRootView, syncValue: Set<SyncValue>) {
        val json = JSONObject()
        val sync = JSONObject()
        syncValue.filter { it.exists() }.forEach {
            sync.put(it.key, it.data)
        }
        json.put("sync", sync)
        StringBuilder().append("updateWidthSync: ").append(json)
        applyDataToViewTree(dyRootView, json, requireContext())
    }

    /**
     * The generation bump invalidates a running layout job even if it resumes before cancellation
     * takes effect; spectrum, controller, streams and container bindings are all released before
     * super.
     */
    override fun onDestroyView() {
        layoutGeneration += 1L
        layoutJob?.cancel()
        layoutJob = null
        liveLayoutState = null
        snapshotLiveId = null
        parentFragment?.childFragmentManager?.unregisterFragmentLifecycleCallbacks(
            fragmentLifecycleCallbacks,
        )
        spectrumSubscription?.cancel()
        spectrumSubscription = null
        audioSpectrumSession = null
        dyManager.viewController().destroy()
        dyManager.streamManager().release()
        rootView = null
        dyManager.bindContainer(null, null, null)
        super.onDestroyView()
    }

    /**
     * A missing setting gives 0; otherwise the content height is capped, e.g. screen 2400 px, top
     * inset 100 px and a default danmu area of 510 px leave 1790 px, so a content height of 2000
     * is reported as 1790.
     */
    private fun clampedContentHeight(rootView: DyRootView): Int =
        (rootView.getSettingBean()?.contentHeight ?: 0).coerceAtMost(
            availableHeight(rootView.getMinGradualLayoutHeight()),
        )

    /**
     * Order: spectrum callbacks and connection, then the containers are bound before the scroll
     * controller and permission reach the view controller, then snapshot and observer coroutines
     * start.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        parentFragment?.childFragmentManager?.registerFragmentLifecycleCallbacks(
            fragmentLifecycleCallbacks,
            true,
        )
        connectAudioSpectrum()
        dyManager.bindContainer(
            containerLayout,
            view.findViewById<FrameLayout>(R.id.dy_media_container),
            view.context
        )

        val scrollController = findCaller<ScrollController>()
        if(scrollController != null) dyManager.viewController().setScrollController(scrollController)

        updatePermission(listener?.permission)
        viewLifecycleOwner.lifecycleScope.launch {
            // filterByLiveId keeps the collector on snapshots for this fragment's live id.
            val owner = findCaller<AudioWaveRoomSessionOwner>()
            owner?.snapshotFlow?.filterByLiveId(viewArgs.liveId)
                ?.collect(ViewCreatedSnapshotCollector(this@DyViewFragment))
        }
        observeLogin()
        observeFollowChanges()
        observeScrollState()
    }

    fun removeSeatRelation(uid: String?, removeRelate: Boolean){
        dataCenter.removeRelation(uid, removeRelate)
    }

    /**
     * Reapplies the cached follow map without a new follow check.
     */
    fun refreshFollowStates() {
        val state = followManager?.followMap?.value ?: emptyMap()
        state.forEach { (uid, isFollow) -> applyFollowState(uid, isFollow) }
    }

    /**
     * Invalidates sizes, waits for the next layout pass if a view exists, then recomputes the
     * content height and reports the clamped value; nothing is reported without a current layout.
     */
    fun recalculateSize() {
        dyManager.invalidateSize()
        lifecycleScope.launch {
            view?.awaitLayout()
            val rootView = rootView
            if(rootView != null){
                rootView.getSettingBean()?.computeContentHeight()
                listener?.updateHeight(clampedContentHeight(rootView))
            }

        }
    }

    /**
     * Clears the host's background so a background set by this layout does not outlive the
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        tipsGuideManager.release()
        proomLinkManager.init()
        listener?.onBackgroundChanged(DyBackground.NO_BACKGROUND)
    }

    /**
     * Reconnecting here picks up a session that changed while the fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        connectAudioSpectrum()
        dyManager.viewController().frameScheduler().stopObservingMotion()
    }

    /**
     * Does nothing without a view; a new or vanished session cancels the old subscription and
     * turns the room off before subscribing the scheduler through SpectrumDeliverer and
     * RoomEnabledSetter, while the declared flag is pushed on every call.
     */
    private fun connectAudioSpectrum() {
        if (view == null) return
        val session = listener?.audioSpectrumSession
        audioWaveDiagnostics.logIfChanged(
            "connect",
            "listener=${listener != null} session=${session != null} declared=$audioWaveDeclared",
        )
        if (session != audioSpectrumSession) {
            spectrumSubscription?.cancel()
            dyManager.viewController().frameScheduler()
                .isRoomEnabled = false
            audioSpectrumSession = session
            val scheduler = dyManager.viewController().frameScheduler()
            spectrumSubscription = session?.subscribe(SpectrumDeliverer(scheduler), RoomEnabledSetter(scheduler))
        }
        session?.setDeclared(audioWaveDeclared)
    }

    /**
     * A media view with a non-empty uid is recorded and its subtree is not searched further; a
     * later view with the same uid replaces the earlier one.
     */
    private fun collectMediaViews(view: DyBaseView, map: MutableMap<String, DyMediaView>) {
        StringBuilder().append("view:").append(view.id).append(",class:").append(view.javaClass.simpleName)
        if (view is DyMediaView) {
            val uid = view.getUid()
            if (uid != null && uid.length > 0) {
                map[uid] = view
                return
            }
        }
        if (view is DyView) {
            for (child in view.children) {
                collectMediaViews(child, map)
            }
        }
    }

    internal fun isProom() : Boolean {
        return viewArgs.isProom
    }

    /**
     * runCatching guards viewLifecycleOwner, which throws when there is no view; the result is
     * true only while the fragment is added, has a view, and the view lifecycle is at least
     * CREATED.
     */
    private val isViewCreated: Boolean
        get() {
            if (isAdded && view != null) {
                val state = runCatching { viewLifecycleOwner.lifecycle.currentState }.getOrNull() ?: return false
                return state.isAtLeast(Lifecycle.State.CREATED)
            }
            return false
        }

    /**
     * A uid missing from the link modes keeps both video and audio on.
     */
    internal fun applyLinkModes(map: Map<String, DyMediaView>, list: Map<String, LinkModeEntity>) {
        for ((uid, view) in map) {
            val info = list[uid]
            val openVideo = info?.isVideoEnabled ?: true
            val openAudio = info?.isOpenAudio ?: true
            (view.renderView as? DyMediaRenderView)?.showVideoOrAudio(openVideo, openAudio)
        }
    }

    /**
     * The media views are collected once when the coroutine starts, so views added to the tree
     * later are not updated by this collector.
     */
    internal fun observeSetting(
        scope: CoroutineScope,
        flow: StateFlow<Map<String, LinkModeEntity>>,
        rootView: DyRootView
    ) =
        scope.launch {
            val map = mutableMapOf<String, DyMediaView>()
            collectMediaViews(rootView, map)
            flow.collect(SettingCollector(this@DyViewFragment, map))
        }

    /**
     * Screen height minus top inset minus the danmu area, which is the server minimum in dp
     * converted to pixels when above 1, else the 170 dp default; e.g. a server value of 200 at
     * density 3 takes 600 px.
     */
    private fun availableHeight(serverMinDanmuHeight: Int): Int =
        DisplayUtils.getScreenHeight() -
            getTopInset() -
            if (serverMinDanmuHeight > 1) {
                DisplayUtils.dp2px(serverMinDanmuHeight)
            } else {
                defaultDanmuHeight
            }

    /**
     * Each key becomes a SyncKey with 0L and false, collected into a set so duplicate keys
     * register once.
     */
    internal fun pushSyncKeys(keySet: List<SyncKey.KeyOfSyncKey>) {
        syncKeyManager?.registerSyncKey(keySet.map { SyncKey(it.key, it.id, 0L, false) }.toSet(), true)
    }

    private fun updateFollowUsers(uids: List<ProomUser>?) {
        val userIds = uids?.filter { !it.getUserId().isNullOrEmpty() }?.map {
            it.getUserId() ?: ""
        }
        followUsersOf(userIds)
    }

    /** Asks whether the user follows these users and shows the answer on their seats. */
    internal fun followUsersOf(userIds: List<String>?) {
        if (userIds.isNullOrEmpty()) {
            return
        }
        // The callback reapplies the whole follow map, not just the ids asked about.
        followManager?.checkFollow(userIds) {
            val state = followManager?.followMap?.value ?: emptyMap()
            state.forEach { (uid, isFollow) ->
                applyFollowState(uid, isFollow)
            }
        }
    }


    fun applyLiveLayout(liveLayout: SealedLiveLayoutState) {
        // Stored first, so it records the request even when the layout is dropped below.
        liveLayoutState = liveLayout
        when (liveLayout) {
            is DyLiveLayout -> {
                // Old views, pending job, declared flag and root are cleared before the new layout
                // is tried, so a layout that fails leaves the container empty.
                resetLayout()
                val snapshot = findAudioWaveSnapshot()
                // A party-room layout is not shown until an audio-wave snapshot for this live id
                // exists.
                if (isProom() && snapshot == null) {
                    return
                }
                snapshotLiveId = snapshot?.token
                // Captured so the deferred job can tell whether a newer layout or a view teardown
                // happened meanwhile.
                val layoutGeneration = layoutGeneration
                // Only party rooms with a snapshot are prepared; cancellation is rethrown, while
                // any other failure is logged by type and abandons the layout.
                val prepared = try {
                    if (isProom() && snapshot != null) {
                        AudioWaveLayoutProcessor.prepare(liveLayout.jsonObject, snapshot.enabled)
                    } else null
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    audioWaveDiagnostics.logIfChanged("prepare_failed", "type=${error.javaClass.simpleName}")
                    return
                }

                TencentCloudGameManager.setGameLayoutShown(false)
                val parsed = if (prepared != null) {
                    dyManager.parsePrepared(prepared)
                } else {
                    dyManager.parse(liveLayout.jsonObject)
                }
                // Declared only when parsing succeeded, the snapshot enables audio wave and the
                // prepared layout still has one; layouts that were not prepared never declare it.
                audioWaveDeclared =
                    parsed != null &&
                    snapshot?.enabled == true &&
                    prepared?.let {
                        AudioWaveLayoutCapability.hasAudioWave(it.layoutJson)
                    } == true
                audioWaveDiagnostics.logIfChanged(
                    "layout",
                    "enabled=${snapshot?.enabled} removed=${prepared?.removedCount ?: 0} " +
                        "parsed=${parsed != null} declared=$audioWaveDeclared",
                )
                // Pushes the new declared flag to the current session.
                connectAudioSpectrum()
                if (parsed != null) {
                    dataCenter.setLayoutToTop(parsed.isLayoutToTop)
                    TencentCloudGameManager.setCurrentGame(TencentCloudGameManager.getPendingGame())
                    layoutPending = false
                    listener?.updateHeight(clampedContentHeight(parsed))
                    val syncObservables = parsed.collectSyncObservables()
                    // Special layouts reach the top edge without the inset
                    val containerTopPadding = if (parsed.isSpecialLayout) 0 else getTopInset()
                    (containerLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = containerTopPadding

                    val lastInsetsTop = getTopInset()
                    StringBuilder().append("containerTopPadding:").append(containerTopPadding).append(",lastInsetsTop:").append(lastInsetsTop)

                    val rootViewInWindow = parsed
                    // Rendering waits for the container's next layout pass; afterwards it checks
                    // that the view is still valid and the generation unchanged, and for party
                    // rooms that the snapshot token is unchanged, before rendering.
                    layoutJob =
                        viewLifecycleOwner.lifecycleScope.launch {
                            containerLayout.requestLayout()
                            containerLayout.awaitLayout()

                            if (!isViewCreated || layoutGeneration != this@DyViewFragment.layoutGeneration) {
                                logMessage("DyViewFragment", "onLiveLayoutChanged skip: view invalid after awaitLayout")
                                return@launch
                            }
                            if (isProom()) {
                                val expectedLiveId = snapshot?.token
                                val currentLiveId = findAudioWaveSnapshot()?.token
                                if (expectedLiveId != currentLiveId) {
                                    logMessage("DyViewFragment", "onLiveLayoutChanged skip: view invalid after awaitLayout")
                                    return@launch
                                }
                            }

                            // 刷新布局，更新位置
                            listener?.refresh()

                            // Renders the parsed root captured when the job was launched, not the
                            // rootView field.
                            dyManager.render(rootViewInWindow)
                            val rect = DyRootRectInWindow().apply { updateLayout(rootViewInWindow) }
                            listener?.onWindowRectChanged(rect)
                            // Combines the three dynamic ids, started eagerly from all-empty
                            // values; collectLatest cancels handling of the previous id set when a
                            // new one arrives.
                            combine(
                                linkRoomHolder?.linkRoomId ?: MutableStateFlow(""),
                                proomLinkIdState(syncStateFlow, liveFeed.publicroom ?: "", this),
                                syncStateFlow.gameIdState(viewArgs.liveId, this)
                            ) { linkId, multiLinkId, gameId ->
                                DynamicSyncIds(linkId, multiLinkId, gameId)
                            }
                                .stateIn(this, SharingStarted.Eagerly, DynamicSyncIds("", "", ""))
                                .collectLatest { ids ->
                                    handleDynamicSyncIds(syncObservables.toSet(), this, rootViewInWindow, ids)
                                }
                        }
                }
                // Assigned even when parsing returned null, leaving no current root.
                rootView = parsed
            }
            // No layout only clears the container; nothing new is parsed.
            NO_LAYOUT -> {
                resetLayout()
            }
        }
    }

    /**
     * Each observer hands a collector object holding the fragment to its flow; a missing manager,
     * listener or flow means nothing is collected.
     */
    private fun observeFollowChanges() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            followManager?.followChanges?.collect(FollowChangedCollector(this@DyViewFragment))
        }
    }

    private fun observeLogin() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            listener?.loginEvents?.collect(LoginEventCollector(this@DyViewFragment))
        }
    }

    private fun observeScrollState() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            listener?.scrollStateFlow?.collect(ScrollStateCollector(this@DyViewFragment))
        }
    }

    /**
     * Only the snapshot's current value is read, and it is discarded when it belongs to another
     * live id.
     */
    private fun findAudioWaveSnapshot(): AudioWaveRoomSessionSnapshot? {
        val owner = findCaller<AudioWaveRoomSessionOwner>()
        return owner?.snapshotFlow?.value
            ?.takeIf { it.liveId == viewArgs.liveId }
    }

    /**
     * Bumps the generation and cancels the job first so no pending render reaches the cleared
     * controller; the session is told the audio wave is gone before the container is emptied.
     */
    private fun resetLayout() {
        layoutGeneration += 1L
        layoutJob?.cancel()
        layoutJob = null
        snapshotLiveId = null
        dyManager.viewController().clear()
        dyManager.viewController().frameScheduler().postRetirement()
        audioWaveDeclared = false
        audioSpectrumSession?.setDeclared(false)
        containerLayout.removeAllViews()
        rootView = null
    }

    /**
     * The data center decides the follow value to show, and the seat view is updated only when the
     * uid holds a seat.
     */
    internal fun applyFollowState(uid: String?, follow: Boolean) {
        if (uid.isNullOrEmpty()) return
        val isFollowToUse = dataCenter.updateFollow(uid, follow)
        val dotId = dataCenter.seatOf(uid)
        if (dotId != null) {
            dyManager.viewController().seatRenderView(dotId)
                ?.setFollow(isFollowToUse)
        }
    }
}

// Walks up the parent fragments looking for a T, then falls back to the activity.
private inline fun <reified T> Fragment.findCaller(): T? {
    // Stops at the nearest ancestor of type T, so it shadows any farther one; the activity is
    // consulted only when no ancestor matches, and a detached fragment gives null.
    var parent = parentFragment
    while (parent != null && parent !is T) {
        parent = parent.parentFragment
    }
    return parent as? T ?: activity as? T
}
