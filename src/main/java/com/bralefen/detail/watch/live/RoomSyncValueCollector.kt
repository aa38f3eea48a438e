/*
 * Flattens each ChatSyncBean into the SyncValue items it carries and emits them one by one.
 */
package com.bralefen.detail.watch.live

import com.bralefen.bean.chat.ChatSyncBean
import com.prinono.zego.SyncValue

internal class RoomSyncValueCollector(
    private val collector: kotlinx.coroutines.flow.FlowCollector<SyncValue>
) : kotlinx.coroutines.flow.FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A null input returns without emitting, and a non-null value of another type throws.
        val syncBean = value as ChatSyncBean? ?: return
        val values = syncBean.syncData?.values?.values ?: return
        values.forEach { collector.emit(it) }
    }
}
