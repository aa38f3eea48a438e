package com.bralefen.pk.competition

/**
 * Every field may be null, so callers must handle each one missing.
 */
data class ContractRankInfo(
    val pos: String?,//名次
    val base_pos: Int?,//额定名次
    val score: Int?,//差值多少
    val badge_id: Int?,
    val badge: String?,
    val total_count: Float?,//合约任务总目标 根据计算类型 单位不定，需要只能显示
    val have_count: Float?,//当前完成数
    val rank_url: String?,//跳转地址
    val scroll_play: List<BattleReportBoardItemContent>?//滚动内容，点击跳转H5
)
