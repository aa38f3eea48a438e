package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

/**
 * A user's works over HTTP.
 */
object WorkFeedServiceImpl : LiveServiceNet<FocusData, WorkFeedServiceParams>(
    url = HttpConstant.FEED.USER_FEEDS,
    parse = ::focusDataParseFun,
    classInfo = FocusData::class.java
), WorkFeedService
