package com.bralefen.detail.watch.live.biz

import android.view.View
import android.webkit.ValueCallback
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.event.UpvoteReceiveEvent
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.manager.game.platformv2.GamePlatformRoomCoordinator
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
import com.bralefen.detail.view.ScrollController
import com.bralefen.detail.watch.live.ScreenLandLisenter
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceManager
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyManager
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
import com.bralefen.detail.watch.live.biz.outlayhotword.config
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordEvent
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.redpacket.LiveRedPacketManager
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LiveOtherUpvoteFragment
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseFragment
import com.bralefen.detail.watch.live.biz.upvote.bindOtherUpvote
import com.bralefen.detail.watch.live.biz.upvote.bindPraise
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseEvent
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.syncbiz.LinkRoom
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.manager.PreferenceManager
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicRNDialog
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.pk.bean.MemberBean
import com.bralefen.push.chat.ChatManager
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Hosts the live-room business overlays. It is passed as the listener, container or holder to the
 * many collaborators named in its interface list.
 */
@StabilityInferred(parameters = 0)
class LiveBizFragment : BaseFragment(),
    HasDefaultViewModelProviderFactory,
    BigGiftContainer, GiftPanelShowHelper, GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler, WatchMoreDialogListener,
    H5WatchGroup.H5StatusListener, WatchMoreDialog.OnWatchMoreClickListener,
    QuerySixinUnReadListener, LiveBizRedPacketFragment.RedPacketFragmentListener,
    LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback,
    PushFlowHolder, GetViewsFrameHelper, NativeViewInfoDispatcher,
    H5NativeView.H5NativeViewListener, H5PluginFragment.Listener, GiftPanelViewModelStoreOwner,
    LiveChipGiftAnimationContainer, RedPacketGroup.ChipGiftAnimationListener,
    LiveMyUpvoteContainer, LivePraiseContainer, H5WatchGroup.H5ExternalGiftSequenceListener,
    BuffGiftFragment.Listener, LiveClearFragment.Listener, LiveMyEquipmentContainer,
    PopupViewObserver, ValueCallback<String>, WatchMoreWanView.OnWanClickListener,
    IPlayBottomListener, LiveStateListener, IPlayBottomAction, QuitClubCallback,
    LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener,
    LiveTipManager.LiveTipListener,
    EditInputFragment.Listener,
    EditInputView.HotWordsListener, EditInputView.InputTextListener,
    LiveFlyFragment.Listener, OutlayHotWordFragment.Listener, NobleInvisibleHelper.InvisibleCallBack,
    LiveSnapManager.Listener, FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener, LiveWorldChatFragment.WorldChatFragmentListener,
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
    BigGiftPlayListener, GiftAndPagPlayStateListener,
    DialogGiftPanelFragment.Listener,
    LiveWatchEnterFragment.Listener,
    GuardVisibilityController,
    MusicControlHost,
    MusicControlHostProvider,
    MusicRuntimeProvider,
    MusicWidgetViewModelOwner,
    LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener
{

    // Stays null until a coordinator is assigned. releaseGamePlatformCoordinator resets it only
    // while it still holds the released instance.
    private var gamePlatformRoomCoordinator: GamePlatformRoomCoordinator? = null

    private var musicRNDialog: MusicRNDialog? = null

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var videoEnhanceManager: LiveVideoEnhanceManager? = null

    // These three are created on first use through their getters, not when the fragment is built.
    private val redPacketManagerLazy: Lazy<LiveRedPacketManager>

    private val screenLandListenerLazy: Lazy<ScreenLandLisenter>

    private val scrollControllerLazy: Lazy<ScrollController>

    private fun fansGroupSignRemind() {
        lifecycleScope.launch {
            // collect never returns on its own. The loop ends only when lifecycleScope is
            // cancelled, and every emitted remind value is passed on in order.
            getLiveBizViewModel().fansGroupSignRemindFlow.collect { remind ->
                onFansGroupSignRemind(remind)
            }
        }
    }

    /** The music dialog, only once it can receive events. */
    private fun getReadyMusicRNDialog(): MusicRNDialog? {
        // Read the field once so the ready check and the returned value are the same instance,
        // even if the field is reassigned in between.
        val dialog = musicRNDialog
        return if (dialog == null || !dialog.isEventTargetReady()) null else dialog
    }

    /** Shows the first upvote received from others in an overlay fragment. */
    private fun LifecycleCoroutineScope.handleOtherUpvote(): Job = launch {
        // The preference is checked once at launch. If it is hidden then, no overlay is added for
        // this job, even if the setting changes later.
        if (PreferenceManager.isOtherUpvoteHidden()) {
            return@launch
        }
        val flow = getUpvoteManager().otherUpvoteFlow
        // Suspends until the first event arrives, so the fragment is created only when there is
        // something to show. If the flow completes without emitting, first() throws
        // NoSuchElementException.
        val event: UpvoteReceiveEvent = flow.first()
        val fragment = LiveOtherUpvoteFragment.newInstance()
        // This commit is scheduled rather than run at once. Allowing state loss means it does not
        // throw after the host's state has been saved.
        childFragmentManager.beginTransaction()
            .add(R.id.ea0, fragment, "LiveOtherUpvoteFragment")
            .commitAllowingStateLoss()
        // The first event and the same flow go to the fragment together, so later events reach it
        // through the flow.
        bindOtherUpvote(fragment, event, getUpvoteManager().otherUpvoteFlow)
    }

    private fun isActiveState(): Boolean {
        return isActive()
    }

    private fun releaseGamePlatformCoordinator(coordinator: GamePlatformRoomCoordinator) {
        coordinator.release()
        // release() always runs. The field is cleared only if it still refers to this coordinator,
        // so a newer coordinator assigned meanwhile is kept.
        if (gamePlatformRoomCoordinator === coordinator) {
            gamePlatformRoomCoordinator = null
        }
    }

    private fun isLinkMemberWithState(uid: String?): Boolean {
        // Both must hold. Membership is checked first, so the state value is not read for a
        // non-member.
        return findLinkRoomMember(uid) != null && getLiveBizViewModel().linkMemberState.value
    }

    /** Looks the uid up among the members of the current link room. */
    private fun findLinkRoomMember(uid: String?): MemberBean? {
        // A null or empty uid never matches, and the link room is not consulted.
        if (uid.isNullOrEmpty()) {
            return null
        }
        // Gives null when there is no holder, when the current value is not a LinkRoom, or when it
        // has no member list.
        val room = getLinkRoomHolder()?.sealedLinkFlow?.value as? LinkRoom ?: return null
        val members = room.members ?: return null
        // If several members share the uid, the first in list order is returned.
        return members.firstOrNull { uid == it.uid }
    }

    private fun getRedPacketManager(): LiveRedPacketManager {
        return redPacketManagerLazy.value
    }

    /** Shows the first outlay hot word event in an overlay fragment. */
    private fun LifecycleCoroutineScope.handleOutlayHotWord(): Job = launch {
        // Suspends until the first hot word event. Until then, nothing is added to the fragment
        // manager.
        val event: LiveOutlayHotWordEvent = outlayHotWordManager.eventFlow.first()
        val fragment = OutlayHotWordFragment.newInstance()
        childFragmentManager.beginTransaction()
            .add(R.id.VH, fragment, "OutlayHotWordFragment")
            .commitNowAllowingStateLoss()
        config(fragment, event, outlayHotWordManager.eventFlow)
    }

    private fun isStateEnabled(): Boolean {
        return getLiveBizViewModel().enabledState.value
    }

    private fun onGusseClick(view: View) {
        showGusseDialog()
    }

    private fun shouldSkipUid(uid: String?): Boolean {
        return false
    }

    private fun onRootLayoutChange(
        view: View?, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        // Only the view is used, and the old and new bounds are ignored. A null view throws
        // NullPointerException.
        adjustLayout(view!!)
    }

    private fun getScreenLandListener(): ScreenLandLisenter {
        return screenLandListenerLazy.value
    }

    private fun onPerformActionClick(view: View) {
        performAction()
    }

    private fun createLiveFlyManager(): LiveFlyManager {
        return LiveFlyManager()
    }

    private fun getScrollController(): ScrollController {
        return scrollControllerLazy.value
    }

    /** Shows the first praise event in an overlay fragment. */
    private fun LifecycleCoroutineScope.handlePraise(): Job = launch {
        // Suspends until the first praise event. The overlay is added only after that.
        val event: LivePraiseEvent = getLiveBizViewModel().praiseFlow.first()
        val fragment = LivePraiseFragment.newInstance()
        childFragmentManager.beginTransaction()
            .add(R.id.ea0, fragment, "LivePraiseFragment")
            .commitNowAllowingStateLoss()
        bindPraise(fragment, event, getLiveBizViewModel().praiseFlow)
    }

}
