/*
 * Event carrying a nullable FastGift; null is a valid payload here.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

import com.bralefen.detail.refactor.livefeature.actionbar.FastGift

data class LiveActionFastGiftEvent(val fastGift: FastGift?) : LiveBottomEvent()
