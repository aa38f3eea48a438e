/*
 * In-memory lists per tag; putItems replaces any earlier list, and getItems returns null for
 * unknown tags.
 */
package com.bralefen.detail.watch

/**
 * 视频流缓存，按tag保存在内存中
 */
object WatchListCache {
    private val itemsByTag =
        LinkedHashMap<String, List<WatchItem>>()

    fun getItems(tag: String) = itemsByTag[tag]

    fun putItems(tag: String, data: List<WatchItem>) {
        itemsByTag[tag] = data
    }
}
