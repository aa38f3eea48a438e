package com.bralefen.pk.competition

/**
 * 战报排行榜内容
 */
data class BattleReportBoardItemEntity(
    val activity_name: String?,
    val activity_id: String?,
    val jump_url: String?,
    val icon: String?,
    val banner_info: String?,
    val font_color: String?,
    val sort: Int?,
    val show_this: Boolean?,
    val is_recommend: Boolean?,
    val content_list: List<BattleReportBoardItemContent>?
)
