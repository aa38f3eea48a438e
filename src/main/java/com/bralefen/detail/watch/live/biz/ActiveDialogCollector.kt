/*
 * Forwards only the upstream values that are ChatActiveDialog instances to the wrapped collector,
 * and drops null and every other type.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatActiveDialog
import kotlinx.coroutines.flow.FlowCollector

class ActiveDialogCollector(
    private val downstream: FlowCollector<ChatActiveDialog>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is ChatActiveDialog) {
            downstream.emit(value)
        }
    }
}
