/*
 * Singleton network service that requests HttpConstant.FEED.t with method 1 and parses the reply
 * into FocusData through focusDataParseFun.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

object MyDynamicFeedServiceImpl : LiveServiceNet<FocusData, MyDynamicFeedServiceParams>(
    HttpConstant.FEED.t,
    ::focusDataParseFun,
    FocusData::class.java,
    method = 1
),MyDynamicFeedService
