package com.bralefen.push.bean

import com.bralefen.network.HttpUtilsLite

data class TimeGiftInfo(
    val giftid: String,
    var start_time: Long,
    var end_time: Long
) {
    /**
     * The server time (ms) is divided by 1000 before the comparison. When it equals end_time, the
     * gift is not yet timed out.
     */
    fun isTimeOut() = HttpUtilsLite.getServerTime() / 1000 > end_time

    override fun toString(): String {
        return "TimeGiftInfo(giftid='$giftid', start_time=$start_time, end_time=$end_time)"
    }
}
