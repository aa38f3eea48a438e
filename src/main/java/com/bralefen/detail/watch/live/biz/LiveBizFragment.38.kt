package com.bralefen.detail.watch.live.biz

import android.content.DialogInterface
import android.os.SystemClock
import android.text.TextUtils
import android.webkit.ValueCallback
import android.widget.Button
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.lifecycleScope
import com.engine.logfile.LogManager
import com.bralefen.R
import com.bralefen.ab.ABEventBean
import com.bralefen.base.BaseFragment
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.base.WeakHandler
import com.bralefen.base.watchroom.FinishFirstCharge
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.ChatCustomChat
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.bean.event.GiftViewEventBean
import com.bralefen.bean.event.OpenHalfKnightEvent
import com.bralefen.bean.event.ShowGiftFromH5Event
import com.bralefen.detail.Comment.block.CommentAreaBlockDialog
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
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroupListener
import com.bralefen.detail.refactor.watchmore.view.WatchMoreWanView
import com.bralefen.detail.view.H5NativeView
import com.bralefen.detail.view.ProomFollowDialoag
import com.bralefen.detail.watch.live.biz.bottom.GiftPanelShowHelper
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomContainer
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomNativeBtnChangedEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveGetExternalGiftEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowPortCommentEmojiLayoutEvent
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
import com.bralefen.detail.watch.live.biz.gradual.GradualFragment
import com.bralefen.detail.watch.live.biz.h5.H5PluginFragment
import com.bralefen.detail.watch.live.biz.h5.nativeview.NativeViewInfoDispatcher
import com.bralefen.detail.watch.live.biz.keyboard.LiveKeyboardEventSupplementManager
import com.bralefen.detail.watch.live.biz.leftgift.LeftGiftAnimFragment
import com.bralefen.detail.watch.live.biz.multiLinkMic.MultiLinkMicFragmentListener
import com.bralefen.detail.watch.live.biz.ogre.GuardAnimCallback
import com.bralefen.detail.watch.live.biz.outlayhotword.OutlayHotWordFragment
import com.bralefen.detail.watch.live.biz.outlayhotword.event.LiveOutlayHotWordReceiveAuditMsgEvent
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
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.dispatch.CloseActivityEvent
import com.bralefen.dispatch.CloseLiveEvent
import com.bralefen.dispatch.LiveAndWatchShowChatEventBus
import com.bralefen.event.LiveRoomViewsEvent
import com.bralefen.event.LiveRoomViewsState
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.NamedGiftManager
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bottom.BottomNativeBtn
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.imchat.bean.MessageBean
import com.bralefen.lashou.bean.LashouPushActivityBean
import com.bralefen.main.activedialog.bean.ProomFollowGuideBean
import com.bralefen.main.message.data.PushDataManager
import com.bralefen.manager.EventBusManager
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.mytaskredpoint.MyTaskRedPointManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.profile.loader.AuchorBeanParser
import com.bralefen.proom.ProomStateGetter
import com.bralefen.push.PushChatMessageBean
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.chat.ChatManager
import com.bralefen.sharelink.bean.SharelinkColseLinkBean
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.DisplayUtils
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Live-room business fragment. It implements the listener and holder interfaces of its child parts
 * and receives EventBus events on the main thread.
 */
@StabilityInferred(parameters = 0)
class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory, BigGiftContainer,
    GiftPanelShowHelper, GiftPanelListener, WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler, WatchMoreDialogListener,
    H5WatchGroup.H5StatusListener, WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener,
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

    // The handler calls back into this fragment as its WeakHandler.IHandler.
    private val handler = WeakHandler(this)

    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null

    private var myTaskRedPointManager: MyTaskRedPointManager? = null

    private var currentMode = 0

    private var videoEnhanceManager: LiveVideoEnhanceManager? = null

    private val fixedLyricsViewportFlow: MutableStateFlow<FixedLyricsViewport>

    private val fixedLyricsRuntimeStateFlow: MutableStateFlow<MusicFixedLyricsRuntimeState>

    private val songRecognitionMonitorViewManager: SongRecognitionMonitorViewManager

    private val watchShareGroupListener: WatchShareGroupListener

    private var actionButton: Button? = null
    private var commentAreaBlockDialog: CommentAreaBlockDialog? = null

    private var proomManager: LiveProomManager? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventBus: LiveAndWatchShowChatEventBus?) {
        // Nothing is requested once the fragment is destroyed or the event is null.
        if (isDestoryed()) return
        eventBus ?: return

        val formData = HashMap<String, String>()
        formData["uid"] = eventBus.uid.toString()
        val request = ModelAdapterRequest<AuchorBean>(
            1,
            HttpConstant.Login.USER_INFO + "?with_living=1",
        ).apply {
            setParser(AuchorBeanParser())
            setPostParameters(formData)
            setListener(object : ModelRequestListener<AuchorBean> {
                // All handling happens in onResponse; the async callback does nothing.
                override fun onAsyncResponse(bean: AuchorBean?) {}

                override fun onResponse(auchorBean: AuchorBean?) {
                    val bean: AuchorBean = auchorBean ?: return
                    // The response arrives asynchronously, so the activity is read again here and
                    // the dialog is skipped if the fragment has no activity by then.
                    val activity = this@LiveBizFragment.activity ?: return
                    // showChatDialog needs a BaseFragmentActivity; any other host gets no dialog.
                    if (activity !is BaseFragmentActivity) return
                    getPrivateChatManager(this@LiveBizFragment).showChatDialog(bean, activity)
                    // CloseActivityEvent is posted only after the chat dialog has been requested,
                    // and never on failure or a null bean.
                    EventBusManager.getInstance().getDefaultBus().post(CloseActivityEvent(true))
                }

                // Failures are ignored, and no dialog or close event follows.
                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    msg: String?,
                    response: AuchorBean?
                ) {
                }
            })
        }
        HttpClient.executeAsync(request)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: FinishFirstCharge?) {
        // First charge finishing refreshes the gift extra title with false, the same call made for
        // push 363.
        refreshGiftExtraTitle(false)
    }

    /**
     * 共连结束之后关闭连麦窗口
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: SharelinkColseLinkBean?) {
        if (bean == null) return

        // A link finish is sent only while in a proom with a live connection, so a close-link
        // event outside that state does nothing.
        if (ProomStateGetter.getInstance().isInProom() && proomManager?.isConnected() == true) {
            proomManager?.sendLinkFinish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ABEventBean?) {
        getBottomManager().dispatchEvent(LiveShowPortCommentEmojiLayoutEvent(true))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ShowGiftFromH5Event) {
        // Gift sending starts with the current live state code, and then the profile is dismissed.
        launchGiftSend(getLiveStateCode())
        getProfileGroup().dismissProfile()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: CloseLiveEvent?) {
        bean ?: return
        // Opens the author profile with the message carried by the close event.
        openAuthorProfile(bean.message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bottomNativeBtn: BottomNativeBtn?) {
        bottomNativeBtn ?: return
        getBottomManager().dispatchEvent(LiveBottomNativeBtnChangedEvent(bottomNativeBtn))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(liveRoomViewsEvent: LiveRoomViewsEvent) {
        // top is a fraction of the screen height. For example, 0.25 on a 1920 px screen gives 480.
        val marginTop = (liveRoomViewsEvent.top * DisplayUtils.getScreenHeight()).toInt()
        " liveRoomViewsEvent:$liveRoomViewsEvent,marginTop:$marginTop"
        // Each known type sets its own LiveRoomViewsState flag. Other types set no flag but still
        // reach positionManager below.
        when {
            TextUtils.equals(liveRoomViewsEvent.type, "giftChannel") -> {
                checkWorldGiftJump()
                LiveRoomViewsState.timedOutFlag.set(true)
                // A null fade leaves the enabled state as it was.
                if (liveRoomViewsEvent.fade != null) {
                    LiveRoomViewsState.setEnabled(liveRoomViewsEvent.fade)
                }
            }
            TextUtils.equals(liveRoomViewsEvent.type, "enter") -> {
                LiveRoomViewsState.loadedFlag.set(true)
            }
            TextUtils.equals(liveRoomViewsEvent.type, "fly") -> {
                LiveRoomViewsState.readyFlag.set(true)
            }
        }
        // Runs for every event type, including ones not matched above.
        getBizViewModel().positionManager.update(liveRoomViewsEvent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(data: BasePushMessage?) {
        data ?: return
        when (data.mType) {
            252 -> {
                updateSixinIndicator(true)
            }
            158 -> {
                LogManager.getInstance().log(
                    "redpoint", "WatchesListActivity--收到push--158--消息"
                )
                // The red point is refreshed only for a logged-in user; otherwise the push is just
                // logged.
                if (UserUtilsLite.isUserLogin()) {
                    myTaskRedPointManager?.refreshRedPoint(200100)
                }
            }
            283 -> {
                LogManager.getInstance().log("redpoint", "WatchesListActivity--收到push--283--消息")
                if (UserUtilsLite.isUserLogin()) {
                    myTaskRedPointManager?.refreshRedPoint(200103)
                }
            }

            310 -> {
                getOutlayHotWordManager().dispatchEvent(LiveOutlayHotWordReceiveAuditMsgEvent(data))
            }
            286 -> {
                // Runs in the fragment's lifecycleScope, so the work is cancelled once that
                // lifecycle is destroyed.
                lifecycleScope.launch {
                    runPushCoroutine(data, this@LiveBizFragment)
                }
            }
            363 -> {
                getBottomManager().dispatchEvent(LiveGetExternalGiftEvent)
                refreshGiftExtraTitle(false)
            }
            270 -> {
                // Pushes that are not LashouPushActivityBean are ignored, even with a matching
                // type.
                if (data is LashouPushActivityBean) {
                    getWatchSubscriptManager().handleActivityPush(data)
                }
            }
            269 -> {
                if (data is LashouPushActivityBean) {
                    getWatchSubscriptManager().handleActivityPush(data)
                }
            }
            412 -> {
                if (data is PushChatMessageBean) {
                    val chat = ChatZhongJiangChat()
                    chat.parse(data.chatJSONObject)
                    // The parsed chat's type is overwritten with 412 before pushPrize sees it.
                    chat.type = 412
                    pushPrize(chat)
                }
            }
            414 -> {
                NamedGiftManager.loadNamedGiftInfo(NamedGiftManager.getLoadParams()) { info ->
                    handleNamedGiftInfo(this, info)
                }
            }
            178 -> {
                handlePushActiveMessage(data)
            }
            // All three push types are stored as type 268, so the chat filter and GradualFragment
            // treat them alike.
            369, 268, 317 -> {
                if (data is PushChatMessageBean) {
                    // If no GradualFragment sits in R.id.rk, the chat is dropped.
                    val gradualFragment = childFragmentManager.findFragmentById(R.id.rk) as? GradualFragment
                    if (gradualFragment != null) {
                        val chat = ChatCustomChat()
                        chat.parse(data.chatJSONObject)
                        chat.type = 268
                        chat.roomId = getLiveFeed().relateid
                        // The orientation key follows the current layout, so the same push may
                        // show in one orientation and not the other.
                        if (chat.canShowChat(if (isLandscape()) "horizontal" else "vertical", "live_room")) {
                            gradualFragment.addChat(chat)
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: OpenHalfKnightEvent?) {
        // 打开 halfknight 浮层
        bean ?: return
        // Passes the current live and anchor ids with the event's showDialog flag.
        getH5NativeManager().postKnightClick(getLiveId(), getAnchorId(), bean.showDialog)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: GiftViewEventBean?) {
        bean ?: return
        getProfileGroup().dismissProfile()
        dismissGiftPanel()
        // The profile and gift panel are dismissed first, and the event is handled 300 ms later
        // through the fragment's WeakHandler rather than in the same call.
        handler.postDelayed({ handleGiftViewEvent(this, bean) }, 300L)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(messageBean: MessageBean?) {
        messageBean ?: return
        // For status 3, the unread state is read again from PushDataManager. For any other status,
        // the indicator is shown for incoming messages and cleared for outgoing ones.
        if (messageBean.status != 3) {
            updateSixinIndicator(!messageBean.isOutgoing)
        } else {
            PushDataManager.getInstance().checkUnread { shouldShow ->
                postPlayStateChange(this, shouldShow)
            }
        }
    }

    private var enterElapsedTime = 0L

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: ProomFollowGuideBean?) {
        // A new holder is made on every event. The same holder goes to the dismiss listener and to
        // runFollowGuideCoroutine, so either can clear the dialog reference.
        val followDialogRef = Ref.ObjectRef<ProomFollowDialoag?>()
        try {
            if (bean != null && !isDetached()) {
                // `&&` binds tighter than `||`, so this matches when roomId equals the room id, or
                // when publicroom is empty and roomId equals the live id.
                val isCurrentRoom =
                    TextUtils.equals(bean.roomId, getRoomId())
                            || TextUtils.isEmpty(getLiveFeed().publicroom) && TextUtils.equals(
                        bean.roomId,
                        getLiveId(),
                    )
                if (isCurrentRoom) {
                    if (followDialogRef.element == null) {
                        followDialogRef.element = ProomFollowDialoag(requireContext(), R.style.n)
                        if (TextUtils.equals(bean.triggerType, "2")) {
                            // Seconds since enterElapsedTime, using the monotonic clock so
                            // wall-clock changes don't skew it. For example, 95 400 ms elapsed
                            // gives 95. Only trigger type "2" sets it.
                            bean.watchTime =
                                (SystemClock.elapsedRealtime() - enterElapsedTime) / 1000
                        }
                        followDialogRef.element?.bindData(bean)
                        // The dismiss listener is attached before show(), so even an immediate
                        // dismiss clears the holder.
                        followDialogRef.element?.setOnDismissListener { di: DialogInterface ->
                            clearDialogRef(followDialogRef, di)
                        }
                        followDialogRef.element?.show()
                        lifecycleScope.launch {
                            runFollowGuideCoroutine(followDialogRef)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while building or showing the dialog clears the holder, so nothing
            // keeps a half-built dialog, and the event is otherwise swallowed.
            followDialogRef.element = null
            e.printStackTrace()
        }
    }

}
