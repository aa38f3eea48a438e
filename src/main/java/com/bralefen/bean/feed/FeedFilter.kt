/*
 * Default returns false, so nothing is filtered unless an implementer overrides it.
 */
package com.bralefen.bean.feed

interface FeedFilter {
    /**
     * 是否过滤直播间消息, 返回true为过滤
     */
    fun filterLiveFeed(): Boolean {
        return false
    }
}
