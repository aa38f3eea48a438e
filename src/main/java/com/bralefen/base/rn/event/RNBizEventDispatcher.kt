/*
 * Routes business events to native observers through five separate hot shared flows, one per event
 * type. Each post method calls tryEmit on its private mutable flow, and each observe method
 * returns the read-only view, so only this object can emit. None of the flows replays, so a
 * collector sees only events posted after it subscribed, and an event posted while nobody collects
 * is lost. The flows share no state, so order holds only within one event type.
 */
package com.bralefen.base.rn.event

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * RN 业务 Event 的统一入口。
 *
 * 发布方法使用 `tryEmit`，可从 UI 线程或任意后台线程调用，不会挂起。
 */
object RNBizEventDispatcher {

    /** 事件缓冲容量；缓冲满时丢弃最旧的事件。 */
    private const val CAPACITY = 1

    /**
     * With one extra buffer slot and DROP_OLDEST, if A and B are posted while a collector is still
     * busy with an earlier event, A is discarded and the collector next receives B.
     */
    private val chatMarginTopMutable =
        MutableSharedFlow<RnAdjustChatAreaMarginTopEvent>(
            extraBufferCapacity = CAPACITY,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )
    private val chatMarginTop: SharedFlow<RnAdjustChatAreaMarginTopEvent> =
        chatMarginTopMutable.asSharedFlow()

    private val liveRoomViewsMutable = MutableSharedFlow<RnLiveRoomViewsEvent>(
        extraBufferCapacity = CAPACITY,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val liveRoomViews: SharedFlow<RnLiveRoomViewsEvent> = liveRoomViewsMutable.asSharedFlow()

    /**
     * The element type is nullable, so posting null delivers null to every collector.
     */
    private val multiPkStateMutable = MutableSharedFlow<RnMultiPkStateEvent?>(
        extraBufferCapacity = CAPACITY,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val multiPkState: SharedFlow<RnMultiPkStateEvent?> = multiPkStateMutable.asSharedFlow()

    private val giftPanelMutable = MutableSharedFlow<RnShowGiftPanelEvent>(
        extraBufferCapacity = CAPACITY,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    private val giftPanel: SharedFlow<RnShowGiftPanelEvent> = giftPanelMutable.asSharedFlow()

    private val miniEventsMutable =
        MutableSharedFlow<RnShowMiniEvent>(
            extraBufferCapacity = CAPACITY,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    private val miniEvents: SharedFlow<RnShowMiniEvent> = miniEventsMutable.asSharedFlow()

    /**
     * Under DROP_OLDEST, tryEmit always succeeds, so ignoring its result loses nothing beyond what
     * the buffer policy drops.
     */
    fun postMiniEvent(event: RnShowMiniEvent) { miniEventsMutable.tryEmit(event) }
    fun observeMiniEvents(): SharedFlow<RnShowMiniEvent> = miniEvents

    fun postGiftPanel(event: RnShowGiftPanelEvent) { giftPanelMutable.tryEmit(event) }
    fun observeGiftPanel(): SharedFlow<RnShowGiftPanelEvent> = giftPanel

    fun postMultiPkState(event: RnMultiPkStateEvent?) { multiPkStateMutable.tryEmit(event) }
    fun observeMultiPkState(): SharedFlow<RnMultiPkStateEvent?> = multiPkState

    fun postLiveRoomViews(event: RnLiveRoomViewsEvent) { liveRoomViewsMutable.tryEmit(event) }
    fun observeLiveRoomViews(): SharedFlow<RnLiveRoomViewsEvent> = liveRoomViews

    fun postChatMarginTop(event: RnAdjustChatAreaMarginTopEvent) {
        chatMarginTopMutable.tryEmit(event)
    }

    fun observeChatMarginTop(): SharedFlow<RnAdjustChatAreaMarginTopEvent> = chatMarginTop


}
