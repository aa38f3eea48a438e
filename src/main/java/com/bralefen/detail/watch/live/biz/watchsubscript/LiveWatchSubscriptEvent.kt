/*
 * Sealed event type for the subscript flow; its one case wraps a push activity bean.
 */
package com.bralefen.detail.watch.live.biz.watchsubscript

import com.bralefen.lashou.bean.LashouPushActivityBean

sealed class LiveWatchSubscriptEvent {
    data class UpdatePushActivityEvent(val subscript: LashouPushActivityBean) : LiveWatchSubscriptEvent()
}
