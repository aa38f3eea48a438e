/*
 * Position and score data, used when no badge or count key appears.
 */
package com.bralefen.pk.competition

data class RankInfo(val pos: String?,
                    val base_pos: Int?,
                    val score: Int?,
                    val scroll_play: List<BattleReportBoardItemContent>?

) : AbstractRankInfo(null)
