package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

/**
 * The feed list of one sub category (the request's name is the category's tag) over HTTP.
 */
object HotSubFeedServiceImpl : LiveServiceNet<FocusData, HotFeedServiceParams>(
    url = HttpConstant.FEED.FEEDS_BY_NAME,
    parse = ::focusDataParseFun,
    classInfo = FocusData::class.java
), HotFeedService
