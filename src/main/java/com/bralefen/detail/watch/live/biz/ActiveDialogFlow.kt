/*
 * Presents an untyped upstream flow as a ChatActiveDialog flow by collecting it through
 * ActiveDialogCollector, which discards values that do not match.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.ChatActiveDialog
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActiveDialogFlow(
    private val upstream: Flow<Any?>
) : Flow<ChatActiveDialog> {
    override suspend fun collect(collector: FlowCollector<ChatActiveDialog>) {
        upstream.collect(ActiveDialogCollector(collector))
    }
}
