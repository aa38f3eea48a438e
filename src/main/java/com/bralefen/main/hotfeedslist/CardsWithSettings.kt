/*
 * Parse result: a card list, empty by default, and optional settings.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.main.home.bean.CardInfo

class CardsWithSettings {
    var cards: List<CardInfo> = listOf()
    var setting: HotFeedsSetting? = null
}
