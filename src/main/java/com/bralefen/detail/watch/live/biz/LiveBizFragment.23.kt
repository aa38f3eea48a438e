package com.bralefen.detail.watch.live.biz

import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.base.rn.event.RNBizEventDispatcher
import com.bralefen.bean.chat.ChatJoinQuit
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.ScreenLandLisenter
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.enter.configEnter
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.follow.FollowManager
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListenerImpl
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class LiveBizFragment : BaseFragment(),
    HasDefaultViewModelProviderFactory,
    BigGiftContainer,
    GiftPanelShowHelper,
    GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler,
    WatchMoreDialogListener,
    H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener,
    QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener,
    LiveBottomContainer,
    H5WatchGroup.H5WatchGroupCallback,
    PushFlowHolder,
    GetViewsFrameHelper,
    NativeViewInfoDispatcher,
    H5NativeView.H5NativeViewListener,
    H5PluginFragment.Listener,
    // 礼物面板
    GiftPanelViewModelStoreOwner,
    LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener,
    LiveMyUpvoteContainer,
    LivePraiseContainer,
    H5WatchGroup.H5ExternalGiftSequenceListener,
    BuffGiftFragment.Listener,
    LiveClearFragment.Listener,
    LiveMyEquipmentContainer,
    PopupViewObserver,
    ValueCallback<String>,
    WatchMoreWanView.OnWanClickListener,
    IPlayBottomListener,
    LiveStateListener,
    IPlayBottomAction,
    QuitClubCallback,
    LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener,
    LiveTipManager.LiveTipListener,
    EditInputFragment.Listener,
    EditInputView.HotWordsListener,
    EditInputView.InputTextListener,
    LiveFlyFragment.Listener,
    OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack,
    LiveSnapManager.Listener,
    FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener,
    H5PagListener,
    GiftListHolder,
    LiveBizTopFragment.Listener,
    BossClubManagerCallback,
    H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener,
    GradualFragment.Listener,
    LiveProomSettingManager.Listener,
    CommonCallBack,
    GuardAnimCallback,
    LiveProomManager.Listener,
    LiveProomLinkFragment.Listener,
    CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener,
    GiftExtraTitleManager.GiftExtraTitleListener,
    ChatManager.ChatBeanListener,
    VoteSurface.PraiseShowListener,
    // 倒计时
    LiveCountDownManager.Listener,
    // 大礼物
    BigGiftPlayListener,
    GiftAndPagPlayStateListener,
    DialogGiftPanelFragment.Listener,
    // 进场
    LiveWatchEnterFragment.Listener,
    GuardVisibilityController,
    MusicControlHost,
    MusicControlHostProvider,
    MusicRuntimeProvider,
    MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    private var job: Job? = null

    private var textView: TextView? = null

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private lateinit var contentLazy: Lazy<Any>

    private lateinit var managerLazy: Lazy<Any>

    private lateinit var helperLazy: Lazy<Any>

    private lateinit var controllerLazy: Lazy<Any>

    private lateinit var runtimeLazy: Lazy<Any>

    private lateinit var holderLazy: Lazy<Any>

    private lateinit var pageKey: String

    private lateinit var booleanLiveData: MutableLiveData<Boolean>

    private lateinit var commonRtcBizListener: CommonRtcBizListenerImpl

    private lateinit var filterLazy: Lazy<Any>

    private fun getGiftFilter() = giftFilter.value

    private lateinit var giftFilter: Lazy<LiveBizGiftFilter>

    companion object {
        /**
         * 是否处于连麦
         */
        private fun isProomAvailable(fragment: LiveBizFragment, uid: String): Boolean {
            // A null proomManager or a null result both count as not on link.
            return fragment.proomManager?.isUserOnLink(uid) == true
        }

        /**
         * 找到切换横竖屏监听的方法
         */
        private fun findScreenLandListener(fragment: LiveBizFragment): ScreenLandLisenter? {
            var parentFragment: Fragment? = fragment.parentFragment
            // Walks up the parent-fragment chain and stops at the nearest ancestor that implements
            // ScreenLandLisenter.
            while (parentFragment != null && parentFragment !is ScreenLandLisenter) {
                parentFragment = parentFragment.parentFragment
            }
            // `as?` binds tighter than `?:`. The activity is only checked when no ancestor
            // fragment matched, and the result is null when neither does.
            return parentFragment as? ScreenLandLisenter ?: fragment.activity as? ScreenLandLisenter
        }
    }

    /**
     * 关注
     */
    private lateinit var followManagerLazy: Lazy<FollowManager>

    private fun getFollowManager() = followManagerLazy.value

    /*
    *
    * 进场的逻辑
    *
    * */

    private var proomManager: LiveProomManager? = null

    private lateinit var chatFloorPublicRuntimeLazy: Lazy<Any>

    private lateinit var watchEnterManagerLazy: Lazy<Any>

    // Runs in the given scope. The returned Job lets the caller cancel the wait before any view or
    // fragment is created.
    private fun LifecycleCoroutineScope.handleEnter(container: View): Job = launch {
        val flow =
            getChatManager().visibleJoinQuitFlow
        // Suspends until the first join/quit event that arrives while the fragment is added.
        // Earlier events are dropped, and nothing below runs if the job is cancelled first.
        val quit: ChatJoinQuit = flow.filter { isAdded }.first()
        val fragment = LiveWatchEnterFragment.newInstance()
        // The container must already be in a view hierarchy. The cast throws when its parent is
        // null.
        val group = container.parent as ViewGroup
        // The container's index is read here so the texture view can be inserted right after it.
        val indexOfChild: Int = group.indexOfChild(container)
        childFragmentManager.p().c(container.id, fragment, "LiveWatchEnter").l()
        var params: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // A ConstraintLayout parent gets ConstraintLayout.LayoutParams, with each of the four set
        // fields given PARENT_ID. Any other parent keeps the plain match-parent params.
        if (group is ConstraintLayout) {
            val constraintParams = ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            params = constraintParams
            constraintParams.d = ConstraintLayout.LayoutParams.PARENT_ID
            constraintParams.g = ConstraintLayout.LayoutParams.PARENT_ID
            constraintParams.h = ConstraintLayout.LayoutParams.PARENT_ID
            constraintParams.k = ConstraintLayout.LayoutParams.PARENT_ID
        }
        // requireContext throws when the fragment has no context. The isAdded filter above only
        // held at the moment of the emission.
        val textureView = RenderTextureView(requireContext())
        // Index + 1 places the texture view directly after the container. In the default child
        // order it is drawn on top of it.
        group.addView(textureView, indexOfChild + 1, params)
        // The event consumed by first() is passed in separately so it is not lost. The same flow
        // is handed over for the events that follow it.
        fragment.configEnter(
            getChatManager().visibleJoinQuitFlow,
            quit,
            getFragmentKey(),
            textureView,
            getWatchEnterManager().enterInfo(),
            getViewModel().positionManager.baseLinePosition()
        )
    }

    // Keeps the enter view in line with the base line position.
    private fun LifecycleCoroutineScope.handleEnterBaseLinePosition(container: View): Job = launch {
        // Only positive positions move the view. Zero or negative values leave the last
        // translation in place, so emissions 0 then 120 end with translationY = 120f.
        getViewModel().positionManager.baseLinePositionFlow()
            .filter { it > 0 }
            .collect { position ->
                container.translationY = position.toFloat()
            }
    }

    private lateinit var playPagFlow: MutableSharedFlow<PlayPagData>

    private lateinit var fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>

    private fun initRNEventFlow() {
        // Each collector has its own block because collect on these flows suspends. A second
        // collect placed after the first in the same block would not start while the first is
        // still collecting. Mini events use RESUMED, while the two below use CREATED.
        repeatOnResumed(Lifecycle.State.RESUMED) {
            RNBizEventDispatcher.observeMiniEvents().collect { event ->
                handleRNMiniEvent(event)
            }
        }
        repeatOnResumed(Lifecycle.State.CREATED) {
            RNBizEventDispatcher.observeMultiPkState().collect { state ->
                handleRNMultiPkState(state)
            }
        }
        repeatOnResumed(Lifecycle.State.CREATED) {
            getViewModel().externalGiftPlatformConfigFlow.collect { config ->
                handleExternalGiftPlatformConfig(config)
            }
        }
    }
}
