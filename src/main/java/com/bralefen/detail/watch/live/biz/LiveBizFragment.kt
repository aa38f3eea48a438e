package com.bralefen.detail.watch.live.biz

import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.webkit.ValueCallback
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.MutableLiveData
import com.bralefen.base.BaseFragment
import com.bralefen.base.WeakHandler
import com.bralefen.base.disturb.DialogDisturbStateChangedListener
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.countdown.CountdownManager
import com.bralefen.detail.Comment.block.CommentAreaBlockDialog
import com.bralefen.detail.WatchEventHelper
import com.bralefen.detail.WatchTimeManger
import com.bralefen.detail.disablefeature.PlayDisableFeatures
import com.bralefen.detail.equipment.LiveMyEquipmentContainer
import com.bralefen.detail.equipment.MyEquipmentFragment
import com.bralefen.detail.gift.OnGiftCallBack
import com.bralefen.detail.manager.game.platformv2.GamePlatformPersonalRoomGate
import com.bralefen.detail.manager.game.platformv2.GamePlatformRoomCoordinator
import com.bralefen.detail.poptips.WatchRoomPopupManager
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
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManager
import com.bralefen.detail.refactor.livefeature.proom.manager.BossClubManagerCallback
import com.bralefen.detail.refactor.livefeature.proom.manager.IsClubAuchorState
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroupListener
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
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceManager
import com.bralefen.detail.watch.live.biz.enhance.LiveVideoEnhanceSurfaceReadyListener
import com.bralefen.detail.watch.live.biz.enter.LiveWatchEnterFragment
import com.bralefen.detail.watch.live.biz.fly.LiveFlyFragment
import com.bralefen.detail.watch.live.biz.gesture.LiveGestureManager
import com.bralefen.detail.watch.live.biz.gesture.RoomHorizontalGestureState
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
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizHolder
import com.bralefen.detail.watch.live.biz.rtcbiz.CommonRtcBizListenerImpl
import com.bralefen.detail.watch.live.biz.snap.LiveSnapManager
import com.bralefen.detail.watch.live.biz.tip.LiveTipManager
import com.bralefen.detail.watch.live.biz.upvote.LiveMyUpvoteContainer
import com.bralefen.detail.watch.live.biz.upvote.LivePraiseContainer
import com.bralefen.detail.watch.live.biz.worldchat.LiveWorldChatFragment
import com.bralefen.detail.watch.live.guide.LiveFeatureGuideDialogReference
import com.bralefen.detail.watch.live.proom.FixedLyricsViewport
import com.bralefen.detail.watch.push.PushFlowHolder
import com.bralefen.fansgroup.charge.QuitClubCallback
import com.bralefen.fansgroup.target.FansGroupTargetFragment
import com.bralefen.giftnew.DialogGiftPanelFragment
import com.bralefen.giftnew.GiftPanelListener
import com.bralefen.giftnew.GiftPanelViewModelStoreOwner
import com.bralefen.giftnew.MultiCallBack
import com.bralefen.giftnew.manager.center.backpack.BackpackView
import com.bralefen.giftnew.manager.center.gift.GiftListHolder
import com.bralefen.h5plugin.H5PlayVideoManager
import com.bralefen.h5plugin.H5PluginManager
import com.bralefen.h5plugin.PopupViewObserver
import com.bralefen.h5plugin.bean.PlayPagData
import com.bralefen.h5plugin.manager.H5PagListener
import com.bralefen.live.guesslike.LiveGusseDialog
import com.bralefen.live.hard.song.VoiceRoomSongRecognitionMicState
import com.bralefen.musicplayer.api.MusicRuntimeProvider
import com.bralefen.musicplayer.fragment.MusicControlHost
import com.bralefen.musicplayer.fragment.MusicControlHostProvider
import com.bralefen.musicplayer.fragment.MusicFixedLyricsRuntimeState
import com.bralefen.musicplayer.fragment.MusicFragment
import com.bralefen.musicplayer.fragment.MusicRNDialog
import com.bralefen.musicplayer.fragment.MusicWidgetViewModelOwner
import com.bralefen.mytaskredpoint.MoreRedPointListener
import com.bralefen.mytaskredpoint.MyTaskRedPointManager
import com.bralefen.mytaskredpoint.TipCountListener
import com.bralefen.push.chat.ChatManager
import com.bralefen.utils.HeadSetManager
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleManager
import com.bralefen.views.VoteSurface
import com.bralefen.views.emojiedit.EditInputView
import com.bralefen.views.live.LiveLoadingView
import com.prinono.zego.NobleInvisibleHelper
import com.prinono.zego.subscript.WatchSubscriptFragment
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.Lazy
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Each interface listed here makes this fragment the callback for that component, so changing a
 * method signature in any of them requires a matching change in this class. Two names must not
 * collide: a method inherited from several interfaces has one shared body here.
 */
class LiveBizFragment : BaseFragment(), HasDefaultViewModelProviderFactory, BigGiftContainer,
    GiftPanelShowHelper, GiftPanelListener, WatchSubscriptFragment.WatchSubscriptExpandListener,
    WeakHandler.IHandler, WatchMoreDialogListener, H5WatchGroup.H5StatusListener,
    WatchMoreDialog.OnWatchMoreClickListener, QuerySixinUnReadListener,
    LiveBizRedPacketFragment.RedPacketFragmentListener, LiveBottomContainer,
    H5WatchGroup.H5WatchGroupCallback, PushFlowHolder, GetViewsFrameHelper,
    NativeViewInfoDispatcher, H5NativeView.H5NativeViewListener, H5PluginFragment.Listener,
    GiftPanelViewModelStoreOwner, LiveChipGiftAnimationContainer,
    RedPacketGroup.ChipGiftAnimationListener, LiveMyUpvoteContainer, LivePraiseContainer,
    H5WatchGroup.H5ExternalGiftSequenceListener, BuffGiftFragment.Listener,
    LiveClearFragment.Listener, LiveMyEquipmentContainer, PopupViewObserver, ValueCallback<String>,
    WatchMoreWanView.OnWanClickListener, IPlayBottomListener, LiveStateListener,
    IPlayBottomAction, QuitClubCallback, LiveGestureManager.LiveGestureListener,
    LivePrivateChatManager.LivePrivateChatListener, LiveTipManager.LiveTipListener,
    EditInputFragment.Listener,
    EditInputView.HotWordsListener,
    EditInputView.InputTextListener, LiveFlyFragment.Listener, OutlayHotWordFragment.Listener,
    NobleInvisibleHelper.InvisibleCallBack, LiveSnapManager.Listener,
    FansGroupTargetFragment.TaskGiftDialog,
    BigGiftLeftAnimVisibilityListener, LiveWorldChatFragment.WorldChatFragmentListener,
    H5PagListener, GiftListHolder, LiveBizTopFragment.Listener, BossClubManagerCallback,
    H5PluginManager.ProomActionCallback,
    MultiLinkMicFragmentListener, GradualFragment.Listener, LiveProomSettingManager.Listener,
    CommonCallBack,
    GuardAnimCallback, LiveProomManager.Listener, LiveProomLinkFragment.Listener,
    CommonRtcBizHolder, LeftGiftAnimFragment.Listener, GiftExtraTitleManager.GiftExtraTitleListener,
    ChatManager.ChatBeanListener, VoteSurface.PraiseShowListener, LiveCountDownManager.Listener,
    BigGiftPlayListener,
    GiftAndPagPlayStateListener, DialogGiftPanelFragment.Listener, LiveWatchEnterFragment.Listener,
    GuardVisibilityController,
    MusicControlHost, MusicControlHostProvider, MusicRuntimeProvider,
    MusicWidgetViewModelOwner, LiveVideoEnhanceSurfaceReadyListener,
    MusicFragment.Listener {
    companion object

    // The Lazy fields below hold values created on first access to value, not at construction.
    // Reading one before the view or arguments it depends on exist creates it too early.
    private val viewModelLazy: Lazy<*>
    private var keyboardEventSupplementManager: LiveKeyboardEventSupplementManager? = null
    private val keyboardLazy: Lazy<*>
    // A StateFlow always holds a current value, and setting a value equal to the current one does
    // not notify collectors. Viewport changes therefore need equals to differ to be seen.
    private val fixedLyricsViewport: MutableStateFlow<FixedLyricsViewport>
    // The same conflation rule applies: equal consecutive runtime states reach collectors only
    // once.
    private val musicFixedLyricsState: MutableStateFlow<MusicFixedLyricsRuntimeState>
    private val musicHostLazy: Lazy<*>
    private val musicRuntimeLazy: Lazy<*>
    private val musicWidgetLazy: Lazy<*>
    private val musicControlLazy: Lazy<*>
    private val lyricsLazy: Lazy<*>
    private val tag: String
    // MutableLiveData.setValue must run on the main thread; postValue may be used from other
    // threads but only the latest posted value is delivered if several are posted before dispatch.
    private val stateLiveData: MutableLiveData<Boolean>
    private val observerLazy: Lazy<*>
    private val giftPanelLazy: Lazy<*>
    private val h5GroupLazy: Lazy<*>
    private val redPacketLazy: Lazy<*>
    private var bizContainer: View? = null
    private var count = 0
    private var channelKey: String
    // A layout change listener fires after every layout pass of the view it is added to, with old
    // and new bounds. It keeps firing until removed with removeOnLayoutChangeListener.
    private val layoutChangeListener: View.OnLayoutChangeListener
    private val layoutLazy: Lazy<*>
    private val enhanceLazy: Lazy<*>
    private val surfaceLazy: Lazy<*>
    private val songMonitorLazy: Lazy<*>
    private var videoEnhanceManager: LiveVideoEnhanceManager? = null
    private val songRecognitionMonitorViewManager: SongRecognitionMonitorViewManager
    private var headSetManager: HeadSetManager? = null
    // Keeping the Job allows its work to be cancelled later; cancel() also cancels its child
    // coroutines. A null value means no job is being tracked.
    private var job: Job? = null
    private val songRecognitionMicState: VoiceRoomSongRecognitionMicState
    private var started = false
    private val headsetLazy: Lazy<*>
    private val jobLazy: Lazy<*>
    private val handlerLazy: Lazy<*>
    private val delayHandler: WeakHandler
    private val watchTimeManager: WatchTimeManger
    private var myTaskRedPointManager: MyTaskRedPointManager? = null
    private var playUiHideControl: PlayUIHideControl
    private val watchEventHelper: WatchEventHelper
    private val eventLazy: Lazy<*>
    private val timeLazy: Lazy<*>
    private var lastTime = 0L
    private var titleView: TextView? = null
    private var shown = false
    private var ready = false
    private var imageView: ImageView? = null
    private var topViewGroup: ViewGroup? = null
    private var bottomContainer: FragmentContainerView? = null
    private var fragmentContainer: FragmentContainerView? = null
    private var firstFragmentContainer: FragmentContainerView? = null
    private var fragmentContainer2: FragmentContainerView? = null
    private var loadingView: LiveLoadingView? = null
    private var fragmentContainer3: FragmentContainerView? = null
    private var button: Button? = null
    private var coverImageView: ImageView? = null
    private var contentView: ViewGroup? = null
    private var expanded = false
    private var watchShareGroup: WatchShareGroup? = null
    private val shareLazy: Lazy<*>
    private val shareDialogLazy: Lazy<*>
    // A read-only Set holds no duplicates, and a membership check ignores insertion order.
    private val keys: Set<String>
    private val disturbStateChangedListener: DialogDisturbStateChangedListener
    private var gamePlatformRoomCoordinator: GamePlatformRoomCoordinator? = null
    // The gate is typed to the coordinator class held in the field above, so it works with that
    // coordinator type.
    private var gamePlatformPersonalRoomGate: GamePlatformPersonalRoomGate<GamePlatformRoomCoordinator>? = null
    private val pointListener: CountdownManager.PointListener
    private var giftDiscountManager: LiveGiftDiscountManager? = null
    private val discountLazy: Lazy<*>
    private val gestureLazy: Lazy<*>
    private val gestureStateLazy: Lazy<*>
    private val horizontalGestureState: RoomHorizontalGestureState
    private val playDisableFeatures: PlayDisableFeatures
    // Map<Int, Int> is a read-only view; a lookup of an absent key returns null rather than 0.
    private val countMap: Map<Int, Int>
    private val popupManager: WatchRoomPopupManager
    private val popupLazy: Lazy<*>
    // Nullable and val: it is fixed once assigned, and a null value must be handled wherever it is
    // read.
    private val clubAuchorState: IsClubAuchorState?
    private var attached = false
    private val clubLazy: Lazy<*>
    private val clubStateLazy: Lazy<*>
    private val videoLazy: Lazy<*>
    private var h5PlayVideoManager: H5PlayVideoManager? = null
    private val bigLeftAnimStateDispatcher: BigLeftAnimStateDispatcherImpl
    private val bigGiftLazy: Lazy<*>
    private val leftAnimLazy: Lazy<*>
    private val chipGiftLazy: Lazy<*>
    private val shareListenerLazy: Lazy<*>
    private val watchShareGroupListener: WatchShareGroupListener
    private val equipmentLazy: Lazy<*>
    private val upvoteLazy: Lazy<*>
    private var myEquipmentFragment: MyEquipmentFragment? = null
    private var commentAreaBlockDialog: CommentAreaBlockDialog? = null
    private val commentLazy: Lazy<*>
    private val blockLazy: Lazy<*>
    private val animatorLazy: Lazy<*>
    // view.animate() returns the same ViewPropertyAnimator for a given view. If enter and exit
    // target one view, starting one replaces the running values of properties the other animates.
    private var enterAnimator: ViewPropertyAnimator? = null
    // Keeping this reference allows a running exit animation to be cancelled, for example before a
    // new enter animation starts.
    private var exitAnimator: ViewPropertyAnimator? = null
    private var share_source: String
    private var channelState: String
    private val rtcLazy: Lazy<*>
    private val rtcHolderLazy: Lazy<*>
    private val rtcBizListener: CommonRtcBizListenerImpl
    private var proomManager: LiveProomManager? = null
    private var bossClubManager: BossClubManager? = null
    private val bossClubLazy: Lazy<*>
    private val proomLazy: Lazy<*>
    private val refreshRunnable: Runnable
    private var container: ViewGroup? = null
    private val containerLazy: Lazy<*>
    private val chatLazy: Lazy<*>
    // AtomicBoolean lets a check-and-set happen as one step. compareAndSet(false, true) succeeds
    // for exactly one caller even when several threads race.
    private val initialized: AtomicBoolean
    // A SharedFlow does not conflate equal values, so two identical items emitted in a row each
    // reach active collectors. That suits one-off events rather than state.
    private val zhongJiangChatFlow: MutableSharedFlow<ChatZhongJiangChat>
    private val zhongJiangLazy: Lazy<*>
    private val guideDialogReference: LiveFeatureGuideDialogReference<LiveGusseDialog>
    private val giftBroadAnimAware = object {
    }
    private val giftBroadLazy: Lazy<*>
    private val giftCallBack: OnGiftCallBack
    private val backpackUseListener: BackpackView.BackpackUseListener
    private val multiCallBack: MultiCallBack
    private val multiLazy: Lazy<*>
    private val checkRunnable: Runnable
    private val redPointLazy: Lazy<*>
    private val moreRedPointListener: MoreRedPointListener
    private val tipCountListener: TipCountListener
    private val mOnEventTimeListener = object {
    }
    // Same event semantics as the flow above: repeated identical pag requests are delivered
    // separately, not merged.
    private val playPagFlow: MutableSharedFlow<PlayPagData>
    private val pagLazy: Lazy<*>
    private val pagPlayLazy: Lazy<*>
    private var viewFrameResponse: GetViewFrameResponse? = null
    private val musicDialogLazy: Lazy<*>
    private var musicRNDialog: MusicRNDialog? = null
    private var musicFragment: MusicFragment? = null
    private var currentText: String
    private var resumed = false

}
