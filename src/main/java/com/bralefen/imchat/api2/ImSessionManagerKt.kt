/*
 * Builds flow adapters for session lists: each emitted list is either sorted with
 * SessionItemComparator and wrapped in SessionItemList, or mapped item by item.
 */
package com.bralefen.imchat.api2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/*
* 将会话列表排序后包装为SessionItemList
* */
fun Flow<List<ImSessionItem>>.asSessionList() = object : Flow<SessionItemList> {
    override suspend fun collect(collector: FlowCollector<SessionItemList>) {
        this@asSessionList.collect { list ->
            //列表整体排序
            val freshList = list.sortedWith(SessionItemComparator)
            collector.emit(SessionItemList(freshList))
        }
    }
}

/**
 * crossinline is required because mapFun runs inside the anonymous Flow's collect.
 */
inline fun <T, R> Flow<List<T>>.mapList(crossinline mapFun: (T) -> R) = object : Flow<List<R>> {
    override suspend fun collect(collector: FlowCollector<List<R>>) {
        this@mapList.collect { l ->
            collector.emit(l.map { mapFun(it) })
        }
    }
}
