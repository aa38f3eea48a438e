package com.bralefen.pk.competition

/**
 * 战报排行榜内容
 */
data class BattleReportBoardItemPushEntity(
    val info: BattleReportBoardDisplayEntity?,
    val version: Long = 0
)
