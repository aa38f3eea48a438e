package com.bralefen.detail.watch.live.biz

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size
import android.webkit.ValueCallback
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.lifecycleScope
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.event.UpvoteReceiveEvent
import com.bralefen.bean.wallet.WorldRedPacketItemBean
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.gift.GiftBaseCache
import com.bralefen.detail.gift.model.list.GiftHalfBean
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveActionFastGiftEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveLinkingStateChangeEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveSetSupportLinkEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdateSixinStateEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.editinput.event.LiveRequestShowCommentEvent
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gift.big.event.LiveBigGiftEvent
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.event.H5OnCickWanfaGonggaoEvent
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
import com.bralefen.detail.watch.live.biz.redpacket.showWorldRedPacket
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePlayFullParticleAnimEvent
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.live.syncbiz.LinkRoom
import com.bralefen.detail.watch.live.syncbiz.SealedLink
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.event.LiveRoomViewsEvent
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.NamedGiftManager
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.info.NativeViewInfo
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.h5plugin.utils.JSBridgeUtil
import com.bralefen.main.message.chatlist.MessageUnReadNumBean
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.pk.bean.MemberBean
import com.bralefen.proom.ProomStateGetter
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.JumpUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.libpag.PAGView

/**
 * Live watch business container.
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

    // Only this class assigns it; other classes can only read it.
    var fragmentContainer: FragmentContainerView? = null
        private set

    private var liveKeyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var proomManager: LiveProomManager? = null

    // Only this class assigns it; other classes can only read it.
    var imageView: ImageView? = null
        private set

    // StateFlow keeps only the latest viewport, starting from a default FixedLyricsViewport().
    // Setting a value equal to the current one does not emit again.
    private val fixedLyricsViewport = MutableStateFlow(FixedLyricsViewport())

    // This fragment is the handler's IHandler target. The same handler is passed on when a world
    // red packet is shown.
    private val weakHandler = WeakHandler(this)

    // Insertion-ordered set of block keys such as "gift_panel". Adding the same key twice keeps a
    // single entry.
    private val blockedKeys: MutableSet<String> = LinkedHashSet()

    // Linking holds only when the link is a LinkRoom. Any other SealedLink counts as not linked
    // and yields an empty member list, so consumers always get a list, never null.
    override fun onLinkStateChanged(link: SealedLink) {
        val linking = link is LinkRoom
        // The linking holder is updated before the bottom event is posted and before named gifts
        // are queried.
        viewModel().linkingHolder.setLinking(linking)
        // The cast cannot fail because linking is true only when the `is LinkRoom` check passed.
        val list: List<MemberBean> = if (linking) {
            (link as LinkRoom).members
        } else {
            emptyList()
        }
        "LiveLinkingStateChangeEvent   :: linking = $linking,linkMemberList = $list"
        // Posting runs in the fragment's lifecycleScope, so it is tied to the fragment lifecycle
        // and is cancelled once the fragment is destroyed.
        lifecycleScope.launch {
            bottomManager.postEvent(LiveLinkingStateChangeEvent(linking, list))
        }
        // map returns a read-only List, so it is copied to a mutable one before the author is
        // added. Two link members give three uids, with the author last. Duplicates are not
        // removed.
        val uids = list.map { it.user.uid }.toMutableList()
        uids.add(liveWatch.authorId)
        // The author is queried even when not linking, so the list always holds at least one uid.
        NamedGiftManager.queryNamedGifts(uids) { info -> onNamedGiftInfo(info) }
    }

    override fun queryNativeValue(callback: String, key: String) {
        h5NativeManager.queryNativeValue(callback, key)
    }

    override fun playFullParticleAnim(newBitmap: Bitmap, fullScreenType: Int) {
        viewModel().dispatchEvent(LivePlayFullParticleAnimEvent(newBitmap, fullScreenType))
    }

    fun updateMultipkGiftAuthor(multipkGiftAuthorData: MultipkGiftAuthorData) {
        giftPanelViewModel.updateMultipkAuthorData(multipkGiftAuthorData)
    }

    override fun onPagViewAdded(pagView: PAGView) {}

    override fun onLowLatencyChanged(lowLatency: Boolean) {
        listener?.onLowLatencyChanged(lowLatency)
    }

    // Dismissal uses the state-loss variant so it still works after the host has saved its
    // instance state. The key unblock and the flow reset run even when no "GiftPanel" fragment is
    // found, so calling this twice is harmless.
    override fun dismissGiftPanel() {
        val fragment = childFragmentManager.findFragmentByTag("GiftPanel") as? DialogFragment
        fragment?.dismissAllowingStateLoss()
        setKeyBlocked("gift_panel", false)
        viewModel().giftPanelShowingFlow.update { false }
        // Named gift data is cleared only in PRoom rooms, and only after the panel state has been
        // reset.
        if (liveFeed.isPRoom) {
            NamedGiftManager.clear()
        }
    }

    override fun onUserBlocked(uid: String?) {}

    override fun openConsumeManage(consumeManageUrl: String?) {
        // A detached fragment has no activity, so the call does nothing. A finishing or destroyed
        // activity is also skipped, so no page is started on it.
        val activity: Activity = activity ?: return
        if (!activity.isFinishing && !activity.isDestroyed) {
            JumpUtils.SubscriptH5Inner.withUrl(consumeManageUrl)
                .authorId(authorId())
                .liveId(liveId())
                .proomId(ProomStateGetter.getInstance().getCurrentProomId())
                .start(activity)
        }
    }

    override fun onMoreClick() {
        viewModel().onMoreClick()
    }

    override fun dispatchNativeViewInfo(nativeViewInfo: NativeViewInfo) {
        h5NativeManager.dispatchNativeViewInfo(nativeViewInfo)
    }

    override fun onGiftSendResult(chatGift: ChatGift, type: Int, success: Boolean) {
        viewModel().onGiftSendResult(chatGift, type, success)
    }

    fun updateSixinState(bean: MessageUnReadNumBean?) {
        bottomManager.postEvent(LiveUpdateSixinStateEvent(bean))
    }

    override fun onExit() {
        listener?.onExit()
    }

    override fun isGroupPartyRoom(): Boolean {
        return liveFeed.isGroupPartyRoom()
    }

    override fun isLandScreen(): Boolean {
        return isScreenLandActive()
    }

    override fun isH5PluginShowing(): Boolean {
        // Reports false when no fragment has this tag or when it is not an H5PluginFragment.
        val fragment = childFragmentManager.findFragmentByTag("H5PluginFragment") as? H5PluginFragment
        return fragment?.isH5PluginShowing() ?: false
    }

    override fun onUpvoteReceived(upvoteReceiveEvent: UpvoteReceiveEvent) {
        upvoteManager.onUpvoteReceived(upvoteReceiveEvent)
    }

    override fun setSupportLink(supportLink: Boolean) {
        viewModel().setSupportLink(supportLink)
    }

    override fun onLinkClick() {
        // In proom rooms the click goes only to the proom manager and never falls back to the link
        // dialog. If proomManager is null, the click does nothing.
        if (isProom()) {
            proomManager?.onClickEvent("clickLinkBtn")
            return
        }
        showLinkDialog()
    }

    override fun isSupportLink(): Boolean {
        return viewModel().isSupportLink()
    }

    override fun onRefresh() {
        viewModel().onRefresh()
    }

    override fun showUserCard(
        uid: String?,
        displayuid: String?,
        username: String?,
        mUserBean: AuchorBean?,
        livingJumpId: String?,
    ) {
        watchProfileGroup.showProfile(uid, displayuid, username, mUserBean, livingJumpId)
    }

    override fun getProomPermission(): PRoomPermission? {
        return proomManager?.getPermission()
    }

    override fun onWorldRedPacketClick(itemBean: WorldRedPacketItemBean) {
        showWorldRedPacket(itemBean, activityRotateHelper, isFullScreen(), weakHandler)
    }

    override fun onLiveRoomViews(liveRoomViewsEvent: LiveRoomViewsEvent) {
        viewModel().onLiveRoomViews(liveRoomViewsEvent)
    }

    override fun onScreenClick() {
        // While clear mode is on, a tap only leaves clear mode. When not clear, the dialog opens
        // only in portrait, so a landscape tap does nothing.
        if (LiveGlobalStateManager.clearState.value.isClear) {
            viewModel().switchClearState(false)
        } else if (!isScreenLandActive()) {
            showGusseDialog()
        }
    }

    // Only the visible rect is used. The on-screen location and size are ignored.
    override fun onNativeViewLayout(globalVisibleRect: Rect, locationOnScreen: IntArray, size: Size) {
        bottomManager.updateAnchorRect(globalVisibleRect)
    }

    override fun onPagPlayEnd(pag: PlayPagData) {
        // The payload sent to H5 is {"id": pag.id, "action": 5, "error": 0}. It is wrapped by
        // JSBridgeUtil.buildResult with code 0 and an empty message, and pag.callBack is passed
        // for both callback arguments.
        val jsonObject = JSONObject()
        jsonObject.put("id", pag.id)
        jsonObject.put("action", 5)
        jsonObject.put("error", 0)
        callbackToH5(pag.callBack, pag.callBack, JSBridgeUtil.buildResult(0, "", jsonObject))
    }

    fun showCommentInput(showEmoji: Boolean) {
        editInputManager.postEvent(LiveRequestShowCommentEvent(showEmoji))
    }

    override fun setLinkVisible(show: Boolean) {
        // Meta rooms never show the link entry
        val visible = if (liveFeed.isMeta()) false else show
        // The event carries the adjusted visibility, so a Meta room posts false whatever the
        // caller asked for.
        bottomManager.postEvent(LiveSetSupportLinkEvent(visible))
    }

    override fun getGiftHalfBean(): GiftHalfBean? {
        // The lookup uses the id currently held in selectedGiftIdFlow. The result is nullable, so
        // callers must handle a missing cache entry.
        return GiftBaseCache.getGiftHalfBean(viewModel().selectedGiftIdFlow.value)
    }

    override fun onFastGift(fastGift: FastGift?) {
        bottomManager.postEvent(LiveActionFastGiftEvent(fastGift))
    }

    override fun requestBigGiftRender() {
        bigGiftManager.postEvent(LiveBigGiftEvent.LiveBigGiftGetRenderEvent)
    }

    override fun onMoreDialogDismiss() {}

    override fun onClickPlayNotice() {
        h5NativeManager.handleEvent(H5OnCickWanfaGonggaoEvent)
    }
}
