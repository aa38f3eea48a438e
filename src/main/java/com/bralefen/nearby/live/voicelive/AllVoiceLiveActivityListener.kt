package com.bralefen.nearby.live.voicelive

import com.bralefen.bean.feed.BaseFeed

/**
 * What the all voice live page asks of its host when a live is picked: [baseFeed] is the picked
 * feed, [feedArrayList] the list it was picked from and [i] its position there.
 */
interface AllVoiceLiveActivityListener {
    fun onFeedSelected(baseFeed: BaseFeed?, feedArrayList: MutableList<out BaseFeed>, i: Int)
}
