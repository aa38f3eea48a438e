/*
 * Plain mutable holder of batch and paging fields; equality compares all five.
 */
package com.bralefen.main.activedialog.manager

data class DialogPopData(
    var flushSecond: Int,
    var batch: String,
    var curIndex: Int,
    var count: Int,
    var scene: Int
)
