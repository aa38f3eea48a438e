package com.bralefen.detail.watch.live.biz

import androidx.lifecycle.Lifecycle
import com.bralefen.detail.watch.live.biz.bottom.LiveBottomFragment
import com.bralefen.detail.watch.live.biz.bottom.event.LiveActionCommentEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveActionExternalGiftEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveActionFastGiftEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveActionShareEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomNativeBtnChangedEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomShowEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveBottomUpdateCountsEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveCheckAndShowBubbleEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveDismissWanEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveFastGiftTipsEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveGetExternalGiftEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveHideTaskTipEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveLinkingStateChangeEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveMoreDialogShowEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveNotifyTipCountEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LivePresentGiftEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LivePrivateChatGroupEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveRedPointTipEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveRefreshFlShareDotEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveSetExternalGiftSequenceEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveSetH5PlayEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveSetLandCommentBtnEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveSetSupportLinkEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowGiftIndicatorEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowMoreDialogEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowMsgIndicatorEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowPortCommentBtn
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowPortCommentEmojiLayoutEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveShowProomEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdateGiftButtonEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdatePermissionEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdateSixinIndicatorEvent
import com.bralefen.detail.watch.live.biz.bottom.event.LiveUpdateSixinStateEvent
import com.bralefen.detail.watch.live.biz.bottom.event.RefreshStatusEvent
import com.bralefen.detail.watch.live.biz.bottom.event.ResetViewFramesEvent
import com.bralefen.detail.watch.live.biz.buff.BuffInfoWrapper
import com.bralefen.detail.watch.live.biz.event.LiveDismissDialogEvent
import com.bralefen.lifecycle.repeatOnResumed
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Wires the bottom bar's views to shared state and event flows. Each block below passes its own
 * lifecycle state to repeatOnResumed, so the CREATED and RESUMED collectors are scoped separately.
 */
fun LiveBottomFragment.config(
    buffInfoFlow: StateFlow<BuffInfoWrapper?>,
    isPkState: StateFlow<Boolean>,
    liveBottomFlow: MutableSharedFlow<LiveBottomEvent>,
    dismissDialogFlow: MutableSharedFlow<LiveDismissDialogEvent>,
    isLandState: StateFlow<Boolean>
) {
    /**BUFF */
    repeatOnResumed(Lifecycle.State.CREATED) {
        // Only the icon is compared, so changes to other buff fields don't redraw it. Both inputs
        // are StateFlows, so combine fires at once with their current values and then on each icon
        // or PK change. A null icon is passed on as an empty string.
        buffInfoFlow.map { it?.buffIcon }.distinctUntilChanged()
            .combine(isPkState) { icon, isPk -> setBuffIcon(icon ?: "", isPk) }.collect()
    }
    // A StateFlow hands a new collector its current value first, so orientation is applied as soon
    // as collection starts, not only on the next rotation.
    repeatOnResumed(Lifecycle.State.CREATED) {
        isLandState.collect { setLandscape(it) }
    }
    /**BUFF */
    repeatOnResumed(Lifecycle.State.RESUMED) {
        // Unlike the icon, a null countdown text reaches setCountDownText unchanged. The text is
        // collected under RESUMED rather than CREATED.
        buffInfoFlow.map { it?.countDownText }.distinctUntilChanged().collect {
            setCountDownText(it)
        }
    }

    repeatOnResumed(Lifecycle.State.CREATED) {
        // A shared flow never completes, so this collect runs until its scope is cancelled. Event
        // types not matched below are ignored.
        liveBottomFlow.collect {
            when (it) {
                is LiveBottomNativeBtnChangedEvent -> {
                    // A null button skips only this event. return@collect leaves this lambda, so
                    // the next event is still handled.
                    addNativeBtn(it.bottomNativeBtn ?: return@collect)
                }
                is LiveSetLandCommentBtnEvent -> resetBuff()
                is LiveBottomUpdateCountsEvent -> {
                    // The type code picks which unread counter gets unReadNum. Any other code is
                    // dropped.
                    when (it.type) {
                        200100 -> setSixinUnReadCountOrMsg(it.unReadNum)
                        200101 -> setUnReadCount(it.unReadNum)
                        200103 -> setSixinUnReadCount(it.unReadNum)
                    }
                }
                is LiveNotifyTipCountEvent -> setTipCount(it.count)
                is LiveDismissWanEvent -> resumeActions()
                is LiveSetH5PlayEvent -> setH5Playing(it.isH5Play)
                is LiveHideTaskTipEvent -> pauseActions()
                is LiveSetExternalGiftSequenceEvent -> handleOutlayData(it.params)
                is LiveShowGiftIndicatorEvent -> setBottomVisible(it.show)
                is LiveUpdateGiftButtonEvent -> updateGiftIcon(it.pk, it.showBuff, it.giftIcon)
                is LiveActionCommentEvent -> setEmojiVisible(it.showEmoji)
                is LiveActionExternalGiftEvent -> showExternalGiftSequence()
                is LiveGetExternalGiftEvent -> refreshFastGifts()
                is LiveCheckAndShowBubbleEvent -> refreshExternalGifts()
                is LiveBottomShowEvent -> setActionVisible(it.show)
                is LiveUpdateSixinIndicatorEvent -> setChatUnread(it.show)
                is LiveUpdateSixinStateEvent -> handleUnReadNum(it.bean)
                is LiveRefreshFlShareDotEvent -> refreshShareDot()
                is LiveMoreDialogShowEvent -> {

                }
                is LiveShowMoreDialogEvent -> clickMoreBtn()
                is LiveShowPortCommentBtn -> showPortComment(it.show)
                is LiveSetSupportLinkEvent -> setSupport(it.support)
                is LiveShowMsgIndicatorEvent -> showMsgIndicator(it.show)
                is LivePrivateChatGroupEvent -> showImChat(it.groupId)
                is LivePresentGiftEvent -> refreshGiftPanel(it.authorUid)
                is LiveActionFastGiftEvent -> sendFastGift(it.fastGift)
                is LiveShowProomEvent -> updateGiftState(it.clear, it.freeOrAudio)
                is LiveUpdatePermissionEvent -> applyRoomPermission(it.permission)
                is LiveActionShareEvent -> showAction()
                is LiveShowPortCommentEmojiLayoutEvent -> showPortCommentEmoji(it.show)
                is LiveRedPointTipEvent -> updateRedPoint(it.bean)
                is LiveFastGiftTipsEvent -> showFastGiftTip(it.fastGift)
                is LiveLinkingStateChangeEvent -> {
                    val linking = it.linking
                    val list = it.list
                    "LiveLinkingStateChangeEvent   :: linking = $linking  list = $list"
                    // Both the linking flag and the member list are passed through as received.
                    updateLinkingMembers(it.linking, it.list)
                }
                is ResetViewFramesEvent -> resetViewFrames()
                is RefreshStatusEvent -> refreshStatus()
            }
        }
    }

    repeatOnResumed(Lifecycle.State.RESUMED) {
        // The event's contents are not read. Every emission releases the view.
        dismissDialogFlow.collect {
            releaseView()
        }
    }
}
