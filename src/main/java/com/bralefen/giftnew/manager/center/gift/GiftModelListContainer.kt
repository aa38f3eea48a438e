/*
 * Holds a fixed list of gifts and serves it either in its given order or sorted by amount. Lookups
 * by index and by gift id follow whichever order reorder last chose.
 */
package com.bralefen.giftnew.manager.center.gift

import com.bralefen.detail.gift.model.GiftModel
import com.bralefen.detail.gift.model.GiftOrderType

class GiftModelListContainer(private val originList: List<GiftModel>) {

    private var orderType: GiftOrderType = GiftOrderType.NATURE

    /**
     * Starts as a copy of the given list and always has the same length as originList, which is
     * why size and isEmpty read originList.
     */
    private var sortedList: List<GiftModel> = originList.toMutableList()

    fun size(): Int {
        return originList.size
    }

    fun isEmpty(): Boolean {
        return originList.isEmpty()
    }

    fun getGiftAt(index: Int): GiftModel {
        return if (orderType == GiftOrderType.NATURE) {
            originList[index]
        } else {
            sortedList[index]
        }
    }

    fun getOrderType(): GiftOrderType {
        return orderType
    }

    /**
     * Returns the position in the current display order, or -1 for a null, empty or absent id.
     */
    fun indexOfGiftId(giftId: String?): Int {
        if (giftId.isNullOrEmpty()) {
            return -1
        }
        val count = size()
        var index = 0
        while (index < count) {
            if (getGiftAt(index).giftid == giftId) {
                return index
            }
            index++
        }
        return -1
    }

    fun reorder(orderType: GiftOrderType) {
        sortedList = when (orderType) {
            GiftOrderType.NATURE -> originList
            // Sorts the current sortedList rather than originList, and sortedBy is stable, so
            // gifts with equal amounts keep their previous relative order.
            GiftOrderType.ASC -> sortedList.sortedBy { it.amount }
            GiftOrderType.DESC -> sortedList.sortedByDescending { it.amount }
        }
        this.orderType = orderType
    }
}
