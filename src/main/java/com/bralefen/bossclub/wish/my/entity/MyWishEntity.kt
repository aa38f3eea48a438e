package com.bralefen.bossclub.wish.my.entity

/**
 * 我的愿望: the anchor's own wish task in the boss club — the wished gift (id and icon), the task's
 * text, how many of the gift came in out of the target, and the seconds left.
 */
class MyWishEntity {
    var leftTime: Long = 0L
    var giftId: String? = null
    var giftIcon: String? = null
    var taskContent: String? = null
    var num: Long = 0L
    var targetNum: Long = 0L

    /** How far the wish got, in percent of the target (above 100 once the target is passed; 0 without a target). */
    fun getPercentage(): Long = if (targetNum <= 0L) 0L else num * 100 / targetNum
}
