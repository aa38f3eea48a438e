/*
 * Forwards each non-null Android Message to the widget listener's onMessage; nulls and a missing
 * listener are skipped.
 */
package com.bralefen.detail.watch.live.biz.multiLinkMic

import android.os.Message
import kotlinx.coroutines.flow.FlowCollector

class MessageCollector(private val fragment: MultiLinkMicFragment) : FlowCollector<Message?> {
    override suspend fun emit(value: Message?) {
        if (null == value) return

        fragment.widgetListener?.onMessage(value)
    }
}
