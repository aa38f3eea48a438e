/*
 * Holds the per-room state for watching a live room and hands it to the UI as flows. Chat messages
 * from the shared chat bean flow are kept only when they belong to this room's relateId, then
 * split by type into gift, guard, PK, caption, countdown and dialog streams. Keyed sync data is
 * turned into public-room, music, live-info and stream state. Joining the chat room waits until
 * both readiness flags are true, then starts a self-join waiter and a join request side by side. A
 * lock on the instance orders the join result against release, so a join that finishes after
 * release is quit again.
 */
package com.bralefen.detail.watch.live.biz

import android.app.Application
import android.graphics.Rect
import android.util.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.engine.logfile.logMessage
import com.bralefen.base.rn.event.RnMultiPkStateEvent
import com.bralefen.bean.LiveStreamBean
import com.bralefen.bean.RenqiRedPacketInfo
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.ChatActiveDialog
import com.bralefen.bean.chat.ChatCountDownChat
import com.bralefen.bean.chat.ChatFansGroupRemind
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.chat.ChatJoinSelf
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.comment.PKActionItem
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.PRoomBean
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean
import com.bralefen.bean.wallet.WorldRedPacketItemBean
import com.bralefen.chip.ChatChipGift
import com.bralefen.detail.emperor.EmperorWorshipSyncData
import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.refactor.watchmore.event.PopupEvent
import com.bralefen.detail.watch.LiveWatch
import com.bralefen.detail.watch.live.LiveVideoInfo
import com.bralefen.detail.watch.live.biz.bottom.event.LiveMoreDialogShowEvent
import com.bralefen.detail.watch.live.biz.buff.BuffInfoWrapper
import com.bralefen.detail.watch.live.biz.chatroom.LiveChatRoom
import com.bralefen.detail.watch.live.biz.chatroom.buildJoinParams
import com.bralefen.detail.watch.live.biz.clear.LiveClearState
import com.bralefen.detail.watch.live.biz.core.getPocket
import com.bralefen.detail.watch.live.biz.editinput.event.LiveKeyboardChangeEvent
import com.bralefen.detail.watch.live.biz.event.LiveDismissDialogEvent
import com.bralefen.detail.watch.live.biz.gesture.bean.LiveDoubleTapEvent
import com.bralefen.detail.watch.live.biz.h5.giftplatform.H5GiftPlatform
import com.bralefen.detail.watch.live.biz.h5.pkmethods.H5UiControl
import com.bralefen.detail.watch.live.biz.notice.NoticeBase
import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import com.bralefen.detail.watch.live.biz.upvote.bean.LivePraiseEvent
import com.bralefen.detail.watch.live.dyview.component.DyRootRectInWindow
import com.bralefen.detail.watch.live.proom.musicAudienceRequestEntryStateFlow
import com.bralefen.detail.watch.live.proom.musicRequestStateFlow
import com.bralefen.detail.watch.live.proom.proomInfoFlow
import com.bralefen.detail.watch.live.proom.proomNamingFlow
import com.bralefen.detail.watch.live.proom.proomSettingFlow
import com.bralefen.detail.watch.live.proom.proomUsersSortFlow
import com.bralefen.detail.watch.live.proom.proomUpvoteFlow
import com.bralefen.detail.watch.live.proom.proomUsersFlow
import com.bralefen.detail.watch.live.proom.playSongPlayListFlow
import com.bralefen.detail.watch.live.proom.playSongingFlow
import com.bralefen.detail.watch.live.syncbiz.LiveInfoSync
import com.bralefen.detail.watch.live.syncbiz.emperorWorshipState
import com.bralefen.detail.watch.live.syncbiz.liveInfoState
import com.bralefen.detail.watch.live.syncbiz.liveStreamsState
import com.bralefen.detail.watch.push.PushMessageReceiver
import com.bralefen.event.LiveRoomViewsEvent
import com.bralefen.giftnew.ExternalGiftPlatformConfig
import com.bralefen.giftnew.LiveGiftStateManager
import com.bralefen.guard.model.GuardH5SetFightStatusBusBean
import com.bralefen.guard.model.GuardH5ShowFightDialogBusBean
import com.bralefen.live.leave.LeaveSaveInfoManager
import com.bralefen.live.leave.SaveLiveInfoEntity
import com.bralefen.live.prepare.PrepareInfoManager
import com.bralefen.live.prepare.bean.PrepareLiveInfo
import com.bralefen.live.quit.caption.ChatEndCaption
import com.bralefen.musicplayer.api.MusicAudienceRequestEntryState
import com.bralefen.musicplayer.api.MusicRequestState
import com.bralefen.musicplayer.bean.PlayListBean
import com.bralefen.musicplayer.bean.PlaySongingBean
import com.bralefen.proom.bean.ProomNaming
import com.bralefen.proom.bean.ProomSetting
import com.bralefen.proom.bean.ProomSort
import com.bralefen.proom.bean.ProomUpvote
import com.bralefen.proom.bean.ProomUsers
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.service.ChatBeanFlow
import com.bralefen.push.service.filterChip
import com.bralefen.push.service.filterRefreshUser
import com.bralefen.push.service.handleLevelUp
import com.bralefen.push.service.handleRefresh
import com.bralefen.user.UserUtilsLite
import com.prinono.zego.SyncKey
import com.prinono.zego.SyncValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * The video info flow feeds the landscape flag, the video rect and the guard pendant state. The
 * sync data map feeds the activity icon, public-room, music, live-info, emperor and stream flows.
 */
class LiveBizViewModel(
    val liveWatch: LiveWatch,
    private val myId: String,
    videoInfoFlow: Flow<LiveVideoInfo>,
    val syncDataFlow: StateFlow<Map<SyncKey.KeyOfSyncKey, SyncValue>>,
    val liveFeed: LiveFeed,
    dyContentState: StateFlow<Int>,
    val from: String,
    app: Application,
    marginTopFlow: Flow<Double>?,
    liveRoomViewsEventFlow: Flow<LiveRoomViewsEvent>?
) : AndroidViewModel(app) {
    companion object

    // 是否已经释放,防止多次调用
    @Volatile
    private var released = false
    /**
     * Only stored and read back through setTipSent and isTipSent; nothing else in this class looks
     * at it.
     */
    private var tipSent = false
    /**
     * A plain value passed through getMode and setMode; this class gives it no meaning of its own.
     */
    private var mode = 0

    // 是否已成功加入聊天室
    @Volatile
    private var liveFlag = false

    // Set once this user's own join message (type 14) has arrived.
    internal var chatJoined = false

    /**
     * Only startGiftIfIdle sets it to true. resetGiftPagState reads it to pick RUNNING_GIFT over
     * IDLE.
     */
    private var giftRunning = false
    /**
     * The same instance is handed to the gift state manager and to the position manager, so both
     * observe one shared flag.
     */
    val liveFlagFlow = MutableStateFlow(false)
    /**
     * The gift getters further down delegate to this manager instead of keeping state here.
     */
    private val giftStateManager = LiveGiftStateManager(viewModelScope, liveFlagFlow, 1)
    private val chatRoom =
        LiveChatRoom(
            liveWatch.relateId, myId
        )
    /**
     * Shared eagerly with no replay, so a collector that subscribes late misses earlier messages.
     * Every per-type chat flow below derives from this one upstream subscription.
     */
    private val chatFlow: SharedFlow<BaseChat> = ChatBeanFlow.getChatFlow().filter { it.roomId == liveWatch.relateId }.shareIn(
        viewModelScope,
        SharingStarted.Eagerly,
        replay = 0
    )
    /**
     * Built on first read and then reused by every join, retry and rejoin; a null result from
     * buildJoinParams becomes an empty map. The chat manager reads it while the view model is
     * being constructed, so it is built at that point.
     */
    val chatRoomParams: Map<String, String> by lazy {
        buildJoinParams(null, liveFeed, null, from, null) ?: emptyMap()
    }
    /**
     * When collectors lag, up to two extra self-join messages are buffered. A third pending emit
     * drops the oldest one instead of suspending the sender.
     */
    internal val chatJoinFlow = MutableSharedFlow<ChatJoinSelf>(
        extraBufferCapacity = 2,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )


    //push s
    private val pushReceiver = PushMessageReceiver()
    /**
     * The receiver starts delivering to this flow only after initData registers it, and release
     * unregisters it.
     */
    val pushMessageFlow: MutableSharedFlow<BasePushMessage> = pushReceiver.getMessageFlow()
    //push e

    // 礼物动画相关 s
    private val giftPagStateFlow = MutableStateFlow(GiftPagState.IDLE)
    /**
     * Read-only view for observers; giftPagStateNow gives the current value without collecting.
     */
    val giftPagState: StateFlow<GiftPagState> = giftPagStateFlow.asStateFlow()
    val giftPagStateNow: GiftPagState get() = giftPagStateFlow.value
    // 礼物动画相关 e

    private val wordRedPacketNotice = MutableStateFlow<NoticeBase.WordRedPackedNotice?>(null)
    /**
     * Its stream, level-up, gift effect and income flows are merged into the notice, big-effect
     * and income streams below.
     */
    val chatManager = WatchLiveChatManager(viewModelScope, chatFlow, liveFeed.author, myId, liveWatch.relateId, chatJoinFlow, chatRoomParams)
    /**
     * Holds up to 100 notices pushed through sendNotice. tryEmit never suspends, so on overflow
     * the oldest pending notice is lost.
     */
    private val noticeFlow =
        MutableSharedFlow<NoticeBase>(extraBufferCapacity = 100, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    /**
     * The red-packet notice source is a nullable StateFlow, so the merged element type is nullable
     * and collectors have to skip null. Eager sharing starts at construction, even before anyone
     * collects.
     */
    val noticeEventFlow = merge(chatManager.streamFlow, wordRedPacketNotice, chatManager.levelUpFlow, noticeFlow).shareIn(
        viewModelScope,
        SharingStarted.Eagerly,
        replay = 0
    )

    /**
     * Pairs a fixed key name with this room's relateId, so only this room's activity icon entry
     * matches.
     */
    internal val activityIconKey = SyncKey.KeyOfSyncKey("activity_icon_new", liveWatch.relateId)
    /**
     * Emits only when the entry exists and its v changes; a map update that leaves v equal emits
     * nothing.
     */
    val syncValueFlow: Flow<SyncValue> = syncDataFlow.mapNotNull { it[activityIconKey] }.distinctUntilChangedBy { it.v }

    /**
     * All six public-room flows are keyed by liveFeed.publicroom, falling back to an empty string
     * when it is null.
     */
    val proomBeanFlow: StateFlow<PRoomBean?> = syncDataFlow.proomInfoFlow(liveFeed.publicroom ?: "", viewModelScope)
    val proomUsersFlow: StateFlow<ProomUsers?> = syncDataFlow.proomUsersFlow(liveFeed.publicroom ?: "", viewModelScope)
    val proomSettingFlow: StateFlow<ProomSetting?> = syncDataFlow.proomSettingFlow(liveFeed.publicroom ?: "", viewModelScope)
    val proomNamingFlow: StateFlow<ProomNaming?> = syncDataFlow.proomNamingFlow(liveFeed.publicroom ?: "", viewModelScope)
    val proomUpvoteFlow: StateFlow<ProomUpvote?> = syncDataFlow.proomUpvoteFlow(liveFeed.publicroom ?: "", viewModelScope)
    val proomSortFlow: StateFlow<ProomSort?> = syncDataFlow.proomUsersSortFlow(liveFeed.publicroom ?: "", viewModelScope)

    /**
     * In a public room the music flows key on publicroom, otherwise on the room relateId. For
     * example, isPRoom true with a null publicroom gives an empty key.
     */
    private val proomLinkId = if (liveFeed.isPRoom) liveFeed.publicroom ?: "" else liveWatch.relateId

    /**
     * The playlist, now-playing, request-state and audience-entry flows all use proomLinkId, not
     * the public-room key above.
     */
    val songPlayListFlow: StateFlow<PlayListBean?> = syncDataFlow.playSongPlayListFlow(proomLinkId, viewModelScope)
    val songingFlow: StateFlow<PlaySongingBean?> = syncDataFlow.playSongingFlow(proomLinkId, viewModelScope)
    val musicRequestStateFlow: StateFlow<MusicRequestState> = syncDataFlow.musicRequestStateFlow(proomLinkId, viewModelScope)
    val musicAudienceEntryState: StateFlow<MusicAudienceRequestEntryState> =
        syncDataFlow.musicAudienceRequestEntryStateFlow(proomLinkId, viewModelScope)

    /**
     * Keyed by relateId, unlike the public-room flows.
     */
    val liveInfoFlow: StateFlow<LiveInfoSync?> = syncDataFlow.liveInfoState(liveWatch.relateId, viewModelScope)

    // 事件
    internal val actionEvents = MutableSharedFlow<ActionEvent>(replay = 0, extraBufferCapacity = 0, onBufferOverflow = BufferOverflow.SUSPEND)
    /**
     * actionEvents has no buffer and suspends on emit, so each emit waits until every current
     * subscriber has taken the event. That is why each sender launches a coroutine instead of
     * emitting inline. With no subscribers the emit returns at once and the event is lost.
     */
    val actionEventFlow: SharedFlow<ActionEvent> = actionEvents

    val wordRedPacketEffect = MutableStateFlow<BigGiftEffectBase.WordRedPackedEffect?>(null)

    /**
     * Written through setBuffInfo; its effectModel drives the ogre effect source below.
     */
    val buffInfoFlow = MutableStateFlow<BuffInfoWrapper?>(null)
    private val enabledFlow = MutableStateFlow(false)
    /**
     * Receives effectModel values only when they differ from the previous one, null included.
     */
    private val ogreEffectFlow = OgreEffectFlow(buffInfoFlow.map { it?.effectModel }.distinctUntilChanged())
    val filteredChatFlow: Flow<BaseChat> = chatFlow.filter { it.isVisible() }
    /**
     * This flow and the full-screen one each hold up to 100 pending effects and drop the oldest on
     * overflow.
     */
    val chatGiftEffectFlow = MutableSharedFlow<BigGiftEffectBase.ChatGiftEffect>(0, 100, BufferOverflow.DROP_OLDEST)
    val fullScreenAnimEffect = MutableSharedFlow<BigGiftEffectBase.FullScreenAnimEffect>(0, 100, BufferOverflow.DROP_OLDEST)
    /**
     * Merges five effect sources into one eagerly shared stream. The red-packet effect source is a
     * nullable StateFlow, so its current value, including null, enters the stream too.
     */
    val bigGiftEffect = merge(chatManager.giftEffectFlow, wordRedPacketEffect, ogreEffectFlow, chatGiftEffectFlow, fullScreenAnimEffect)
        .shareIn(
            viewModelScope,
            SharingStarted.Eagerly,
            replay = 0
        )

    private val chipGiftFlow = MutableSharedFlow<ChatChipGift>(0, 100, BufferOverflow.DROP_OLDEST)
    /**
     * Not shared, so each collector subscribes separately to both the chip messages filtered from
     * chat and the locally created share tips and red packets.
     */
    val chipGiftEvents: Flow<ChatChipGift> = merge(chatFlow.filterChip(), chipGiftFlow)

    /**
     * Like the countdown and dialog flows below, this is a cold view over the shared chat flow;
     * each collector adds its own subscriber to it.
     */
    val chatEndCaptionFlow: Flow<ChatEndCaption> = chatFlow.filter { it is ChatEndCaption }.filterIsInstance<ChatEndCaption>()

    val countDownChatFlow: Flow<ChatCountDownChat> = chatFlow.filter { it is ChatCountDownChat }.filterIsInstance<ChatCountDownChat>()

    val activeDialogFlow: Flow<ChatActiveDialog> = chatFlow.filter { it is ChatActiveDialog }.filterIsInstance<ChatActiveDialog>()

    /**
     * Fed through sendDoubleTap with tryEmit. Up to 1000 events wait for slow collectors before
     * the oldest are dropped; the praise flow below works the same way.
     */
    private val doubleTapFlow = MutableSharedFlow<LiveDoubleTapEvent>(replay = 0, extraBufferCapacity = 1000, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val doubleTapEvents: SharedFlow<LiveDoubleTapEvent> get() = doubleTapFlow
    private val praiseFlow = MutableSharedFlow<LivePraiseEvent>(replay = 0, extraBufferCapacity = 1000, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val praiseEvents: SharedFlow<LivePraiseEvent> get() = praiseFlow

    /**
     * This and the popup, more-dialog and keyboard flows are public mutable flows, so any holder
     * of the view model can emit into them.
     */
    val dismissDialogFlow = MutableSharedFlow<LiveDismissDialogEvent>(replay = 0, extraBufferCapacity = 1000, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val popupFlow = MutableSharedFlow<PopupEvent>(replay = 0, extraBufferCapacity = 1000, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val moreDialogFlow = MutableSharedFlow<LiveMoreDialogShowEvent>(replay = 0, extraBufferCapacity = 1000, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val keyboardChangeFlow = MutableSharedFlow<LiveKeyboardChangeEvent>(replay = 0, extraBufferCapacity = 1000, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    val feedReadyFlow = MutableStateFlow(value = true)
    // Whether the gift panel is showing: set when it is shown, cleared when it is dismissed.
    val giftPanelShowingFlow = MutableStateFlow(false)
    /**
     * Passed as the first input of guardPendantHiddenFlow. When it is true and the H5 control is
     * active, the pendant is reported hidden.
     */
    val interactionEnabled = MutableStateFlow(false)
    /**
     * Written only by setH5Control, which merges the new control with the previous one through
     * withPreviousMoreLiveBtn.
     */
    private val h5ControlFlow = MutableStateFlow<H5UiControl?>(null)
    /**
     * Started lazily, so it reads false until the first collector arrives, and false again
     * whenever no control is set.
     */
    val h5StatusFlow: StateFlow<Boolean> = h5ControlFlow.map { it?.isCompositePk() ?: false }.stateIn(
        viewModelScope,
        SharingStarted.Lazily,
        initialValue = false
    )
    /**
     * A new control gets through only when isHideBuyRideButton changes. Two controls with the same
     * flag but different other fields leave this state on the first one.
     */
    val h5ControlState: StateFlow<H5UiControl?> = h5ControlFlow.distinctUntilChangedBy { it?.isHideBuyRideButton() }.stateIn(
        viewModelScope,
        SharingStarted.Lazily,
        initialValue = null
    )
    /**
     * Same rule as the buy-ride state above, but gated on isHideShortVideoButton.
     */
    val h5ControlAltState: StateFlow<H5UiControl?> = h5ControlFlow.distinctUntilChangedBy { it?.isHideShortVideoButton() }.stateIn(
        viewModelScope,
        SharingStarted.Lazily,
        initialValue = null
    )
    /**
     * Stays null until the first non-null control arrives. After that it only emits when
     * isShowDivider flips.
     */
    val showDividerFlow: StateFlow<Boolean?> = h5ControlFlow.mapNotNull { it }
        .distinctUntilChangedBy { it.isShowDivider() }
        .map { it.isShowDivider() }
        .stateIn(
            viewModelScope,
            SharingStarted.Lazily,
            initialValue = null
        )
    /**
     * Same null-then-distinct shape as the divider flow, for disableCloudEchoDownGift.
     */
    val disableCloudEchoDownGiftFlow: StateFlow<Boolean?> = h5ControlFlow.mapNotNull { it }
        .distinctUntilChangedBy { it.disableCloudEchoDownGift() }
        .map { it.disableCloudEchoDownGift() }
        .stateIn(
            viewModelScope,
            SharingStarted.Lazily,
            initialValue = null
        )
    /**
     * Same shape again, for disableFreeGiftButton.
     */
    val disableFreeGiftButtonFlow: StateFlow<Boolean?> = h5ControlFlow.mapNotNull { it }
        .distinctUntilChangedBy { it.disableFreeGiftButton() }
        .map { it.disableFreeGiftButton() }
        .stateIn(
            viewModelScope,
            SharingStarted.Lazily,
            initialValue = null
        )
    /**
     * combine waits until each of the three inputs has emitted once, and before that the value is
     * false. For example, interactionEnabled true with an active control gives true, and any false
     * input gives false. It is started eagerly, so it is computed even with no collectors.
     */
    val guardPendantHiddenFlow: StateFlow<Boolean> =
            combine(interactionEnabled, h5ControlFlow, videoInfoFlow) { disable, control, info ->
                disable && control != null && info != null && control.isActive() == true
            }.stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = false)

    /**
     * Seeded with 0 and set from the host pocket response in getHostPocket.
     */
    val displayIncomeFlow = MutableStateFlow(0L)
    /**
     * Merges three income sources. A collector sees whichever source emitted last, starting with
     * the current display income.
     */
    val incomeFlow: Flow<Long> = merge(displayIncomeFlow, chatManager.giftIncomeFlow, chatManager.syncIncomeFlow)
    val worldRedPacketPkg = MutableStateFlow<GetPocketWorldRedPKGBean?>(null)

    /**
     * Stays 0x0 until onRootLayoutSizeChanged reports a real size.
     */
    private val rootViewSizeFlow = MutableStateFlow(Size(0, 0))
    /**
     * Lazily started, so it reads false until someone collects it.
     */
    val videoSizeFlag: StateFlow<Boolean> = videoInfoFlow.map { it.isLandscape }.stateIn(
        viewModelScope,
        SharingStarted.Lazily,
        initialValue = false
    )
    /**
     * Starts as an empty rect and follows each LiveVideoInfo's rect once collected.
     */
    val videoRect: StateFlow<Rect> = videoInfoFlow.map { it.rect }.stateIn(
        viewModelScope,
        SharingStarted.Lazily,
        initialValue = Rect(0, 0, 0, 0)
    )
    val dyRootRectFlow = MutableStateFlow<DyRootRectInWindow?>(null)
    val positionFlag = MutableStateFlow(false)
    /**
     * Receives shared mutable and read-only flows, so changes made here, such as root size or the
     * position flag, reach it without extra calls.
     */
    val positionManager = LiveWatchPositionManager(
        app,
        viewModelScope,
        rootViewSizeFlow,
        videoSizeFlag,
        dyContentState,
        liveFlagFlow,
        positionFlag,
        dyRootRectFlow,
        marginTopFlow,
        liveRoomViewsEventFlow
    )
    /**
     * Starts true, so the join gate in init waits only on roomJoinedFlow, which setRoomJoined
     * flips.
     */
    private val chatReadyFlow = MutableStateFlow(true)
    private val roomJoinedFlow = MutableStateFlow(false)
    private val pkPanelVisible = MutableStateFlow(true)
    /**
     * True only when both inputs are true; for example, true and false gives false and keeps the
     * join waiting.
     */
    private val chatReadyCombinedFlow = combine(chatReadyFlow, roomJoinedFlow) { chat, dismiss ->
        chat && dismiss
    }

    /**
     * Runs after the property initializers above it but before those declared below it. The
     * collectors started here only use chatFlow, which is already set.
     */
    init {
        // 条件满足后再加入聊天室
        viewModelScope.launch {
            // Suspends until the combined flag first becomes true, then joins exactly once; later
            // changes to either flag have no effect.
            chatReadyCombinedFlow.first { it }
            tryEnterChatRoom()
        }
        chatFlow.filterRefreshUser().handleRefresh(viewModelScope)

        chatFlow.handleLevelUp(viewModelScope)
        // The lambda is read on each use, so gift list refreshes depend on the current join and
        // release state, not on their values at construction.
        chatFlow.handleGiftListRefresh(viewModelScope, liveWatch.relateId, { liveFlag && !released })

        addLivePrepareInfoTips()
    }

    /**
     * Declared after init, but still initialized during construction, before any caller can read
     * it.
     */
    val guardChatFlow: Flow<BaseChat> = chatFlow.filter { it.isGuard() }
    val pkChatFlow: Flow<BaseChat> = chatFlow.filter { it.isPk() }

    val fansGroupRemindFlow: Flow<ChatFansGroupRemind> =
        chatFlow.filter { it is ChatFansGroupRemind }.filterIsInstance<ChatFansGroupRemind>()

    val giftChatFlow: Flow<BaseChat> = chatFlow.filter { it.isGift() }

    val emperorWorshipState: StateFlow<EmperorWorshipSyncData?> = syncDataFlow.emperorWorshipState(liveWatch.relateId, viewModelScope)

    val liveStreamState: StateFlow<LiveStreamBean?> = syncDataFlow.liveStreamsState(liveWatch.relateId, viewModelScope)

    /**
     * The emit runs in a new coroutine, and the returned Job lets callers wait for it. With a
     * 100-slot buffer it only suspends when the buffer is full.
     */
    private fun sendChipGift(gift: ChatChipGift): Job = viewModelScope.launch {
        chipGiftFlow.emit(gift)
    }

    /**
     * ChatSyncBean.useNewParse is a shared switch on that type, so setting it here affects every
     * user of ChatSyncBean, not just this room.
     */
    private fun tryEnterChatRoom() {
        ChatSyncBean.useNewParse = true
        // This job only logs once, and it is cancelled after the self-join message arrives.
        val enterRoomTimeTip = viewModelScope.launch {
            logMessage("LiveBizViewModel", "enterRoom waiting,from:$from")
        }
        // The waiter is launched ahead of the join request. Only this user's own join message
        // (type 14) that arrives after it starts listening ends the wait.
        viewModelScope.launch {
            waitEnterChatRoom()
            enterRoomTimeTip.cancel()
            onJoinRoomSuccess()
        }
        // The join runs on the IO dispatcher; only a true result marks the room joined.
        viewModelScope.launch(Dispatchers.IO) {
            logMessage("LiveBizViewModel", "enterRoom,from:$from with:$chatRoomParams")
            val result = chatRoom.joinChatRoom(chatRoomParams)
            logMessage("LiveBizViewModel", "enterRoom,from:$from result:$result")
            if (result) {
                markChatRoomJoined()
            }
        }
    }

    /**
     * liveFlag is set and released is read under the same lock that release uses. If release ran
     * first, it saw liveFlag false and skipped the quit, so the quit happens here. For example,
     * release then join success leads to one quit from this method.
     */
    private fun markChatRoomJoined() {
        val quit = synchronized(this) {
            liveFlag = true
            released
        }
        if (quit) {
            chatRoom.quitChatRoom()
        }
    }

    // 等待收到自己进入聊天室的消息
    private suspend fun waitEnterChatRoom(): ChatJoinSelf = supervisorScope {
        // Waits without a timeout for the first ChatJoinSelf, which also marks the chat joined and
        // passes it on to chatJoinFlow. If none ever arrives, onJoinRoomSuccess is not reached; the
        // wait ends only when viewModelScope is cancelled.
        val deferred = async(Dispatchers.IO) {
            awaitSelfJoinMessage()
        }
        deferred.invokeOnCompletion {
            "waitEnterChatRoom completed: $it"
        }
        deferred.await()
    }

    /**
     * The pocket is fetched on the IO dispatcher for the author and room, with the current user id
     * as a string. The display income is updated only when account is present. The world red
     * packet is written whenever data is present, even if that field is null.
     */
    private fun getHostPocket() {
        viewModelScope.launch(Dispatchers.IO) {
            val response = getPocket(
                liveWatch.authorId,
                liveWatch.relateId,
                UserUtilsLite.getUserId().toString()
            )
            response.getData()?.let { entity ->
                entity.account?.let { pocket ->
                    displayIncomeFlow.update { pocket.displayIncome }
                }
                worldRedPacketPkg.update { entity.world_redpacket }
            }
        }
    }

    private fun onJoinRoomSuccess(isRetry: Boolean = false) {
        "onJoinRoomSuccess() called with: isRetry = $isRetry"
    }

    /**
     * Waits two seconds, then asks for the author's prepare info for "live_card". The callback is
     * not a suspend context, so it launches a coroutine to emit the event.
     */
    private fun addLivePrepareInfoTips() {
        viewModelScope.launch {
            delay(2000L)
            PrepareInfoManager.getPrepareInfo(liveFeed.authorId, "live_card") { info ->
                viewModelScope.launch {
                    actionEvents.emit(ActionEvent.ShowLiveIntroduceFragment(info))
                }
            }
        }
    }

    /**
     * Under the lock, a second call returns at once, so push unregister and quit happen at most
     * once. The quit only happens if a join had already succeeded; a join that finishes later
     * quits itself in markChatRoomJoined.
     */
    private fun release() {
        val joined = synchronized(this) {
            if (released) return
            released = true
            liveFlag
        }
        pushReceiver.unregister()
        if (joined) {
            chatRoom.quitChatRoom()
        }
    }

    /**
     * The retry count is reset before the join, and success goes through the same lock as the
     * first join.
     */
    fun retryJoinChatRoom() {
        viewModelScope.launch(Dispatchers.IO) {
            logMessage("LiveBizViewModel", "retryJoinChatRoom,from:$from with:$chatRoomParams")
            // The retry count is reset before joining again. A successful join sets liveFlag.
            chatRoom.resetRetryCount()
            val result = chatRoom.joinChatRoom(chatRoomParams)
            logMessage("LiveBizViewModel", "retryJoinChatRoom,from:$from result:$result")
            if (result) {
                markChatRoomJoined()
            }
        }
    }

    /**
     * Returns the manager's active external gift config flow unchanged.
     */
    fun getExternalGiftPlatformConfig(): StateFlow<ExternalGiftPlatformConfig?> = giftStateManager.activeExternalGiftConfig

    fun getSaveInfo(
        authorId: String,
        onSuccess: (SaveLiveInfoEntity) -> Unit,
        onFail: () -> Unit
    ) {
        // Delegates with a fixed first argument; both callbacks are passed through unchanged.
        LeaveSaveInfoManager.getSaveInfo("0", authorId, onSuccess, onFail)
    }

    /**
     * Reports the flag that records this user's own join message, not the join request result held
     * in liveFlag.
     */
    fun isChatJoined(): Boolean = chatJoined

    fun getMode() = mode

    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun setTipSent(sent: Boolean) {
        this.tipSent = sent
    }

    fun isTipSent(): Boolean {
        return tipSent
    }

    fun sendShareTip(): Job {
        val chipGift = ChatChipGift.createShareTip()
        return sendChipGift(chipGift)
    }

    fun sendShareRedPacket(redpacketInfo: RenqiRedPacketInfo?): Job = sendChipGift(ChatChipGift.createShareRedPacket(redpacketInfo))

    /**
     * Replaces the shared global state with a new LiveClearState, whatever the previous value was,
     * so the change is visible beyond this view model.
     */
    fun setClearState(clear: Boolean, isRecord: Boolean = false) {
        LiveGlobalStateManager.getState().update {
            LiveClearState(clear, isRecord)
        }
    }

    fun sendUnFollowed() {
        viewModelScope.launch {
            actionEvents.emit(ActionEvent.UnFollowedEvent)
        }
    }

    fun sendUpdateGuardUserMessage(id: String?, text: String?) {
        viewModelScope.launch {
            actionEvents.emit(ActionEvent.UpdateGuardUserMessageEvent(id, text))
        }
    }

    /**
     * Only the first call has an effect. From IDLE it moves to RUNNING_GIFT; from PAUSE_GIFT or
     * RUNNING_PAG it only sets giftRunning, so a later reset returns to RUNNING_GIFT.
     */
    fun startGiftIfIdle() {
        if (!giftRunning) {
            if (giftPagStateFlow.value == GiftPagState.IDLE) {
                giftPagStateFlow.value = GiftPagState.RUNNING_GIFT
            }
            giftRunning = true
        }
    }

    fun sendUpdateHaemal(progress: PKActionItem.PKProgress) {
        viewModelScope.launch {
            actionEvents.emit(ActionEvent.UpdateHaemal(progress))
        }
    }

    /**
     * Set unconditionally, whatever the current state is.
     */
    fun setPagRunning() {
        giftPagStateFlow.value = GiftPagState.RUNNING_PAG
    }

    /**
     * Null beans are dropped before any coroutine is launched; the fight-dialog sender below does
     * the same.
     */
    fun sendGuardH5SetFight(bean: GuardH5SetFightStatusBusBean?) {
        if (bean == null) return
        viewModelScope.launch {
            actionEvents.emit(ActionEvent.GuardH5SetFightEvent(bean))
        }
    }

    fun sendGuardH5ShowFightDialog(bean: GuardH5ShowFightDialogBusBean?) {
        if (bean == null) return
        viewModelScope.launch {
            actionEvents.emit(ActionEvent.GuardH5ShowFightDialogEvent(bean))
        }
    }

    fun sendVirtualPKAnim(chatGift: ChatGift, type: Int, success: Boolean) {
        viewModelScope.launch {
            actionEvents.emit(ActionEvent.VirtualPKAnimEvent(chatGift, type, success))
        }
    }

    /**
     * Replaces the current notice. A StateFlow ignores a value equal to the current one, so an
     * equal notice is not emitted again.
     */
    fun updateWordRedPacketNotice(notice: WorldRedPacketItemBean) {
        wordRedPacketNotice.value = NoticeBase.WordRedPackedNotice(notice)
    }

    /**
     * False when no control has been set yet.
     */
    fun isH5ControlEnabled() = h5ControlFlow.value?.isActive() == true

    fun getGiftStateFlow(): StateFlow<Boolean> = giftStateManager.getIsPkActive()

    fun getGiftFlagFlow(): MutableStateFlow<Boolean> = giftStateManager.getIsLinkMicActive()

    /**
     * Busy only while paused or running a PAG; RUNNING_GIFT and IDLE count as free.
     */
    fun isGiftPagBusy(): Boolean {
        return when (giftPagStateFlow.value) {
            GiftPagState.PAUSE_GIFT, GiftPagState.RUNNING_PAG -> {
                true
            }
            else -> {
                false
            }
        }
    }

    fun getGiftIntFlow(): StateFlow<Int> = giftStateManager.liveGiftType

    fun getGiftSecondFlagFlow(): MutableStateFlow<Boolean> = giftStateManager.getIsVoiceRoom()

    fun isPkPanelVisible() = pkPanelVisible.value

    fun getGiftThirdFlagFlow(): MutableStateFlow<Boolean> = giftStateManager.getIsMultiPk()

    fun setBuffInfo(buff: BuffInfoWrapper?) {
        buffInfoFlow.value = buff
    }

    fun sendWorldRedPacketClick(event: String) {
        viewModelScope.launch {
            actionEvents.emit(ActionEvent.WorldRedPacketClickEvent(event))
        }
    }

    /**
     * Has to be called for push messages to arrive and for the pocket to load; init does neither
     * of these.
     */
    fun initData() {
        getHostPocket()
        pushReceiver.register()
    }

    fun setPositionExpanded(expand: Boolean) {
        positionManager.setExpanded(expand)
    }

    /**
     * Flipping this completes the join gate in init; calling it again has no further effect.
     */
    fun setRoomJoined() {
        roomJoinedFlow.value = true
    }

    fun sendGuardGiftReceive(bean: SyncValue, time: Long) {
        viewModelScope.launch {
            actionEvents.emit(ActionEvent.GuardGiftReceiveEvent(bean, time))
        }
    }

    /**
     * Passed straight to the gift state manager.
     */
    fun setGiftPlatform(platform: H5GiftPlatform?) {
        giftStateManager.setH5GiftPlatform(platform)
    }

    fun onLiveRoomViewsEvent(liveRoomViewsEvent: LiveRoomViewsEvent) {
        positionManager.onRoomViewsEvent(liveRoomViewsEvent)
    }

    fun sendShareRedPacketClick() {
        viewModelScope.launch {
            actionEvents.emit(ActionEvent.RedPacketClickEvent(click = true))
        }
    }

    fun setMultiPk(isMultiPk: Boolean) {
        giftStateManager.setMultiPk(isMultiPk)
    }

    fun setPkAnimationVisible(show: Boolean) {
        pkPanelVisible.value = show
    }

    fun updateMultiPkStateEvent(multiPkEvent: RnMultiPkStateEvent?) {
        giftStateManager.setMultiPkEvent(multiPkEvent)
    }

    /**
     * Calls release, which returns at once if onRemove already released.
     */
    override fun onCleared() {
        super.onCleared()
        "onCleared() called,this:$this"
        release()
    }

    /**
     * The gift argument is not put into the event; subscribers only learn that a buff gift
     * arrived.
     */
    fun sendBuffGift(gift: ChatGift) {
        viewModelScope.launch {
            actionEvents.emit(ActionEvent.OnReceiveBuffGiftEvent)
        }
    }

    fun onRemove() {
        logMessage("LiveBizViewModel", "onRemove called,roomId:${liveWatch.relateId}")
        release()
    }

    /**
     * Each call replaces the size, and the position manager observes it through the shared flow.
     */
    fun onRootLayoutSizeChanged(size: Size) {
        logMessage("LiveBizViewModel", "onRootViewSizeChanged,width:${size.width},height:${size.height}")
        rootViewSizeFlow.update { size }
    }

    /**
     * update retries the merge if another writer changes the value at the same time, so the
     * previous control used is always the latest one.
     */
    fun setH5Control(h5UiControl: H5UiControl) {
        h5ControlFlow.update { h5UiControl.withPreviousMoreLiveBtn(it) }
    }

    /**
     * For example, if startGiftIfIdle ran earlier, a pause followed by a reset returns to
     * RUNNING_GIFT; otherwise it returns to IDLE.
     */
    fun resetGiftPagState() {
        if (giftRunning) giftPagStateFlow.value =
            GiftPagState.RUNNING_GIFT else giftPagStateFlow.value =
            GiftPagState.IDLE
    }

    /**
     * Makes isGiftPagBusy report true until a reset or another state change.
     */
    fun pauseGiftPag() {
        giftPagStateFlow.value = GiftPagState.PAUSE_GIFT
    }

    fun sendBattleGift(gift: GiftModel, platform: Int) {
        viewModelScope.launch {
            actionEvents.emit(ActionEvent.BattleGiftEvent(gift, platform))
        }
    }

    /**
     * Never suspends; if 1000 events are still pending, the oldest is dropped.
     */
    fun sendDoubleTap(event: LiveDoubleTapEvent) {
        doubleTapFlow.tryEmit(event)
    }

    /**
     * The result is only logged; liveFlag and released are left unchanged, unlike in the first
     * join and the retry.
     */
    fun quitAndReJoinChatRoom() {
        viewModelScope.launch(Dispatchers.IO) {
            logMessage("LiveBizViewModel", "quitAndReJoinChatRoom,from:$from with:$chatRoomParams")
            chatRoom.quitChatRoomOnly()
            chatRoom.resetRetryCount()
            val result = chatRoom.joinChatRoom(chatRoomParams)
            logMessage("LiveBizViewModel", "quitAndReJoinChatRoom,from:$from result:$result")
        }
    }

    /**
     * Goes through the 100-slot notice buffer into noticeEventFlow.
     */
    fun sendNotice(notice: NoticeBase) {
        noticeFlow.tryEmit(notice)
    }

    fun sendQuitClub() {
        viewModelScope.launch {
            actionEvents.emit(ActionEvent.QuitClubEvent)
        }
    }

    fun sendPraise(event: LivePraiseEvent) {
        praiseFlow.tryEmit(event)
    }

    /**
     * Delivered through actionEventFlow, and each sender emits from its own coroutine.
     */
    sealed class ActionEvent {
        data class BattleGiftEvent(val gift: GiftModel, val platform: Int) : ActionEvent()
        data class GuardGiftReceiveEvent(val bean: SyncValue, val time: Long) : ActionEvent()
        data class GuardH5SetFightEvent(val bean: GuardH5SetFightStatusBusBean) : ActionEvent()
        data class GuardH5ShowFightDialogEvent(val bean: GuardH5ShowFightDialogBusBean) : ActionEvent()
        data class LoginEvent(val login: Boolean) : ActionEvent()
        object OnReceiveBuffGiftEvent : ActionEvent()
        object QuitClubEvent : ActionEvent()
        data class RedPacketClickEvent(val click: Boolean) : ActionEvent()
        data class ShowLiveIntroduceFragment(val info: PrepareLiveInfo) : ActionEvent()
        object UnFollowedEvent : ActionEvent()
        data class UpdateGuardUserMessageEvent(val uid: String?, val text: String?) : ActionEvent()
        data class UpdateHaemal(val beidaProgress: PKActionItem.PKProgress) : ActionEvent()
        data class VirtualPKAnimEvent(val chatGift: ChatGift, val type: Int, val success: Boolean) : ActionEvent()
        data class WorldRedPacketClickEvent(val event: String) : ActionEvent()
    }

    /**
     * startGiftIfIdle, setPagRunning, pauseGiftPag and resetGiftPagState move between these
     * states; isGiftPagBusy treats PAUSE_GIFT and RUNNING_PAG as busy.
     */
    enum class GiftPagState {
        IDLE, RUNNING_GIFT, PAUSE_GIFT, RUNNING_PAG
    }
}
