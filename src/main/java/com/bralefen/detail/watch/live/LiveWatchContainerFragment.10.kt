package com.bralefen.detail.watch.live

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.LiveFeed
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
import com.bralefen.detail.watch.live.biz.follow.FollowManagerHolder
import com.bralefen.detail.watch.live.biz.gift.big.DyGiftHolder
import com.bralefen.detail.watch.live.biz.h5.dy.DyViewHolder
import com.bralefen.detail.watch.live.biz.h5.dy.ViewAction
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
import com.bralefen.detail.watch.live.core.WidgetExtInfo
import com.bralefen.detail.watch.live.core.WidgetStateAction
import com.bralefen.detail.watch.live.dyview.DyBackground
import com.bralefen.detail.watch.live.dyview.DyViewFragment
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideOverlay
import com.bralefen.detail.watch.live.preview.LivePreBizFragment
import com.bralefen.detail.watch.live.renderarea.GetRenderAreaHolder
import com.bralefen.detail.watch.live.renderarea.RenderAreaHolder
import com.bralefen.detail.watch.live.sync.SyncDataFlowHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.video.PRoomBackgroundDispatcher
import com.bralefen.detail.watch.live.watchstate.finish.LiveFinishFragment
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.finish.fragment.LeaveSaveFragment
import com.bralefen.h5plugin.H5CommentGameListener
import com.bralefen.live.leave.SaveLiveFeed
import com.bralefen.live.quit.caption.CaptionFragment
import com.bralefen.manager.PreferenceManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.rtc.IMineRtcListener
import com.bralefen.tcr.GetTcrEventListener
import com.bralefen.utils.BitmapShaderUtils
import com.bralefen.video_render.engine.TargetScreenSurface
import androidx.viewpager2.adapter.FragmentStateAdapter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LiveWatchContainerFragment : BaseFragment(),
    WatchFragmentListener, PeekFragment, LiveVideoFragment.Listener,
    HasDefaultViewModelProviderFactory,
    LiveBottomTouchContainer,
    LiveFeedContainer, LivePreBizFragment.Listener, LiveVideoInfoHolder,
    SyncDataFlowHolder, DyViewFragment.Listener, WatchRenderInfoHolder, OnWidgetExtInfoChanged,
    ChatSyncObserver, DyViewHolder, ViewActionHolder, GetLinkRoomHolder, LiveBizFragment.Listener,
    FollowManagerHolder, DyContentHeightDispatcher,
    LiveBizContainer, LiveFinishFragment.Listener, MultiLinkMicFragment.OnWidgetChangeListener,
    CaptionFragment.OnFragmentInteractionListener, H5CommentGameListener, GetTcrEventListener,
    LiveBizFragment.ClearScreenListener, LeaveSaveFragment.FinishListener, ScreenLandLisenter,
    LivePrivacyFragment.Listener, DyGiftHolder, DySettingHolder, GetRenderAreaHolder,
    RenderAreaHolder, SeatRectProvider, PKEffectController, RNLayoutViewModelStoreOwner {

    private companion object {
        const val TAG = "LiveWatchContainer"
    }

    interface Listener {
        fun getAnchorId(): String?
        fun getAuthorId2(): String?
        fun getAnchorAvatar(): String?
        fun getAnchorName(): String?
        fun getCurrentPosition(): Int
        fun getPositionFlow(): StateFlow<Int>
        fun onPageSelected(position: Int)
        fun onCommonEvent(position: Int, commonEventData: LiveRoomCommonEventData?, duration: Long)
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
        fun onPageShown(position: Int)
        fun setSwipeDisabled(disable: Boolean)

        fun setTouchDisabled(disable: Boolean)

        fun onClearScreen()

        // 上下麦状态变更通知
        fun onMicStateChanged(onMic: Boolean)

        fun onFeedChanged(position: Int, feed: LiveFeed)

        fun dispatchFromAction(fromAction: String)
    }

    /**
     * The preference is read once at construction, so later changes only apply to new fragments.
     */
    private val hostinLogEnabled = PreferenceManagerLite.getBooleanPref("hostin_log", false)

    private var rnLayoutManager: WatchRNLayoutManager? = null

    /**
     * The ViewModel is scoped to the activity, so every container fragment in that activity shares
     * one instance. It must not be read before the fragment is attached.
     */
    private val viewModelLazy = lazy {
        ViewModelProvider(
            requireActivity(), defaultViewModelProviderFactory
        ).get(LiveWatchContainerViewModel::class.java)
    }

    private lateinit var proomBackGroundDispatcher: PRoomBackgroundDispatcher
    private var targetScreenSurface: TargetScreenSurface? = null

    private var featureGuideOverlay: LiveFeatureGuideOverlay? = null
    private var guideEnabled: Boolean = false

    private val containerViewId = R.id.Mz
    /**
     * The "liveWatch" parcelable argument is required. Without arguments, requireArguments throws,
     * and a missing key throws on the non-null assertion.
     */
    private val liveWatchLazy = lazy<LiveWatch> { requireArguments().getParcelable("liveWatch")!! }
    private val viewModel by viewModelLazy
    private val fromKeyLazy = lazy<Int> {
        // The "from" extra may arrive as a String or a Number. For example, "3" gives 3, "x" gives
        // 0, 2.7 truncates to 2, and any other type or a missing key gives 0.
        when (val value = liveWatch.extras["from"]) {
            is String -> value.toIntOrNull() ?: 0
            is Number -> value.toInt()
            else -> 0
        }
    }
    private val timeline = LiveWatchContainerTimeline(TAG, fromKeyLazy)
    /**
     * This starts empty, so the leave prompt stays off until four feeds are assigned.
     */
    private var saveLiveFeeds: List<SaveLiveFeed> = mutableListOf()
    private var needFinish = false
    private var finishShown = false

    /**
     * This placeholder holds false flags and empty strings until real video info is published.
     */
    private val liveVideoInfoFlow = MutableStateFlow(LiveVideoInfo(false, "", "", false))

    private val booleanStateFlow = MutableStateFlow(false)

    private val renderInfoDispatcher = WatchRenderInfoDispatcher()
    private val viewActionFlow = MutableSharedFlow<ViewAction>()

    override fun findRenderRect(uid: String?): Rect? {
        if (uid.isNullOrEmpty()) {
            return null
        }


        // A rect from the RN layout wins over dispatcher render info. Empty or null uids return
        // null before either lookup.
        rnLayoutManager?.getRenderRectForUid(uid)?.let { return it }

        return renderInfoDispatcher.renderInfos.firstOrNull { it.uid == uid }?.rect
    }

    override fun getLiveVideoInfoFlow(): MutableStateFlow<LiveVideoInfo> {
        return liveVideoInfoFlow
    }

    override fun isHideAllPkEffect(): Boolean = booleanStateFlow.value

    override fun isProom(): Boolean = currentFeed?.isPRoom ?: false

    override fun getTargetScreenSurface(): TargetScreenSurface? = targetScreenSurface

    override fun dispatchWidgetExtInfo(widgetExtInfo: WidgetExtInfo) {

        // emit suspends, so it runs in lifecycleScope and is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            widgetStateFlow.emit(
                WidgetStateAction.SetWidgetExtInfo(widgetExtInfo)
            )
        }

    }

    override fun getViewActionFlow(): Flow<ViewAction> {
        return viewActionFlow
    }

    override fun releaseBizState() {
        viewModel.sendUpdateMiniLayout()
    }

    override fun isLiveBizActive(): Boolean {
        return viewModel.hasPending
    }

    override fun onLiveEnd(
        toMini: Boolean,
        avatar: String,
        nickName: String,
        fromMiniBtn: Boolean
    ) {
        logMessage(TAG, "onLiveEnd:goBackToPre:${liveWatch.goBackToPre}:fromMiniBtn:$fromMiniBtn")
        // goBackToPre takes priority over both the mini button and the auto-float preference. The
        // mini button, in turn, skips the preference check.
        if (liveWatch.goBackToPre) {
            // The leave prompt appears only when exactly four saved feeds exist, the exit goes
            // toward mini mode, the feed is not a PRoom (a null feed counts as not PRoom), and
            // neither the finish page nor an earlier prompt has been shown. Setting needFinish
            // then blocks a second prompt.
            if (saveLiveFeeds.size == 4 && toMini && liveWatch.liveFeed?.isPRoom != true && !finishShown && !needFinish) {
                LeaveSaveFragment.newInstance(saveLiveFeeds, liveWatch.authorId)
                    .show(childFragmentManager, "LeavingSaveFragment")
                needFinish = true
                return
            }
            backToPreviousPage()
            return
        }
        if (fromMiniBtn) {
            switchToMiniMode(toMini, avatar, nickName)
            return
        }
        logMessage(TAG, "onLiveEnd:isWatchLiveAutoFloatEnable:${PreferenceManager.isWatchLiveAutoFloatEnable()}")
        // With auto float turned off, leaving never enters mini mode. Outside
        // WatchesList2Activity, this branch returns without finishing anything.
        if (!PreferenceManager.isWatchLiveAutoFloatEnable()) {
            if (saveLiveFeeds.size == 4 && toMini && liveWatch.liveFeed?.isPRoom != true && !finishShown && !needFinish) {
                LeaveSaveFragment.newInstance(saveLiveFeeds, liveWatch.authorId)
                    .show(childFragmentManager, "LeavingSaveFragment")
                needFinish = true
                return
            }
            if (activity is WatchesList2Activity) {
                activity?.finish()
            }
            return
        }
        switchToMiniMode(toMini, avatar, nickName)
    }

    override fun setProomBackground2(videoUrl: String?, fromSetting: Boolean) {
        proomBackGroundDispatcher.setPreviewBackground(
            DyBackground.VideoBackground(
                videoUrl ?: "", 2, true, 1, false
            )
        )
    }

    override fun resetBiz() {
        viewModel.markFinished()
    }

    override fun switchCamera(uid: String, isFront: Boolean) {
        lifecycleScope.launch {
            widgetStateFlow.emit(
                WidgetStateAction.SwitchCamera
            )
        }
    }

    override fun exitLiveRoom(isAuto: Boolean) {
        FinderEventsManager.onLeaveRoom(true)

        viewModel.setSimplePreview(false)
        var p = parentFragment
        // This walks up the parent chain to the nearest LiveWatchContainer and falls back to the
        // activity. If neither matches, setWatchFull is skipped but onClearScreen still fires.
        while (p != null && p !is LiveWatchContainer) {
            p = p.parentFragment
        }
        (p as? LiveWatchContainer ?: activity as? LiveWatchContainer)?.setWatchFull(
            true, getPosition()
        )
        listener?.onClearScreen()
    }

    override fun isWelcomeFeed(): Boolean {
        return TextUtils.equals(currentFeed?.business_level_3, "welcome")
    }

    override fun clearProomBackground(fromRelease: Boolean) {
        proomBackGroundDispatcher.setPreviewBackground(null)
    }

    override fun clearBiz() {
        viewModel.markFinished()
    }

    override fun updateContentHeight(height: Int) {
        positionState.update { height }
    }

    override fun createPostEventListener(maxLifecycleState: Lifecycle.State): FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
        // The lifecycle state is captured when the listener is created, not when the event fires.
        return FragmentStateAdapter.FragmentTransactionCallback.OnPostEventListener {
            onLifecycleStateChanged(maxLifecycleState, this@LiveWatchContainerFragment)
        }
    }

    /**
     * This returns the parsed "from" extra, so the value is fixed once read.
     */
    fun getPosition(): Int {
        return fromKeyLazy.value
    }

    override fun captureBlendedBitmap(): Bitmap? {
        // Both views must be found. If either is missing, the other bitmap is discarded and null
        // is returned.
        val v1: View? = findViewById(R.id.Jz)
        val v2: View? = findViewById(R.id.Uz)
        val b1 = v1?.let {
            // Bitmap.createBitmap throws if the view has zero width or height, for example before
            // layout.
            Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                .apply {
                    it.draw(
                        Canvas(this)
                    )
                }
        }
        val b2 = v2?.let {
            Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                .apply {
                    it.draw(
                        Canvas(
                            this
                        )
                    )
                }
        }

        if (b1 == null || b2 == null) return null

        // The output size follows the first bitmap, e.g. 1080x1920 if R.id.Jz measures that,
        // whatever the size of the second.
        return BitmapShaderUtils.blendBitmaps(b1, b2, b1.width, b1.height)
    }

    override fun refreshLiveBiz() {
        viewModel.onClearSelectProomUser()
    }

    override fun onDisableChanged(disable: Boolean) {
        listener?.setTouchDisabled(disable)
    }

    override fun onDyViewClick(id: String) {
        // Clicks arriving after the fragment is detached are dropped.
        if (!this@LiveWatchContainerFragment.isAdded) {
            return
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The flag is true for non-PRoom rooms and also when no current feed exists.
            viewActionFlow.emit(ViewAction.Click(!isProom(), id))
        }
    }

    override fun onAudioVolumeIndication(
        speakers: Array<IMineRtcListener.AudioVolumeInfo>?, totalVolume: Int
    ) {
        viewModel.onAudioVolume(speakers, totalVolume)
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation changes the available size, so the render area is recomputed after the base
        // handling.
        updateRoomRenderArea()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val position = getPosition()
        "Container create,position:$position,this:$this"
        // The timeline is marked after the base onCreate, with the "from" key resolved lazily.
        timeline.markCreate()
    }

}
