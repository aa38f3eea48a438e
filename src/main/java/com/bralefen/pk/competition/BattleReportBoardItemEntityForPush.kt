/*
 * Carries one board entry delivered by push; every field is nullable and only scroll_play is
 * mutable, so that list can be reassigned after the object is built.
 */
package com.bralefen.pk.competition

data class BattleReportBoardItemEntityForPush(
        val activity_name: String?,
        val activity_id: String?,
        val jump_url: String?,
        val live_image: String?,
        val select_image: String?,
        val font_color: String?,
        val font_content: String?,
        val rank_max: String?,
        val sort: Int?,
        val id: Int?,
        val rank_info: ContractRankInfo?,
        val show_this: Boolean?,
        val banner_info: String?,
        var scroll_play: List<BattleReportBoardItemContent>?
)
