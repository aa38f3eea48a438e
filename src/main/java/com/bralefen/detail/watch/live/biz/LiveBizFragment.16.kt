package com.bralefen.detail.watch.live.biz

import android.graphics.Rect
import android.view.View
import android.webkit.ValueCallback
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.withResumed
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.cloudcontrol.isAuditBlockOpen
import com.bralefen.detail.ActivityRotateHelper
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.manager.game.GameManager
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManager
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.proom.manager.IsClubAuchorState
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomShowEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomUpdateCountsEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.buff.SealedBuffPrice
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceConfig
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceManager
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyManager
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gesture.RoomHorizontalGestureState
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.gradualfly.LiveGradualFlyManager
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
import com.bralefen.detail.watch.live.biz.worldchat.configWorldChatDanmuFadeLength
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PlayVideoManager
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.manager.WatchTaskManager
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.HeadSetManager
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import com.prinono.zego.subscript.checkForRenqiRedPacket
import com.prinono.zego.subscript.config

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Hosts the live-room child fragments and implements their listener interfaces, so most callbacks
 * from the room's parts end up on this one fragment.
 */
class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory,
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
    LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback, PushFlowHolder, GetViewsFrameHelper,
    NativeViewInfoDispatcher,
    H5NativeView.H5NativeViewListener, H5PluginFragment.Listener, GiftPanelViewModelStoreOwner,
    LiveChipGiftAnimationContainer, RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer,
    LivePraiseContainer, H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener,
    LiveClearFragment.Listener,
    LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>,
    WatchMoreWanView.OnWanClickListener, IPlayBottomListener, LiveStateListener, IPlayBottomAction, QuitClubCallback,
    LiveGestureManager.LiveGestureListener, LivePrivateChatManager.LivePrivateChatListener,
    LiveTipManager.LiveTipListener, EditInputFragment.Listener, EditInputView.HotWordsListener,
    EditInputView.InputTextListener,
    LiveFlyFragment.Listener, OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener, FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener, LiveWorldChatFragment.WorldChatFragmentListener,
    H5PagListener, GiftListHolder, LiveBizTopFragment.Listener,
    BossClubManagerCallback, H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener, GradualFragment.Listener, LiveProomSettingManager.Listener,
    CommonCallBack,
    GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener,
    CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener,
    VoteSurface.PraiseShowListener, LiveCountDownManager.Listener,
    BigGiftPlayListener, GiftAndPagPlayStateListener,
    DialogGiftPanelFragment.Listener, LiveWatchEnterFragment.Listener, GuardVisibilityController,
    MusicControlHost,
    MusicControlHostProvider,
    MusicRuntimeProvider, MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    private var headSetManager: HeadSetManager? = null

    private var titleView: TextView? = null

    private var h5PlayVideoManager: H5PlayVideoManager? = null

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var bossClubManager: BossClubManager? = null

    private var mode = 0

    private var videoEnhanceManager: LiveVideoEnhanceManager? = null

    private val pushFlowManagerLazy: Lazy<*>

    private val h5WatchGroupLazy: Lazy<*>

    // Holds null whenever the video container has no measured size; otherwise holds the latest
    // viewport built from its size and mode.
    private val fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport?>

    private val activityRotateHelperLazy: Lazy<*>

    private val giftExtraTitleManagerLazy: Lazy<*>

    private val giftManagerLazy: Lazy<*>

    private val chatManagerLazy: Lazy<*>

    private val flagLiveData: MutableLiveData<Boolean>

    private val paySuccessDialogManagerLazy: Lazy<*>

    // The lazy is read through getTimestamp(), so the value is fixed on first read and the same
    // for the fragment's lifetime.
    private val timestampLazy: Lazy<Long>

    private val overlayReporterLazy: Lazy<*>

    private val songRecognitionMonitorViewManager = SongRecognitionMonitorViewManager()

    private val liveGestureManagerLazy: Lazy<LiveGestureManager>

    private val roomHorizontalGestureState: RoomHorizontalGestureState

    private val clubAnchorState: IsClubAuchorState?

    private val liveFlyManagerLazy: Lazy<LiveFlyManager>

    private val proomSettingManagerLazy: Lazy<*>

    private val commonRtcBizListener: CommonRtcBizListenerImpl

    // True when any fragment occupies container R.id.VH, whatever its type.
    private val hasPluginFragment: Boolean
        get() {
            return childFragmentManager.findFragmentById(R.id.VH) != null
        }

    private fun onJsBridgeTimeout() {
        LogManager.getInstance().writeLog("H5PluginManager", "JSBeforeClose::mJSBridgeReturnTimeOut do closeLive")
        bindLinkMicCallbacks()
    }

    private fun showWatchSubscriptFragment(curPartyId: String, partyId: String, userId: String, canExpand: Boolean, redPacketInfo: RenqiRedPacketInfo?) {
        // While the audit block is open the subscript fragment is never added.
        if (isAuditBlockOpen()) return
        // The synchronous commit means the fragment is attached before this method returns; the
        // state-loss variant lets it run after state is saved, at the cost of the addition not
        // being kept in saved state.
        childFragmentManager.beginTransaction().add(R.id.KQ,
            WatchSubscriptFragment.newInstance(userId, curPartyId, partyId, canExpand).apply {
                // These run on the new instance inside apply, before the transaction adds it, so
                // it is configured before it is attached.
                checkForRenqiRedPacket(redPacketInfo)
                config(watchLiveChatManager.getBaseChatFlow(), liveBizViewModel.syncValueFlow, watchSubscriptManager.getSubscriptFlow())
            }).commitNowAllowingStateLoss()
    }

    private fun createSnapManager() = LiveSnapManager(this, this)

    private fun getTimestamp(): Long = timestampLazy.value

    private fun createGradualFlyManager() = LiveGradualFlyManager()

    // Looked up by tag, not container id, so it matches wherever the fragment was placed.
    private val hasPraiseFragment: Boolean
        get() {
            return childFragmentManager.findFragmentByTag("LivePraiseFragment") != null
        }

    private fun onMoreRedPointChanged(type: Int, unReadNum: Int) {
        "WatchesListActivity mMoreRedPointListener type: $type , unReadNum: $unReadNum"
        liveBottomManager.sendEvent(LiveBottomUpdateCountsEvent(type, unReadNum))
    }

    private fun addWorldChatFragment(tran: FragmentTransaction) {
        // The fragment is only added to the caller's transaction; the caller still has to commit
        // it. The fade length is set right after the add call.
        val fragment = LiveWorldChatFragment.newInstance()
        tran.add(R.id.Qg0, fragment, "LiveWorldChatFragment")
        fragment.configWorldChatDanmuFadeLength(liveBizViewModel.worldChatConfig.danmuFadeLength)
    }

    private fun getLiveFlyManager(): LiveFlyManager = liveFlyManagerLazy.value

    private fun createH5NativeManager() = H5NativeManager(childFragmentManager, R.id.il)

    private fun showLiveBottom() {
        // Overlays are hidden before the show event is sent.
        hideOverlays()
        liveBottomManager.sendEvent(LiveBottomShowEvent(true))
    }

    private fun createProfileGroup() = WatchProfileGroup(watchProfileGroupListener()).apply {
        setActivity(requireActivity());setLiveFeed(liveFeed)
    }

    private fun createPrivateChatManager() = LivePrivateChatManager(this)

    // Restarts the watch task with the "scroll" source
    private fun restartWatchTask() {
        // A missing listener or party id does not skip the restart; an empty id is passed instead.
        val partyId = listener?.partyId ?: ""
        // The manager is reset before the new task starts, so the restart does not build on the
        // current task.
        watchTaskManager.reset()
        watchTaskManager.startWatchTask(getLiveId(), partyId, tjdot, "scroll")
    }

    private suspend fun addOrUpdateBuffPrice(sealedBuffPrice: SealedBuffPrice) {
        // Reuses whatever BuffGiftFragment is in R.id.p6. If the container is empty or holds
        // another type, the safe cast gives null and a new instance is made.
        val buffGiftFragment = childFragmentManager.findFragmentById(R.id.p6) as? BuffGiftFragment
            ?: BuffGiftFragment.newInstance(true, liveWatch.authorId)
        // commitAllowingStateLoss is asynchronous, so a fragment added here is not yet resumed and
        // cannot take the price directly.
        if (!buffGiftFragment.isAdded) {
            childFragmentManager.beginTransaction().add(R.id.p6, buffGiftFragment, "BuffGiftFragment").commitAllowingStateLoss()
            // A newly added fragment gets the price only once it is resumed
            buffGiftFragment.lifecycle.withResumed {
                buffGiftFragment.dispatchBuffPrice(sealedBuffPrice)
            }
            return
        }
        // An already added fragment gets the price straight away.
        buffGiftFragment.dispatchBuffPrice(sealedBuffPrice)
    }

    private fun initActionFlow() {
        repeatOnResumed(Lifecycle.State.CREATED) {
            // Each time the block runs it collects with a new ActionEventCollector bound to this
            // fragment.
            liveBizViewModel.actionEventFlow.collect(ActionEventCollector(this@LiveBizFragment))
        }
    }

    private fun createActivityRotateHelper() = ActivityRotateHelper(requireActivity())

    private fun createProomSettingManager() = LiveProomSettingManager(this)

    private fun applyGameGestureReset() {
        // Nothing is reset until the game manager has published a gesture-reset value.
        val value = GameManager.getInstance().gestureResetFlow.value ?: return
        roomHorizontalGestureState.reset(value.offsetX, value.offsetY, getRoomId())
    }

    private fun getLiveGestureManager(): LiveGestureManager = liveGestureManagerLazy.value

    private fun initBossClubManager() {
        // The manager is a shared instance, so its callback and anchor state are replaced with
        // this fragment's on every call.
        bossClubManager = BossClubManager.getInstance()
        bossClubManager?.setCallback(this)
        bossClubManager?.setClubAnchorState(clubAnchorState)
        // The callback and anchor state are set before the request, so the reply has a receiver
        // when it arrives.
        bossClubManager?.requestClubInfo(getLiveId(), getRoomId())
    }

    private fun createWatchTaskManager(): WatchTaskManager {
        return WatchTaskManager()
    }

    private fun updateLyricsViewport(videoContainer: View) {
        val videoWidth = videoContainer.width
        val containerHeight = videoContainer.height
        // Views report zero size before layout. In that case the viewport is cleared rather than
        // built from zero dimensions.
        if (videoWidth <= 0 || containerHeight <= 0) {
            this.fixedLyricsViewportFlow.value = null
            return
        }
        // The width is narrowed only when the container is wider than 16:9. Otherwise the full
        // video width is used.
        val fixed169Width = if (DisplayUtils.isWiderThan169(videoWidth.toFloat(), containerHeight.toFloat())) {
            DisplayUtils.getFixed169Width(videoWidth.toFloat(), containerHeight.toFloat())
        } else {
            videoWidth.toFloat()
        }
        this.fixedLyricsViewportFlow.value = FixedLyricsViewport(
            videoWidth,
            containerHeight,
            fixed169Width.toInt(),
            this.mode
        )
    }

    private fun updateVideoEnhance() {
        if (LiveVideoEnhanceConfig.isModuleEnabled()) {
            getVideoEnhanceManager()
        } else {
            // When the module is disabled, the enhancement is cleared and the reference dropped.
            // Later calls while it stays disabled do nothing.
            if (videoEnhanceManager != null) {
                videoEnhanceManager?.clearEnhance()
                videoEnhanceManager = null
            }
        }
    }

    private val bottomContainerRect: Rect
        get() = liveBottomManager.getBottomRect() ?: Rect()
}
