/*
 * Forwards a chat message downstream only when its type equals 370; every other type is dropped.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.bean.chat.BaseChat

import kotlinx.coroutines.flow.FlowCollector

class Type370ChatFilterCollector(
    private val collector: FlowCollector<BaseChat>
) : FlowCollector<BaseChat> {

    override suspend fun emit(value: BaseChat) {
        if (value.type == 370) collector.emit(value)
    }
}
