package com.bralefen.detail.watch.live.biz

import android.view.View
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.chat.ChatPlayPag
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
import com.bralefen.detail.uicontrol.PlayUIHideControl
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.activityresult.ActivityResultHolder
import com.bralefen.detail.watch.activityresult.GetActivityResultHolder
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomManager
import com.bralefen.detail.watch.live.biz.bottom.event.LiveGetExternalGiftEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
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
import com.bralefen.giftnew.MultiPkRecipientDisplayItem
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.musicplayer.api.MusicAudienceRequestContext
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.push.chat.ChatManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn

/**
 * Hosts the live-room business layer and serves as the single callback target for the many gift,
 * H5, chat, proom, music and bottom-bar components it implements listeners for.
 */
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
    LiveCountDownManager.Listener,
    BigGiftPlayListener,
    GiftAndPagPlayStateListener,
    DialogGiftPanelFragment.Listener,
    LiveWatchEnterFragment.Listener,
    GuardVisibilityController,
    MusicControlHost,
    MusicControlHostProvider,
    MusicRuntimeProvider,
    MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {
    private var textView: TextView? = null
    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null
    private var contentView: View? = null
    private var imageView: ImageView? = null
    private lateinit var fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>
    private lateinit var layoutChangeListener: View.OnLayoutChangeListener
    private lateinit var songRecognitionMonitorViewManager: SongRecognitionMonitorViewManager
    private lateinit var playUiHideControl: PlayUIHideControl
    private lateinit var multiPkRecipientDisplayItemsLazy: Lazy<Flow<List<MultiPkRecipientDisplayItem>>>
    private lateinit var commonRtcBizListener: CommonRtcBizListenerImpl

    private lateinit var playPagFlow: MutableSharedFlow<PlayPagData>

    // The lazy builds the flow once, on first access, and returns the same instance after that.
    // multiPkRecipientDisplayItemsLazy must be assigned before this is called.
    private fun getMultiPkRecipientDisplayItemsFlow(): Flow<List<MultiPkRecipientDisplayItem>> {
        return multiPkRecipientDisplayItemsLazy.value
    }

    private fun handleActivityResult() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            // Nearest parent fragment holding activity results, else the activity.
            var parent: Fragment? = parentFragment
            // The walk stops at the first ancestor that holds results, so a nearer holder hides
            // any further up.
            while (parent != null && parent !is GetActivityResultHolder) {
                parent = parent.parentFragment
            }
            // With no holder among the parents or the activity, this run collects nothing.
            val holder = parent as? GetActivityResultHolder
                ?: activity as? GetActivityResultHolder
                ?: return@repeatOnResumed
            // A holder that has no result holder yet, or a result holder without a flow, also ends
            // this run without collecting.
            val resultHolder: ActivityResultHolder = holder.getResultHolder() ?: return@repeatOnResumed
            val resultFlow = resultHolder.resultFlow ?: return@repeatOnResumed

            resultFlow.collect(ActivityResultCollector(this@LiveBizFragment))
        }
    }

    private fun initEndCaptionFlow() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            // Each end caption emitted by the view model is handed to a collector bound to this
            // fragment.
            getLiveBizViewModel().chatEndCaptionFlow.collect(EndCaptionCollector(this@LiveBizFragment))
        }
    }

    companion object {
        private fun createMergedFlow(fragment: LiveBizFragment): Flow<PlayPagData> {
            // playPagFlow is lateinit, so this must run after it is assigned, or it throws
            // UninitializedPropertyAccessException.
            val playPagFlow = fragment.playPagFlow
            val chatPlayPagFlow: Flow<ChatPlayPag> = fragment.getWatchLiveChatManager().chatPlayPagFlow
            // Values from both sources are interleaved in arrival order. Chat entries whose
            // playPagData is null are dropped, so only real PAG data reaches collectors.
            return merge(playPagFlow, chatPlayPagFlow.mapNotNull { it.playPagData })
        }

        private fun createTipManager(fragment: LiveBizFragment): LiveTipManager {
            return LiveTipManager(fragment, fragment.getWatchRoomPopupManager())
        }

        private fun createBottomManager(): LiveBottomManager {
            return LiveBottomManager()
        }

        private fun createMusicAudienceRequestContextFlow(fragment: LiveBizFragment): StateFlow<MusicAudienceRequestContext> {
            val viewModel = fragment.getLiveBizViewModel()
            val proomUsersFlow: StateFlow<ProomUsers> = viewModel.proomUsersFlow

            // Each proom users emission is turned into a fresh request context.
            val requestContextFlow = proomUsersFlow.map {
                fragment.toMusicAudienceRequestContext(it)
            }

            return requestContextFlow.stateIn(
                scope = fragment.lifecycleScope,
                started = SharingStarted.Lazily,
                initialValue = MusicAudienceRequestContext(
                    if (fragment.getLiveFeed().isPRoom) "" else (fragment.getLiveFeed().authorId ?: ""),
                ),
            )
        }
    }

    private fun refreshExternalGiftAfterLogin() {
        // A logged-out user gets no delayed job at all.
        if (!UserUtilsLite.isLogin()) {
            return
        }
        lifecycleScope.launch {
            // The login state is checked again after the 2000 ms wait, because the user may have
            // logged out in the meantime; only a still-logged-in user triggers the external gift
            // refresh.
            delay(2000)
            if (!UserUtilsLite.isLogin()) return@launch
            // The event is also skipped if the lifecycle has dropped below CREATED by the time the
            // wait ends.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                getLiveBottomManager().sendEvent(LiveGetExternalGiftEvent)
            }
        }
    }

    private fun LifecycleCoroutineScope.handleBaseLinePosition(
        baseLineView: View,
    ): Job = launch {
        val positionManager = getLiveBizViewModel().positionManager
        // Positions of zero or below never reach the base line view. Only positive values
        // reposition it.
        positionManager.positionFlow.filter { it > 0 }.collect(BaseLineCollector(baseLineView))
    }

    private fun initFlyChatFlow() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            // Level-up events from the chat manager are collected for the fly chat display within
            // the lifecycle helper's CREATED-state window.
            getChatManager(this@LiveBizFragment).levelUpFlow.collect(FlyChatCollector(this@LiveBizFragment))
        }
    }
}
