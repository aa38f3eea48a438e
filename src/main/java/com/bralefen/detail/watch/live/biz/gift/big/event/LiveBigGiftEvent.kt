/*
 * Sealed set of big-gift events: a renderer request and LiveBigGiftCLearEvent.
 */
package com.bralefen.detail.watch.live.biz.gift.big.event

sealed class LiveBigGiftEvent {
    // 获取礼物动画素材的渲染器
    object LiveBigGiftGetRenderEvent : LiveBigGiftEvent()

    object LiveBigGiftCLearEvent : LiveBigGiftEvent()
}
