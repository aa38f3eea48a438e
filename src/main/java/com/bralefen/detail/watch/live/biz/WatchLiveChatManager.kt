/*
 * Splits one live-room chat stream into many typed flows for the watch screen: status, join and
 * quit, gifts, author income, text chat, notices, effects, sync and stream changes. Most members
 * are cold filters over chatFlow. A few are made hot in the given scope with shareIn or stateIn,
 * either at construction (Eagerly) or at first subscriber (Lazily). Gifts sent locally enter
 * through sendGift and merge into both gift streams. pendingJoin is state shared with the join
 * filter's callback.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.chat.BaseChat
import com.bralefen.bean.chat.BaseChatText
import com.bralefen.bean.chat.ChatActivityIcon
import com.bralefen.bean.chat.ChatGift
import com.bralefen.bean.chat.ChatJoinQuit
import com.bralefen.bean.chat.ChatJoinSelf
import com.bralefen.bean.chat.ChatKickOut
import com.bralefen.bean.chat.ChatLeaveSave
import com.bralefen.bean.chat.ChatPRoomInComeBean
import com.bralefen.bean.chat.ChatPlayPag
import com.bralefen.bean.chat.ChatRecordVideoState
import com.bralefen.bean.chat.ChatStatus
import com.bralefen.bean.chat.ChatStream
import com.bralefen.bean.chat.ChatSyncBean
import com.bralefen.bean.chat.ChatWebAppChange
import com.bralefen.bean.chat.ChatZhongJiangChat
import com.bralefen.detail.Comment.block.CommentAreaBlockManager
import com.bralefen.detail.watch.live.biz.h5.filterWebAppMsg
import com.bralefen.detail.watch.live.biz.notice.NoticeBase
import com.bralefen.detail.watch.live.biz.redpacket.BigGiftEffectBase
import com.bralefen.detail.watch.live.biz.redpacket.filterRedPacket
import com.bralefen.manager.PreferenceManager
import com.bralefen.push.service.asJoinQuit
import com.bralefen.push.service.filterChat
import com.bralefen.push.service.filterChatKickOut
import com.bralefen.push.service.filterChatLevelUp
import com.bralefen.push.service.filterEarningGiftMsg
import com.bralefen.push.service.filterEarningWithText
import com.bralefen.push.service.filterEffect
import com.bralefen.push.service.filterGift
import com.bralefen.push.service.filterGiftMessage
import com.bralefen.push.service.filterGiftNew
import com.bralefen.push.service.filterJoin
import com.bralefen.push.service.filterQuit
import com.bralefen.push.service.filterRoomNotice
import com.bralefen.push.service.filterSubscript
import com.bralefen.push.service.flyFlowFromLevelUp
import com.bralefen.push.service.mergeChatFocusFlows
import com.bralefen.user.UserUtils
import com.bralefen.detail.watch.live.biz.filterChatActivityIcon
import com.bralefen.detail.watch.live.biz.filterChatPlayPag
import com.bralefen.detail.watch.live.biz.filterChatZhongjiangPop
import com.bralefen.detail.watch.live.biz.filterFlyChat
import com.bralefen.detail.watch.live.biz.filterLeaveSave
import com.bralefen.detail.watch.live.biz.filterMultiSync
import com.bralefen.detail.watch.live.biz.filterRecordVideoEnableMsg
import com.bralefen.detail.watch.live.biz.flyRecordSharedVideo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn

class WatchLiveChatManager(
    scope: CoroutineScope,
    chatFlow: Flow<BaseChat>,
    author: AuchorBean,
    myId: String,
    relateId:String,
    meJoin:Flow<ChatJoinSelf>,
    meJoinMap:Map<String,String>,
) {
    /**
     * Read and cleared by the callback passed to filterJoin, so each time it is set to true,
     * exactly one later call of that callback answers true.
     */
    var pendingJoin:Boolean = false


    val statusFlow: Flow<ChatStatus> = chatFlow.filterChat<ChatStatus>(3)

    /**
     * A null uid becomes an empty string, so the receiver checks below compare non-null values.
     */
    val authorUid = author.uid.orEmpty()

    val blockManager = CommentAreaBlockManager.getInstance()

    /**
     * Remote join and quit events for myId, merged with this user's own join. Sharing is eager
     * with no replay, so subscribers miss events emitted before they subscribe.
     */
    val joinQuitFlow: Flow<ChatJoinQuit> =
        chatFlow.filterJoin(myId, {
            // consumes the pending flag: true only once after it was set
            if (pendingJoin) {
                pendingJoin = false
                true
            } else {
                false
            }
        }).let {
            // distinctUntilChangedBy drops consecutive repeats for one uid: two self-joins in a
            // row by the same user give one item, but A, B, A gives three.
            val joinQuitFlow = if(!UserUtils.shouldHideSelfJoin()){
                meJoin.asJoinQuit { meJoinMap }
                    .distinctUntilChangedBy {
                        it.auchorBean.uid
                    }
            } else {
                // When self-joins are hidden, only the remote events from filterJoin remain.
                emptyFlow()
            }
            merge(it, joinQuitFlow)
        }.shareIn(scope, SharingStarted.Eagerly, 0)

    /**
     * blockJoinQuit is read for each event as it arrives, so changing it affects later events
     * without rebuilding the flow.
     */
    val visibleJoinQuitFlow: Flow<ChatJoinQuit> = joinQuitFlow.filter {
        !CommentAreaBlockManager.blockJoinQuit
    }.shareIn(scope, SharingStarted.Eagerly, 0)

    val quitFlow: Flow<ChatJoinQuit> = chatFlow.filterQuit()
        .shareIn(scope, SharingStarted.Eagerly, 0)

    /**
     * Holds up to 100 pending gifts for slow collectors and then drops the oldest. With no
     * subscribers and no replay, an emitted gift is simply lost.
     */
    private val giftSharedFlow = MutableSharedFlow<ChatGift>(
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /**
     * Both this and specialGiftFlow include giftSharedFlow, so one locally sent gift reaches both
     * streams.
     */
    private val giftFlow: Flow<ChatGift> =
        merge(chatFlow.filterGift(), giftSharedFlow)

    val baseChatFlow: Flow<BaseChat> = chatFlow.filter { it !is BaseChatText }

    private val specialGiftFlow: Flow<ChatGift> =
        merge(chatFlow.filterGiftNew(), giftSharedFlow)

    /**
     * Never suspends. Because of DROP_OLDEST, tryEmit always succeeds, even when the buffer is
     * full.
     */
    fun sendGift(gift: ChatGift) {
        giftSharedFlow.tryEmit(gift)
    }

    /**
     * filterNot with "!=" keeps only gifts whose receiver is the author. Lazy sharing lets
     * giftEffectFlow and giftChatFlow use one upstream collection.
     */
    private val earningGiftFlow: SharedFlow<ChatGift> =
        merge(
            giftFlow.filterNot { it.mReceiver.uid != authorUid },
            chatFlow.filterEarningGiftMsg {
                author
            }
        )
            .shareIn(scope, SharingStarted.Lazily, 0)

    /**
     * Emits the time of each gift to the author.
     */
    val elapsedFlow: Flow<Long> = chatFlow.filterGift()
        .filter {
            // keeps gifts received by the author, also when listed among hidden receivers
            if (it.receiver_ids_hide) {
                // When receivers are hidden, the gift is parsed into per-receiver gifts. A null
                // parse result compares unequal to true, so that gift is dropped.
                ChatGift.parseListHideChatGift(it)?.any {it.mReceiver.uid == authorUid } == true
            } else {
                it.mReceiver.uid == authorUid
            }
        }.map { it.time }

    /** The income of the author's feed that each gift to the author reports. */
    val giftIncomeFlow: Flow<Long> = ReceiverIncomeFlow(chatFlow.filterGift(), this)

    /** The author's income from the public-room income messages that list the author. */
    val syncIncomeFlow: Flow<Long> = chatFlow.filterIsInstance<ChatPRoomInComeBean>()
        .mapNotNull { bean -> bean.mIncomeList.firstOrNull { it.uid == authorUid }?.count }

    /**
     * Non-gift chats pass through SupportedChatFlow, and gift chats pass only with non-empty text.
     * This uses joinQuitFlow, not visibleJoinQuitFlow, so blockJoinQuit does not filter join and
     * quit items here.
     */
    val textChatFlow: Flow<BaseChatText> =
        merge(
            SupportedChatFlow(chatFlow.filter { it !is ChatGift })
                .filterIsInstance<BaseChatText>(),
            chatFlow.filter { it is ChatGift }
                .filterIsInstance<BaseChatText>()
                .filter { !it.text.isNullOrEmpty() },
            giftFlow.filterGiftMessage(),
            specialGiftFlow,
            joinQuitFlow,
            chatFlow.mergeChatFocusFlows(authorUid),
            chatFlow.filterEarningWithText(),
            chatFlow.filterChatLevelUp(),
            chatFlow.filterChatKickOut(myId),
            chatFlow.filterChat<BaseChatText>(43)
        )

    /**
     * Takes the earning gifts that filterEffect(true) selects and wraps each one for the big-gift
     * effect.
     */
    val giftEffectFlow: Flow<BigGiftEffectBase.ChatGiftEffect> = earningGiftFlow.filterEffect(true)
        .mapNotNull { BigGiftEffectBase.ChatGiftEffect(it) }

    /**
     * Same source with the false flag, which gives the gifts shown as chat rather than as effect.
     */
    val giftChatFlow: Flow<ChatGift> =
        earningGiftFlow.filterEffect(false)


    /**
     * The safe cast drops notices for relateId that are not BaseChatNotice.
     */
    val noticeFlow: Flow<NoticeBase.BaseChatNotice> = chatFlow
        .filterRoomNotice(relateId)
        .mapNotNull { it as? NoticeBase.BaseChatNotice }

    /**
     * Shared lazily, so announcements sent before the first subscriber are not delivered.
     */
    val announcementFlow: SharedFlow<NoticeBase.ChatLiveAnnouncementNotice> = chatFlow
        .filter { it is NoticeBase.ChatLiveAnnouncementNotice }
        .mapNotNull { it as? NoticeBase.ChatLiveAnnouncementNotice }
        .shareIn(scope, SharingStarted.Lazily, 0)

    val webAppChanges: Flow<ChatWebAppChange> = chatFlow.filterWebAppMsg()

    val redPacketFlow: Flow<BaseChat> = chatFlow.filterRedPacket(relateId)
    val subscriptChats:Flow<BaseChat> = chatFlow.filterSubscript()
    val kickOutFlow:Flow<ChatKickOut> = chatFlow.filterChatKickOut(myId,true)

    val syncFlow:Flow<ChatSyncBean> = chatFlow.filterMultiSync()

    val playPagFlow: Flow<ChatPlayPag> = chatFlow.filterChatPlayPag()

    private val activityIconFlow:Flow<ChatActivityIcon> =
        chatFlow.filterChatActivityIcon()

    val zhongJiangChats:Flow<ChatZhongJiangChat> =
        chatFlow.filterChatZhongjiangPop()

    val leaveSaveFlow: Flow<ChatLeaveSave> = chatFlow.filterLeaveSave()

    /**
     * The fly-level threshold is read once, when the manager is built. A later preference change
     * does not affect this flow.
     */
    val levelUpFlow: Flow<BaseChat> = merge(
        chatFlow.filterFlyChat(),
        chatFlow.flyFlowFromLevelUp(PreferenceManager.getFlyLevelThreshold()),
        chatFlow.flyRecordSharedVideo()
    )

    val recordVideoFlow: Flow<ChatRecordVideoState> = chatFlow.filterRecordVideoEnableMsg()

    /**
     * Emits the time field of each chat that filterChat selects with 110.
     */
    val tickFlow:Flow<Long> = chatFlow.filterChat<BaseChat>(110).map { it.time }

    /**
     * Holds the latest ChatStatus. It is null until one arrives after the first subscriber starts
     * the lazy collection.
     */
    val currentChat: StateFlow<BaseChat?> = chatFlow.filter { it is ChatStatus }.stateIn(scope, SharingStarted.Lazily,null)

    /**
     * Holds the latest ChatStream in the same way. It stays null until a stream chat arrives after
     * collection starts.
     */
    val lastChat: StateFlow<BaseChat?> = chatFlow.filter { it is ChatStream }.stateIn(scope, SharingStarted.Lazily,null)

    /**
     * distinctUntilChanged compares with equals and drops only back-to-back equal stream messages.
     */
    val streamFlow: Flow<ChatStream> = chatFlow.filterChat<ChatStream>(154).distinctUntilChanged()

}
