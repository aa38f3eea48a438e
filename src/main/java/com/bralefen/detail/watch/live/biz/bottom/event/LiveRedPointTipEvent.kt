/*
 * Event wrapping a nullable RedPointTipShowEventBusBean; null is an accepted payload.
 */
package com.bralefen.detail.watch.live.biz.bottom.event

import com.bralefen.mytaskredpoint.RedPointTipShowEventBusBean

data class LiveRedPointTipEvent(val bean: RedPointTipShowEventBusBean?) : LiveBottomEvent()
