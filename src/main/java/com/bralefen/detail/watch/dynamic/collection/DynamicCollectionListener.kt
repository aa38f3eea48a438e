/*
 * Contract for a dynamic collection offering its watch items, refresh, more-items checks and
 * scrolling.
 */
package com.bralefen.detail.watch.dynamic.collection

import com.bralefen.detail.watch.WatchItem
import kotlinx.coroutines.flow.StateFlow

interface DynamicCollectionListener {
    /**
     * Current watch items, observable as they change.
     */
    val watchItemsFlow: StateFlow<List<WatchItem>>

    /**
     * 是否为空列表
     */
    val isEmpty: Boolean

    fun hasMoreItems(): Boolean

    fun refreshItems()

    /**
     * 滚动至指定动态ID
     */
    fun scrollToRelateId(relateId: String?, smoothScroll: Boolean)
}
