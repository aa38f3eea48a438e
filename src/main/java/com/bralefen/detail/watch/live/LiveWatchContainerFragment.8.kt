package com.bralefen.detail.watch.live

import android.graphics.Rect
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.chat.ChatStream
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.PeekFragment
import com.bralefen.detail.watch.WatchFragmentListener
import com.bralefen.detail.watch.live.biz.ChatSyncObserver
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.detail.watch.live.biz.RNLayoutViewModelStoreOwner
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveBottomTouchContainer
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveVideoScaleGestureState
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.dy.event.DyProomLayoutEvent
import com.bralefen.detail.watch.live.biz.dy.listener.DySettingHolder
import com.bralefen.detail.watch.live.biz.follow.FollowManagerHolder
import com.bralefen.detail.watch.live.biz.gift.big.DyGiftHolder
import com.bralefen.detail.watch.live.biz.h5.dy.DyViewHolder
import com.bralefen.detail.watch.live.biz.h5.dy.ViewActionHolder
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragment
import com.bralefen.detail.watch.live.biz.privacy.LivePrivacyFragment
import com.bralefen.detail.watch.live.biz.protocol.LiveBizContainer
import com.bralefen.detail.watch.live.core.OnWidgetExtInfoChanged
import com.bralefen.detail.watch.live.core.PKEffectController
import com.bralefen.detail.watch.live.core.SeatRectProvider
import com.bralefen.detail.watch.live.core.WatchRenderInfo
import com.bralefen.detail.watch.live.core.WatchRenderInfoHolder
import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.dyview.DyViewFragment
import com.bralefen.detail.watch.live.dyview.event.DyViewEvent
import com.bralefen.detail.watch.live.event.LoginEvent
import com.bralefen.detail.watch.live.event.WatchContainerEvent
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.stream.LiveStreamDispatcher
import com.bralefen.detail.watch.live.sync.RoomSync
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.sync.SyncKeyManager
import com.bralefen.detail.watch.live.syncbiz.DyLiveLayout
import com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.video.PRoomBackgroundDispatcher
import com.bralefen.detail.watch.live.video.VideoBackGroundDispatcher
import com.bralefen.detail.watch.live.watchstate.finish.LiveFinishFragment
import com.bralefen.dylayout.utils.isDyExtends
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.finish.fragment.LeaveSaveFragment
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.proom.link.RoomAudioSpectrumSession
import com.bralefen.tcr.GetTcrEventListener
import com.bralefen.utils.replaceFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import org.json.JSONObject

/**
 * Hosts one live room page. It wires the video, dy, biz and touch layers together and forwards
 * their events to the view model and to the paging listener.
 */
class LiveWatchContainerFragment : BaseFragment(), WatchFragmentListener, PeekFragment,
    LiveVideoFragment.Listener, HasDefaultViewModelProviderFactory, LiveBottomTouchContainer,
    LiveFeedContainer, LivePreBizFragment.Listener, LiveVideoInfoHolder, SyncDataFlowHolder,
    DyViewFragment.Listener, WatchRenderInfoHolder, OnWidgetExtInfoChanged, ChatSyncObserver,
    DyViewHolder, ViewActionHolder, GetLinkRoomHolder, LiveBizFragment.Listener,
    FollowManagerHolder, DyContentHeightDispatcher, LiveBizContainer, LiveFinishFragment.Listener,
    MultiLinkMicFragment.OnWidgetChangeListener, CaptionFragment.OnFragmentInteractionListener,
    H5CommentGameListener, GetTcrEventListener,
    LiveBizFragment.ClearScreenListener, LeaveSaveFragment.FinishListener,
    ScreenLandLisenter, LivePrivacyFragment.Listener, DyGiftHolder, DySettingHolder,
    GetRenderAreaHolder, RenderAreaHolder, SeatRectProvider,
    PKEffectController, RNLayoutViewModelStoreOwner{
    /**
     * Sets up video, dy, biz and touch layers in that order.
     */
    private fun setupWatchUi() {
        initVideoLayer()
        initDyLayer()
        initBizLayer()
        initTouchLayer()
    }

    private fun handleGoBackPre() {
        // Every backToPreState emission removes whatever child currently sits in the iB container.
        repeatOnResumed(Lifecycle.State.CREATED) {
            viewModel.backToPreState.collect {
                removeChildFragment()
            }
        }
    }

    private fun removeChildFragment() {
        val container = R.id.iB
        val manager = childFragmentManager
        // A no-op when the iB container holds no fragment.
        manager.findFragmentById(container)?.let { fragment ->
            manager.beginTransaction().r(fragment).l()
        }
    }

    /**
     * Callbacks to the host that pages between rooms. Position arguments identify the page the
     * event belongs to.
     */
    interface Listener {
        fun getAnchorId(): String?
        fun getAuthorId2(): String?
        fun getCurrentPosition(): Int
        fun onPageSelected(position: Int)
        fun onPageClosed(position: Int)
        fun onPageShown(position: Int)
        fun setSwipeDisabled(disable: Boolean)
        fun setTouchDisabled(disable: Boolean)
        fun getPositionFlow(): StateFlow<Int>
        fun onFeedChanged(position: Int, feed: LiveFeed)
        fun onMicStateChanged(onMic: Boolean)
        fun dispatchFromAction(fromAction: String)
        fun onWatchReady(
            liveWatch: LiveWatch,
            mediaInfos: List<WatchRenderInfo>,
            proomId: String,
            avatar: String,
            nickName: String,
            lastEnterTime: Long,
            position: Int
        )

        fun getAnchorName(): String?
        fun getAnchorAvatar(): String?
        fun onCommonEvent(
            position: Int,
            commonEventData: LiveRoomCommonEventData?,
            duration: Long
        )

        fun onClearScreen()
    }

    private var dyViewFragment: DyViewFragment? = null

    private lateinit var videoBackGroundDispatcher: VideoBackGroundDispatcher
    private lateinit var proomBackGroundDispatcher: PRoomBackgroundDispatcher
    private var coroutineScope: CoroutineScope? = null
    private var roomSync: RoomSync? = null
    private var isPaused = false
    /**
     * Latch for onActiveChanged. Once true, further activations are no-ops.
     */
    private var containerActivated = false
    private var isViewCreated = false
    private var lastEnterTime = 0L
    private val containerId = R.id.Mz
    /**
     * Read once when the fragment is constructed. Changing the preference later has no effect on
     * this instance.
     */
    private val hostInLogEnabled = PreferenceManagerLite.getBoolean("hostin_log", false)
    private val streamDispatcher: LiveStreamDispatcher
    private var renderAreaHolder: RenderAreaHolder
    private val liveLayoutState: MutableStateFlow<SealedLiveLayoutState>

    private fun LifecycleCoroutineScope.handleLiveClose(): Job =
        launch {
            repeatOnResumed(Lifecycle.State.CREATED) {
                // Only removal events that report closing close the page. Other removal events are
                // ignored.
                viewModel.removal.collect { event ->
                    if (event.isClosing()) {
                        listener?.onPageClosed(position)
                    }
                }
            }
        }

    private fun replaceLoadingFinish(
        tag: String,
        newInstance: () -> Fragment
    ) {
        "replaceLoadingFinish() called with: tag = $tag"
        // Swaps the loading or finish fragment inside the BA container under the given tag.
        replaceFragment(childFragmentManager, R.id.BA, tag, newInstance)
    }

    override fun setProomPaused() {
        // Only marks a pending state in the view model. Nothing is paused directly here.
        viewModel.setHasPending(true)
    }

    override fun getListenerTitle(): String? {
        val ret = listener?.getAnchorId()
        return ret
    }

    override fun onMediaPositionChanged(
        uid: String?,
        pos: Int,
        rect: Rect,
        mediaViewPos: Int,
        full: Boolean
    ) {
        viewModel.emitViewEvent(DyViewEvent.UpdateRenderRectEvent(uid, pos, rect, mediaViewPos, full))
    }

    override fun getListenerSubtitle(): String? {
        val ret = listener?.getAuthorId2()
        return ret
    }

    override fun exitProom() {
        leaveRoom(false, "", "", false)
    }

    override fun onPositionChanged() {
        listener?.onPageClosed(position)
    }

    override fun getSyncKeyManager(): SyncKeyManager {
        // Throws if roomSync is still null. Callers must not ask for the key manager before
        // roomSync has been assigned.
        return roomSync!!
    }

    override fun onSeatUpdated(
        seat: String,
        video: Int,
        zoomable: Boolean,
        bigger: Boolean,
        cloudGame: String,
        disableClickOnMic: Boolean
    ) {
        viewModel.emitViewEvent(DyViewEvent.UpdateSeatVideoEvent(seat, video, zoomable, bigger, cloudGame, disableClickOnMic))
    }

    override fun getLoginEvents(): MutableSharedFlow<LoginEvent> = viewModel.getLoginEventsPublic()

    override fun invokeNomalDataByH5(method: String?, params: JSONObject) {
        // Guards the launch, so nothing is started for a fragment that is not attached.
        if (!isAdded) return
        lifecycleScope.launch {
            invokeNormalDataByH5Block(params, method)
        }
    }

    override fun onSeatMuteControlClick(linkControl: LinkControlBean) {
        viewModel.onSeatMuteControlClick(linkControl)
    }

    override fun getFeedSn(): String? {
        val ret = getLiveFeed()?.sn
        return ret
    }

    override fun updatePermission(pRoomPermission: PRoomPermission) {
        // The permission is stored in the view model before it is sent, so the stored value
        // already matches what goes out.
        viewModel.setPermission(pRoomPermission)
        viewModel.sendProomPermission(pRoomPermission)
    }

    override fun getRenderInfoFlow(): StateFlow<@JvmSuppressWildcards List<WatchRenderInfo>> = watchRenderInfos()
    override fun getProomLayoutFlow(): SharedFlow<DyProomLayoutEvent?> {
        return viewModel.getProomLayoutEventsPublic()
    }

    override fun onScreenLandChanged(isLand: Boolean) {
        viewModel.setLandscape(isLand)
    }

    override fun onWidgetAction(fromAction: String) {
        listener?.dispatchFromAction(fromAction)
    }

    override fun onTouchContainerReset() {
        findBottomTouchContainer()?.onTouchContainerReset()
    }

    override fun setVideoBackground(dyBackground: DyBackground) {
        videoBackGroundDispatcher.setBackground(dyBackground)
    }

    override fun onPlayVideo(puser: ProomUser?, rect: Rect) {
        viewModel.onPlayVideo(puser, rect)
    }

    /**
     * Written by onProomLinkingStateChanged and handed out as the rendered state, so readers see
     * the linking flag.
     */
    private val booleanStateFlow: MutableStateFlow<Boolean>

    override fun getRenderedState(): MutableStateFlow<Boolean> {
        return booleanStateFlow
    }
    override fun onTouchContainerStop() {
        findBottomTouchContainer()?.onTouchContainerStop()
    }

    override fun selectAuthor(authorUid: String, select: Boolean) {
        viewModel.onSelectProomUser(authorUid, select)
    }

    override fun updateProomUsers(proomUsers: ProomUsers?) {
        viewModel.onSyncProomUsers(proomUsers)
        // Users with a null or empty userId are dropped, so the ?: "" fallback below never
        // produces an empty id. A null proomUsers gives null uids and skips the follow lookup.
        val uids = proomUsers?.users?.filter { user ->
            user.userId?.isEmpty()?.not() == true
        }?.map { user -> user.userId ?: "" }

        // No follow request is made when no user has an id.
        if (uids?.isNotEmpty() == true) {
            followManagerImpl.getFollowStaffList(uids) {
                // The follow-list callback only closes the page outside a proom. In a proom the
                // result is ignored here.
                if (isProom()) return@getFollowStaffList
                listener?.onPageClosed(position)
            }
        }
    }

    override fun onRequestClose() {
        // Close requests are ignored in a proom and forwarded to the listener otherwise.
        if (isProom()) return
        listener?.onPageClosed(position)
    }

    override fun onProomLinkingStateChanged(isLinking: Boolean) {
        // The new linking state is emitted into booleanStateFlow first, and the listener is told
        // second. Both run in lifecycleScope, so they are dropped if the view lifecycle is already
        // destroyed.
        lifecycleScope.launch {
            booleanStateFlow.emit(isLinking)
            listener?.onMicStateChanged(isLinking)
        }
    }
    override fun getAudioSpectrumSession(): RoomAudioSpectrumSession? {
        // Null unless the fragment in the Jz container is a LiveBizFragment.
        return childFragmentManager.findFragmentById(R.id.Jz).let {
            (it as? LiveBizFragment)?.getAudioSpectrumSession()
        }
    }

    override fun setProomBackground(imgUrl: String?, fromSetting: Boolean) {
        // A null url becomes an empty string, so the dispatcher always receives an
        // ImageBackground.
        proomBackGroundDispatcher
            .setPreviewBackground(DyBackground.ImageBackground(imgUrl ?: "", false, false))
    }
    override fun getListenerAvatar(): String? {
        val ret = listener?.getAnchorAvatar()
        return ret
    }

    override fun onActiveChanged(active: Boolean) {
        // Runs only on the first activation. containerActivated is never cleared here, so
        // onRoomActive and the touch container's activation fire at most once per fragment
        // instance, and later false/true toggles are ignored.
        if (!active || containerActivated) return
        containerActivated = true
        FinderEventsManager.onRoomActive()
        findBottomTouchContainer()?.onActiveChanged(true)
    }

    override fun getWatchContainerEvents(): SharedFlow<WatchContainerEvent> {
        return viewModel.getContainerEventsPublic()
    }

    override fun getListenerName(): String? {
        val ret = listener?.getAnchorName()
        return ret
    }

    override fun onScaleStateChanged(state: LiveVideoScaleGestureState) {
        findLiveVideoFragment()?.setScaleGestureState(state)
        findBottomTouchContainer()?.onScaleStateChanged(state)
    }

    override fun isRenderingUid(uid: String?): Boolean {
        // False when uid is null, when there is no dyViewFragment, or when the seat is not
        // visible.
        return uid?.let { id ->
            dyViewFragment?.isSeatVisible(id)
        } == true
    }

    override fun dispatchChatStream(chatStream: ChatStream) {
        streamDispatcher.setChatStream(chatStream)
    }

    /**
     * Null when uid is null or dyViewFragment is not set.
     */
    override fun getRenderRect(uid: String?): Rect? {
        return uid?.let { id ->
            dyViewFragment?.getSeatRect(id)
        }
    }

    override fun onLiveLayoutChanged(params: JSONObject) {
        // Params that are dy extensions are skipped. Any other params replace the whole layout
        // state with a new DyLiveLayout instead of merging into it.
        if (params.isDyExtends()) return
        liveLayoutState.update { DyLiveLayout(params) }
    }
}
