package com.bralefen.detail.watch.live.biz

import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted

import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.detail.emperor.EmperorWorshipSyncData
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
import com.bralefen.detail.refactor.livefeature.proom.bean.BossClubIsMemberResultBean
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.clear.LiveClearState
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.editinput.event.LiveKeyboardChangeEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveRefreshGuessDataEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveRefreshHotWordSettingsShowStatusEvent
import com.bralefen.detail.watch.live.biz.editinput.event.LiveSendGreetEvent
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.event.H5OutHotWordsChangedEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5WebAppDataSuccessEvent
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.outlayhotword.setHotWordVisible
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotRefreshProomMemberStatusEvent
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.personalparty.GetPersonalPartyHolder
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.GiftPanelWithData
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PlayVideoManager
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.PlayVideoData
import com.bralefen.h5plugin.bean.WebAppData
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionMicState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.bralefen.views.emojiedit.hotword.RiddleInfo
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Central live-room fragment. It implements the many feature listener interfaces and forwards each
 * callback to the matching manager or to bizViewModel.
 */
class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory, BigGiftContainer,
    GiftPanelShowHelper, GiftPanelListener, WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler, WatchMoreDialogListener, H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback,
    PushFlowHolder, GetViewsFrameHelper, NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener,
    H5PluginFragment.Listener, GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer, LivePraiseContainer,
    H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener, LiveClearFragment.Listener,
    LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>, WatchMoreWanView.OnWanClickListener,
    IPlayBottomListener, LiveStateListener, IPlayBottomAction, QuitClubCallback,
    LiveGestureManager.LiveGestureListener, LivePrivateChatManager.LivePrivateChatListener,
    LiveTipManager.LiveTipListener, EditInputFragment.Listener, EditInputView.HotWordsListener,
    EditInputView.InputTextListener, LiveFlyFragment.Listener, OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener, FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener, LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener,
    GiftListHolder, LiveBizTopFragment.Listener, BossClubManagerCallback, H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener, GradualFragment.Listener, LiveProomSettingManager.Listener, CommonCallBack,
    GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener, CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener,
    VoteSurface.PraiseShowListener, LiveCountDownManager.Listener, BigGiftPlayListener, GiftAndPagPlayStateListener,
    DialogGiftPanelFragment.Listener, LiveWatchEnterFragment.Listener, GuardVisibilityController, MusicControlHost,
    MusicControlHostProvider, MusicRuntimeProvider, MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    private var enterTime: Long = 0L
    private var firstFragmentContainer: FragmentContainerView? = null
    private var h5PlayVideoManager: H5PlayVideoManager? = null
    private var fragmentContainer: FragmentContainerView? = null
    private var fragmentContainer2: FragmentContainerView? = null
    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null
    private var actionButton: Button? = null
    private var liveProomManager: LiveProomManager? = null
    private var cachedStatus: String = ""
    // Created once per fragment instance, so onLinkConnected re-applies whatever state was last
    // recorded here.
    private val songRecognitionMicState = VoiceRoomSongRecognitionMicState()
    private var lastSource: String = ""

    // Shows the gift panel at most once. The first check skips the platform filter when a panel is
    // already up. The second check, inside withStarted, catches a panel shown while this coroutine
    // waited for STARTED.
    fun showGiftPanel(data: GiftPanelWithData) {
        lifecycleScope.launch {
            logMessage(
                "LiveBizViewModel",
                "DialogGiftPanelShowHide:showGiftPanel:isGiftViewShow:${isGiftViewShow()}"
            )
            if (isGiftViewShow()) {
                return@launch
            }
            giftFilter.filterForPlatform(data.platform, true)
            // withStarted suspends until the lifecycle is at least STARTED, so the child fragment
            // transaction never runs while the fragment is stopped.
            this@LiveBizFragment.lifecycle.withStarted {
                // Re-checked because isGiftViewShow() may have changed during the suspension
                // above.
                if (!isGiftViewShow()) {
                    // The "gift_panel" block key and positionFlag are set before the dialog is
                    // added, so listeners see the blocked state first.
                    setBlockedKey("gift_panel", true)
                    bizViewModel.positionFlag.update { true }
                    DialogGiftPanelFragment.show(
                        data,
                        isScreenLandActive(),
                        false,
                        childFragmentManager,
                        "GiftPanel"
                    )
                }
            }
        }
    }

    override fun refreshGuessData(riddle: RiddleInfo?) {
        getEditInputManager().postEvent(LiveRefreshGuessDataEvent(riddle))
    }

    // The manager is ensured before play inside the coroutine. If it is still null afterwards,
    // play is skipped.
    override fun playVideo(view: WebView?, pos: String?, playVideoData: PlayVideoData?) {
        lifecycleScope.launch {
            ensureVideoManager()
            h5PlayVideoManager?.play(
                view,
                pos,
                playVideoData
            )
        }
    }

    override fun sendPersonalPartyInfo() {
        // Nearest ancestor fragment holding the personal party info, otherwise the activity
        var currFragment: Fragment? = parentFragment
        while (currFragment != null && currFragment !is GetPersonalPartyHolder) {
            currFragment = currFragment.parentFragment
        }
        val personalPartyHolder = (currFragment as? GetPersonalPartyHolder)
            ?: (activity as? GetPersonalPartyHolder)

        // Nothing is launched when neither an ancestor fragment nor the activity is a
        // GetPersonalPartyHolder. A missing listener passes 0 as the start time.
        personalPartyHolder
            ?.getCreateInfoHolder()
            ?.launchFinishActivity(activity, getLiveId(), listener?.getStartTime() ?: 0)
    }

    // Returns null, not false, when there is no LiveProomManager, so callers can tell "unknown"
    // apart from "disabled".
    override fun isSeatEnabled(seat: String): Boolean? {
        return liveProomManager?.getSeatZoom(seat)
    }

    override fun getPRoomBean(): PRoomBean? {
        return bizViewModel.proomBeanFlow.value
    }

    // One visibility change is pushed to the outlay hot word manager, the H5 native layer, the hot
    // word view state and the position manager, which keeps them in step.
    override fun onOutlayHotWordVisibilityChanged(visible: Boolean) {
        getOutlayHotWordManager().setVisible(visible)
        getH5NativeManager().postEvent(H5OutHotWordsChangedEvent(visible))
        setHotWordVisible(this@LiveBizFragment, visible)
        bizViewModel.positionManager.setOutlayHotWordVisible(visible)
    }

    override fun onPrimaryAction() {
        resetLiveState()
    }

    // Video enhance settings are refreshed each time a render surface becomes ready.
    override fun onRenderSurfaceReady(targetSurface: TargetScreenSurface) {
        updateVideoEnhance()
    }

    override fun onCountDownUpdated(id: String?, nowTimeStamp: Long) {
        getH5NativeManager().postTimeReceive(id, nowTimeStamp)
    }

    override fun resetClearState() {
        // Does nothing unless recording is possible. The global state value must be a
        // LiveClearState at this point, because the cast is unchecked.
        if (!canRecord()) return
        bizViewModel.setClearState(
            (LiveGlobalStateManager.instance.state.value as LiveClearState).clear,
            true
        )
    }

    // A privacy room always ends with its toast, whatever canRecord is.
    override fun onRecordSupportChanged(canRecord: Boolean) {
        if (isPrivacyRoom()) {
            ToastUtils.k(AppEnvLite.g(), R.string.zg)
            return
        }
        if (canRecord) {
            // When the flag is off, each branch only shows its toast and changes no state.
            if (isViewModelFlagEnabled()) {
                // When play is disabled, the toast is shown and the clear state is left untouched.
                if (isPlayDisabled()) {
                    ToastUtils.k(
                        AppEnvLite.g(),
                        R.string.y8
                    )
                    return
                }
                resetClearState()
            } else {
                ToastUtils.l(AppEnvLite.g(), StringUtils.i(R.string.E9))
            }

        } else {
            if (isViewModelFlagEnabled()) {
                onRecordSnapshot(true)
            } else {
                ToastUtils.l(AppEnvLite.g(), StringUtils.i(R.string.G9))
            }
        }
    }

    override fun onPageDismiss() {
        dismissPage()
    }

    // Re-applies the current land-video flag to bring dependent state back in line.
    override fun syncState() {
        onLandVideoChanged(isLandVideo())
    }

    // A membership result refreshes both the outlay hot words and the edit input hot word
    // settings, since both depend on proom member status.
    override fun onBossClubMemberStatus(bean: BossClubIsMemberResultBean?) {
        getOutlayHotWordManager().postEvent(
            LiveOutlayHotRefreshProomMemberStatusEvent
        )
        getEditInputManager().postEvent(
            LiveRefreshHotWordSettingsShowStatusEvent
        )
    }

    override fun getEmperorWorshipSyncFlow(): StateFlow<EmperorWorshipSyncData> {
        return bizViewModel.emperorWorshipState
    }

    // With a supplement manager present, it alone receives the change. The "keyboard" block key
    // and keyboardChangeFlow are updated here only when it is null.
    override fun onKeyboardVisibilityChanged(visible: Boolean, width: Int, height: Int) {
        if (keyboardEventSupplementManager == null) {
            // The block key mirrors visibility, so hiding the keyboard releases what showing it
            // set.
            setBlockedKey("keyboard", visible)
            bizViewModel.keyboardChangeFlow.post(LiveKeyboardChangeEvent(visible, width, height))
            return
        }
        keyboardEventSupplementManager?.notifyKeyboardChanged(visible, width, height)

    }

    override fun sendGreet(bean: AuchorBean?, content: String?) {
        getEditInputManager().postEvent(LiveSendGreetEvent(bean, content))
    }

    // Re-applies the current mic state tagged "linkConnected" when song recognition is allowed.
    // The link controller is refreshed only when no link is active yet.
    override fun onLinkConnected() {
        if (isSongRecognitionAllowed()) {
            updateSongRecognitionMicState(songRecognitionMicState.currentState(), "linkConnected")
        }
        if (!isLinkActive()) {
            getLinkController().refresh()
        }
    }

    override fun onShowPanel() {
        showPanel()
    }

    override fun isProomMode(): Boolean {
        return isProom()
    }

    override fun onWebAppDataReceived(webAppData: WebAppData) {
        getH5NativeManager().postEvent(H5WebAppDataSuccessEvent(webAppData))
    }

    override fun onTaskSupportChanged(supportTask: Boolean) {
        getTipManager().onTaskSupportChanged(supportTask)
    }
}
