/*
 * Advances a gift order to the next enum constant and wraps from the last back to the first, so
 * ASC becomes NATURE.
 */
package com.bralefen.detail.gift.model

fun GiftOrderType.nextOrderType(): GiftOrderType {
    val values: Array<GiftOrderType> = GiftOrderType.values()
    var ordinal: Int = this.ordinal + 1
    ordinal = ordinal.rem(values.size)
    return values.get(ordinal)
}
