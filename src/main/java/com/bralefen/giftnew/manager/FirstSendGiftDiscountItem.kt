/*
 * Holds one first-send discount entry per gift, keyed by giftid; end_time is in seconds, and
 * new_amount replaces the regular price for the first unit only.
 */
package com.bralefen.giftnew.manager

import androidx.annotation.Keep
import androidx.compose.runtime.internal.StabilityInferred

@Keep
@StabilityInferred(parameters = 0)
data class FirstSendGiftDiscountItem(
    var id: Long = 0L,
    var sender: Long = 0L,
    var gift_name: String? = null,
    var tag: String? = null,
    var amount: Long = 0L,
    var discount: Int = 0,
    var new_amount: Long = 0L,
    var new_discount: Int = 0,
    var pool_amount: Long = 0L,
    var new_pool_amount: Long = 0L,
    var limit_count: Int = 0,
    var used_count: Int = 0,
    var start_time: Long = 0L,
    var end_time: Long = 0L,
    var remain_count: Int = 0,
    var giftid: String? = null,
    var giftname: String? = null
)
