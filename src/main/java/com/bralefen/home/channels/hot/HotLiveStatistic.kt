/*
 * Live-entry statistics whose position is mutable and defaults to -1.
 */
package com.bralefen.home.channels.hot

data class HotLiveStatistic(
    val tag: String, val from: String, val isRecommend: Boolean,
    val tagPosition: Int, val firstButtonName: String?,
    var position: Int = -1
)
