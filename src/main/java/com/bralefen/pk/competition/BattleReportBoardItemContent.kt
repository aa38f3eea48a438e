/*
 * One typed text entry in a board's scroll_play list, preserved by @Keep.
 */
package com.bralefen.pk.competition

import androidx.annotation.Keep

@Keep
data class BattleReportBoardItemContent constructor(
    val type:Int?,
    val content:String?
)
