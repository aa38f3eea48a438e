package com.bralefen.detail.watch.live.biz

import android.animation.Animator
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.wallet.WorldRedPacketItemBean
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
import com.bralefen.detail.refactor.watchmore.event.PopupHideEvent
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveActionExternalGiftEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LivePrivateChatGroupEvent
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
import com.bralefen.detail.watch.live.biz.redpacket.showRedPacketPanel
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListenerImpl
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.dyview.component.DyRootRectInWindow
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.feeds.helper.OneProtectionHelper
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.musicplayer.api.MusicDialogEvents
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.proom.bean.ProomUser
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.ToastUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

@StabilityInferred(parameters = 0)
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

    private var isPlayPaused = false
    private var fragmentContainer: FragmentContainerView? = null
    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null
    private var myEquipmentFragment: MyEquipmentFragment? = null
    private var proomManager: LiveProomManager? = null
    private val fixedLyricsViewport: MutableStateFlow<FixedLyricsViewport>
    private val fixedLyricsRuntimeState: MutableStateFlow<MusicFixedLyricsRuntimeState>
    private val userId: String
    private val liveFeedLazy: Lazy<LiveFeed>
    private val songRecognitionMonitorViewManager: SongRecognitionMonitorViewManager
    private val blockedKeys: MutableSet<String>
    private val commonRtcBizListener: CommonRtcBizListenerImpl
    private val prizeHidden = AtomicBoolean(false)

    override fun handleBack() {
        // Back is handled differently depending on whether playback is paused.
        if (isPlayPaused) {
            onBackWhenPaused()
        } else {
            onBackWhenPlaying()
        }
    }

    override fun openPrivateChat(groupId: Long) {
        getBottomManager().dispatchEvent(LivePrivateChatGroupEvent(groupId))
    }

    override fun onPagPlayCompleted(pag: PlayPagData) {
        // The page is told that playback of this pag id finished, with a success result code of 0
        // in the bridge result.
        val json = JSONObject()
        json.put("id", pag.id)
        json.put("action", 4)
        json.put("error", 0)
        invokeJsCallback(pag.callBack, pag.callBack, JSBridgeUtil.buildResult(0, "", json))
    }

    // This is true only when the upvote count is exactly zero.
    override fun hasNoUpvote() = getUpvoteManager().getUpvoteCount() == 0

    // This returns the shared AtomicBoolean itself, not its value. Every caller reads and writes
    // the same flag.
    fun getProcessing() = prizeHidden

    /**
     * Sends a close request to the music dialog, if it exists.
     */
    override fun closeRequested() {
        val dialog = getMusicRnDialog() ?: return
        dialog.sendEvent(MusicDialogEvents.closeRequested())
    }

    override fun currentUserId(): String {
        return userId
    }

    fun getLiveFeed(): LiveFeed {
        // The first call initializes the feed. Every later call returns that same instance.
        return liveFeedLazy.value
    }

    override fun setNativeViewEnabled(enable: Boolean) {
        getH5NativeManager().setEnabled(enable)
    }

    // Events are never intercepted here.
    override fun isIntercepted(): Boolean = false

    override fun onBeidaProgress(beidaProgress: PKActionItem.PKProgress) {
        getLiveBizViewModel().updateBeidaProgress(beidaProgress)
    }

    override fun getRootView(): View? = view

    override fun getProomUsers(): List<ProomUser>? {
        return proomManager?.getUserList()
    }

    override fun showRedPacket(
        hiddenOther: Boolean,
        titleStr: String,
        itemBean: WorldRedPacketItemBean?,
        redPacketInfo: RenqiRedPacketInfo?,
        isRenqi: Boolean,
        isGame: Boolean,
    ) {
        showRedPacketPanel(
            hiddenOther,
            titleStr,
            itemBean,
            redPacketInfo,
            isRenqi,
            isGame
        )
    }

    override fun onRenqiRedPacket(renqiRedPacketInfo: RenqiRedPacketInfo?) {
        getLiveBizViewModel().updateRenqiRedPacket(renqiRedPacketInfo)
    }

    override fun dismiss() {
        // Dismissing keeps the current video orientation and passes false as the second argument.
        switchVideoLand(isVideoLand(), false)
    }

    override fun getAuthor(): AuchorBean? = getLiveFeed().author

    // There is never room event data from this fragment.
    override fun getRoomEventData(): LiveRoomCommonEventData? = null

    /**
     * Checks whether the room is in clear-screen mode.
     */
    override fun isClearMode(): Boolean = LiveGlobalStateManager.getClearState().value.isCleared()

    override fun isDataReady(): Boolean {
        // This reads the current snapshot of the gift state flow without waiting for updates.
        return getLiveBizViewModel().getGiftStateFlow().value
    }

    override fun checkProtectionAndShare(forwardInfo: Boolean, relatedId: String?, authorId: String?) {
        OneProtectionHelper.checkProtection(authorId, relatedId, "live", object : OneProtectionHelper.OnGetProtectionListener {
            override fun onResult(canDisplay: Boolean, msg: String?) {
                // The fragment may have no activity when the protection result is handled. In that
                // case neither the share group nor the toast is shown.
                val fragmentActivity = activity ?: return
                if (canDisplay) {
                    showShareGroup(fragmentActivity, forwardInfo)
                    // getShareGroup() is read again for each setter. If it returns null, the group
                    // is shown but not configured.
                    getShareGroup()?.setShowAll(false)
                    getShareGroup()?.setDismissListener(SharePopupMenuListener())
                } else {
                    ToastUtils.showToast(fragmentActivity, msg)
                }
            }
        })
    }

    override fun animToPositionOnKeyboardChanged(position: Float, animatorListener: Animator.AnimatorListener) {
        // Each call starts a new coroutine in lifecycleScope. Because repeatOnLifecycle reruns its
        // block every time the fragment returns to RESUMED, the translation is applied again after
        // every pause and resume until the fragment is destroyed.
        lifecycleScope.launch {
            // runs the animation only while the fragment is resumed
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                view?.animate()?.translationY(position)?.setListener(animatorListener)?.start()
            }
        }
    }

    override fun handleStartRequest() {
        // Without a view nothing happens, not even the toast.
        if (view == null) {
            return
        }
        // An active link or a pending request blocks a new request. The user gets a toast instead,
        // so startRequest runs only when both are absent.
        if (hasActiveLink() || hasActiveRequest()) {
            ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.x8)
        } else {
            startRequest()
        }
    }

    override fun onPopupDismiss(key: String?) {
        // Blocking is tracked under the name from uiKey, while the event carries the raw key. The
        // key is unblocked before the event is posted, so subscribers already see it as not
        // blocked.
        val name = uiKey(key)
        setKeyBlocked(name, false)
        getLiveBizViewModel().getEventBus().post(PopupHideEvent(key))
    }

    fun getFragmentContainer(): FragmentContainerView? {
        return fragmentContainer
    }

    fun showUserProfile(
        uid: String?,
        displayuid: String?,
        username: String?,
        livingJumpId: String?,
        mUserBean: AuchorBean?,
        showTag: Boolean,
        showGiftIcon: Boolean,
    ) {
        val author = getLiveFeed().author
        // Unlike showProfileCard, no card is shown at all unless the feed author has a non-empty
        // uid.
        if (author != null && !TextUtils.isEmpty(author.uid)) {
            // A null uid never counts as the host, so it falls through to the user card.
            val isHostEvent = uid != null && uid == getLiveFeed().getAuthorId()
            if (isHostEvent) {
                // A missing location is passed on as an empty string.
                val location = getLiveFeed().location ?: ""
                // isHostEvent is always true on this branch.
                getProfileGroup().showAuthorCard(uid, displayuid, username, mUserBean, livingJumpId, isHostEvent, location)
            } else {
                getProfileGroup().showUserCard(uid, displayuid, username, mUserBean, livingJumpId, showGiftIcon)
            }
        }
    }

    override fun isLandscapeVideo(): Boolean = isVideoLand()

    override fun emitPagData(playPag: PlayPagData) {
        // emit suspends, so it runs in lifecycleScope and the caller never waits. A pending
        // emission is dropped if the fragment's lifecycle is destroyed first.
        lifecycleScope.launch {
            playPagFlow.emit(playPag)
        }
    }

    override fun onEmpty() {}

    override fun onExternalGiftClick() {
        getBottomManager().dispatchEvent(LiveActionExternalGiftEvent)
    }

    override fun onAvatarFrameClicked() {
        proomManager?.handleAction("clickAvatorFrame")
    }

    override fun getRectFlow(): MutableStateFlow<DyRootRectInWindow> = getLiveBizViewModel().getRootRectFlow()

    override fun onGiftSequenceEnd(finalEnd: Boolean) {
        getEditInputManager().onSequenceEnd(finalEnd)
    }

    override fun onReset() {}

    override fun isEnabled(): Boolean {
        val listener = getListener()
        // This is false when no listener is set.
        return listener != null && listener.isEnabled()
    }

    override fun showProfileCard(
        uid: String?,
        displayuid: String?,
        username: String?,
        livingJumpId: String?,
        mUserBean: AuchorBean?,
        showGiftIcon: Boolean,
    ) {
        // A null uid never matches the author id, so it shows the user card.
        val isHostEvent = uid != null && uid == getLiveFeed().getAuthorId()
        if (isHostEvent) {
            val location = getLiveFeed().location ?: ""
            getProfileGroup().showAuthorCard(uid, displayuid, username, mUserBean, livingJumpId, isHostEvent, location)
        } else {
            getProfileGroup().showUserCard(uid, displayuid, username, mUserBean, livingJumpId, showGiftIcon)
        }
    }

    override fun onUserCardClick(
        uid: String,
        displayuid: String,
        username: String,
        livingJumpId: String,
        mUserBean: AuchorBean,
    ) {
        // Whether the gift icon shows depends only on canReceive for the clicked uid.
        showProfileCard(uid, displayuid, username, livingJumpId, mUserBean, canReceive(uid))
    }

    override fun onBottomChanged(method: String?, callback: String?, bottom: Int) {
        getGradualManager().notifyBottom(method, callback, bottom)
    }

    override fun onSendChatStatusChanged(sendChatStatus: Boolean) {
        getEditInputManager().setSendChatStatus(sendChatStatus)
    }
}
