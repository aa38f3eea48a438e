/*
 * Passes on only values that are ChatEndCaption instances; null and every other type fail the
 * is-check and are dropped.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.live.quit.caption.ChatEndCaption
import kotlinx.coroutines.flow.FlowCollector

class ChatEndCaptionCollector(private val collector: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is ChatEndCaption) {
            collector.emit(value)
        }
    }
}
