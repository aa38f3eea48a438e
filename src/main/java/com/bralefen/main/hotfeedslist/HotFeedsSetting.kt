package com.bralefen.main.hotfeedslist

/**
 * The banner setting that comes with the cards of the hot feeds list: a title, a text and a button
 * that opens [buttonUrl].
 */
class HotFeedsSetting {
    var title: String = ""
    var content: String = ""
    var buttonText: String = ""
    var buttonUrl: String = ""
}
