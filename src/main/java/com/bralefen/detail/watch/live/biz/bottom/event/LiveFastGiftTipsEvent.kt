/*
 * Event carrying a FastGift that, unlike LiveActionFastGiftEvent, is never null.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

import com.bralefen.detail.refactor.livefeature.actionbar.FastGift

data class LiveFastGiftTipsEvent(val fastGift: FastGift) :LiveBottomEvent()
