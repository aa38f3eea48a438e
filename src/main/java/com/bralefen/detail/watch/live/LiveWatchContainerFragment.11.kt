package com.bralefen.detail.watch.live

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragment
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.WatchConfig
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.PeekFragment
import com.bralefen.detail.watch.WatchFragmentListener
import com.bralefen.detail.watch.WatchesList2Activity
import com.bralefen.detail.watch.live.biz.ChatSyncObserver
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.detail.watch.live.biz.RNLayoutViewModelStoreOwner
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveBottomTouchContainer
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
import com.bralefen.detail.watch.live.biz.dy.listener.DySettingHolder
import com.bralefen.detail.watch.live.biz.follow.FollowManager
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
import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.dyview.DyViewFragment
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideOverlay
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.sync.RoomSync
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkRoomHolder
import com.bralefen.detail.watch.live.video.VideoBackGroundDispatcher
import com.bralefen.detail.watch.live.watchstate.finish.LiveFinishFragment
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.finish.fragment.LeaveSaveFragment
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.live.layout.bean.FpsInfo
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.ogre.Ogre3DController
import com.bralefen.tcr.GetTcrEventListener
import com.bralefen.tcr.TcrEventListener
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.ToastUtils
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class LiveWatchContainerFragment : BaseFragment(), WatchFragmentListener, PeekFragment,
    LiveVideoFragment.Listener, HasDefaultViewModelProviderFactory, LiveBottomTouchContainer,
    LiveFeedContainer, LivePreBizFragment.Listener, LiveVideoInfoHolder, SyncDataFlowHolder,
    DyViewFragment.Listener, WatchRenderInfoHolder, OnWidgetExtInfoChanged, ChatSyncObserver,
    DyViewHolder, ViewActionHolder, GetLinkRoomHolder, LiveBizFragment.Listener, FollowManagerHolder,
    DyContentHeightDispatcher, LiveBizContainer, LiveFinishFragment.Listener,
    MultiLinkMicFragment.OnWidgetChangeListener, CaptionFragment.OnFragmentInteractionListener,
    H5CommentGameListener, GetTcrEventListener, LiveBizFragment.ClearScreenListener, LeaveSaveFragment.FinishListener,
    ScreenLandLisenter, LivePrivacyFragment.Listener, DyGiftHolder, DySettingHolder, GetRenderAreaHolder,
    RenderAreaHolder, SeatRectProvider, PKEffectController, RNLayoutViewModelStoreOwner {
    private val containerViewId: Int
        get() = R.id.rn_container

    private lateinit var viewModelLazy: Lazy<LiveWatchContainerViewModel>

    private val followManager: FollowManagerImpl by lazy { FollowManagerImpl() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val ctx = requireContext()
        guideEnabled = WatchConfig.isFeatureGuideEnabled()

        // Children are stacked in the order they are added, so each later container draws above
        // the earlier ones. The rn_container sits at the bottom and the guide overlay, when
        // present, sits on top. Moving an addView call changes which layer covers which.
        val viewRoot = FrameLayout(ctx).apply {
            setBackgroundColor(Color.BLACK)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        val rnContainer = FragmentContainerView(ctx).apply {
            id = R.id.rn_container
        }

        viewRoot.addView(rnContainer, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        val mediaContainer = FragmentContainerView(ctx).apply {
            id = R.id.media_container
        }
        viewRoot.addView(mediaContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))

        val titleContainer = FragmentContainerView(ctx).apply {
            id = R.id.title_container
        }

        viewRoot.addView(titleContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))

        val glowContainer = FragmentContainerView(ctx).apply {
            id = R.id.glow_container
        }

        viewRoot.addView(glowContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))


        val extensionFloatWindowContainer = FragmentContainerView(ctx).apply {
            id = R.id.extension_float_window_container
        }

        viewRoot.addView(extensionFloatWindowContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))


        val personCardContainer = FrameLayout(ctx).apply {
            id = R.id.person_card_container
        }
        viewRoot.addView(personCardContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))

        val climaxChallengeContainer = FragmentContainerView(ctx).apply {
            id = R.id.climax_challenge_container
        }
        viewRoot.addView(climaxChallengeContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))


        val bizContainer = FragmentContainerView(ctx).apply {
            id = R.id.biz_container
        }
        viewRoot.addView(bizContainer, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))

        val glowView0 = FragmentContainerView(ctx).apply {
            id = R.id.glow_view
        }
        viewRoot.addView(glowView0, ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
        ))
        // The overlay is created only when the feature guide is enabled, and it is added last so
        // it covers every container.
        if (guideEnabled) {
            featureGuideOverlay = LiveFeatureGuideOverlay(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            }
            viewRoot.addView(featureGuideOverlay)
        }
        return viewRoot
    }

    /**
     * This defaults to the fragment itself, which also implements RenderAreaHolder.
     */
    private var renderAreaHolder: RenderAreaHolder = this

    private val renderInfoDispatcher: WatchRenderInfoDispatcher = WatchRenderInfoDispatcher(this)


    /**
     * A non-zero enterTime means a leave has not been reported yet. The nearest ObserverToMini is
     * looked up through the parent fragments, falling back to the activity. The leave is reported
     * only when that observer exists and is not in mini mode. Clearing enterTime afterwards keeps
     * the leave from being reported twice.
     */
    override fun onDestroy() {
        super.onDestroy()
        Ogre3DController.getInstance().release()
        if (enterTime != 0L) {
            var parent = parentFragment
            while (parent != null && parent !is ObserverToMini) {
                parent = parent.parentFragment
            }
            val mini = parent as? ObserverToMini ?: activity as? ObserverToMini
            if (mini != null && !mini.isMiniMode()) {
                reportLeave(enterTime)
                enterTime = 0L
            }
        }

        notifyPersonalParty()
    }

    /**
     * Guide state is dropped here, before super, so the next onCreateView reads WatchConfig again
     * and builds a fresh overlay.
     */
    override fun onDestroyView() {
        featureGuideCoordinator?.release()
        featureGuideCoordinator = null
        featureGuideOverlay = null
        guideEnabled = false
        checkBottomTouchFragment()
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("unused")
    fun onEventMainThread(userBean: UserBean) {
        if (isAnchorUser(userBean)) {
            handleUserLogin(userBean.anchorBean?.uid)
        }

        // Events without a user id stop here, but only after the anchor login check above has
        // already run.
        val uid = userBean.mUserId ?: return

        // Type 3 is a follow result. For the current author, a failure shows a toast and returns
        // before any follow state is changed. The error text falls back to a generic string when
        // errmsg is empty.
        if (userBean.type == 3) {
            val currentFeedAuthorId = getCurrentFeed()?.authorId
            if (TextUtils.equals(currentFeedAuthorId, uid)) {
                if (userBean.errno != 0) {
                    if (TextUtils.isEmpty(userBean.errmsg)) {
                        ToastUtils.showResToast(BaseApplication.getContext(), com.bralefen.im.R.string.follow_failed)
                    } else {
                        ToastUtils.showTextToast(BaseApplication.getContext(), userBean.errmsg)
                    }
                    return
                } else {
                    ToastUtils.showResToast(activity, com.bralefen.im.R.string.follow_succeeded)
                }
            }
        }

        // Follow-related operation types mapped to the resulting follow state
        val newStatus = when(userBean.type) {
            3 -> true
            4 -> false
            28 -> false
            else -> null
        }
        // The follow manager is updated for any uid. The feed's author and the common event data
        // are updated only when that uid is the current feed's author.
        if (newStatus != null) {
            getFollowManagerImpl().setFollowed(uid, newStatus)
            val currentFeedAuthorId = getCurrentFeed()?.authorId
            if (TextUtils.equals(currentFeedAuthorId, uid)) {
                getCurrentFeed()?.author?.apply {
                    followed = newStatus
                }
                getContainerViewModel().let {
                    val commonEventData = it.commonEventData
                    // When there is no common event data yet, this sets null rather than creating
                    // a new value.
                    it.setCommonEventData(commonEventData?.copy(followed = newStatus))
                }
            }
        }

    }

    /**
     * finished is set before navigating. goBackToPre takes precedence over finishing the activity,
     * and the activity is finished only when it is a WatchesList2Activity. Any other host leaves
     * navigation to the caller.
     */
    override fun onFinish() {
        finished = true
        when {
            getLiveWatch().goBackToPre -> {
                backToPreviousPage()
            }
            activity is WatchesList2Activity -> {
                activity?.finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getContainerViewModel().onDetach()
        timeline.markLoadingStart()
    }


    /**
     * The current feed is cached under its relateid so that it can be looked up again after the
     * state is restored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LiveWatchFeedCache.add(getCurrentFeed()?.relateid, getCurrentFeed())
    }

    /**
     * Collectors launched on viewLifecycleOwner's scope stop when the view is destroyed and start
     * again on the next onViewCreated. The guide is initialised before any state collection
     * starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLiveFeatureGuide()
        val scope = viewLifecycleOwner.lifecycleScope
        handleBusinessState(scope)
        handleFeedState(scope)
        launchProomReadyHandler(scope)
        observeFinish()
        observePlayerState(scope)
        observeLoadingFragment(scope)
        observeLinkState(scope)
        launchLiveClose(scope)
        initDyViews()
        registerEventBus()
        launchWatchList2Handler(scope)
        handleMergeStream(scope)
        launchPrivacyHandler(scope)
        initChatSync()

        initRenderAreaAndDispatchers()
        collectVideoScalePolicy()
        lifecycle.addObserver(pauseObserver)
    }


    override fun setRoomLinkingState(proomLinkingPlayerState: MutableStateFlow<Boolean>?) {
        getContainerViewModel().setPreviewFlow(proomLinkingPlayerState)
    }

    /**
     * With no low-latency flow set, the room counts as not linking.
     */
    override fun isRoomLinking(): Boolean {
        return getContainerViewModel().lowLatencyFlow?.value == true
    }

    /**
     * The slide-enter mark is recorded only when playback was not already running, and it is
     * recorded before playback resumes.
     */
    override fun peek() {
        if (!getContainerViewModel().isPlaying) {
            timeline.markSlideEnter()
        }
        getContainerViewModel().resumePlayback()
    }


    override fun onStreamStats(uid: String?, streamBean: FpsInfo?) {
        getContainerViewModel().onVideoInfoChanged(uid, streamBean)
    }


    override fun onSpeakChanged(uid: String?, speak: Boolean) {

    }

    override fun onRenderInfoChanged(renderInfo: List<WatchRenderInfo>) {
        renderInfoDispatcher.updateRenderInfos(renderInfo)
    }

    override fun onRelateRemoved(relateId: String?, removeRelate: Boolean) {
        getContainerViewModel().sendMultiRoomLinkId(relateId, removeRelate)
    }

    /**
     * This returns null while no listener is attached.
     */
    override fun getWatchCountFlow(): StateFlow<Int>? {
        return listener?.positionFlow
    }

    override fun onSeatChanged(seat: String, asHost: Boolean, asGuest: Boolean) {
        getContainerViewModel().onSeatEmptyClick(seat, asHost, asGuest)
    }

    override fun onChatSync(chatSyncBean: ChatSyncBean) {
        chatSyncFlow.tryEmit(chatSyncBean)
    }

    override fun getLinkRoomHolder(): LinkRoomHolder? {
        return linkRoomHolder
    }

    /**
     * Any saved state handed in is replaced with null, so this fragment always starts without
     * restored view state.
     */
    override fun setInitialSavedState(state: Fragment.SavedState?) {
        super.setInitialSavedState(null)
    }


    override fun canPeek(): Boolean {
        return isPersonRoom() && !isMicBlocked()
    }

    /**
     * Calls made while the fragment is not added are dropped. The emit runs on the fragment's
     * lifecycleScope, not the view's, so it is cancelled only when the fragment is destroyed.
     */
    override fun invokeRoomLayoutMethods(params: JSONObject) {
        if (isAdded) {
            lifecycleScope.launch {
                val flow = getParamsFlow(this@LiveWatchContainerFragment)
                flow.emit(params)
            }
        }
    }

    override fun setLowLatency(lowLatency: Boolean) {
        getContainerViewModel().setLowLatency(lowLatency)
    }


    override fun onStreamStart(
        uid: String?,
        sn: String?,
        pullUrl: String?,
        encode: String?,
        usign: String?,
        rect: Rect,
        viewPos: Int,
        muteAudio: Boolean
    ) {
        getContainerViewModel().onPlayMediaView(
            uid,
            sn,
            pullUrl,
            encode,
            usign,
            rect,
            viewPos,
            muteAudio
        )
    }

    /**
     * This must be assigned before setVideoBackground2 is called. Otherwise access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var videoBackGroundDispatcher: VideoBackGroundDispatcher

    override fun setVideoBackground2(dyBackground: DyBackground) {
        videoBackGroundDispatcher.setBackground(dyBackground)
    }

    override fun resetTcr() {
        getTcrDelegate().reset()
    }


    /**
     * roomSync must be assigned before this is called, or the !! throws.
     */
    override fun getSyncDataFlow(): StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>> {
        return roomSync!!.syncStates
    }


    /**
     * The preference is read once, when the fragment instance is constructed, so later changes to
     * it have no effect on this instance.
     */
    private val mHostinLogEnabled = PreferenceManagerLite.getBoolean("hostin_log", false)

    private var roomSync: RoomSync? = null

    /**
     * Zero means no pending leave report, as checked in onDestroy.
     */
    private var enterTime: Long = 0

    private var linkRoomHolder: LinkRoomHolder? = null

    companion object {
        /**
         * Arguments are stored under the key_live_watch, key_position, key_from and
         * key_viewport_extra keys. Readers must use the same strings.
         */
        fun newInstance(
            liveWatch: LiveWatch,
            position: Int,
            viewPortExtra: Rect, from: String
        ) = LiveWatchContainerFragment().apply {
            val args = Bundle().apply {
                putParcelable("key_live_watch", liveWatch)
                putInt("key_position", position)
                putString("key_from", from)
                putParcelable("key_viewport_extra", viewPortExtra)
            }
            arguments = args
        }
    }

    /**
     * This is implemented by a parent fragment or the activity. While in mini mode, the leave
     * report is skipped on destroy.
     */
    interface ObserverToMini {
        fun isMiniMode(): Boolean
    }

    override fun setBlocked(blocked: Boolean) {
        this.blocked = blocked

        refreshBlockState()
    }

    private var blocked: Boolean = false

    override fun onResumeStream() {
        resetTouchState()
    }

    private var enterRoomTime: Long = 0

    override fun onWebCall(method: String?, callback: String?, params: JSONObject?) {
        getTcrDelegate().onWebCall(method, callback, params)
    }

    /**
     * This is true only when the current position is past the first page. Without a listener the
     * position counts as 0, so the result is false.
     */
    override fun hasOtherWatches(): Boolean {
        return (listener?.currentPosition ?: 0) > 0
    }

    override fun onStreamUrls(
        sn: String?,
        m3u8: String?,
        channel: String?,
        usign: String?,
        videoUrl: String?,
        encode: String?
    ) {
        getContainerViewModel().updatePlayUrl(sn, m3u8, channel, usign, videoUrl, encode)
    }


    override fun refreshRoom() {
        getContainerViewModel().onDetach()
    }

    override fun onUidChanged(uid: String) {
        getContainerViewModel().onContributeClick(uid)
    }

    override fun getStartTime(): Long {
        return lastBizOpenTime
    }

    override fun getTcrEventListener(): TcrEventListener {
        return getTcrDelegate()
    }

    override fun getFollowManager(): FollowManager {
        return getFollowManagerImpl()
    }

    /**
     * This is the host's callback surface for page position, anchor details, watch readiness and
     * touch or swipe control.
     */
    interface Listener {
        val currentPosition: Int
        val positionFlow: StateFlow<Int>
        fun onPageSelected(position: Int)

        val anchorId: String?
        val authorId2: String?
        val anchorName: String?
        val anchorAvatar: String?
        fun onMicStateChanged(onMic: Boolean)
        fun onWatchReady(
            liveWatch: LiveWatch,
            mediaInfos: List<WatchRenderInfo>,
            proomId: String,
            avatar: String,
            nickName: String,
            lastEnterTime: Long,
            position: Int
        )

        fun onPageClosed(position: Int)
        fun dispatchFromAction(fromAction: String)
        fun onCommonEvent(
            position: Int,
            commonEventData: LiveRoomCommonEventData?,
            duration: Long
        )

        fun onClearScreen()

        fun setTouchDisabled(disable: Boolean)

        fun setSwipeDisabled(disable: Boolean)

        fun onFeedChanged(position: Int, feed: LiveFeed)

        fun onPageShown(position: Int)
    }
}
