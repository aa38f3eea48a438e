package com.bralefen.detail.watch.live

import android.os.Message
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.PeekFragment
import com.bralefen.detail.watch.WatchFragmentListener
import com.bralefen.detail.watch.live.biz.ChatSyncObserver
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.detail.watch.live.biz.RNLayoutViewModelStoreOwner
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveBottomTouchContainer
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveVideoScalePolicy
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.dy.listener.DySettingHolder
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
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
import com.bralefen.detail.watch.live.core.WatchRenderInfoDispatcher
import com.bralefen.detail.watch.live.core.WatchRenderInfoHolder
import com.bralefen.detail.watch.live.core.WidgetStateAction
import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.dyview.DyViewFragment
import com.bralefen.detail.watch.live.dyview.component.DyRootRectInWindow
import com.bralefen.detail.watch.live.dyview.event.DyViewEvent
import com.bralefen.detail.watch.live.dyview.getDefaultBackground
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.live.protocol.ImmerseStateListener
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderArea
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.syncbiz.DyLiveLayout
import com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.video.PRoomBackgroundDispatcher
import com.bralefen.detail.watch.live.video.VideoBackGroundDispatcher
import com.bralefen.detail.watch.live.watchstate.finish.LiveFinishFragment
import com.bralefen.dylayout.utils.isLayoutEmpty
import com.bralefen.kotlin.fragment.createViewModelFactory
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.finish.fragment.LeaveSaveFragment
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.live.leave.SaveLiveFeed
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.proom.bean.ProomUser
import com.bralefen.tcr.GetTcrEventListener
import com.bralefen.video_render.engine.TargetScreenSurface
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject

class LiveWatchContainerFragment : BaseFragment(), WatchFragmentListener, PeekFragment,
    LiveVideoFragment.Listener, HasDefaultViewModelProviderFactory, LiveBottomTouchContainer,
    LiveFeedContainer, LivePreBizFragment.Listener, LiveVideoInfoHolder, SyncDataFlowHolder,
    DyViewFragment.Listener, WatchRenderInfoHolder, OnWidgetExtInfoChanged,
    ChatSyncObserver, DyViewHolder, ViewActionHolder, GetLinkRoomHolder, LiveBizFragment.Listener,
    FollowManagerHolder, DyContentHeightDispatcher, LiveBizContainer, LiveFinishFragment.Listener,
    MultiLinkMicFragment.OnWidgetChangeListener, CaptionFragment.OnFragmentInteractionListener,
    H5CommentGameListener, GetTcrEventListener, LiveBizFragment.ClearScreenListener,
    LeaveSaveFragment.FinishListener, ScreenLandLisenter, LivePrivacyFragment.Listener,
    DyGiftHolder, DySettingHolder, GetRenderAreaHolder, RenderAreaHolder, SeatRectProvider,
    PKEffectController, RNLayoutViewModelStoreOwner {

    /**
     * The host paging container that receives page, feed, mic and touch events from this room
     * page.
     */
    interface Listener {
        fun getAuthorId2(): String?

        fun getAnchorId(): String?

        fun dispatchFromAction(fromAction: String)

        fun getAnchorAvatar(): String?

        fun getAnchorName(): String?

        fun getCurrentPosition(): Int

        fun onPageSelected(position: Int)

        fun onCommonEvent(position: Int, commonEventData: LiveRoomCommonEventData?, duration: Long)

        fun onPageClosed(position: Int)

        fun onPageShown(position: Int)

        fun onWatchReady(
            liveWatch: LiveWatch,
            mediaInfos: List<WatchRenderInfo>,
            proomId: String,
            avatar: String,
            nickName: String,
            lastEnterTime: Long,
            position: Int
        )

        fun onClearScreen()

        fun setSwipeDisabled(disable: Boolean)

        fun setTouchDisabled(disable: Boolean)

        fun getPositionFlow(): StateFlow<Int>

        fun onFeedChanged(position: Int, feed: LiveFeed)

        fun onMicStateChanged(onMic: Boolean)
    }

    private lateinit var backPressedCallback: Lazy<OnBackPressedCallback>

    private val containerViewId = R.id.Mz

    private lateinit var viewModelLazy: Lazy<LiveWatchContainerViewModel>

    private lateinit var liveWatchLazy: Lazy<LiveWatch>

    private lateinit var renderInfoDispatcher: WatchRenderInfoDispatcher

    private lateinit var timeline: LiveWatchContainerTimeline

    private lateinit var videoBackGroundDispatcher: VideoBackGroundDispatcher

    private lateinit var proomBackGroundDispatcher: PRoomBackgroundDispatcher

    private lateinit var listenerLazy: Lazy<Listener?>

    private lateinit var immerseListenerLazy: Lazy<ImmerseStateListener?>

    private lateinit var renderAreaHolder: RenderAreaHolder

    /**
     * The preference is read once, when the fragment is constructed; later changes need a new
     * instance.
     */
    private val canLog = PreferenceManagerLite.getBooleanPref("hostin_log", false)

    // 进入当前页面的时间
    private var enterTime: Long = 0

    // 开始计算观看时长的时间，小于0时观看时长为0
    private var watchStartTime: Long = 0

    private lateinit var saveLiveFeeds: MutableList<SaveLiveFeed>

    // 热度
    private var heat: Long = 0L

    private var heatMax: Long = 0L

    private lateinit var positionFlow: MutableStateFlow<Int>

    private var targetScreenSurface: TargetScreenSurface? = null

    private var position = 0

    private var dyViewFragment: DyViewFragment? = null

    private lateinit var bizLayoutStateFlow: MutableStateFlow<SealedLiveLayoutState>

    private var guideEnabled: Boolean = false

    fun getListener(): Listener? {
        return listenerLazy.value
    }

    fun getImmerseListener(): ImmerseStateListener? {
        return immerseListenerLazy.value
    }

    /**
     * A missing public room id is passed on as an empty string. enterTime goes out as the last
     * enter time.
     */
    override fun notifyRoomEnter(avatar: String, nickName: String) {
        getListener()?.onWatchReady(
            liveWatch,
            renderInfoDispatcher.getRenderInfos(),
            getPublicRoomId() ?: "",
            avatar,
            nickName,
            enterTime,
            getPosition()
        )
    }

    /**
     * This returns heatMax, the high value from the last update, not the current heat.
     */
    override fun getHeat(): Long {
        return heatMax
    }

    override fun onHeatUpdated(currentHeat: Long, highHeat: Long) {
        heat = currentHeat
        if (highHeat > heatMax) {
            heatMax = highHeat
        }
        heatMax = highHeat
    }

    /**
     * The TCR view is shown only when clearing the screen while the delegate is active. Every
     * other case stops it, including a clear request while it is inactive.
     */
    override fun onClearScreen(isClear: Boolean) {
        if (isClear && tcrDelegate.isActive()) {
            showTcrView()
        } else {
            stopTcrDelegate()
        }
    }

    override fun onEmptyEvent() {
    }

    override fun screenLandState(): StateFlow<Boolean> = containerViewModel.landscapePublic

    override fun isMuted(): Boolean {
        return containerViewModel.finished
    }

    override fun onAudienceClick() {

        containerViewModel.onAudienceClick()
    }

    override fun isPeeking(): Boolean {
        val peeking = containerViewModel.isPeeking()
        val currentPosition = getPosition()
        "isPeeking() called,$peeking,position:$currentPosition"
        return containerViewModel.isPeeking()
    }

    /**
     * The peek state is read again after closing so it reflects the view model's new state.
     */
    override fun closePeek(asPrimary: Boolean) {
        containerViewModel.closePeek(asPrimary)
        val peeking = isPeeking()
        "closePeek() called,isPeeking:$peeking,frag:$this"
    }

    /**
     * The surface is stored even when null. Only a non-null surface goes to the enhance child at
     * R.id.Jz, and only if that child implements the listener. The event is sent in both cases, so
     * a null also reaches the dynamic view.
     */
    override fun onRenderSurfaceChanged(renderSurface: TargetScreenSurface?) {
        targetScreenSurface = renderSurface
        if (renderSurface != null) {
            val fragment = childFragmentManager.findFragmentById(R.id.Jz)
            val listener = fragment as? LiveVideoEnhanceSurfaceReadyListener
            listener?.onSurfaceReady(renderSurface)
        }
        containerViewModel.sendEvent(DyViewEvent.SetLiveVideoRenderSurfaceEvent(renderSurface))
    }

    override fun isPreviewing(): Boolean {
        // A null preview flow counts as not previewing.
        return containerViewModel.previewFlow?.value ?: false
    }

    override fun onRefreshRequested() {
        getListener()?.onPageShown(getPosition())
    }

    override fun onMicStateChanged(isStart: Boolean) {
        // The flow emit may suspend, so it runs in lifecycleScope. The listener is told only after
        // the new mic state has been emitted.
        lifecycleScope.launch {
            liveStateFlow.emit(isStart)
            getListener()?.onMicStateChanged(isStart)
        }
    }

    override fun updateVirtualLiveBackground() {
        lifecycleScope.launch {
            widgetStateFlow.emit(WidgetStateAction.ArBgChange)
        }
    }

    override fun getWidgetStateActions(): SharedFlow<WidgetStateAction> {
        return sharedWidgetStateFlow
    }

    /**
     * Empty layouts are dropped so the current layout stays. The layout is tagged with the
     * position held at the time of the update.
     */
    override fun updateLiveLayout(params: JSONObject, handleByClick: Boolean) {
        if (isLayoutEmpty(params)) {
            return
        }
        bizLayoutStateFlow.update {
            DyLiveLayout(params, position)
        }
    }

    override fun onDyLayoutOver() {
        containerViewModel.sendEvent(DyViewEvent.DyLayoutOverEvent)
    }

    override fun onFirstRender(rect: DyRootRectInWindow) {
        containerViewModel.sendEvent(DyViewEvent.FirstRenderEvent(rect))
    }

    override fun onStreamReady() {
        containerViewModel.onStreamReady()
        timeline.onStreamReady()
    }

    override fun onStreamInfoChanged(
        sn: String?,
        usign: String?,
        channel: String?,
        videoUrl: String?,
        encode: String?
    ) {
        containerViewModel.onStreamInfoChanged()
    }

    override fun onFinishAction() {
        containerViewModel.onFinishAction()
    }

    override fun setProomUser(puser: ProomUser?, type: Int) {

        containerViewModel.onSeatUserClick(puser, type)
    }

    override fun onFollowClick(uid: String, userIcon: String?) {

        containerViewModel.onFollowClick(uid, userIcon)
    }

    override fun setBlocked(blocked: Boolean) {

        containerViewModel.blocked = blocked
    }

    override fun getPermission(): PRoomPermission? {
        return containerViewModel.onGetPermission()
    }

    /**
     * This replaces the whole list with a copy of the given items, so the caller's list can change
     * later without affecting this one.
     */
    override fun setSaveLiveFeeds(list: List<SaveLiveFeed>) {
        saveLiveFeeds.clear()
        saveLiveFeeds.addAll(list)
    }

    override fun getMiniView(): View? {
        return view
    }

    override fun setVideoInfo(info: LiveVideoInfo) {

        liveVideoInfoFlow.update {
            info
        }

        // 沿父Fragment链向上查找，找不到时再交给Activity
        var parent: Fragment? = parentFragment
        // The walk starts at the parent, not at this fragment, which is itself a
        // LiveVideoInfoHolder; starting here would call back into this method forever. The nearest
        // holder up the chain wins, then the activity; if neither is a holder, the info stays only
        // in the local flow.
        while (parent != null && parent !is LiveVideoInfoHolder) {
            parent = parent.parentFragment
        }
        val holder = parent as? LiveVideoInfoHolder
            ?: activity as? LiveVideoInfoHolder
        holder?.setVideoInfo(info)
    }

    override fun getRenderAreaHolder(): RenderAreaHolder {

        return renderAreaHolder
    }

    override fun setRenderArea(area: RenderArea) {

    }

    override fun getSeatIndex(seat: String): Int? {
        return dyViewFragment?.getSeatPosition(seat)
    }

    override fun getScalePolicy(): LiveVideoScalePolicy {
        return containerViewModel.scalePolicy.value
    }

    override fun getRenderAreaState(): StateFlow<RenderArea> =
        renderAreaHolder.renderAreaState

    override fun getContentHeightFlow(): MutableStateFlow<Int> {

        return positionFlow
    }

    /**
     * For a party room the party background wins whenever it is non-null, otherwise the video
     * background shows through. Until the combined flow emits, readers see the default background.
     * This uses viewLifecycleOwner, so it must only be called while the view exists, and each call
     * builds a new eagerly started flow.
     */
    override fun getBackGroundState(): StateFlow<DyBackground> {
        var flow: StateFlow<DyBackground> = videoBackGroundDispatcher.getBackgroundState()
        if (containerViewModel.roomInfo.isPRoom()) {
            val backgroundState = combine(
                proomBackGroundDispatcher.getBackgroundState(),
                flow
            ) { proomBackground, videoBackground ->
                proomBackground ?: videoBackground
            }
            flow = backgroundState.stateIn(
                viewLifecycleOwner.lifecycleScope,
                SharingStarted.Eagerly,
                getDefaultBackground()
            )
        }
        return flow
    }

    /**
     * View models created through this fragment without an explicit factory are built by
     * createViewModel().
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = createViewModelFactory(this, LiveWatchContainerViewModel::class.java) {
            createViewModel()
        }

    /**
     * A negative start time means watch time is not being counted, so the result is 0. Otherwise
     * it is whole elapsed seconds, e.g. a 90500 ms difference gives 90.
     */
    override fun getWatchTime(): Long {
        if (watchStartTime < 0L) {
            return 0L
        }
        return (System.currentTimeMillis() - watchStartTime) / 1000
    }

    // ---------------------------------------------------------
    // H5 与 Dy 通信相关
    // ---------------------------------------------------------

    override fun onMessage(msg: Message) {
        // Runs in lifecycleScope, so work stops once the fragment's lifecycle is destroyed.
        // Message kinds not listed here are ignored.
        lifecycleScope.launch {
            when (msg.what) {
                AuchorOperateLiveTypeConstant.OPERATE_TYPE_TOP_OFFSET_CHANGE -> {
                    // A missing or non-Double payload resets the offset to 0.0.
                    val top = msg.obj as? Double ?: 0.0
                    setTopOffset(top)
                }
                AuchorOperateLiveTypeConstant.OPERATE_TYPE_DIALOG_SHOW -> {
                    // arg1 == 1 means a dialog is open, and swiping between pages stays disabled
                    // until it closes.
                    val isShown = msg.arg1 == 1
                    getListener()?.setSwipeDisabled(isShown)
                }
                AuchorOperateLiveTypeConstant.OPERATE_TYPE_H5_COMMON_EVENT -> {
                    // The duration is milliseconds since this page was entered.
                    getListener()?.onCommonEvent(
                        getPosition(), (msg.obj as? LiveRoomCommonEventData),
                        System.currentTimeMillis() - enterTime
                    )
                }
                AuchorOperateLiveTypeConstant.OPERATE_TYPE_AR_BG_CHANGE -> {
                    updateVirtualLiveBackground()
                }
            }
        }
    }

    fun setTopOffset(top: Double) {
        rnLayoutViewModel.onTopOffsetChange(top)
    }

    override fun getDyViewEvents(): MutableSharedFlow<DyViewEvent> =
        containerViewModel.viewEventsPublic

    /**
     * When the view model feed is not a LiveFeed, the cache is searched by relateId; the result
     * may still be null.
     */
    override fun getCurrentFeed(): LiveFeed? {

        return containerViewModel.feed as? LiveFeed
            ?: LiveWatchFeedCache.find(containerViewModel.relateId)
    }

    /**
     * Listeners are told only when the current feed is a LiveFeed; other feed types are skipped.
     */
    override fun notifyFeedChanged() {
        val feed = containerViewModel.feed as? LiveFeed
        if (feed != null) {
            getListener()?.onFeedChanged(getPosition(), feed)
        }
    }

    /**
     * Only a room_business starting with "person" counts. A missing feed, a null value or an empty
     * value gives false.
     */
    override fun isPersonRoom(): Boolean {
        val roomBusiness = getCurrentFeed()?.room_business
        if (!roomBusiness.isNullOrEmpty()) {
            return roomBusiness.startsWith("person")
        }
        return false
    }

    /**
     * Null when there is no current feed or the feed has no relay.
     */
    override fun getChannel(): String? {
        return getCurrentFeed()?.relay?.channel
    }

}
