package com.bralefen.home.channels.hot

import com.bralefen.kotlin.Params

/**
 * Query of the hot feed request. offset and real_feeds are sent only when non-empty; is_refresh
 * is 1 for a first page.
 */
data class HotFeedServiceParams(
    private val num: Int,
    private val name: String,
    val hotType: String,
    private val offset: String?,
    private val real_feeds: String,
    private val isRefresh: Boolean,
) : Params() {
    init {
        map["num"] = num.toString()
        map["name"] = name
        map["type"] = hotType
        if (!offset.isNullOrEmpty()) {
            map["offset"] = offset
        }
        if (real_feeds.isNotEmpty()) {
            map["real_feeds"] = real_feeds
        }
        map["is_refresh"] = if (isRefresh) "1" else "0"
    }
}
