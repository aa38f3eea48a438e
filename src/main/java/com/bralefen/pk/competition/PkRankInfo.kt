/*
 * Badge rank data, chosen by AbstractRankInfoAdapter whenever the JSON carries any of its first
 * four keys.
 */
package com.bralefen.pk.competition

data class PkRankInfo(val badge_id: Int?,
                      val badge: String?,
                      val total_count: Float?,
                      val have_count: Float?,
                      val rank_url: String?,
                      val scroll_play: List<BattleReportBoardItemContent>?

) : AbstractRankInfo(null)
