package com.bralefen.detail.watch.live.biz

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.webkit.ValueCallback
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.LiveStreamInfoBean
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.event.OpenSharePopupEvent
import com.bralefen.bean.event.ShowInputEventBean
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.detail.Comment.block.CommentAreaBlockDialog
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.manager.ChangeClearnessManager
import com.bralefen.detail.manager.game.GameManager
import com.bralefen.detail.manager.game.GameSwitchBean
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
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.DialogChangeClearness
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveActionShareEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveRedPointTipEvent
import com.bralefen.detail.watch.live.biz.buff.BuffGiftFragment
import com.bralefen.detail.watch.live.biz.chipgift.LiveChipGiftAnimationContainer
import com.bralefen.detail.watch.live.biz.clear.LiveClearFragment
import com.bralefen.detail.watch.live.biz.countdown.LiveCountDownManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceManager
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gift.big.BigGiftLeftAnimVisibilityListener
import com.bralefen.detail.watch.live.biz.gift.big.event.LiveBigGiftEvent
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.event.H5LinkApplyEvent
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.introduce.event.LiveIntroduceCloseEvent
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.privatechat.LivePrivateChatManager
import com.bralefen.detail.watch.live.biz.prize.event.LivePrizeCloseEvent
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
import com.bralefen.env.AppEnvLite
import com.bralefen.event.GiftListEvent
import com.bralefen.event.GiftListEventType
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.gift.view.GiftBroadcastListener
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.event.NotifyEmperorBuffEndEvent
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.main.message.chatlist.MessageUnReadDotBean
import com.bralefen.main.message.chatlist.MessageUnReadNumBean
import com.bralefen.me.realname.UnApplyRealNameActivity
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.mytaskredpoint.RedPointTipShowEventBusBean
import com.bralefen.proom.bean.ProomNaming
import com.bralefen.push.chat.ChatManager
import com.bralefen.thread.ThreadUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.bean.VerEventBusBean
import com.prinono.zego.subscript.WatchSubscriptFragment
import kotlinx.coroutines.flow.StateFlow
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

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
    LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer, H5WatchGroup.H5WatchGroupCallback, PushFlowHolder,
    GetViewsFrameHelper, NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener, H5PluginFragment.Listener,
    GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer, LivePraiseContainer,
    H5WatchGroup.H5ExternalGiftSequenceListener,
    BuffGiftFragment.Listener,
    LiveClearFragment.Listener,
    LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>,
    WatchMoreWanView.OnWanClickListener, IPlayBottomListener, LiveStateListener, IPlayBottomAction,
    QuitClubCallback, LiveGestureManager.LiveGestureListener, LivePrivateChatManager.LivePrivateChatListener,
    LiveTipManager.LiveTipListener,
    EditInputFragment.Listener, EditInputView.HotWordsListener,
    EditInputView.InputTextListener,
    LiveFlyFragment.Listener,
    OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener,
    FansGroupTargetFragment.TaskGiftDialog, BigGiftLeftAnimVisibilityListener,
    LiveWorldChatFragment.WorldChatFragmentListener, H5PagListener, GiftListHolder,
    LiveBizTopFragment.Listener, BossClubManagerCallback,
    H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener,
    GradualFragment.Listener, LiveProomSettingManager.Listener, CommonCallBack, GuardAnimCallback,
    LiveProomManager.Listener,
    LiveProomLinkFragment.Listener, CommonRtcBizHolder, LeftGiftAnimFragment.Listener,
    GiftExtraTitleManager.GiftExtraTitleListener, ChatManager.ChatBeanListener, VoteSurface.PraiseShowListener,
    LiveCountDownManager.Listener, BigGiftPlayListener,
    GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener, LiveWatchEnterFragment.Listener,
    GuardVisibilityController,
    MusicControlHost,
    MusicControlHostProvider,
    MusicRuntimeProvider,
    MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {

    // Resolved from the parent fragment on first access and then cached, so reading it before the
    // fragment is attached leaves it null for good. It is also null when the parent does not
    // implement Listener.
    val listener: Listener? by lazy { parentFragment as? Listener }

    private var commentAreaBlockDialog: CommentAreaBlockDialog? = null

    // Read by checkResumePlay: playback is resumed only while this flag is set.
    private var isPlayPaused = false

    private var videoEnhanceManager: LiveVideoEnhanceManager? = null
    private var contentView : ViewGroup? =null

    private var viewFrameResponse: GetViewFrameResponse? = null

    // Checks run in order: first whether the room has any alternative streams, then whether a link
    // session or the manager's flag blocks switching.
    override fun switchClearness() {
        val alias = activity ?: return
        val manager = ChangeClearnessManager.getInstance()
        if (!manager.hasStreams()) {
            ToastUtils.showToast(alias, "此房间不支持切换清晰度")
            return
        }
        if (isLinking() || manager.isFlagged) {
            ToastUtils.showToast(alias, "连麦中不支持切换清晰度")
            return
        }

        val dialog = DialogChangeClearness(alias)
        dialog.setData(manager.streamList)
        dialog.setDialogClickListener(object : DialogChangeClearness.DialogClickListener {
            override fun onClearnessSelected(info: LiveStreamInfoBean) {
                // Linking can start while the dialog is open, so both conditions are checked again
                // before the new stream is applied.
                if (isLinking() || ChangeClearnessManager.getInstance().isFlagged) {
                    ToastUtils.showToast(alias, "连麦中不支持切换清晰度")
                } else {
                    ChangeClearnessManager.getInstance().currentStream = info
                }
            }
        })
        dialog.show()
    }

    protected fun applyLinkMic() {
        // the application goes through unless the RN layout reports itself active
        val canApplyLinkMic = liveBizViewModel.isTipSent
                && rnLayoutViewModel?.active?.value != true
        // A null rnLayoutViewModel or a null active value counts as inactive, so only the
        // isTipSent requirement blocks the application in that case.
        if (!canApplyLinkMic) {
            ToastUtils.showShortToast(AppEnvLite.getContext(), "主播暂不支持连麦申请", true)
            return
        }

        // The apply request is posted as an event; nothing is sent from here directly.
        h5NativeManager.postEvent(H5LinkApplyEvent)
    }

    // Author info is refreshed whether or not a scheme was given; a null scheme only skips the
    // navigation.
    override fun openAuthorProfile(scheme: String?) {
        if (scheme != null) {
            JumpUtils.H5Inner.create(scheme).open(requireContext())
        }
        // nick!! throws if the feed author has no nickname, so the feed must carry one before this
        // is called.
        val nick = liveFeed.author.nickname
        bizContainer?.updateAuthorInfo(
            false,
            liveFeed.author.avatar,
            nick!!,
            false
        )
    }

    override fun getLiveStateCode(): Int {
        // Returns the flow's current value at call time; later changes are not observed.
        return liveBizViewModel.giftIntFlow.value
    }

    override fun getAudienceCount(): Int {
        return liveBizViewModel.audienceCount()
    }

    override fun showGradualChat(chatText: BaseChatText?) {
        gradualManager.addChat(chatText)
    }

    // May be null when no content view has been assigned yet.
    override fun getContentView() = contentView

    override fun showGiftExtraTitle(giftExtraTitleBean: GiftExtraTitleBean?) {
        giftPanelViewModel.setGiftExtraTitle(giftExtraTitleBean)
    }

    override fun onShowEditInput(showEmoji: Boolean) {
        showEditInput(showEmoji)
    }

    // No-op unless playback was paused, so calling it repeatedly is harmless.
    override fun checkResumePlay() {
        if (isPlayPaused) {
            resumePlay()
        }
    }

    override fun onStateChanged(enabled: Boolean) {}

    override fun getLiveFeed2(): LiveFeed {
        return liveFeed
    }

    override fun refreshGradual() {
        gradualManager.updatePermission(getProomPermission())
    }

    /**
     * 刷新直播间布局
     */
    override fun refreshLiveLayout() {
        // The orientation is read once here, so the layout and the rotate helper both work from
        // the same value.
        val landVideo: Boolean = isLandVideo()
        applyVideoLayout(landVideo)
        activityRotateHelper.refresh()
    }

    override fun getProomNamingFlow(): StateFlow<ProomNaming?> {
        return liveBizViewModel.proomNamingFlow()
    }

    override fun setGiftBroadcastListener2(broadcastListener: GiftBroadcastListener?) {
        StringBuilder().append("setGiftBroadcastListener() called with: broadcastListener = ")
            .append(broadcastListener)
    }

    // These three always report false for this container, whatever the actual playback state.
    override fun isPlaying(): Boolean {
        return false
    }

    override fun isPkMode(): Boolean {
        return false
    }

    override fun isAutoPlayEnabled(): Boolean {
        return false
    }

    override fun updateUserList(userList: List<AuchorBean>) {
        topManager.updateUserList(userList)
    }

    override fun onGiftPagStateCheck() {
        // Only IDLE counts as idle; every other state is reported as busy.
        if (liveBizViewModel.giftPagState() == LiveBizViewModel.GiftPagState.IDLE) {
            liveBizViewModel.onGiftPagIdle()
        } else {
            liveBizViewModel.onGiftPagBusy()
        }
    }

    override fun openRealNameActivity() {
        val intent = Intent(activity, UnApplyRealNameActivity::class.java)
        intent.putExtra("from", 1)
        intent.putExtra("no_skip", true)
        activity?.startActivity(intent)
    }

    private var watchShareGroup: WatchShareGroup? = null
    // The share group is created and attached only once, so the activity given on later calls is
    // ignored. Game mode, listener and callback are reassigned on every call.
    fun showShareGroup(activity: Activity?, isGame: Boolean) {
        if (watchShareGroup == null) {
            watchShareGroup = WatchShareGroup()
            watchShareGroup?.attach(activity)
        }
        watchShareGroup?.setGame(isGame)
        watchShareGroup?.setListener(shareGroupListener)
        watchShareGroup?.setCallback(this@LiveBizFragment)
    }

    override fun onEventMainThread(emperorBuffEndEvent: NotifyEmperorBuffEndEvent) {
        giftPanelViewModel.onEmperorBuffEnd(emperorBuffEndEvent)
    }

    fun setGestureFling(fling: Boolean) {
        gestureManager.setFling(fling)
    }

    // Created with this fragment as its IHandler, and the same instance is returned on every
    // getHandler call.
    private val handler: WeakHandler = WeakHandler(this)

    override fun getHandler(): WeakHandler {
        return handler
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LiveIntroduceCloseEvent?) {
        // Null events are ignored here and in the other nullable handlers below.
        if (event == null) {
            return
        }
        hideIntroduceFragment()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GiftListEvent?) {
        if (event == null) {
            return
        }
        // Only the clear type is handled: both the big-gift and the left-gift queues are emptied
        // together, and all other types are dropped.
        if (event.getType() == GiftListEventType.getClearType()) {
            bigGiftManager.dispatch(LiveBigGiftEvent.LiveBigGiftCLearEvent)
            leftGiftManager.clear()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: LivePrizeCloseEvent?) {
        if (event == null) {
            return
        }
        hidePrizeFragment()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: MessageUnReadNumBean?) {
        if (bean == null) return

        updateUnreadCount(bean)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(unReadDotBean: MessageUnReadDotBean?) {
        if (unReadDotBean == null) {
            return
        }
        // The dot event is converted into an unread-number bean, so both events share one update
        // path.
        val allDotNewsRead = unReadDotBean.isAllDotNewsRead
        updateUnreadCount(MessageUnReadNumBean(allDotNewsRead))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: RedPointTipShowEventBusBean?) {
        // The bean is forwarded even when null; any null handling is left to the receiver of the
        // dispatched event.
        bottomManager.dispatch(LiveRedPointTipEvent(bean))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventBus: ShowInputEventBean) {
        // The activity is captured before the 100 ms delay, so the delayed handler uses it even if
        // the fragment detaches in the meantime.
        val activity = getActivity() ?: return
        val fragment = this@LiveBizFragment
        ThreadUtils.postDelayed({ handleShowInput(activity, fragment, eventBus) }, 100)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: OpenSharePopupEvent?) {
        // The event's content is not read; any share-popup event triggers the share action.
        bottomManager.dispatch(LiveActionShareEvent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: VerEventBusBean?) {
        if (bean == null) return
        liveBizViewModel.updateVerType(bean.verType)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: GameSwitchBean) {
        // Switches are ignored once this fragment is released or has no activity.
        if (isReleased()) return
        val activity = getActivity() ?: return

        val manager = GameManager
        // ensureInit runs before getInstance so the switch never reaches an uninitialised manager.
        manager.ensureInit()
        StringBuilder().append("收到游戏切换通知:").append(bean)
        // A missing live id is passed as an empty string rather than null.
        manager.getInstance().switchGame(activity, bean.getAppRoomId(), bean.getMgId(), getLiveId() ?: "")
    }
}
