/*
 * Marker event whose flag tells listeners whether the prize view should close.
 */
package com.bralefen.detail.watch.live.biz.prize.event

import androidx.annotation.Keep

@Keep
data class LivePrizeCloseEvent(val close: Boolean)
