package com.bralefen.detail.watch.live.biz

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.chat.BaseChat
import com.bralefen.detail.Comment.block.CommentAreaBlockDialog
import com.bralefen.detail.WatchTimeManger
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
import com.bralefen.detail.uicontrol.PlayUIHideControl
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveMoreDialogShowEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowMsgIndicatorEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.clear.LiveClearState
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.editinput.event.LiveSendHotWordEvent
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceConfig
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.enter.event.LiveWatchEnterEvent
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gesture.RoomHorizontalGestureState
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.giftplatform.H5GiftPlatform
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordHideEvent
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListener
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListenerImpl
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.dyview.event.DyViewEvent
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.MultiCallBack
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.giftnew.observer.GiftEventSubject
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.JSBridgeBean
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.live.audio.AudioLiveStateGetter
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionMicState
import com.bralefen.me.realname.UnApplyRealNameActivity
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.proom.bean.ProomUpvote
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.proom.link.RoomAudioSpectrumSession
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.H5PluginWebView
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.bralefen.views.emojiedit.hotword.Hotword
import com.bralefen.views.worldchat.bean.WorldChatListItemBean
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/**
 * Implements many callback interfaces and acts as the listener for the child fragments and
 * managers of the live room. Most overrides only forward to the biz view model or to a manager.
 */
class LiveBizFragment :
    BaseFragment(),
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

    private var gamePlatformCoordinator: GamePlatformRoomCoordinator? = null

    private var commentAreaBlockDialog: CommentAreaBlockDialog? = null

    private var proomManager: LiveProomManager? = null

    private var anchorView: View? = null

    private val privateChatManagerLazy: Lazy<*>

    private val fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>

    private val musicFixedLyricsState: MutableStateFlow<MusicFixedLyricsRuntimeState>

    private val editInputLazy: Lazy<*>

    private val topManagerLazy: Lazy<*>

    private val liveGradualManagerLazy: Lazy<*>

    private val voiceRoomSongRecognitionMicState: VoiceRoomSongRecognitionMicState

    private val handler: WeakHandler
    private val watchTimeManager: WatchTimeManger

    private var playUiHideControl: PlayUIHideControl

    private val giftFilter: Lazy<*>

    private val gradualManagerLazy: Lazy<*>

    private val roomHorizontalGestureState: RoomHorizontalGestureState

    private val commonRtcBizListener: CommonRtcBizListenerImpl

    // Posted on the handler as a fallback, and cancelled in onReceiveValue once the page replies.
    private val delayedCloseRunnable: Runnable

    private val multiCallBack: MultiCallBack

    private val bizHelperLazy: Lazy<*>

    private val playPagFlow: MutableSharedFlow<PlayPagData>

    private val tiedMicTimeManagerLazy: Lazy<*>

    override fun onLinkButtonClick() {
        handleLinkButtonClick()
    }

    // Reads the current value of the global state once. It is a snapshot, not a subscription, so
    // callers must query it again after a change.
    fun isClearOrRecord(): Boolean {
        val state: LiveClearState = LiveGlobalStateManager.instance.getState().value
        return state.clear || state.record
    }

    // Uses the hosting activity as the context and returns silently when the fragment is not
    // attached. The "from" extra is always 1 from this entry point.
    override fun openRealNameAuth() {
        val activity: Context = getActivity() ?: return
        val intent = Intent(activity, UnApplyRealNameActivity::class.java)
        intent.putExtra("from", 1)
        activity.startActivity(intent)
    }

    override fun getGiftEventSubject(): GiftEventSubject? = getGiftSubject()

    override fun onInputTextChanged(text: String?) {
        getEditInputManager().onInputText(text, isLiveEnabled())
    }

    override fun onGiftPlatformChanged(
        h5GiftPlatform: H5GiftPlatform?
    ) {
        getBizViewModel().setGiftPlatform(h5GiftPlatform)
    }

    // In a proom, only "showLinkChangeModeView" is acted on and every other method is dropped. The
    // early return keeps proom calls away from MultiLinkMicFragment. Outside a proom, the call is
    // forwarded only if a fragment tagged "MultiLinkMicFragment" is attached and has that type;
    // otherwise nothing happens.
    override fun onJsBridgeCall(jsBridgeBean: JSBridgeBean) {
        if (isProom()) {
            if (TextUtils.equals(jsBridgeBean.getMethod(), "showLinkChangeModeView")) {
                proomManager?.sendShowLinkManageDialog()
            }
            return
        }
        childFragmentManager.findFragmentByTag("MultiLinkMicFragment")?.let {
            (it as? MultiLinkMicFragment)?.handleJsBridgeCall(jsBridgeBean)
        }
    }

    // Reapplies the current clear mode after a PK reset, so the reset does not leave clear-mode
    // views out of sync.
    override fun onPkReset() {
        applyClearState(isClearMode2())
    }

    override fun onProomUsersLoaded(proomUsers: ProomUsers?) {
        getListener()?.let {
            it.updateProomUsers(proomUsers)
        }
    }

    override fun onHotWordSelected(hotWord: Hotword) {
        getEditInputManager().sendEvent(LiveSendHotWordEvent(hotWord.word))
    }

    // With the view-model flag on, playback is paused before the audio check, so it stays paused
    // even when recording is then refused because an audio live is running. With the flag off, the
    // method only shows a toast and never pauses.
    override fun canRecord(): Boolean {
        return if (isViewModelFlagEnabled()) {
            getPlayController().pause()
            if (AudioLiveStateGetter.getInstance().isAudioLiving()) {
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.F9))
                false
            } else {
                true
            }
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(R.string.E9))
            false
        }
    }

    fun getAudioSpectrumSession(): RoomAudioSpectrumSession? {
        return (childFragmentManager.findFragmentByTag("LiveProomLinkFragment") as? LiveProomLinkFragment)
            ?.audioSpectrumSession
    }

    override fun onPopularityLayoutChanged(rect: Rect) {
        getTopManager().updatePopularityLayout(rect)
    }

    // Flings are blocked for as long as the global state is in record mode.
    override fun isFlingBlocked(): Boolean {
        return LiveGlobalStateManager.instance.getState().value.record
    }

    // A null item or a null sender is ignored, and no profile is opened.
    override fun onMessageClick(item: WorldChatListItemBean?) {
        if (item == null) {
            return
        }
        item.sender?.let { getWatchProfileGroup().showProfile(it) }
    }

    override fun getMultiCallBack(): MultiCallBack? = multiCallBack

    // The "more_dialog" blocked key is set before the show event is posted, so collectors of the
    // event already see it blocked. Nothing here clears it, since onWatchMoreDismiss is empty.
    override fun onWatchMoreShow() {
        updateVideoEnhance()
        setBlockedKey("more_dialog", true)
        getBizViewModel().moreDialogShowFlow.post(LiveMoreDialogShowEvent)
    }

    override fun onWatchMoreDismiss() = Unit

    // A missing request id is sent as an empty string, but missing common event data drops the
    // report entirely.
    override fun reportMessageEvent(
        messageType: String?,
        messageValue: String?
    ) {
        val watchTime = getWatchTime()
        val requestId = getRequestId() ?: ""
        val commonEventData = getCommonEventData() ?: return
        FinderEventsManager.reportLiveRoomMessage(
            commonEventData,
            watchTime,
            requestId,
            messageType,
            messageValue
        )
    }

    override fun applyImageBackground(imgUrl: String?, fromSetting: Boolean) {
        getListener()?.let {
            it.showImageUrl(imgUrl, fromSetting)
        }
    }

    // The headset state is suppressed only while song recognition is allowed. The gradual layer is
    // dismissed only in portrait; in landscape it is left alone.
    override fun onMicDown() {
        if (isSongRecognitionAllowed()) {
            updateHeadsetState(voiceRoomSongRecognitionMicState.suppress(), "micDown", true)
        }
        if (!isLandscape()) {
            getGradualManager().dismiss()
        }
    }

    // The detached check runs first, so a detached fragment reports false without reading the live
    // feed.
    override fun isRoomInForeground(): Boolean {
        if (isDetached()) {
            return false
        }
        return getLiveFeed().privacy_info.isAuthorized
    }

    override fun onVisibilityChanged(visibility: Int) = Unit

    override fun showMsgIndicator(show: Boolean) {
        getBottomManager().sendEvent(LiveShowMsgIndicatorEvent(show))
    }

    override fun getChatFlow(): Flow<BaseChat> = getBizViewModel().getGuardChatFlow()

    override fun onLiveTaskClick() {
        openLiveTask(this)
    }

    override fun onMultiPkChanged(isMultiPk: Boolean) {
        getBizViewModel().setGiftMultiPk(isMultiPk)
    }

    // Always reports the gift panel as available; this fragment never vetoes opening it.
    override fun isGiftPanelAvailable(): Boolean = true

    override fun getPushFlow(): Flow<BasePushMessage> = getBizViewModel().getPushMessageFlow()

    // The live is closed with true before onLiveClosed runs, so the close request goes out before
    // the local close handling.
    override fun showNextRoom() {
        getBizViewModel().closeLive(true)
        onLiveClosed()
    }

    override fun isVideoEnhanceActive(): Boolean {
        return isVideoEnhanceEnabled() && LiveVideoEnhanceConfig.isUserEnabled()
    }

    override fun getDyViewFlow(): SharedFlow<DyViewEvent>? {
        return getListener()?.getDyViewEvents()
    }

    // Returns null, not false, when there is no follow manager, so callers can tell "unknown" from
    // "not following".
    override fun isUserFollowed(uid: String?): Boolean? {
        return getFollowManager()?.isFollowing(uid)
    }

    override fun onPanelClosed() = Unit

    // Never intercepts the panel.
    override fun isPanelIntercepted() = false

    override fun onUpvoteReceived(upvote: ProomUpvote) {
        getUpvoteManager().addUpvote(upvote)
    }

    override fun onConfigUpdate(
        config: String,
        params: JSONObject?
    ) {
        getGradualManager().updateConfig(config, params)
    }

    override fun getCommonRtcBizListener(): CommonRtcBizListener = commonRtcBizListener

    // Logs the page's reply, then cancels the pending fallback close. Link-mic callbacks are bound
    // only when the value is exactly "true". A null, "false" or any other string leaves them
    // unbound, and TextUtils.equals treats null as unequal without throwing.
    override fun onReceiveValue(value: String?) {
        LogManager.getInstance().log("H5PluginManager", "JSBeforeClose::mClose:onReceiveValue:$value")
        // The page answered in time, so the fallback close is no longer needed
        handler.removeCallbacks(delayedCloseRunnable)
        if (TextUtils.equals("true", value)) {
            bindLinkMicCallbacks()
        }
    }

    // Hands the same web view to the game platform coordinator, when one exists, and to the H5
    // native manager.
    override fun onWebViewReady(webView: H5PluginWebView?) {
        gamePlatformCoordinator?.attachWebView(webView)
        getH5NativeManager().setWebView(webView)
    }

    override fun selectAuthor(
        authorUid: String,
        select: Boolean
    ) {
        getListener()?.let {
            it.selectAuthor(authorUid, select)
        }
    }

    // The control is stored in the view model even when there is no view, so the state flow stays
    // current. Only the view-dependent updates are skipped.
    override fun onUiControlChanged(h5UiControl: H5UiControl) {
        getBizViewModel().updateH5Control(h5UiControl)
        if (view == null) {
            return
        }
        updateMoreLiveEntryVisibility()
        if (getBizViewModel().isH5ControlEnabled) {
            dismissLiveGuessDialog()
        }
    }

    override fun getH5UiControlFlow(): StateFlow<H5UiControl> {
        return getBizViewModel().h5ControlState
    }

    override fun isTipBlocked(): Boolean {
        return getPrivateChatManager().isShowing()
    }

    override fun getAnchorId(): String? {
        return getLiveFeed().publicroom
    }

    fun notifyRemove() {
        getBizViewModel().onRemove()
    }

    // The dialog is created once and reused on later calls, with its dismiss listener attached
    // only at creation. Without an activity the method returns before the blocked key is set, so a
    // dialog that cannot be shown never leaves the key set.
    fun showCommentAreaBlockDialog() {
        if (commentAreaBlockDialog == null) {
            val activity = activity ?: return
            commentAreaBlockDialog = CommentAreaBlockDialog(activity).also {
                it.setOnDismissListener { di ->
                    onCommentAreaBlockDismiss(this, di)
                }
            }
        }
        // Set on every show, including reuse, so the key is in place whenever the dialog is
        // visible.
        setBlockedKey("comment_area_block", true)
        commentAreaBlockDialog?.show()
    }

    override fun clearEnterView() {
        getWatchEnterManager().sendEvent(LiveWatchEnterEvent.LiveWatchEnterCLearEvent)
    }

    // Hiding the outlay hot words runs before the privacy check, so it still happens in privacy
    // rooms, where the snapshot itself is refused with a toast. A missing author or from falls
    // back to empty strings rather than aborting the snapshot.
    override fun onRecordSnapshot(isRecord: Boolean) {
        if (hasPluginFragment() && !isRecord) {
            getOutlayHotWordManager().sendEvent(LiveOutlayHotWordHideEvent)
        }
        if (isPrivacyRoom()) {
            ToastUtils.showToastRes(AppEnvLite.getContext(), R.string.zg)
            return
        }
        val liveFeed = getLiveFeed()
        val author = getAuthor()
        val uid = author?.getDisplayUidOrUid() ?: ""
        val from = getFrom() ?: ""
        val verifiedName = author?.getVerifiedName() ?: ""
        getSnapManager().snapshot(from, uid, verifiedName, isRecord, false, "", liveFeed.image)
    }

    // Does nothing unless the noble invisible flag is currently on. The flag is cleared before the
    // join info request is sent, so that request runs with the visible state.
    override fun onNobleInvisibleCancelled() {
        if (!NobleInvisibleHelper.isNobleInvisible()) {
            return
        }
        NobleInvisibleHelper.setNobleInvisible(false)
        showPlaceholderImage()
        sendJoinInfoRequest()
    }

    override fun onPkPanelVisibleChanged(show: Boolean) {
        getBizViewModel().setPkPanelVisible(show)
    }

    // The bottom counts as visible exactly when buff info is present. A null buff value means
    // hidden.
    override fun isBottomVisible(): Boolean {
        return getBizViewModel().getBuffInfoFlow().value != null
    }

    override fun isMetaRoom(): Boolean = getLiveFeed().isMeta()
}
