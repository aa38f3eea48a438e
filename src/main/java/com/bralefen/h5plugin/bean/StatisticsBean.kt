/*
 * Data holder for a method, its callback, a count and a timestamp.
 */
package com.bralefen.h5plugin.bean

data class StatisticsBean(
    var method: String,
    var callback: String,
    var times: Int,
    var timeStamp: Long
)
