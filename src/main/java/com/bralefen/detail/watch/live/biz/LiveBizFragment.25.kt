package com.bralefen.detail.watch.live.biz

import android.graphics.Rect
import android.webkit.ValueCallback
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import com.engine.logfile.LogManagerLite
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.Comment.block.CommentAreaBlockManager
import com.bralefen.detail.WatchEventHelper
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.gift.model.list.GiftListBean
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.LiveStateBean
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveCheckAndShowBubbleEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveSetH5PlayEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdatePermissionEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.dy.event.DyProomLayoutEvent
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gesture.bean.LiveDoubleTapEvent
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.event.ClickBarrageGameEvent
import com.bralefen.detail.watch.live.biz.h5.event.ClickYinXiaoEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5UserIntimacyToJSEvent
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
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
import com.bralefen.detail.watch.live.biz.redpacket.event.LiveRedPacketClickEvent
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.event.ChangeDanmuFadeLength
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.finder.event.LiveRoomCommonEventData
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.ProomInfo
import com.bralefen.giftnew.manager.LiveGiftView
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.giftnew.observer.GiftEvent
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.kotlin.extension.visible
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.proom.ProomStateGetter
import com.bralefen.proom.bean.ProomSetting
import com.bralefen.proom.bean.ProomUser
import com.bralefen.push.chat.ChatManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.Logger
import com.bralefen.utils.cache.UserPool
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.bralefen.views.live.LiveLoadingView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

// This excerpt of LiveBizFragment covers its callbacks for gifts, proom seats, the H5 bridge,
// upvotes, clear-screen and screen-land state. Members it uses from other parts of the class:
// val liveWatch: LiveWatch
// private fun setPlayFullParticleCallback(fragment: LiveBizFragment, back: VoteSurface.playFullParticleAnimCallBack?)
// private fun isFeatureDisabled(): Boolean
// val privateChatManager: LivePrivateChatManager
// val redPacketManager: LiveRedPacketManager
// val screenLandListener: ScreenLandLisenter?
// val topManager: LiveTopManager
// private fun buffGiftManager(): LiveBuffGiftManager
// private fun danmuFadeLength(): Int
// val gradualManager: GradualManager
// val h5NativeManager: H5NativeManager
// val giftEventCenter
// val giftPanelViewModel
// fun dispatchH5Callback(method: String?, callback: String?, result: JSONObject?)
// fun refreshFragment()
// fun relateId(): String
// fun bottomManager(): LiveBottomManager
// fun bizViewModel(): LiveBizViewModel
// val liveFeed: LiveFeed
// fun isProom(): Boolean
// fun isBizFlagOn(): Boolean
// val listener: Listener?
// fun setOverlayVisible(value: Boolean)
class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory, BigGiftContainer,
        GiftPanelShowHelper, GiftPanelListener, WatchSubscriptFragment.WatchSubscriptExpandListener,
        WeakHandler.IHandler, WatchMoreDialogListener,
        H5WatchGroup.H5StatusListener, WatchMoreDialog.OnWatchMoreClickListener,
        QuerySixinUnReadListener, LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer,
        H5WatchGroup.H5WatchGroupCallback, PushFlowHolder, GetViewsFrameHelper, NativeViewInfoDispatcher,
        H5NativeView.H5NativeViewListener, H5PluginFragment.Listener, GiftPanelViewModelStoreOwner,
        LiveChipGiftAnimationContainer,
        RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer, LivePraiseContainer,
        H5WatchGroup.H5ExternalGiftSequenceListener,
        BuffGiftFragment.Listener, LiveClearFragment.Listener,
        LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>, WatchMoreWanView.OnWanClickListener,
        IPlayBottomListener, LiveStateListener, IPlayBottomAction, QuitClubCallback,
        LiveGestureManager.LiveGestureListener, LivePrivateChatManager.LivePrivateChatListener,
        LiveTipManager.LiveTipListener,
        EditInputFragment.Listener, EditInputView.HotWordsListener, EditInputView.InputTextListener,
        LiveFlyFragment.Listener, OutlayHotWordFragment.Listener,
        NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener,
        FansGroupTargetFragment.TaskGiftDialog, BigGiftLeftAnimVisibilityListener,
        LiveWorldChatFragment.WorldChatFragmentListener,
        H5PagListener, GiftListHolder, LiveBizTopFragment.Listener, BossClubManagerCallback,
        H5PluginManager.ProomActionCallback, MultiLinkMicFragmentListener, GradualFragment.Listener,
        LiveProomSettingManager.Listener, CommonCallBack, GuardAnimCallback,
        LiveProomManager.Listener, LiveProomLinkFragment.Listener, CommonRtcBizHolder,
        LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener,
        VoteSurface.PraiseShowListener, LiveCountDownManager.Listener, BigGiftPlayListener,
        GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener,
        LiveWatchEnterFragment.Listener, GuardVisibilityController, MusicControlHost,
        MusicControlHostProvider, MusicRuntimeProvider, MusicWidgetViewModelOwner,
        LiveVideoEnhanceSurfaceReadyListener, MusicFragment.Listener {
    private var fragmentContainer3: FragmentContainerView? = null
    private var liveLoadingView: LiveLoadingView? = null
    private var watchShareGroup: WatchShareGroup? = null
    private val handler: WeakHandler
    private val clearScreenListenerLazy: Lazy<ClearScreenListener?>
    private val profileGroupLazy: Lazy<WatchProfileGroup>
    private val liveTipManagerLazy: Lazy<LiveTipManager>
    override val watchEventHelper: WatchEventHelper
    private var giftDiscountManager: LiveGiftDiscountManager? = null
    override fun onPlayFullParticleAnim(callBack: VoteSurface.playFullParticleAnimCallBack?) {
        // The callback is stored on the handler's queue rather than inline, so it is set after the
        // current call returns.
        handler.post {
            setPlayFullParticleCallback(this, callBack)
        }
    }
    override fun updateHotList(hotList: java.util.ArrayList<Rect>?) {
        h5NativeManager.setRegions(hotList)
    }
    override fun onBarrageGameClick() {
        h5NativeManager.postEvent(ClickBarrageGameEvent)
    }

    // The tip manager is created on first access and shared afterwards.
    override val liveTipManager: LiveTipManager
        get() = liveTipManagerLazy.value

    // The gradual manager follows whether the current user's mic is allowed and open
    override fun onProomUsersChanged(proomUsers: List<ProomUser>) {
        // Only the current user's entry matters. If the user is not in the list, the gradual
        // manager keeps its previous audio state rather than being switched off.
        val self = proomUsers.firstOrNull { it.sameUser(UserUtilsLite.getUserId()) }
        if (self != null) {
            // Audio counts as on only when the mic is both allowed by the room and opened by the
            // user. Allowed but closed gives false.
            val audioOn = self.isProomAllowAudio && self.isProomOpenAudio
            gradualManager.setAudioOn(audioOn)
        }
    }

    val loadingView: LiveLoadingView?
        get() = liveLoadingView
    private var proomManager: LiveProomManager? = null
    fun onProomInfoUpdated(proomInfo: ProomInfo) {
        giftPanelViewModel.updateProomInfo(proomInfo)
    }

    override fun setProomSeat(seat: String, video: Int, zoomable: Boolean, bigger: Boolean,
                              cloudGame: String, disableClickOnMic: Boolean) {
        // Seat info is dropped silently while the proom manager has not been set.
        proomManager?.putSeatInfo(seat, video, zoomable, bigger, cloudGame, disableClickOnMic)
    }

    override fun onGiftEvent(giftEvent: GiftEvent) {
        giftEventCenter.onGiftEvent(giftEvent)
    }

    override fun onGiftListUpdated(giftListBean: GiftListBean?) {
        // A null list skips the refresh entirely. The discount manager may also be absent, in
        // which case nothing happens.
        if (giftListBean == null) return
        giftDiscountManager?.refresh(giftListBean.platform)
    }

    override fun isDynamicBackground(): Boolean {
        // A missing setting or a null dynamicBackground flag both give false. Only an explicit
        // true counts.
        return (bizViewModel().proomSettingFlow.value as ProomSetting?)?.dynamicBackground == true
    }

    // No action is taken when the gift view becomes ready.
    override fun onGiftViewReady(giftView: LiveGiftView) {
    }

    override val commonEventData: LiveRoomCommonEventData?
        get() = watchEventHelper.buildCommonEventData(liveFeed, true)

    override fun refreshClearState() {
        // Re-applies the clear flag currently held by the global state manager instead of toggling
        // it.
        bizViewModel().setClearState(LiveGlobalStateManager.clearState.value.clear, false)
    }

    override fun onDoubleTap(doubleTapEvent: LiveDoubleTapEvent) {
        bizViewModel().sendDoubleTap(doubleTapEvent)
    }

    override fun onHongbaoRain(fromHbRain: String) {
        bizViewModel().sendWorldRedPacketClick(fromHbRain)
    }

    // Resolved lazily on first read. The lazy may yield null, so callers must handle a missing
    // listener.
    val clearScreenListener: ClearScreenListener?
        get() = clearScreenListenerLazy.value

    override fun refreshBottom() {
        bottomManager().refresh()
    }

    override fun isUpvoteForbidden(x: Float, y: Float): Boolean {
        val isHotArea = h5NativeManager.hitTest(x, y)
        LogManagerLite.getInstance().log("upvote","forbidUpvote--isAnchor:${ProomStateGetter.isAnchor()},upvoteBlock:${CommentAreaBlockManager.upvoteBlock}"
        +",upvoteBlock1:${PreferenceManager.isUpvoteBlocked()},isGiftViewShow:${isBizFlagOn()},isGiftSendTogetherShow:${isFeatureDisabled()}" +
                ",isH5HotArea:$isHotArea(x=$x,y = $y),isLoading:${false}")
       // Upvotes are refused if any single check holds: the viewer is the proom anchor, either
       // upvote block is on, the biz flag is on, the feature is disabled, or the touch falls
       // inside an H5 hot region. The hit test runs once, before logging, so the logged value is
       // the one the result uses. The logged isLoading field is always false.
       return (ProomStateGetter.isAnchor()) || CommentAreaBlockManager.upvoteBlock || PreferenceManager.isUpvoteBlocked()
                || isBizFlagOn() || isFeatureDisabled() || isHotArea
    }

    override fun getTopAuthors(): List<AuchorBean?> {
        return topManager.getAuthors()
    }

    override fun isScreenLandActive(): Boolean {
        // A missing listener or an unset state value counts as not in screen-land mode.
        return screenLandListener?.screenLandState?.value == true
    }

    override val chatFlow: Flow<BaseChat?>
        get() = bizViewModel().giftChatFlow

    val profileGroup: WatchProfileGroup
        get() = profileGroupLazy.value

    override val extraInfo: String?
        get() {
            // Null when no listener is attached.
            val target = listener
            return target?.liveId
        }

    // Every permission change fans out in a fixed order: seat manager, outer listener, bottom bar,
    // profile group, gradual manager. The seat manager is skipped while it is null, but the rest
    // always run.
    override fun onPRoomPermissionChanged(pRoomPermission: PRoomPermission) {
        proomManager?.setRoomPermission(pRoomPermission)
        listener?.onProomPermission(pRoomPermission)
        bottomManager().dispatch(LiveUpdatePermissionEvent(pRoomPermission))
        // A fresh state bean is built on each call, so the profile group sees the current feed and
        // relate id at the time of the change.
        val bean = LiveStateBean()
        bean.mLiveFeed = liveFeed
        bean.mRelateId = relateId()
        profileGroup.updatePermission(pRoomPermission, bean)
        gradualManager.updatePermission(pRoomPermission)
    }

    override fun onMuteChanged(mute: Boolean) {
        proomManager?.sendChangeAudio()
    }

    override fun onProomVisible() {
        proomManager?.sendShowCloseLinkDialog()
    }

    // Accepted and ignored.
    override fun onVoidCallback() {
    }

    override fun resetPrivateChat() {
        privateChatManager.trackAndOpenChat()
    }

    // The flag is accepted and ignored.
    override fun onVoidFlag(value: Boolean) {
    }

    override fun onH5PlayChanged(h5Play: Boolean) {
        var h5Play = h5Play
        // H5 play is reported as on only when the plugin manager allows it globally and the caller
        // asks for it. Either side being false dispatches false.
        h5Play = H5PluginManager.isH5PlayEnabled() && h5Play
        bottomManager().dispatch(LiveSetH5PlayEvent(h5Play))
    }

    override fun onYinXiaoClick() {
        h5NativeManager.postEvent(ClickYinXiaoEvent)
    }

    override val proomLayoutFlow: SharedFlow<DyProomLayoutEvent>?
        get() = listener?.proomLayoutEvents

    override fun getProomUserSeat(uid: String): Int? {
        // Returns null when there is no proom manager, which is separate from whatever the manager
        // returns for an unknown uid.
        return proomManager?.getUidIndex(uid)
    }

    override fun getRefreshIntervalMs(): Long {
        // A fixed 2000 ms, i.e. a refresh every 2 seconds.
        return 2000L
    }

    override fun hideOverlay() {
        setOverlayVisible(false)
    }

    override fun onFragmentRefresh() {
        refreshFragment()
    }

    override val isProomRoomActive: Boolean
        get() = isProom()

    override fun sendProomUsersToJs(proomUsers: List<ProomUser>) {
        // This local only labels the debug log. It is not sent to JS.
        val FishSendMessageToJS = "FishSendMessageToJS"
        val json = UserPool.getInstance().buildIntimacyJson(proomUsers)
        Logger.debug("FishSendMessageToJS", json)
        // JSONObject(json) throws if the intimacy string is not valid JSON. The exception is
        // caught and printed, and no event is posted to the H5 side.
        try {
            Logger.debug("H5PluginManager", "sendUserIntimacyToJs", FishSendMessageToJS, json)
            h5NativeManager.postEvent(H5UserIntimacyToJSEvent(JSONObject(json)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun refreshTopList() {
        topManager.refresh()
    }

    override fun applyGiftBuff(chatGift: ChatGift) {
        // The buff is applied only when the gift itself says it qualifies for the current author.
        // Other gifts pass through unchanged.
        if (chatGift.shouldApplyBuff(liveWatch.authorId)) {
            buffGiftManager().applyBuff(chatGift, liveWatch.authorId);
        }
    }

    override fun onPagPlayFinished(pag: PlayPagData) {
        // Reports a finished PAG to the page as {"id": pag.id, "action": 1, "error": 0}, wrapped
        // by buildResult with code 0 and an empty message.
        val data = JSONObject()
        data.put("id", pag.id)
        data.put("action", 1)
        data.put("error", 0)
        val result = JSBridgeUtil.buildResult(0, "", data)
        val callBack = pag.callBack
        // The PAG callback name is passed both as the method and as the callback. Nothing is
        // dispatched under a separate method name.
        dispatchH5Callback(callBack, callBack, result)
    }

    override val h5UiControlFlow: StateFlow<H5UiControl?>
        get() = bizViewModel().h5ControlAltState

    val shareGroup: WatchShareGroup?
        get() = watchShareGroup

    override fun onRenqiRedPacketClick(renqiRedPacketInfo: RenqiRedPacketInfo?) {
        redPacketManager.dispatch(LiveRedPacketClickEvent(renqiRedPacketInfo))
    }

    override fun checkAndShowBubble() {
        bottomManager().dispatch(LiveCheckAndShowBubbleEvent)
    }

    override fun resetDanmuFade() {
        // The container is made visible before the fade-length event goes out.
        fragmentContainer3?.visible()
        EventBusManager.getInstance().getEventBus().post(ChangeDanmuFadeLength(danmuFadeLength(), 2))
    }

}
