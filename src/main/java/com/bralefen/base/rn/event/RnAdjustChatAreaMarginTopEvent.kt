/*
 * Chat area top margin from the dispatcher, tagged with a nullable uuid.
 */
package com.bralefen.base.rn.event

import androidx.annotation.Keep

@Keep
data class RnAdjustChatAreaMarginTopEvent(
    /**  @description 上边距 */
    val top: Double,
    val uuid: String?
)
