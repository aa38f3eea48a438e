package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.FocusData
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNet

/**
 * The hot feed list over HTTP ([url] is switched by the use case between the hot feed, the new
 * hot feed of dynamics and the audit list).
 */
object HotFeedServiceImpl2 : LiveServiceNet<FocusData, HotFeedServiceParams>(
    url = HttpConstant.FEED.HOT_FEED,
    parse = ::focusDataParseFun,
    classInfo = FocusData::class.java
), HotFeedService {
    /** The one service, as InjectHelper asks for it. */
    val instance: HotFeedServiceImpl2
        get() = this

    @set:JvmName("switchUrl")
    var url: String = HttpConstant.FEED.HOT_FEED
        set(value) {
            field = value
            setUrl(value)
        }
}
