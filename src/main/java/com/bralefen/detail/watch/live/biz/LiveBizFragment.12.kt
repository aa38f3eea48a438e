package com.bralefen.detail.watch.live.biz

import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.base.disturb.PushActiveDialogBean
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
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroupListener
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomShowEvent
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
import com.bralefen.detail.watch.live.biz.leftgift.LiveLeftGiftManager
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.LiveOutlayHotWordManager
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
import com.bralefen.detail.watch.live.syncbiz.linkroom.GetLinkRoomHolder
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkRoomHolder
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.env.AppEnv
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.lifecycle.repeatOnResumed
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicRNDialog
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.chat.ChatManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.Utils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Host fragment for the live-room business layer. It implements the listener and container
 * interfaces of its child features, so those features call back into this one object instead of
 * into separate adapters.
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

    private var giftDiscountManager: LiveGiftDiscountManager?=null

    private fun observePriceBuffState() {
        repeatOnResumed(state = Lifecycle.State.CREATED) {
            liveViewModel.h5ControlGFlow.collect { }
        }
    }

    private fun createLeftGiftManager(): LiveLeftGiftManager {
        return LiveLeftGiftManager()
    }

    private fun createOutlayHotWordManager(): LiveOutlayHotWordManager {
        return LiveOutlayHotWordManager()
    }

    private fun onReleaseRotateClick(it: View) {
        releaseRotateHelper()
    }

    private fun getFromKey(): String {
        // requireArguments() throws if the fragment was created without arguments. A missing
        // "key_from" entry gives an empty string, not null.
        return requireArguments().getString("key_from") ?: ""
    }

    // Starts from a default FixedLyricsViewport, so collectors always get a value even before any
    // viewport is set.
    private val fixedLyricsViewportFlow = MutableStateFlow(FixedLyricsViewport())

    private var downloadingFlag = false
    private var musicRNDialog: MusicRNDialog? = null

    private fun handlePushActiveMessage(data: BasePushMessage) {
        if (data is PushActiveDialogBean) {
            // Messages that are not PushActiveDialogBean are ignored, and logged-out users never
            // get the dialog.
            if (!UserUtilsLite.isLogin()) return
            val clientVersion = AppEnv.getVersionName()
            // With no client_version the version gate is skipped. Otherwise compareVersion below 0
            // means the installed version is older than required.
            if (!TextUtils.isEmpty(data.client_version)) {
                if (Utils.compareVersion(clientVersion, data.client_version) < 0) return // 版本号太低
            }
            val liveId = getLiveId()
            // An empty liveid or "0" is treated as a room-wide broadcast and passes. Any other
            // value must equal the current live id, or the message is dropped.
            if (!TextUtils.isEmpty(data.liveid) && "0" != data.liveid && !TextUtils.equals(data.liveid, liveId)) return // 不是发往本直播间的
            handlePushActiveDialog(data)
        }
    }


    // Walks up the parent fragments and stops at the nearest one that implements
    // GetLinkRoomHolder, then falls back to the activity. Returns null if neither provides a
    // holder.
    private fun findLinkRoomHolder(): LinkRoomHolder? {
        var p = parentFragment
        while (p != null && p !is GetLinkRoomHolder) {
            p = p.parentFragment
        }
        val f = p as? GetLinkRoomHolder ?: (activity as? GetLinkRoomHolder)
        return f?.getLinkRoomHolder()
    }

    // Same lookup as findLinkRoomHolder: the nearest ancestor fragment implementing Listener wins
    // over the activity, and the result is null when none does.
    private fun findListener(): Listener? {
        var p = parentFragment
        while (p != null && p !is Listener) {
            p = p.parentFragment
        }
        return p as? Listener ?: (activity as? Listener)
    }

    private fun createGestureManager(): LiveGestureManager {
        return LiveGestureManager(this)
    }

    private fun showMusicRNDialog(isHostRole: Boolean, isPlayingAsMe: Boolean) {
        // The dialog is built once and then reused, so the arguments and the listener below are
        // fixed at first creation. A later change to isProom or needsProomJoin() does not reach an
        // existing dialog.
        if (musicRNDialog == null) {
            val openSyncLyric = needsProomJoin()
            // A proom passes its publicroom, with null becoming an empty string; other rooms pass
            // the relateId of liveWatch.
            musicRNDialog = MusicRNDialog.newInstance(
                if (isProom) liveFeed.publicroom.orEmpty() else liveWatch.relateId,
                isProom,
                isHostRole,
                isPlayingAsMe,
                openSyncLyric
            ).apply {
                setListener(object : MusicRNDialog.MusicRNListener {
                    override fun downloadStatus(status: String) {
                        handleStatusChange(status)
                    }

                    override fun onCloseRN() {
                        triggerOkAction()
                    }

                })
            }
        }
        // Reset on every show so a reused dialog starts out not downloading, whatever the last
        // session left behind.
        downloadingFlag = false
        // Blocks the "music_rn" key before the dialog appears. Both the new-dialog path and the
        // reuse path go through here.
        setKeyBlocked("music_rn", true)
        // Reuse the existing dialog if it has one; showing the same DialogFragment again through
        // the fragment manager would try to add a fragment that is already added. The dialog is
        // only non-null after a first show, so the first call always goes through
        // childFragmentManager with the "MusicRNDialog" tag.
        musicRNDialog?.dialog?.run {
            musicRNDialog?.dialog?.show()
        } ?: run {
            musicRNDialog?.show(childFragmentManager, "MusicRNDialog")
        }
    }

    private fun hideBottomContainer() {
        // Overlays are restored first, and then the bottom container is told to hide through a
        // LiveBottomShowEvent(false).
        showOverlays()
        bottomManager.post(LiveBottomShowEvent(false))
    }

    private val bigLeftAnimStateDispatcher = BigLeftAnimStateDispatcherImpl()
    private val songRecognitionMonitorViewManager = SongRecognitionMonitorViewManager(this)

    private val shareGroupListener = WatchShareGroupListener(this)
    private var watchShareGroup: WatchShareGroup? = null

    private fun getBizCode(): Int {
        // The biz code depends only on isProom: 226 for a proom, 697 for everything else.
        return if (isProom) {
            226
        } else {
            697
        }
    }

    private val commonRtcBizListener = CommonRtcBizListenerImpl()

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null


    private fun getArType(): String? {
        return liveFeed.arType
    }

    private fun getTjdot(): String? {
        return liveFeed.tjdot
    }

    private fun observeRNActiveChange() {
        var lastActive = rnLayoutViewModel.active.value
        repeatOnResumed(Lifecycle.State.RESUMED) {
            rnLayoutViewModel.active.collect { active ->
                lastActive = active
            }
        }
    }

    // Returns the Job so the caller can cancel this collection on its own, apart from the
    // lifecycle of the given scope.
    private fun launchReJoinChatRoomObserver(scope: LifecycleCoroutineScope): Job = scope.launch {
        liveViewModel.pkChatFlow.collect { }
    }

    // The author id, publicroom and relateid are read once, when this is called. A filter built
    // earlier keeps the old values if liveFeed changes.
    private fun createGiftFilter() = LiveBizGiftFilter(
        liveFeed.authorId,
        liveFeed.publicroom,
        liveFeed.relateid
    )
}
