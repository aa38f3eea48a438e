package com.bralefen.detail.watch.live.biz

import android.graphics.Rect
import android.text.SpannableString
import android.util.Size
import android.view.TextureView
import android.view.ViewGroup
import android.webkit.ValueCallback
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.viewModels
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.comment.GiftBean
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.refactor.LiveStateListener
import com.bralefen.detail.refactor.dialog.WatchMoreDialog
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener
import com.bralefen.detail.refactor.livefeature.actionbar.WatchMoreDialogListener
import com.bralefen.detail.refactor.livefeature.gift.BigGiftContainer
import com.bralefen.detail.refactor.livefeature.gift.BigGiftPlayListener
import com.bralefen.detail.refactor.livefeature.h5.GetViewFrameResponse
import com.bralefen.detail.refactor.livefeature.h5.GetViewsFrameHelper
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup
import com.bralefen.detail.refactor.livefeature.h5.toRewardInfo
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomManager
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.buff.BuffInfoWrapper
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gift.big.event.LiveBigGiftEvent
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.event.ClickMusicEvent
import com.bralefen.detail.watch.live.biz.h5.event.H5UpdateRewardBtn
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordShowHotWordSettingsEvent
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomLinkFragment
import com.bralefen.detail.watch.live.biz.proom.LiveProomManager
import com.bralefen.detail.watch.live.biz.proom.LiveProomSettingManager
import com.bralefen.detail.watch.live.biz.protocol.QuerySixinUnReadListener
import com.bralefen.detail.watch.live.biz.redpacket.LiveBizRedPacketFragment
import com.bralefen.detail.watch.live.biz.redpacket.event.LiveShouldShowRedPacketShareEvent
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.top.event.LiveTopEvent
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.upvote.LiveUpvoteManager
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideDialogReference
import com.bralefen.detail.watch.live.syncbiz.NO_LINK
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.feeds.helper.OneProtectionHelper
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.MultiPkRecipientDisplayItem
import com.bralefen.giftnew.manager.LiveGiftView
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.live.guesslike.LiveGusseDialog
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.push.chat.ChatManager
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ToastUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.Job

@Suppress("unused")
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

    // Scoped to this fragment through viewModels(), so the same instance is kept across
    // configuration changes until the fragment is destroyed for good.
    val viewModel: LiveBizViewModel by viewModels()

    override fun sendGift(giftModel: GiftModel) {
    }

    override fun setData(
        title: String,
        titleSpan: SpannableString,
        auchorBean: AuchorBean?,
        giftBean: GiftBean?,
        landscape: Boolean,
        isPk: Boolean,
        isMultiPk: Boolean,
    ) {
        // Debug message: built but never logged
        StringBuilder().append("setData() called with: title = ").append(title).append(", titleSpan = ")
            .append(titleSpan).append(", auchorBean = ").append(auchorBean).append(", giftBean = ")
            .append(giftBean).append(", landscape = ").append(landscape).append(", isPk = ").append(isPk)
            .append(", isMultiPk = ").append(isMultiPk)
    }

    private var chipGiftAnimJob: Job? = null

    // Holds only the most recent response passed to requestUpdateReward. Each call replaces the
    // previous one.
    private var viewFrameResponse: GetViewFrameResponse? = null

    private var bottomContainer: FragmentContainerView? = null

    private var proomManager: LiveProomManager? = null

    private var watchShareGroup: WatchShareGroup? = null

    private val guideDialogReference = LiveFeatureGuideDialogReference<LiveGusseDialog>()

    // The snap manager is created on first use and holds a reference to this fragment. Calling
    // setBottomRender, even with null, creates it.
    private val hoLazy = lazy { LiveSnapManager(this) }
    fun getSnapManager(): LiveSnapManager = hoLazy.value

    override fun showAuthorCard(auchorBean: AuchorBean?, roomPermission: PRoomPermission?) {
        profileGroup.showProfile(auchorBean, roomPermission)
    }

    override fun onUserListLayoutChanged(userListRect: Rect) {
        topManager.setUserListRect(userListRect)
    }

    override fun hideGiftView(giftView: LiveGiftView) {
    }

    // When canHandleBack() is true, the share group only opens after the asynchronous protection
    // check allows it. When it doesn't, the callback only shows the returned message as a toast.
    override fun onRedPacketRelated(relateId: String?, authorId: String?) {
        if (canHandleBack()) {

            OneProtectionHelper.getProtection(
                authorId,
                relateId,
                "live",
                object : OneProtectionHelper.OnGetProtectionListener {
                    // This runs later, from the protection lookup, so the share group is
                    // configured only after this callback arrives.
                    override fun onGetProtection(canDisplay: Boolean, msg: String?) {
                        if (canDisplay) {
                            showShareGroup(activity, false)
                            shareGroup?.setShowing(true)
                            shareGroup?.setShareDismissListener(SharePopupMenuListener())
                        } else {
                            ToastUtils.showToast(context, msg)
                        }
                    }
                }
            )
        } else {
            // In this branch the share group opens at once, with no protection lookup.
            showShareGroup(activity, false)
            watchShareGroup?.setShowing(true)
            watchShareGroup?.setShareDismissListener(SharePopupMenuListener())
        }
    }

    // Every read of this property builds a new helper. Each member of the helper reads the current
    // flow, link and follow values at the moment it is called, not when the helper was built.
    override val multiPkGiftHelper: GiftPanelFragment.MultiPkGiftHelper?
        get() = object : GiftPanelFragment.MultiPkGiftHelper {
            override fun hasGiftMember(): Boolean {
                // A missing platform config counts as an empty member list, so hasGiftMember() is
                // then false.
                val members = viewModel.externalGiftPlatformConfigFlow.value?.giftMembers ?: listOf()
                return members.isNotEmpty()
            }

            override val recipients: List<MultiPkRecipientDisplayItem>
                get() {
                    // When no link room holder is present, NO_LINK is used as the link state. When
                    // no follow manager is present, an empty follow map is used.
                    return GiftTargetsResolver.resolveRecipients(
                        viewModel.externalGiftPlatformConfigFlow.value,
                        linkRoomHolder?.linkState?.value ?: NO_LINK,
                        followManager?.followMap?.value ?: mapOf(),
                        UserUtilsLite.getUserId()
                    )
                }
            override val pkId: String
                get() = linkRoomHolder?.linkRoomId?.value ?: ""
        }


    override fun onLinkingChanged(linking: Boolean) {
        proomManager?.setLinking(linking)
    }

    override fun setBottomRender(view: TextureView?) {
        getSnapManager().setBottomRender(view)
    }

    override fun setVisibility(visibility: Int) {
        upvoteManager.setUpvoteLimit(visibility)
    }

    // Returns null in three cases: H5 control is on, the fragment has no activity, or the dialog
    // still isn't showing after the show attempt. Otherwise it returns the dialog that is on
    // screen.
    fun showGuessDialog(): LiveGusseDialog? {

        if (viewModel.isH5ControlEnabled()) {
            return null
        }

        val activity = activity ?: return null
        // The reference holds at most one dialog, so repeated calls reuse the same instance until
        // it is released.
        val dialog = guideDialogReference.getOrCreate { createLiveGusseDialog(activity, this) }
        // A dialog that is already visible or in the middle of closing is not shown again.
        if (!dialog.isShowing && !dialog.isClosing()) {
            dialog.show()
        }
        // If show() left the dialog hidden and not closing, it gets released from the reference.
        // The next call then creates a fresh dialog instead of reusing one that could not be
        // shown.
        if (!dialog.isShowing && !dialog.isClosing()) {
            guideDialogReference.release(dialog)
            return null
        }
        return dialog
    }

    override fun onAddClick() {
        proomSettingManager.showSettingDialog(activity)
    }

    override fun showHotWordSettings() {
        outlayHotWordManager.postEvent(LiveOutlayHotWordShowHotWordSettingsEvent)
    }

    override fun showGiftView(giftView: LiveGiftView) {
    }

    override fun onClickMusic() {
        h5NativeManager.postEvent(ClickMusicEvent)
    }

    override fun isClearModeEnabled(): Boolean = isClearMode()

    override fun onPagStart() {
        viewModel.setPagRunning()
    }

    // All three frame values are written together, so the bottom manager always holds them from
    // the same update.
    override fun updateViewFrames(globalVisibleRect: Rect, locationOnScreen: IntArray, size: Size) {
        bottomManager.setGlobalVisibleRect(globalVisibleRect)
        bottomManager.setLocationOnScreen(locationOnScreen)
        bottomManager.setSize(size)
    }

    // This is null when there is no biz container or when its mini view is not a ViewGroup.
    override val container: ViewGroup?
        get() = bizContainer?.miniView as? ViewGroup

    override fun onBuffInfoChanged(buffInfo: BuffInfoWrapper?) {
        viewModel.setBuffInfo(buffInfo)
    }

    override val publicRoom: String
        get() = liveFeed.publicroom

    override val relateId: String?
        get() = liveFeed.relateid

    override fun onAudienceClick() {
        topManager.postEvent(LiveTopEvent.LiveAudienceClickEvent)
    }

    // The latest response is kept in viewFrameResponse. It is then converted to reward info and
    // posted to the native H5 manager.
    override fun requestUpdateReward(response: GetViewFrameResponse) {
        StringBuilder().apply {
            append("requestUpdateReward,response:")
            append(response)
        }

        viewFrameResponse = response

        h5NativeManager.postEvent(H5UpdateRewardBtn(response.toRewardInfo()))
    }

    // The location comes from the bottom manager, and reading it creates that manager if it does
    // not exist yet.
    override val location: IntArray?
        get() {
            val helper = bottomManager
            return helper.getLocationOnScreen()
        }

    // The LiveBottomManager is created on first access and uses requireActivity(). The first
    // access must therefore happen while the fragment is attached, or an IllegalStateException is
    // thrown.
    val bottomManager: LiveBottomManager by lazy { LiveBottomManager(requireActivity()) }

    // The viewModels() delegate is only valid once the fragment is attached. The first access to
    // upvoteManager must happen after attach as well.
    val upvoteManager: LiveUpvoteManager by lazy {
        LiveUpvoteManager(viewModel)
    }


    override fun showRedPacketShare() {
        if (!isProom()) {
            isLiveInProgress()
        }
        // The share event is posted whether or not the room is a proom.
        redPacketManager.postEvent(LiveShouldShowRedPacketShareEvent)
    }

    // Callbacks that arrive while the fragment is detached are ignored, so the live state is reset
    // only while an activity is present.
    override fun onAuthorUidChanged(authorUid: String?) {

        if (activity == null) {
            return
        }

        resetLiveState()
    }

    override fun getAuthorId(): String? {
        return liveFeed.authorId
    }
    // Returns null whenever there is no proom manager.
    override fun getSeatOfUser(uid: String?): String? = proomManager?.getSeatOfUser(uid)


    // The proom manager is tried first. The dy setting holder is used when there is no proom
    // manager or when it returns null for the seat.
    override fun getSeatIndex(seat: String): Int? =
        proomManager?.getSeatIndex(seat) ?: getDySettingHolder()?.getSeatIndex(seat)

    override fun isSeatBigger(seat: String): Boolean? = proomManager?.getSeatBigger(seat)


    // The living state is true only when the anchor is among the link members and the gift state
    // flow is currently true. A non-member gets an empty live id.
    override fun onAnchorChanged(auchorBean: AuchorBean) {
        val memberBean = findLinkMemberByUid(auchorBean.uid)
        val isLivingState = memberBean != null && viewModel.giftStateFlow.value
        showUserProfile(
            auchorBean.uid,
            auchorBean.displayUid,
            auchorBean.verifiedName,
            memberBean?.live_id ?: "",
            auchorBean,
            false,
            isLivingState
        )
    }

    // Both the big-gift layer and the left-gift layer are cleared together when the page finishes
    // loading.
    override fun onPageLoaded() {
        bigGiftManager.postEvent(LiveBigGiftEvent.LiveBigGiftCLearEvent)
        leftGiftManager.clear()
    }

    override fun onLinkPrivilegeChanged(hadLianMaiPrivilege: Boolean, allLink: Boolean) {
        updateLinkMicState(hadLianMaiPrivilege, isLinkingSelf(), allLink)
    }

    override fun onApplyCountChanged(xcsqTotal: Int) {
        gradualManager.updateApplyCount(xcsqTotal)
    }

}
