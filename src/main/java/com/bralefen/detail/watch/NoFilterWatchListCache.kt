/*
 * Holds WatchItem lists by tag for the process lifetime; put replaces, get of unknown tag returns
 * null.
 */
package com.bralefen.detail.watch

object NoFilterWatchListCache {
    private val cache: MutableMap<String, List<WatchItem>> = LinkedHashMap()
    fun getWatchList(tag: String): List<WatchItem>?{
        return cache[tag]
    }

    fun putWatchList(tag: String, data: List<WatchItem>){
        cache[tag] = data
    }
}
