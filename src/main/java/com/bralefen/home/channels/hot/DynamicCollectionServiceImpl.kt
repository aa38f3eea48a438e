/*
 * Singleton network implementation of DynamicCollectionService, bound to one endpoint on
 * HttpConstant.HOST and decoding replies into FocusData with focusDataParseFun.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

object DynamicCollectionServiceImpl : LiveServiceNet<FocusData, DynamicCollectionServiceParams>(
    url = "https://${HttpConstant.HOST}/feeds/dynamicList",
    parse = ::focusDataParseFun,
    classInfo = FocusData::class.java,
), DynamicCollectionService
