package com.bralefen.detail.watch.live.biz

import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.poptips.WatchRoomPopupManager
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManager
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdateSixinIndicatorEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.editinput.event.LiveRefreshHotWordsEvent
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.event.H5WanShowEvent
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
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
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.live.syncbiz.linkroom.LinkRoomHolder
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModel
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.manager.MusicManager
import com.bralefen.musicplayer.api.MusicDialogEvents
import com.bralefen.musicplayer.api.MusicPlayStateSnapshot
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.proom.bean.ProomUser
import com.bralefen.push.chat.ChatManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.StringUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.bralefen.views.emojiedit.hotword.Hotword
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Single host for the live-room business layer: it implements each listener and container
 * interface itself, so each callback is routed from here to the matching manager or view model.
 */
@StabilityInferred(parameters = 0)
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

    private var proomManager: LiveProomManager? = null

    private var anchorView: View? = null

    private var container: ViewGroup? = null

    // Read through getLinkRoomHolder(); the lazy may produce null, so callers must handle a
    // missing holder.
    private lateinit var linkRoomHolderLazy: Lazy<LinkRoomHolder?>

    private lateinit var fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>

    private var bossClubManager: BossClubManager? = null

    // Counts as blocking in isProomOperationBlocked even while proomManager is null or not yet
    // connected.
    private var linking = false

    // lateinit fields throw UninitializedPropertyAccessException if read before they are assigned,
    // so assignment must happen before any callback that reads them.
    private lateinit var cachedPublicRoom: String

    private lateinit var layoutChangeListener: View.OnLayoutChangeListener

    private lateinit var roomPopupManager: WatchRoomPopupManager

    private lateinit var activityRotateHelper: Lazy<*>

    private lateinit var giftPanelViewModelLazy: Lazy<GiftPanelViewModel>

    override fun onWorldRedPacketClick() {
        getBizViewModel().sendWorldRedPacketClick("hb_widget")
    }

    // The audience click is reported before the login check, so it is counted even when the user
    // is sent to login and no dialog opens.
    override fun openMusicDialog(
        isHostRole: Boolean,
        isPlayingAsMe: Boolean
    ) {
        if (getMusicRoleFlow().value.isAudience()) {
            FinderEventsManager.reportAudienceMusicClick(isProom())
        }
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(getActivity())
            return
        }
        showMusicRNDialog(
            isHostRole,
            isPlayingAsMe,
        )
    }

    override fun isBossClubEnabled(): Boolean {
        // A missing boss club manager counts as disabled.
        return bossClubManager?.isEnabled() == true
    }

    override fun canShowPanel(): Boolean {
        return Utils.isActivityUsable(activity)
    }

    override fun getH5WebView(): WebView? {
        return getH5NativeManager().getWebView()
    }

    override fun isGradualRunning(): Boolean {
        return getLiveGradualFlyManager().isRunning()
    }

    // Each music control call follows the same order: log, update MusicManager, attach song
    // recognition to the RTC engine, then forward to the engine. MusicManager is updated even when
    // no RTC engine exists; only the engine call is skipped.
    override fun pauseMusic() {
        val engine = VideoRenderEngine.getRtcEngine()
        logMessage(
            "LiveBizViewModel",
            "musicControl pauseMusic hasRtcEngine=${engine != null}"
        )
        MusicManager.pauseMusic(2)
        attachSongRecognitionRtc(engine)
        engine?.pauseMusic()
    }

    override fun onTxQualityChanged(txQuality: Int) {
        getGradualManager().updateTxQuality(txQuality)
    }

    // The first call creates the view model through the lazy; later calls return the same
    // instance.
    fun getGiftPanelViewModel(): GiftPanelViewModel {
        return giftPanelViewModelLazy.value
    }

    override fun getWatchRoomPopupManager(): WatchRoomPopupManager {
        return roomPopupManager
    }

    override fun onMaixuClick() {
        proomManager?.openMaixu("onClickMaixu")
    }

    override fun isSeatInvitable(): Boolean {
        return isPrivacyRoom()
    }

    override fun getInteractionStateFlow(): StateFlow<Boolean> {
        return getBizViewModel().getGuardPendantHiddenFlow()
    }

    override fun isPipSupported(): Boolean {
        return false
    }

    // A fragment with no activity is treated the same as a finishing or destroyed one.
    override fun isActivityGone(): Boolean {
        val activity = activity
        return activity == null || activity.isFinishing || activity.isDestroyed
    }

    override fun onRelateChanged(
        relateId: String?,
        removeRelate: Boolean
    ) {
        getListener()?.removeRelatedItem(relateId, removeRelate)
    }

    override fun resetLiveView() {
        requestClose(false)
    }

    override fun isNormalRoom(): Boolean {
        return !getLiveFeed().isMeta
    }

    // Does nothing until the music dialog is ready; the refresh is dropped, not queued.
    override fun refreshMusic() {
        val musicDialog = getReadyMusicRnDialog() ?: return
        // In a proom, a null publicroom is sent as an empty string rather than skipping the event.
        val roomId = if (getLiveFeed().isPRoom) {
            getLiveFeed().publicroom ?: ""
        } else {
            getLiveWatch().getRelateId()
        }
        musicDialog.sendEvent(MusicDialogEvents.refresh(roomId))
    }

    override fun resumeMusic() {
        val engine = VideoRenderEngine.getRtcEngine()
        logMessage(
            "LiveBizViewModel",
            "musicControl resumeMusic hasRtcEngine=${engine != null}"
        )
        MusicManager.resumeMusic(2)
        attachSongRecognitionRtc(engine)
        engine?.resumeMusic()
    }

    override fun updateAuthorInfo() {
        getBizContainer()?.switchToMini(
            false,
            getLiveFeed().author.avatar,
            getLiveFeed().author.nickname,
            false,
        )
    }

    override fun isAudioRoomMode(): Boolean {
        return isPlaybackActive()
    }

    override fun getProomUserById(uid: String): ProomUser? {
        return proomManager?.findLinkUser(uid)
    }

    override fun updateSixinIndicator(bool: Boolean) {
        getBottomManager().postEvent(LiveUpdateSixinIndicatorEvent(bool))
    }

    override fun onEnhanceSurfaceReady() {
        getVideoEnhanceManager()?.toggleUserEnabled()
    }

    override fun reloadLive() {
        releaseRotateHelper()
    }

    fun getLinkRoomHolder(): LinkRoomHolder? {
        return linkRoomHolderLazy.value
    }

    override fun enterProomSeat(
        roomId: String,
        seat: String?
    ) {
        proomManager?.sendShowLinkMicApply(
            roomId,
            seat,
        )
    }

    override fun seekMusic(positionMs: Long) {
        val engine = VideoRenderEngine.getRtcEngine()
        logMessage(
            "LiveBizViewModel",
            "musicControl seekMusic positionMs=$positionMs hasRtcEngine=${engine != null}"
        )
        MusicManager.seekMusic(2, positionMs)
        attachSongRecognitionRtc(engine)
        engine?.seekMusic(positionMs)
    }

    // Returns -1 when there is no RTC engine, while MusicManager still records the chosen track.
    override fun selectAudioTrack(index: Int): Int {
        val engine = VideoRenderEngine.getRtcEngine()
        MusicManager.selectTrack(2, index)
        attachSongRecognitionRtc(engine)
        val result = engine?.selectAudioTrack(index) ?: -1
        // Logged after the engine call so the result is included.
        logMessage(
            "LiveBizViewModel",
            "musicControl selectAudioTrack index=$index result=$result hasRtcEngine=${engine != null}"
        )
        return result
    }

    override fun setPlayMusicVolume(volume: Float) {
        val engine = VideoRenderEngine.getRtcEngine()
        logMessage(
            "LiveBizViewModel",
            "musicControl setPlayMusicVolume volume=$volume hasRtcEngine=${engine != null}"
        )
        MusicManager.setVolume(2, volume)
        attachSongRecognitionRtc(engine)
        engine?.setPlayMusicVolume(volume)
    }

    // The wan-show event is posted before the landscape state is applied.
    override fun show() {
        getH5NativeManager().postEvent(H5WanShowEvent)
        handleLandState(isVideoLand(), isLiveInProgress())
    }

    // Connected or linking is checked before applied, so at most one toast is shown and the first
    // match wins. Pass showToast = false to query the state silently.
    fun isProomOperationBlocked(showToast: Boolean): Boolean {
        if (proomManager?.isConnected == true || linking) {
            if (showToast) {
                ToastUtils.showToast(
                    AppEnvLite.getContext(),
                    StringUtils.getString(R.string.Yc)
                )
            }
            return true
        }
        if (proomManager?.isApplied == true) {
            if (showToast) {
                ToastUtils.showToast(
                    AppEnvLite.getContext(),
                    StringUtils.getString(R.string.Zc)
                )
            }
            return true
        }
        return false
    }


    fun getRootContainer(): ViewGroup? {
        return container
    }

    override fun startMusic(
        songId: String,
        url: String,
        startPos: Long,
        defaultTrackIndex: Int,
        shouldPlay: Boolean
    ) {
        val engine = VideoRenderEngine.getRtcEngine()
        logMessage(
            "LiveBizViewModel",
            "musicControl startMusic songId=$songId startPos=$startPos defaultTrackIndex=$defaultTrackIndex shouldPlay=$shouldPlay hasRtcEngine=${engine != null}"
        )
        MusicManager.startMusic(
            2,
            songId,
            url,
            startPos,
            defaultTrackIndex,
            shouldPlay,
        )
        attachSongRecognitionRtc(engine)
        engine?.startMusic(songId, url, startPos, defaultTrackIndex, shouldPlay)
    }

    override fun stopMusic() {
        val engine = VideoRenderEngine.getRtcEngine()
        logMessage(
            "LiveBizViewModel",
            "musicControl stopMusic hasRtcEngine=${engine != null}"
        )
        MusicManager.stopMusic(2)
        attachSongRecognitionRtc(engine)
        engine?.stopMusic()
    }

    // Snapshots arriving before the music dialog is ready are dropped.
    override fun syncPlayState(snapshot: MusicPlayStateSnapshot) {
        val musicDialog = getReadyMusicRnDialog() ?: return
        musicDialog.sendEvent(MusicDialogEvents.syncPlayState(snapshot))
    }

    // Back press counts as consumed only when a listener exists and reports the screen as clear; a
    // missing listener means not consumed.
    override fun isBackPressConsumed(): Boolean {
        return getListener()?.isScreenClear == true
    }

    override fun onHotWordsRefreshed(hotWords: List<Hotword>?) {
        getEditInputManager().postEvent(LiveRefreshHotWordsEvent(hotWords))
    }
}
