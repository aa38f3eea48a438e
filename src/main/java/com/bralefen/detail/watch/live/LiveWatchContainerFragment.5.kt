package com.bralefen.detail.watch.live

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Size
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.PeekFragment
import com.bralefen.detail.watch.WatchFragmentListener
import com.bralefen.detail.watch.live.biz.ChatSyncObserver
import com.bralefen.detail.watch.live.biz.LiveBizFragment
import com.bralefen.detail.watch.live.biz.RNLayoutViewModelStoreOwner
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveBottomTouchContainer
import com.bralefen.detail.watch.live.biz.bottomtouch.LiveBottomTouchFragment
import com.bralefen.detail.watch.live.biz.core.LiveFeedContainer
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
import com.bralefen.detail.watch.live.core.WidgetStateAction
import com.bralefen.detail.watch.live.dyview.DyViewFragment
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideRenderRequest
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideSnapshot
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideType
import com.bralefen.detail.watch.live.preview.LivePreBizData
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.live.preview.config
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RoomRenderArea
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.syncbiz.SealedLiveLayoutState
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.watchstate.finish.LiveFinishFragment
import com.bralefen.detail.watch.live.watchstate.loading.LiveLoadingFragment
import com.bralefen.detail.watch.personalparty.GetPersonalPartyHolder
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.finish.fragment.LeaveSaveFragment
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.live.leave.SaveLiveFeed
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.newuser.manager.NewUserGuideManager
import com.bralefen.tcr.GetTcrEventListener
import com.bralefen.user.UserUtilsLite
import com.bralefen.user.bean.UserBean
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.getScreenRect
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch

/**
 * 一个直播间的容器，包含了乱七八糟的东西
 */
class LiveWatchContainerFragment : BaseFragment(),
    WatchFragmentListener,
    PeekFragment,
    LiveVideoFragment.Listener,
    HasDefaultViewModelProviderFactory,
    LiveBottomTouchContainer,
    LiveFeedContainer,
    LivePreBizFragment.Listener,
    LiveVideoInfoHolder,
    SyncDataFlowHolder,
    DyViewFragment.Listener,
    WatchRenderInfoHolder,
    OnWidgetExtInfoChanged,
    ChatSyncObserver,
    DyViewHolder,
    ViewActionHolder,
    GetLinkRoomHolder,
    LiveBizFragment.Listener,
    FollowManagerHolder,
    DyContentHeightDispatcher,
    LiveBizContainer,
    LiveFinishFragment.Listener,
    MultiLinkMicFragment.OnWidgetChangeListener,
    CaptionFragment.OnFragmentInteractionListener,
    H5CommentGameListener,
    GetTcrEventListener,
    LiveBizFragment.ClearScreenListener,
    LeaveSaveFragment.FinishListener,
    ScreenLandLisenter,
    LivePrivacyFragment.Listener,
    DyGiftHolder,
    DySettingHolder,
    GetRenderAreaHolder,
    RenderAreaHolder,
    SeatRectProvider,
    PKEffectController,
    RNLayoutViewModelStoreOwner {

    private var preBizJob: Job? = null

    private var hasResumed = false

    private var resumeTime = 0L

    private var position = 0

    private val containerViewId = R.id.Mz

    /**
     * Read once when the fragment is constructed. Later changes to the preference are not seen.
     */
    private val hostinLogEnabled = PreferenceManagerLite.getBoolean("hostin_log", false)

    private val viewModelLazy: Lazy<LiveWatchContainerViewModel>

    private val liveWatchLazy: Lazy<LiveWatch>

    private val listenerLazy: Lazy<Listener?>

    private val timeline: LiveWatchContainerTimeline

    /**
     * 离开时保存的 Feeds
     */
    private var saveLiveFeeds: List<SaveLiveFeed>

    private val liveVideoInfoFlow: MutableStateFlow<LiveVideoInfo>

    private val backPressedCallbackLazy: Lazy<OnBackPressedCallback>

    private val fromLazy: Lazy<String>

    private val viewPortExtraLazy: Lazy<Rect>

    private val pauseObserver: DefaultLifecycleObserver

    private var renderAreaHolder: RenderAreaHolder

    private val widgetStateFlowLazy: Lazy<SharedFlow<WidgetStateAction>>

    private var enterTime = 0L

    private val widgetStateActions: MutableSharedFlow<WidgetStateAction>

    private val liveLayoutState: MutableStateFlow<SealedLiveLayoutState>

    companion object {
        fun newInstance(
            liveWatch: LiveWatch,
            position: Int,
            viewPortExtra: Rect,
            from: String
        ): LiveWatchContainerFragment {
            // These keys must match the ones the fragment reads back from its arguments.
            val bundle = Bundle()
            bundle.putParcelable("key_live_watch", liveWatch)
            bundle.putInt("key_position", position)
            bundle.putString("key_from", from)
            bundle.putParcelable("key_viewport_extra", viewPortExtra)
            val fragment = LiveWatchContainerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    interface Listener {
        fun getFromSource(): String?

        fun getSubFromSource(): String?

        fun onFromAction(fromAction: String)

        fun getChannelName(): String?

        fun getTabName(): String?

        fun getCurrentPosition(): Int

        fun onLiveFinished(position: Int)

        fun reportWatchDuration(position: Int, commonEventData: LiveRoomCommonEventData?, duration: Long)

        fun onLiveStarted(position: Int)

        fun onLiveError(position: Int)

        fun openLinkRoom(
            liveWatch: LiveWatch,
            mediaInfos: List<WatchRenderInfo>,
            proomId: String,
            avatar: String,
            nickName: String,
            lastEnterTime: Long,
            position: Int
        )

        fun onCloseRequested()

        fun setSwipeDisabled(disable: Boolean)

        fun setTouchDisabled(disable: Boolean)

        fun getPageStateFlow(): StateFlow<Int>

        fun onFeedUpdated(position: Int, feed: LiveFeed)

        fun onMicStateChanged(onMic: Boolean)
    }

    /**
     * 把控件状态的事件流共享到页面生命周期内
     */
    private fun createWidgetStateFlow(): SharedFlow<WidgetStateAction> =
        widgetStateActions.shareIn(lifecycleScope, SharingStarted.a.c(), 0)

    private fun addWatchPreFragment() {
        // Returns early when a LivePreBizFragment already sits in hB, so a repeat call adds no
        // second preview.
        if (childFragmentManager.findFragmentById(R.id.hB) is LivePreBizFragment) return
        // Cancels a launch that is still waiting, so at most one pending preview job ever runs.
        preBizJob?.takeIf { it.isActive }?.cancel()
        // Runs in the view lifecycle scope, so a wait that is still pending is cancelled when the
        // view is destroyed.
        preBizJob = viewLifecycleOwner.lifecycleScope.launch {
            val liveWatchFlow = containerViewModel.getFeedFlow()
            // Suspends until the feed flow emits its first LiveFeed. Values of other types are
            // skipped.
            val first = liveWatchFlow.filterIsInstance<LiveFeed>().first()
            // A missing author or feed_ext gives an empty title or category rather than null.
            val title = first.author?.getVerifiedName() ?: ""
            val category = first.feed_ext?.sub_title_name ?: ""
            val panDescription = UserUtilsLite.isLogin()

            val fragment = LivePreBizFragment.newInstance(
                LivePreBizData(
                    title,
                    category,
                    range = true,
                    expanded = false,
                    panDescription = panDescription,
                )
            )
            fragment.config(containerViewModel.getAudioOn())
            // Uses replace, so running again swaps the fragment in Jz instead of stacking a second
            // one. The commit runs asynchronously.
            childFragmentManager.beginTransaction().replace(R.id.Jz, fragment, "LivePreBizFragment").commit()
        }
    }

    /**
     * 根据引导类型生成引导的渲染请求
     */
    private fun createGuideRenderRequest(
        manager: NewUserGuideManager,
        type: LiveFeatureGuideType,
        snapshot: LiveFeatureGuideSnapshot
    ): LiveFeatureGuideRenderRequest {
        return when (type) {
            // VIDEO_ZOOM is the only type that passes 250 and the snapshot's video area. Every
            // other type passes 234. The when must cover every type.
            LiveFeatureGuideType.LIVE_SWITCH ->
                LiveFeatureGuideRenderRequest(type, manager.getLiveSwitchGuide(), 234)
            LiveFeatureGuideType.MORE_ANCHOR ->
                LiveFeatureGuideRenderRequest(type, manager.getMoreAnchorGuide(), 234)
            LiveFeatureGuideType.CLEAR_SCREEN ->
                LiveFeatureGuideRenderRequest(type, manager.getClearScreenGuide(), 234)
            LiveFeatureGuideType.RESTORE_CLEAR_SCREEN ->
                LiveFeatureGuideRenderRequest(type, manager.getRestoreClearScreenGuide(), 234)
            LiveFeatureGuideType.VIDEO_ZOOM ->
                LiveFeatureGuideRenderRequest(type, manager.getVideoZoomGuide(), 250, snapshot.getVideoArea())
        }
    }

    /**
     * 更新 Render 区域
     */
    private fun applyRenderArea(area: Rect) {
        // Returns silently without a view, without the media view, or when its params are not
        // FrameLayout params.
        val rootView = view ?: return
        val mediaView = rootView.findViewById<View>(R.id.kh) ?: return
        val layoutParams =
            mediaView.layoutParams as? FrameLayout.LayoutParams
                ?: return
        layoutParams.width = area.width()
        layoutParams.height = area.height()
        layoutParams.leftMargin = area.left
        layoutParams.topMargin = area.top
        // Assigns the params back so the view requests a new layout. For example, Rect(0, 100,
        // 1080, 708) gives size 1080x608 at left 0, top 100.
        mediaView.layoutParams = layoutParams
    }

    private fun isPRLayout(): Boolean {
        // A null current feed counts as not a PR layout.
        return currentFeed?.isPRLayout() == true
    }

    /**
     * Suspends until the loading fragment's fade-out returns. When no loading fragment is present,
     * it returns at once.
     */
    private suspend fun awaitLoadingFragment() {
        (childFragmentManager.findFragmentById(R.id.BA) as? LiveLoadingFragment)?.fadeOut()
    }

    private fun createBackPressedCallback(): OnBackPressedCallback =
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            val value = containerViewModel.getSimpleState().value
            StringBuilder().append("handle onBackPress callback simpleState:").append(value)
            handleBackPressed()
        }

    private fun isMicBlocked(): Boolean {
        val roomBusiness =
            currentFeed?.room_business?.lowercase(Locale.getDefault()) ?: ""
        // True when room_business is null or empty, or when it lacks "person_single" in any case.
        // For example, "Person_Single_x" is lowercased, matches, and gives false.
        var isminuiAndNotPrivate =
            !(roomBusiness.isNotEmpty()) || !(roomBusiness.contains("person_single"))
        return isminuiAndNotPrivate
    }

    /**
     * 检测是否是主播的 UserBean
     * 类型 1、38、13-15 且带有主播 uid
     */
    private fun isAnchorUser(userBean: UserBean): Boolean {
        val type = userBean.type

        // The parentheses make the uid check apply to every listed type. A null anchorBean or an
        // empty uid gives false.
        return (type == 1
                || type == 38
                || type in 13..15) && !TextUtils.isEmpty(userBean.anchorBean?.uid)
    }

    /**
     * 更新 RoomRenderArea
     */
    private fun updateRoomRenderArea() {
        // Throws if the fragment is not attached to an activity.
        val activity = requireActivity()
        val renderRect = getScreenRect(activity)
        // Holds the screen width despite its name. A 1080x2340 screen gives Size(1080, 2340).
        val proportion = renderRect.width()
        val height = renderRect.height()
        val roomRenderArea =
            RoomRenderArea(
                DisplayUtils.getDisplayMode(),
                Size(proportion, height)
            )
        renderAreaHolder.setRenderArea(roomRenderArea)
    }

    /**
     * 先在父 Fragment 链上查找 Listener，找不到再使用 Activity
     */
    private fun findListener(): Listener? {
        var parent: Fragment? = parentFragment
        // The nearest ancestor that implements Listener wins. The activity is checked only when no
        // ancestor matches, and the result is null when neither does.
        while (parent != null && parent !is Listener) {
            parent = parent.parentFragment
        }
        return parent as? Listener ?: activity as? Listener
    }

    private fun checkBottomTouchFragment() {
        val fragment =
            childFragmentManager.findFragmentById(R.id.vB) as? LiveBottomTouchFragment
        // Leaves the touch state alone while the bottom fragment is scaling. A missing fragment
        // still resets the state.
        if (fragment?.isScaling == true) return
        resetTouchState()
    }

    private fun readLiveWatch(): LiveWatch {
        // Throws when the argument is absent. newInstance always puts it under this key.
        return BundleCompat.getParcelable(requireArguments(), "key_live_watch", LiveWatch::class.java)!!
    }

    /**
     * 私人派对中，把创建信息交给派对的 Holder
     */
    private fun notifyPersonalPartyCreated() {
        if (isPersonalParty()) {
            // Uses the same lookup order as findListener. When no holder is found, nothing is
            // saved.
            var parent: Fragment? = parentFragment
            while (parent != null && parent !is GetPersonalPartyHolder) {
                parent = parent.parentFragment
            }
            val holder = parent as? GetPersonalPartyHolder ?: activity as? GetPersonalPartyHolder
            holder?.getCreateInfoHolder()?.saveCreateInfo(activity, getPublicRoomId(), startTime)
        }
    }

    private fun findLiveVideoFragment(): LiveVideoFragment? {
        // Returns null when the container holds a fragment of any other type.
        return childFragmentManager.findFragmentById(containerViewId) as? LiveVideoFragment
    }

}
