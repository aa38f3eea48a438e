package com.bralefen.detail.watch.live.biz

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.text.TextUtils
import android.view.TextureView
import android.view.View
import android.webkit.ValueCallback
import android.widget.Button
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.chat.ChatMsg
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil
import com.bralefen.detail.refactor.livefeature.h5.GetViewFrameResponse
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5GetViewsRequest
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.uicontrol.PlayUIHideControl
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowMoreDialogEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowPortCommentBtn
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceConfig
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceManager
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.event.H5CallBackJS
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
import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListenerImpl
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.upvote.bean.LiveClearPraiseEvent
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseShowEvent
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.FansGroupDialogFragment
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.Utils
import com.bralefen.utils.cache.UserPool
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Host fragment for the live-room business layer. Most of its many listener callbacks forward to a
 * manager, the shared view model or the outer listener, rather than holding logic here.
 */
@StabilityInferred(parameters = 0)
class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory,
    BigGiftContainer,
    GiftPanelShowHelper,
    GiftPanelListener, WatchSubscriptFragment.WatchSubscriptExpandListener, WeakHandler.IHandler,
    WatchMoreDialogListener, H5WatchGroup.H5StatusListener, WatchMoreDialog.OnWatchMoreClickListener,
    QuerySixinUnReadListener, LiveBizRedPacketFragment.RedPacketFragmentListener,
    LiveBottomContainer,
    H5WatchGroup.H5WatchGroupCallback,
    PushFlowHolder,GetViewsFrameHelper, NativeViewInfoDispatcher,H5NativeView.H5NativeViewListener,
    H5PluginFragment.Listener, GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer, LivePraiseContainer,
    H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener,
    LiveClearFragment.Listener,
    LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>,
    WatchMoreWanView.OnWanClickListener, IPlayBottomListener,
    LiveStateListener, IPlayBottomAction,
    QuitClubCallback, LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener, LiveTipManager.LiveTipListener,
    EditInputFragment.Listener, EditInputView.HotWordsListener, EditInputView.InputTextListener,
    LiveFlyFragment.Listener, OutlayHotWordFragment.Listener, NobleInvisibleHelper.InvisibleCallBack,
    LiveSnapManager.Listener,FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener, LiveWorldChatFragment.WorldChatFragmentListener,
    H5PagListener, GiftListHolder, LiveBizTopFragment.Listener, BossClubManagerCallback,
    H5PluginManager.ProomActionCallback, MultiLinkMicFragmentListener,
    GradualFragment.Listener, LiveProomSettingManager.Listener, CommonCallBack,
    GuardAnimCallback,LiveProomManager.Listener,LiveProomLinkFragment.Listener,CommonRtcBizHolder,
    LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener,
    ChatManager.ChatBeanListener, VoteSurface.PraiseShowListener,
    LiveCountDownManager.Listener, BigGiftPlayListener, GiftAndPagPlayStateListener,
    DialogGiftPanelFragment.Listener, LiveWatchEnterFragment.Listener, GuardVisibilityController,
    MusicControlHost, MusicControlHostProvider, MusicRuntimeProvider,
    MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener
{
    // View tags an H5 page may name in a getViews request. getViewFrames maps each tag to a
    // rectangle, and any other tag yields an empty one.
    companion object {
        val VIEW_MORE_LIVE_BTN = "moreLiveBtn"
        val VIEW_SHARE_BTN = "shareBtn"
        val VIEW_USER_LIST = "userList"
        val VIEW_USER_COUNT = "userCount"
        val VIEW_GIFT_BTN = "giftBtn"
        val VIEW_PROOM_STATION = "pRoomStationView"
    }

    // Cleared again by resetPlayState.
    private var isPlayPaused = false

    // Only read as a fallback for the share-button rectangle when the bottom bar can't supply one.
    private var viewFrameResponse: GetViewFrameResponse? = null

    private var actionButton: Button? = null

    private var proomManager: LiveProomManager? = null

    private var contentView: View? = null

    private val lyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>

    private val stateLiveData: MutableLiveData<Boolean>

    private lateinit var cachedText: String

    private val relateKeyLazy: Lazy<String>

    private var playUiHideControl: PlayUIHideControl

    private val commonRtcBizListener: CommonRtcBizListenerImpl

    private val bigLeftAnimStateDispatcher: BigLeftAnimStateDispatcherImpl

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private lateinit var cachedPublicRoom: String

    private var videoEnhanceManager: LiveVideoEnhanceManager? = null

    // Enhancement is applied only when the container actually returns a surface. A null result is
    // passed through without touching the enhance manager.
    override fun getTargetScreenSurface(): TargetScreenSurface? {
        val result = bizContainer?.getTargetScreenSurface()
        if (result != null) {
            videoEnhanceManager?.applyEnhance()
        }
        return result
    }

    // Clears the paused flag and the gradual manager together, so playback restarts from a clean
    // state.
    override fun resetPlayState() {
        isPlayPaused = false
        gradualManager.reset()
    }

    override val isProom: Boolean
        get() = liveFeed.isPRoom

    override fun isLiveEnabled(): Boolean {
        return isScreenLandActive()
    }

    // Returns false while no proom manager exists, so every uid reads as not seated.
    override fun isUidInProom(uid: String): Boolean {
        return proomManager?.isUserSeatLocked(uid) ?: false
    }

    override fun hidePlayUi() {
        watchRoomPopupManager.dismissAll()
    }

    // Same rule as isUidInProom: with no proom manager, no seat counts as occupied.
    override fun isSeatOccupied(seat: String): Boolean {
        return proomManager?.isSeatLocked(seat) ?: false
    }

    // The response holds one entry per requested tag, in the same order, duplicates included. A
    // tag that is unknown or has no rectangle still gets an entry with an empty Rect (0,0,0,0) and
    // is never dropped.
    override fun getViewFrames(request: H5GetViewsRequest): List<GetViewFrameResponse> {
        return request.views.map { viewTag ->
            GetViewFrameResponse(
                viewTag,
                when (viewTag) {
                    // Prefers the live share-button rectangle, then the last stored response, then
                    // an empty Rect.
                    VIEW_SHARE_BTN -> bottomManager().getShareBtnRect() ?: viewFrameResponse?.rect ?: Rect()
                    VIEW_USER_LIST -> topManager.getUserListRect() ?: Rect()
                    VIEW_MORE_LIVE_BTN -> viewRectInRoot ?: Rect()
                    VIEW_GIFT_BTN -> bottomContainerRect ?: Rect()
                    VIEW_USER_COUNT -> topManager.getUserCountRect() ?: Rect()
                    // This tag is recognised but always answered with an empty Rect.
                    VIEW_PROOM_STATION -> Rect()
                    else -> {
                        Rect()
                    }
                }
            )
        }
    }

    // The fragment is its own store owner, so gift-panel view models live and die with this
    // fragment.
    override fun getViewModelStoreOwner(): ViewModelStoreOwner {
        return this
    }

    override fun onBooleanChanged(flag: Boolean) {
    }

    // authorUid is not used. The dialog goes on the child fragment manager, which ties it to this
    // fragment's lifecycle.
    override fun showFansGroupDialog(authorUid: String?) {
        FansGroupDialogFragment.show(childFragmentManager)
        onFansGroupDialogShown()
    }

    override fun onVideoUrlChanged(videoUrl: String?, fromSetting: Boolean) {
        listener?.switchVideoUrl(videoUrl, fromSetting)
    }

    // A guard update is sent only when the author has a non-empty uid and is not mystery-online.
    // The fly manager still receives every message, even a null one.
    override fun onChatMessage(chatMsg: ChatMsg?) {
        if (chatMsg?.mAuthorBean != null && !TextUtils.isEmpty(chatMsg.mAuthorBean.uid) && !chatMsg.mAuthorBean.isMysteryOnline) {
            val userId = chatMsg.mAuthorBean.uid
            val chatText = chatMsg.text
            liveBizViewModel().sendUpdateGuardUserMessage(userId, chatText)
        }
        liveGradualFlyManager.onChatMsg(chatMsg)
    }

    override fun isBizAvailable(): Boolean {
        return liveBizViewModel().isTipSent
    }

    override fun isSwitchOn(): Boolean {
        // Reads the flow's current value once and does not observe later changes.
        return liveBizViewModel().getSwitchStateFlow().value
    }

    override fun onUserInfoReceived(
        uid: String?,
        displayuid: String?,
        username: String?,
        mUserBean: AuchorBean?,
        livingJumpId: String?,
        isHost: Boolean,
        location: String?
    ) {
        profileGroup.showUserProfile(
            uid,
            displayuid,
            username,
            mUserBean,
            livingJumpId,
            isHost,
            location
        )
    }


    override fun isVideoEnhanceEnabled(): Boolean {
        return LiveVideoEnhanceConfig.isModuleEnabled()
    }

    override fun onCommentBtnClick() {
        // The comment-button event is dispatched only while the button is not hidden.
        if (!isCommentBtnHidden()) {
            bottomManager().dispatchEvent(LiveShowPortCommentBtn(true))
        }
    }

    override fun onAuthorInfoRequest() {
        profileGroup.showAuthorProfile(
            liveFeed.getAuthorId(),
            liveFeed.author.getDisplayUid(),
            liveFeed.author.verifiedName,
            liveFeed.author,
            ""
        )
    }

    override fun getProomUserNames(): String {
        // The return inside run exits getProomUserNames directly with the pool's names. The
        // trailing "" is reached only when proomUsers is null.
        return proomUsers?.run {
            return UserPool.getInstance().getUserNames(this)
        } ?: ""
    }

    override fun onShowMoreDialog() {
        bottomManager().dispatchEvent(LiveShowMoreDialogEvent)
    }

    override fun onEditInputText(text: String?) {
        editInputManager.setInputText(text)
    }

    override fun resetInputState() {
        // Resets both clear-state flags to false in one call.
        liveBizViewModel().setClearState(
            false,
            false
        )
    }


    override val pRoomState: StateFlow<PRoomBean?>
        get() = liveBizViewModel().getProomBeanFlow()

    override fun isClearMode2(): Boolean {
        // Snapshot of the global clear state at call time.
        return LiveGlobalStateManager.clearState.value.isClear()
    }

    // Computed on first access, and the same value is returned on every later call.
    fun getRelateKey(): String {
        return relateKeyLazy.value
    }

    fun handleLandPraise(videoLand: Boolean, isGame: Boolean) {
        // Praise is shown only for non-game content, and only if the praise fragment exists. The
        // fling flag is set before the landscape change is forwarded.
        if (hasLivePraiseFragment()) {
            if (isGame) {
                liveBizViewModel().sendPraise(LivePraiseShowEvent(false))
            } else {
                liveBizViewModel().sendPraise(LivePraiseShowEvent(true))
            }
        }
        onFlingChanged(true)
        onLandVideoChanged2(videoLand)
    }

    fun handleLandState(videoLand: Boolean, watchLand: Boolean) {
        // Praise is cleared only when watching in landscape with a praise fragment present. The
        // fling flag is reset before the landscape change is forwarded.
        if (watchLand) {
            if (hasLivePraiseFragment()) {
                liveBizViewModel().sendPraise(LiveClearPraiseEvent)
            }
        }
        onFlingChanged(false)
        onLandVideoChanged(videoLand)
    }

    fun onLandVideoChanged(isLandVideo: Boolean) {
        // Only rotates toward landscape. A false value leaves the orientation unchanged.
        if (isLandVideo) {
            activityRotateHelper.rotateToLandscape()
        }
    }

    fun releaseRotateHelper() {
        activityRotateHelper.release()
    }

    override fun shouldInterceptBack(): Boolean {
        // Back is intercepted only when a listener exists and reports full screen. With a null
        // listener the answer is false.
        return listener?.isFullScreen() == true
    }

    override fun isActivityValid(): Boolean {
        return Utils.isActivityValid(activity)
    }

    override fun onCloseRoom(fromRelease: Boolean) {
        listener?.onCloseRoom(fromRelease)
    }

    /**
     * 设置大礼物动画的左边出现与否
     */
    override fun setLeftAnimVisible(visible: Boolean) {
        bigLeftAnimStateDispatcher.setLeftAnimVisible(visible)
    }


    override fun showFullScreenGift(gift: String?) {
        // The full-screen gift is skipped for landscape video and whenever the PK panel is hidden.
        if (isLandscapeVideo) {
            return
        }
        if (!liveBizViewModel().isPkPanelVisible) {
            return
        }
        val fullScreenAnimBean =
            liveBizViewModel().getFullScreenAnimEffect()
        val giftBean =  GiftUtil.generateFullScreenAnimChatBean(gift)
        // Uses tryEmit because this callback cannot suspend.
        fullScreenAnimBean.tryEmit(
            BigGiftEffectBase.FullScreenAnimEffect(
                giftBean
            )
        )
    }

    override fun refreshRelate() {
        loadRelate(relateId)
    }


    override fun getPlayUiHideControl(): PlayUIHideControl {
        return playUiHideControl
    }

    override fun setTopRenderer(topRender: TextureView?) {
        snapManager().setTopRender(topRender)
    }


    fun pushPrize(chat: ChatZhongJiangChat) {
        // Launched in lifecycleScope so emit may suspend. The job is cancelled once the fragment's
        // lifecycle is destroyed.
        lifecycleScope.launch {
            chatZhongJiangFlow.emit(chat)
        }
    }

    override val requiredContext: Context
        get() = super.requireContext()


    override fun getCurrentFrame(): Bitmap? {
        // Null when there is no biz container.
        return bizContainer?.getScreenshot()
    }

    override fun onBizStateChange() {
        listener?.dismissDialogs()
    }

    override fun callH5Js(
        method: String,
        callback: String,
        result: JSONObject,
    ) {
        // The JS callback is posted as an event through the H5 native manager, not invoked
        // directly.
        val h5CallBackJS =
            H5CallBackJS(
                method,
                callback,
                result
            )
        h5NativeManager.postEvent(h5CallBackJS)
    }

    override fun onAnchorSelected(auchorBean: AuchorBean) {
        enterRoom(auchorBean)
    }

    override fun onReserved2() {
    }

    override fun onGiftSent(gift: ChatGift) {
        liveBizViewModel().sendBuffGift(gift)
    }

    override fun onIntValueChanged(value: Int) {
    }

    override fun getRoomTypeLabel(): String? {
        // The label depends only on whether publicroom is empty. TextUtils.isEmpty treats null the
        // same as empty.
        var roomTypeStr = "\u79c0\u573a"
        if (!TextUtils.isEmpty(liveFeed.publicroom)) {
            roomTypeStr = "\u4EA4\u53CB\u623F"
        }
        return roomTypeStr
    }
}
