/*
 * Event payload carrying a single close flag for the live introduce panel.
 */
package com.bralefen.detail.watch.live.biz.introduce.event

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 1)
data class LiveIntroduceCloseEvent(val close: Boolean)
