package com.bralefen.bean.event

/**
 * Asks the live room to open its gift panel on the tab of type; a positive itemId (or, for type 1,
 * an itemName) names the item to select there.
 */
class GiftViewEventBean(
    val type: Int,
    val itemId: Long,
    val itemName: String?
)
