package com.bralefen.detail.watch.live.biz

import android.text.SpannableString
import android.text.TextUtils
import android.view.ViewStub
import android.webkit.ValueCallback
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.engine.logfile.logMessage
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatGift
import com.bralefen.detail.disablefeature.PlayDisableFeatures
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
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
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.watchmore.event.PopupShowEvent
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.uicontrol.PlayUIHideControl
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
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
import com.bralefen.detail.watch.live.biz.h5.event.ClickWanfaEvent
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.h5.pkmethods.ShowGiftBean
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
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.gift.view.GiftBroadAnimAware
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.event.SelectGiftEvent
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PlayVideoManager
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.manager.EventBusManager
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.proom.link.ProomLinkStateManager
import com.bralefen.push.chat.ChatManager
import com.bralefen.video_render.views.RenderTextureView
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

import org.json.JSONObject

class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory, BigGiftContainer,
    GiftPanelShowHelper,
    GiftPanelListener,
    WatchSubscriptFragment.WatchSubscriptExpandListener, WeakHandler.IHandler, WatchMoreDialogListener,
    H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener, LiveBizRedPacketFragment.RedPacketFragmentListener,
    LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback, PushFlowHolder, GetViewsFrameHelper,
    NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener, H5PluginFragment.Listener,
    GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener,
    LiveMyUpvoteContainer, LivePraiseContainer, H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener, LiveClearFragment.Listener,
    LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>, WatchMoreWanView.OnWanClickListener,
    IPlayBottomListener, LiveStateListener, IPlayBottomAction, QuitClubCallback, LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener, LiveTipManager.LiveTipListener, EditInputFragment.Listener, EditInputView.HotWordsListener, EditInputView.InputTextListener,
    LiveFlyFragment.Listener, OutlayHotWordFragment.Listener, NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener,
    FansGroupTargetFragment.TaskGiftDialog, BigGiftLeftAnimVisibilityListener, LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener, GiftListHolder, LiveBizTopFragment.Listener,
    BossClubManagerCallback, H5PluginManager.ProomActionCallback, MultiLinkMicFragmentListener, GradualFragment.Listener, LiveProomSettingManager.Listener,
    CommonCallBack, GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener, CommonRtcBizHolder, LeftGiftAnimFragment.Listener,
    GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener , VoteSurface.PraiseShowListener, LiveCountDownManager.Listener, BigGiftPlayListener,
    GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener, LiveWatchEnterFragment.Listener, GuardVisibilityController, MusicControlHost,
    MusicControlHostProvider, MusicRuntimeProvider, MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener, MusicFragment.Listener {

    private var fragmentContainer: FragmentContainerView? = null

    private var h5PlayVideoManager: H5PlayVideoManager? = null

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var musicFragment: MusicFragment? = null

    private var proomManager: LiveProomManager? = null

    private var blocked = false

    private var linking = false

    private var playUiHideControl = PlayUIHideControl()

    private val playDisableFeatures = PlayDisableFeatures()

    private var actionButton: Button? = null;

    override fun setTitleSpan(leftTitle: String, mTitleSpan: SpannableString) {
    }

    // Suspends until both render surfaces have a non-zero size, then builds the H5 video manager
    // once. It must run on the main thread, because it inflates views and waits on frames. Later
    // calls return at once after the manager exists.
    suspend fun ensureVideoManager() {
        if (h5PlayVideoManager != null) {
            return
        }
        // A ViewStub removes itself when inflated, so on a later call findViewById returns null
        // and the safe call yields null instead of inflating twice.
        val backSurface = requireView().findViewById<ViewStub>(R.id.Cg0)?.inflate() as? RenderTextureView
        val previewSurface = requireView().findViewById<ViewStub>(R.id.Eg0)?.inflate() as? RenderTextureView

        // wait until both surfaces have been laid out
        while (backSurface?.width == 0 || backSurface?.height == 0
            || previewSurface?.width == 0 || previewSurface?.height == 0) {
            // awaitFrame resumes on the next Choreographer frame, so the sizes are checked again
            // after each layout pass without blocking the thread.
            awaitFrame()
        }

        val backTargetSurface = previewSurface?.getTargetSurface()
        val previewTargetSurface = backSurface?.getTargetSurface()

        // The manager is created only when both target surfaces exist. Otherwise the field stays
        // null.
        if (backTargetSurface != null && previewTargetSurface != null) {
            h5PlayVideoManager = H5PlayVideoManager(
                backTargetSurface,
                previewTargetSurface
            )
        }
    }

    override fun refreshBizState2() {
        getBizViewModel().sendQuitClub()
    }

    override fun setRotateLock(rotateLock: Boolean) {
        getActivityRotateHelper().setRotateLock(rotateLock)
    }

    override fun onWanfaClicked() {
        getH5NativeManager().postEvent(ClickWanfaEvent)
    }

    override fun handleGameParams(params: JSONObject) {
        // Without a "game" object nothing happens. optString gives an empty string for a missing
        // "giftId" or "uid", so the panel still opens with uid "".
        params.optJSONObject("game")?.let {
            val giftId = it.optString("giftId")
            val uid = it.optString("uid")

            // The panel is opened before the selection event is posted. An empty giftId opens the
            // panel with no gift preselected.
            showGiftPanelInternal(uid = uid)

            if (!TextUtils.isEmpty(giftId)) {
                EventBusManager.getInstance().getEventBus().post(SelectGiftEvent("LivePRoomNew--onShowGift", giftId))
            }
        }
    }

    override fun canShowOutlay(): Boolean {
        // Any active block hides the outlay hot words, even when the manager would allow them.
        return getOutlayHotWordManager().canShow() && !blocked
    }

    override fun isPlayingRoom(): Boolean {
        return isLivePlaying()
    }

    // Always reports a PK status of 0 from this fragment.
    override fun getPkStatus(): Int {
        return 0
    }

    override fun onProomLinkStateChanged(state: ProomLinkStateManager.LinkState) {
        // The manager's state is updated first, so the listener gets the connection status that
        // follows from the new state. A null manager reports false.
        proomManager?.setLinkState(state)
        getListener()?.setLinking(proomManager?.isConnected() == true)
    }

    override fun showPublicRoomInfo(
        uid: String?,
        displayuid: String?,
        username: String?,
        livingJumpId: String?,
        mUserBean: AuchorBean?,
        showTag: Boolean
    ) {
        // With no proom manager the user is treated as not on the link, and a null room permission
        // is passed on.
        val isUserOnLink = proomManager?.isUserOnLink(uid) == true
        showUserInfoDialog(
            uid, displayuid, username, livingJumpId, mUserBean,
            proomManager?.getRoomPermission(), "public_room",
            getLiveId(), getAnchorUid(), showTag, isUserOnLink
        );
    }

    override fun onChatGiftReceived(currentChatBean: ChatGift, isProom: Boolean, isBig: Boolean) {
    }

    override fun isLinking(): Boolean {
        // Outside a proom the local flag decides. Inside one, only the manager's connection state
        // counts, and a null manager reads as not linking.
        return if (!isProom()) linking else proomManager?.isConnected() == true
    }

    override fun getBizStateFlow(): StateFlow<Boolean> {
        return getBizViewModel().h5ControlFFlow
    }

    override fun showAuchorGift(auchorUid: String?) {
        // A null anchor uid becomes an empty string before the panel is opened.
        showGiftPanelInternal(uid = auchorUid ?: "")
    }

    override fun onEmptyEvent() {
    }

    override fun isUiHidden(): Boolean {
        return playUiHideControl.isTopBarHidden()
    }

    override fun onRestartLive() {
        resetInputState()
    }

    override fun isDisableFeatureEnabled(): Boolean {
        return playDisableFeatures.isDisabled()
    }

    override fun onGiftPanelDismissed() {
        // Clears the "gift_panel" block set while the panel was open, and resets positionFlag so
        // the next show starts from false.
        logMessage("LiveBizViewModel","DialogGiftPanelShowHide:onGiftPanelDialogDismiss")
        setBlockedKey("gift_panel", false);
        getBizViewModel().positionFlag.update { _ -> false }
    }

    override fun setReceiverUid2(uid: String?, isHidePkEffect: Boolean) {
        StringBuilder().append("setReceiverUid() called with: uid = ").append(uid)
    }

    override fun onProomDialogShown(proomManagerDialogShown: Boolean) {
        proomManager?.setManageable(proomManagerDialogShown)
    }

    override fun setNetworkQuality(txQuality: Int) {
        getH5NativeManager().postNetworkQuality(txQuality)
    }

    override fun dispatchTouch(x: Float, y: Float): Boolean {
        return getH5NativeManager().hitTest(x, y)
    }

    override fun onPageShown() {
        // The view check keeps this from touching views when the page is shown before the view
        // exists or after it is destroyed.
        if (view != null && isBizFlagOn()) {
            dismissGiftPanel()
        }
    }

    override fun dispatchBackPressed() {
        // Going through the dispatcher lets registered OnBackPressedCallbacks handle the press
        // before the activity's default back behaviour.
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    override fun onFinderExit() {
        FinderEventsManager.onExit()
        getTipManager().dismissAll()
    }

    override fun onShowGiftBean(showGiftBean: ShowGiftBean) {
        showGiftPanelInternal(
            if (showGiftBean.type == 0) 1 else showGiftBean.type,
            showGiftBean.uid,
            showGiftBean.pk,
        )
    }

    private var titleView: TextView? = null

    override fun onPopupShow(key: String?) {
        // Each H5 popup key gets its own block entry, so several popups can block at once. The
        // event is sent after the block is in place.
        setBlockedKey(buildH5PopupKey(key), true)
        getBizViewModel().popupFlow.send(PopupShowEvent(key))
    }

    private var viewFrameResponse: GetViewFrameResponse? = null

    override fun onBroadAnimChanged(value: GiftBroadAnimAware?) {
    }

    override fun canShowWatchMore(): Boolean {
        // Always false, so the watch-more entry is never offered from here.
        return false
    }

    override fun setMoreDialogShown(moreDialogShown: Boolean) {
        getBottomManager() . setMoreDialogShown(moreDialogShown)
    }

    override fun isKeyboardShown(): Boolean {
        return false
    }

    override fun forwardJsonData(jsonData: JSONObject, handleByClick: Boolean) {
        getListener()?.handleJsonData(jsonData, handleByClick)
    }

    override fun hasProomPermission(): Boolean {
        if (!isProom()) return false
        // Outside a proom this is always false. A null manager passes a null permission to
        // hasPermission.
        return PRoomPermission.hasPermission(proomManager?.getRoomPermission())
    }

    override fun hasH5Content(): Boolean {
        // Needs both native H5 enabled and a known author. Either one missing reports no content.
        return getH5NativeManager().isNativeEnabled() && getAuthor() != null
    }

    fun observePagLifecycle() {
        // Uses the view lifecycle, so this may only be called between onCreateView and
        // onDestroyView. The coroutine is cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            // The block runs again each time the view reaches STARTED, so handlePagBlock is called
            // on every return to the foreground. Each run is cancelled on stop.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                if (activity is FragmentCallback) {
                    (activity as FragmentCallback).handlePagBlock(this@LiveBizFragment)
                }
            }
        }
    }

    fun isSpecialFeed(): Boolean {
        return getLiveFeed().isSpecial()
    }

}
