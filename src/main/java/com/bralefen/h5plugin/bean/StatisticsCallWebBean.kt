/*
 * Holds a callback name together with a mutable count and timestamp.
 */
package com.bralefen.h5plugin.bean

data class StatisticsCallWebBean(
   var callback: String,
   var times: Int,
   var timeStamp: Long
)
