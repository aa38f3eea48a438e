package com.bralefen.main.nearby.people

import com.bralefen.bean.feed.BaseFocusFeed

/**
 * 实际需要渲染的动态数据
 */
data class RenderFeeds(
    val feed: BaseFocusFeed,
    //图片在动态中的序号
    val position: Int = 0)
