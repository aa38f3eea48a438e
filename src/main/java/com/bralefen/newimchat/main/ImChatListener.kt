/*
 * Callbacks the chat code uses to ask its live room for the request id, watch time and feed.
 */
package com.bralefen.newimchat.main

import com.bralefen.bean.feed.LiveFeed

interface ImChatListener {
    /**
     * 获取直播间拉流的request id
     */
    fun getRequestId(): String?

    /**
     * 返回直播间观看的时间
     */
    fun getWatchTime(): Long

    /**
     * 返回直播间信息
     */
    fun getLiveFeed(): LiveFeed?
}
