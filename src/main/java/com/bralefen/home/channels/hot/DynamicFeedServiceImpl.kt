package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

/**
 * 动态FeedService实现
 */
object DynamicFeedServiceImpl : LiveServiceNet<FocusData, DynamicFeedServiceParams>(
    url = "https://${HttpConstant.FEED_HOST}/feeds/dynamicList",
    parse = { focusDataParseFun(it) },
    classInfo = FocusData::class.java
), DynamicFeedService
