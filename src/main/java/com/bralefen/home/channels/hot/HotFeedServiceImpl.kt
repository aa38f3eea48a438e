package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

/**
 * The hot card list over HTTP ([url] is switched by the use case, e.g. in audit mode).
 */
object HotFeedServiceImpl : LiveServiceNet<FocusData, HotFeedServiceParams>(
    url = HttpConstant.HotCard.HOT_CARD,
    parse = ::focusDataParseFun,
    classInfo = FocusData::class.java
), HotFeedService {
    @set:JvmName("switchUrl")
    var url: String = HttpConstant.HotCard.HOT_CARD
        set(value) {
            field = value
            setUrl(value)
        }
}
