package com.bralefen.detail.watch.live.biz

import android.content.DialogInterface
import android.util.Size
import android.view.View
import android.webkit.ValueCallback
import androidx.annotation.IdRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.detail.disablefeature.PlayDisableFeatures
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.equipment.MyEquipmentFragment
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
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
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
import com.bralefen.detail.watch.live.biz.gradualfly.LiveGradualFlyFragment
import com.bralefen.detail.watch.live.biz.gradualfly.collectFlyEvents
import com.bralefen.detail.watch.live.biz.gradualfly.event.LiveGradualFlyEvent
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
import com.bralefen.immerse.marginWindowInsets
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionMicState
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionRolePolicy
import com.bralefen.manager.PreferenceManager
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.manager.WatchTaskManager
import com.bralefen.musicplayer.api.MusicRoomRoleState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.mytaskredpoint.MyTaskRedPointManager
import com.bralefen.mytaskredpoint.RedPointEventBus
import com.bralefen.push.chat.ChatManager
import com.bralefen.push.service.ChatBeanFlow
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Hosts the live-room business overlays and acts as the listener or host for the child fragments
 * and managers listed here. Most of their callbacks end up in this class.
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

    private var myTaskRedPointManager: MyTaskRedPointManager? = null

    private var firstFragmentContainer: FragmentContainerView? = null

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var myEquipmentFragment: MyEquipmentFragment? = null

    // Top inset in pixels; stays 0 until onWindowInsetsApplied runs.
    private var mode = 0

    // Both state flows start from a default instance. StateFlow skips values equal to the current
    // one, so collectors are not re-run for unchanged states.
    private val fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport> =
        MutableStateFlow(FixedLyricsViewport())

    private val musicFixedLyricsState: MutableStateFlow<MusicFixedLyricsRuntimeState> =
        MutableStateFlow(MusicFixedLyricsRuntimeState())

    // Starts at false so observers get a value as soon as they attach.
    private val flagLiveData: MutableLiveData<Boolean> = MutableLiveData(false)

    private val voiceRoomSongRecognitionMicState = VoiceRoomSongRecognitionMicState()

    private val playDisableFeatures = PlayDisableFeatures()

    private val commonRtcBizListener = CommonRtcBizListenerImpl()

    private val zhongJiangChatFlow: Flow<ChatZhongJiangChat> by lazy {
        // The filter is built once on first access. Each collector subscribes to the chat flow
        // separately and sees only ChatZhongJiangChat items.
        ChatBeanFlow.chatFlow.filterIsInstance<ChatZhongJiangChat>()
    }

    private val playPagFlow: Flow<PlayPagData> by lazy {
        // A default MutableSharedFlow has no replay and no buffer, so collectors see only values
        // emitted after they subscribe.
        MutableSharedFlow<PlayPagData>()
    }

    private val watchTaskManager: WatchTaskManager by lazy {
        WatchTaskManager()
    }

    private fun dismissEquipmentDialog() {
        try {
            val fragment = myEquipmentFragment
            // DialogFragment.dismiss() throws IllegalStateException once the host state is saved,
            // so dismissal is skipped then; a null fragment also skips it, and any other failure
            // is only logged.
            if (fragment?.isStateSaved==false) {
                myEquipmentFragment?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isPlayDisabled(): Boolean {
        return playDisableFeatures.isDisabled()
    }

    private fun isSettingEnabled(): Boolean {
        // Enabled only when the stored value is exactly 1. A missing preference reads as 0, which
        // means disabled.
        return PreferenceManagerLite.getIntPref(PreferenceManager.SETTING_SWITCH_KEY, 0) == 1
    }

    private fun isSongRecognitionAllowed(roleState: MusicRoomRoleState): Boolean {
        // Whether song recognition is allowed depends on the room being a PRoom and on the
        // resolved role flags. The policy decides the combination.
        return VoiceRoomSongRecognitionRolePolicy.isAllowed(
            liveFeed.isPRoom,
            roleState.isRoleResolved,
            roleState.isHostRole,
            roleState.isZhubo,
        )
    }

    private fun showOverlays() {
        // Input and bottom offset always animate together, so they cannot drift out of step.
        animateInputTranslation(true)
        animateBottomOffset(true)
    }

    private fun hideOverlays() {
        animateInputTranslation(false)
        animateBottomOffset(false)
    }

    private fun onWindowInsetsApplied(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Top inset is the larger of the system bar top and marginWindowInsets(), each clamped to
        // at least 0. For example, systemTop 72 and margin 0 give mode 72, and a negative margin
        // counts as 0.
        val systemTop = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top.coerceAtLeast(0)
        val marginTop = marginWindowInsets().coerceAtLeast(0)
        this.mode = systemTop.coerceAtLeast(marginTop)
        updateLyricsViewport(view)
        // Insets are returned unconsumed, so child views still receive them.
        return insets
    }

    private fun relayoutAndRequestInsets(view: View) {
        // The viewport is laid out right away with the current mode, then a new insets pass is
        // requested so a changed inset can be picked up.
        updateLyricsViewport(view)
        ViewCompat.requestApplyInsets(view)
    }

    private fun updateTaskRedPoint(event: RedPointEventBus) {
        myTaskRedPointManager?.updateRedPoint(event.redPoint)
    }

    private fun finishActivity() {
        activity?.finish()
    }

    private fun handleGradualFragWidth(
        root: View,
        @IdRes fragmentId: Int,
        widthFlow: Flow<Size>,
    ) {
        // Width updates are tied to the RESUMED state passed here, not to the whole view lifetime.
        repeatOnResumed(Lifecycle.State.RESUMED) {
            widthFlow.collect { size ->
                root.findViewById<View>(fragmentId)?.updateLayoutParams {
                    width = size.width
                }
            }
        }
    }

    private fun handleGiftFilter(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            // The Job is returned so the caller can cancel the collection, which otherwise runs as
            // long as the scope.
            bizViewModel.giftIntFlow.collect {
                onGiftFilter(it)
            }
        }
    }

    private fun handleGradualFly(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            // Suspends until the first fly event, so the fragment is created and added only when
            // there is something to fly. That event is handed to collectFlyEvents explicitly
            // because this first() call has already taken it.
            val event: LiveGradualFlyEvent = gradualFlyManager.eventFlow.first()
            val fragment = LiveGradualFlyFragment.newInstance()
            // The commit is asynchronous, so the fragment may not be attached yet when collection
            // starts. Each call to handleGradualFly adds one more fragment under this tag.
            childFragmentManager.beginTransaction()
                .add(R.id.sk, fragment, "LiveGradualFlyFragment")
                .commit()
            collectFlyEvents(fragment, event, gradualFlyManager.eventFlow)
        }
    }

    private fun handleKickMe(scope: LifecycleCoroutineScope): Job {
        return scope.launch {
            // Chats of this type still count only if isKickMeChat accepts them.
            val kicked = ChatBeanFlow.filterChat<BaseChat>(10001)
                .filter { chat -> isKickMeChat(chat) }
            // Whichever source reports the kick first wins
            merge(kicked, chatManager.kickOutFlow).first()
            // first() completes after one kick, so the state is refreshed once per launch and
            // later kick events are ignored.
            listener?.refreshState()
        }
    }

    private companion object {
        fun <T> clearDialogRef(dialogRef: Ref.ObjectRef<T?>, dialog: DialogInterface) {
            // Clearing the reference on dismiss means a later check sees no dialog held.
            dialogRef.element = null
        }

        // Nearest parent fragment owning the RN layout model, then the activity, else the fragment itself
        fun getRnLayoutViewModel2(fragment: LiveBizFragment): RNLayoutViewModel {
            var parent = fragment.parentFragment
            // Walks up the parent chain and stops at the nearest owner, so an inner owner hides
            // any outer one.
            while (parent != null && parent !is RNLayoutViewModelStoreOwner) {
                parent = parent.parentFragment
            }
            val owner: ViewModelStoreOwner = parent as? RNLayoutViewModelStoreOwner
                ?: fragment.activity as? RNLayoutViewModelStoreOwner
                ?: fragment
            return ViewModelProvider(owner)[RNLayoutViewModel::class.java]
        }
    }
}
